/*
 * Tracks how far an app bar has collapsed and updates an icon view and the status bar color when
 * that position moves into a new band. onOffsetChanged sorts each offset into state 1 (fully
 * expanded), 2 (fully collapsed) or 3 (in between). It calls applyState only when the band
 * changes, so repeated offsets within one band do no work.
 */
package app.base;

import app.common.ErrorLogger;

import app.accelerate.SmartLog;

import android.view.View;

import com.google.android.material.appbar.AppBarLayout;
import com.motorola.melrinia.R;

public final class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {
    public final BaseActivity activity;
    public final View view;
    /**
     * Last applied band, compared before each applyState call so its effects fire once per
     * transition.
     */
    public int state;

    public AppBarStateListener(BaseActivity activity, View view) {
        this.activity = activity;
        this.view = view;
        // default is not shown
        this.state = 3;
    }

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            if (this.state != 1) {
                applyState(1);
            }
            this.state = 1;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (this.state != 2) {
                applyState(2);
            }
            this.state = 2;
        } else {
            if (this.state != 3) {
                applyState(3);
            }
            this.state = 3;
        }
    }

    public final void applyState(int state) {
        SmartLog.debug("STATE", ErrorLogger.stateName(state));
        BaseActivity activity = this.activity;
        View view = this.view;
        if (state == 1) {
            // Icon not shown
            view.setVisibility(View.GONE);
            int nonTransparentColor = activity.getColor(R.color.activity_new_blue);
            BaseActivity.applyStatusBarColor(activity, nonTransparentColor);
        } else if (state == 2) {
            // Icon shown
            view.setVisibility(View.VISIBLE);
            int nonTransparentColor = activity.getColor(R.color.activity_new_blue);
            BaseActivity.applyStatusBarColor(activity, nonTransparentColor);
        } else {
            // Icon not shown
            view.setVisibility(View.GONE);
        }
    }
}
