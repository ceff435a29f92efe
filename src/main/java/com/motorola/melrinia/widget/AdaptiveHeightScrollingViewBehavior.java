/*
 * A scrolling-view behavior that, whenever the app bar moves or resizes, sets the dependent view's
 * height to the space left below the app bar inside the CoordinatorLayout.
 */
package com.motorola.melrinia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AdaptiveHeightScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
    public AdaptiveHeightScrollingViewBehavior(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout coordinatorlayout, View view, View view1) {
        if(view1 instanceof AppBarLayout) {
            AppBarLayout appbarlayout = (AppBarLayout)view1;
            // f is the app bar's bottom edge. For example, a bar at y -50 with height 200 in a
            // 1000 px parent gives f = 150 and a view height of 850.
            float f = appbarlayout.getY() + (float)appbarlayout.getHeight();
            view.getLayoutParams().height = (int)((float)coordinatorlayout.getHeight() - f);
            view.requestLayout();
        }
        super.onDependentViewChanged(coordinatorlayout, view, view1);
        // Returns false whatever super returns.
        return false;
    }
}
