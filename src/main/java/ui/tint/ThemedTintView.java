/*
 * A check box that can tint its button with a four-state color list built from three theme colors.
 * The list is built once, cached in tintList and applied through ButtonTints. On attach, theme
 * tinting is switched on only when the flag is set and no tint list is present yet, so an existing
 * tint is kept.
 */
package ui.tint;

import compat.ButtonTints;

import accelerate.MelriNiaUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import widget.BaseCheckBox;

public final class ThemedTintView extends BaseCheckBox {
    /**
     * Rows pair with colorsList indices 0 to 3: enabled checked, enabled unchecked, disabled
     * checked and disabled unchecked. ColorStateList picks the first row that matches.
     */
    public static final int[][] STATE_TINTS = {
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };
    public ColorStateList tintList;
    public boolean useThemeColors;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useThemeColors && ButtonTints.getTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (tintList == null) {
            int[] colorsList = new int[4];
            int colorEnabled = MelriNiaUtils.resolveColor(this, 2130968807);
            int colorDisabled = MelriNiaUtils.resolveColor(this, 2130968826);
            int colorSecondary = MelriNiaUtils.resolveColor(this, 2130968848);
            // Alphas 1, 0.54 and 0.38 go to layerColor together with the secondary color and a
            // base color. Only the enabled-checked entry uses colorEnabled. The other three use
            // colorDisabled, and both disabled rows share 0.38.
            colorsList[0] = MelriNiaUtils.layerColor(1f, colorSecondary, colorEnabled);
            colorsList[1] = MelriNiaUtils.layerColor(0.54f, colorSecondary, colorDisabled);
            colorsList[2] = MelriNiaUtils.layerColor(0.38f, colorSecondary, colorDisabled);
            colorsList[3] = MelriNiaUtils.layerColor(0.38f, colorSecondary, colorDisabled);
            tintList = new ColorStateList(STATE_TINTS, colorsList);
        }
        return tintList;
    }

    public ThemedTintView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setUseMaterialThemeColors(boolean z) {
        useThemeColors = z;
        if (z) {
            ButtonTints.setTintList(this, getMaterialThemeColorsTintList());
        } else {
            ButtonTints.setTintList(this, null);
        }
    }
}
