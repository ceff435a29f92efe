/*
 * A text view that, after applying a text appearance style, also reads a line height from that
 * style and applies it, unless a theme boolean turns this off. setTextAppearance passes two
 * attribute indices to resolveDimensionPixelSize, and the first one that gives a non-negative
 * pixel size wins. A theme attribute reference is followed through the current theme before its
 * size is read.
 */
package ui.textstyle;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import widget.StyledTextView;

import app.melrinia.util.MelriNiaHelper;

import styles.TextAppearanceAttrs;

public final class LineHeightTextView extends StyledTextView {
    // Returns the first non-negative dimension found at the given indices, resolving theme attribute references.
    public static int resolveDimensionPixelSize(Context context, TypedArray typedArray, int... numArr) {
        TypedValue typedValue;
        // -1 serves both as the not-found result and as the signal to keep looping. With indices 1
        // and 2, index 2 is read only when index 1 gives a negative size.
        int i = -1;
        for (int i2 = 0; i2 < numArr.length && i < 0; i2++) {
            int i3 = numArr[i2];
            typedValue = new TypedValue();
            // Type 2 is TypedValue.TYPE_ATTRIBUTE: the style holds a reference to a theme
            // attribute, so the size is resolved through the theme instead of being read directly.
            boolean z = typedArray.getValue(i3, typedValue) && typedValue.type == 2;
            if (z) {
                TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
                i = obtainStyledAttributes.getDimensionPixelSize(0, -1);
                obtainStyledAttributes.recycle();
            } else {
                i = typedArray.getDimensionPixelSize(i3, -1);
            }
        }
        return i;
    }

    @Override
    public final void setTextAppearance(Context context, int i) {
        super.setTextAppearance(context, i);
        // The theme boolean defaults to true when absent. false keeps only the superclass
        // behaviour.
        if (!MelriNiaHelper.getThemeBoolean(context, 2130969670, true)) {
            return;
        }
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(i, TextAppearanceAttrs.textAppearance);
        int resolveDimensionPixelSize = resolveDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
        obtainStyledAttributes.recycle();
        // A negative result means neither attribute gave a size, and the view keeps its current
        // line height.
        if (resolveDimensionPixelSize >= 0) {
            setLineHeight(resolveDimensionPixelSize);
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
