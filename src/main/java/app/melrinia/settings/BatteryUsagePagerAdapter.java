package app.melrinia.settings;

import androidx.viewpager2.adapter.d_2;

import com.motorola.batterycare.smartbackground.activity.BatteryUsageActivity;

public final class BatteryUsagePagerAdapter extends d_2 {

    public final BatteryUsageActivity activity;

    public BatteryUsagePagerAdapter(BatteryUsageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Always returns 2, whatever the activity or any other state.
     */
    @Override
    public int a() {
        return 2;
    }
}
