/*
 * Serves two uses chosen by the constructor. One wraps a View and keeps an int[2] in owner, and
 * its updateTranslation moves that view vertically as a window-insets animation runs. The other
 * keeps a ResourceOwner and an empty SparseArray and reads two resource ids from styled
 * attributes. updateTranslation casts target to View, so it applies only to instances built from a
 * View. For those, secondaryResId stays 0 unless assigned from outside.
 */
package ui.sheet;

import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowInsetsAnimation;

import app.accelerate.store.MultiRoleHolder;

import compat.AnimationEntry;
import compat.ViewInsets;

import java.util.List;

import mathutil.MathUtils;

import resource.ResourceOwner;

public final class InsetsAnimator {
    public final Object owner;
    public final Object target;
    public int primaryResId;
    public int secondaryResId;

    public InsetsAnimator(View targetView) {
        this.owner = new int[2];
        this.target = targetView;
    }

    /**
     * Attribute indexes 26 and 50 are read with a default of 0 when the attribute is absent.
     */
    public InsetsAnimator(ResourceOwner animationSettings, MultiRoleHolder styledAttributes) {
        this.target = new SparseArray<>();
        this.owner = animationSettings;
        TypedArray array = (TypedArray) styledAttributes.secondary;
        this.primaryResId = array.getResourceId(26, 0);
        this.secondaryResId = array.getResourceId(50, 0);
    }

    /**
     * Uses only the first animation in the list whose type mask matches and ignores the rest. If
     * none matches, the view's translation is left unchanged.
     */
    public void updateTranslation(ViewInsets insets, List list) {
        for (AnimationEntry entry : (List<AnimationEntry>) list) {
            // type mask 8 is the IME inset type
            if ((((WindowInsetsAnimation) entry.impl.animation).getTypeMask() & 8) != 0) {
                // The translation comes from MathUtils.lerp over the animation's interpolated
                // fraction, with this field and 0 as the other two arguments.
                int offset = this.secondaryResId;
                float lerp = MathUtils.lerp(((WindowInsetsAnimation) entry.impl.animation).getInterpolatedFraction(), offset, 0);
                ((View) this.target).setTranslationY(lerp);
                break;
            }
        }
    }
}
