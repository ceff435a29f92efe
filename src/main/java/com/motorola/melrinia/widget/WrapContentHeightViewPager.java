/*
 * A ViewPager that sizes itself to its tallest measured child. Each child except the one with id
 * data_action_layout is measured with the pager's width spec and its own layout height, and the
 * largest result becomes an exact height spec.
 */
package com.motorola.melrinia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.motorola.melrinia.R;

import androidx.viewpager.widget.ViewPager;

public class WrapContentHeightViewPager extends ViewPager {
    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for(int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getId() != R.id.data_action_layout) {
                child.measure(widthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
                int measuredHeight = child.getMeasuredHeight();
                if (measuredHeight > height) {
                    height = measuredHeight;
                }
            }
        }

        // If no children are measured, height stays 0 and the pager gets zero height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
