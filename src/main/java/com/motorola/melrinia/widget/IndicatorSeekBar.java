/*
 * AppCompat seek bar built from XML attributes, with no behaviour of its own beyond the
 * superclass.
 */
package com.motorola.melrinia.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class IndicatorSeekBar extends AppCompatSeekBar {
    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
