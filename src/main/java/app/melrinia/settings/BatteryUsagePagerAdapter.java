/*
 * Supplies the two pages of a ViewPager2 for the battery usage activity by returning fragments the
 * activity already holds rather than building new ones.
 */
package app.melrinia.settings;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.motorola.melrinia.smartbackground.activity.BatteryUsageActivity;

public final class BatteryUsagePagerAdapter extends FragmentStateAdapter {

    public final BatteryUsageActivity activity;

    public BatteryUsagePagerAdapter(BatteryUsageActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The page count is fixed at two, and createFragment treats any position other than 0 as
        // the second page.
        return 2;
    }

    /**
     * Page 0 is the 24-hour fragment, page 1 the 14-day fragment the activity holds.
     */
    @Override
    public Fragment createFragment(int position) {
        return position == 0 ? activity.getUsageFragment() : activity.getUsageFragment2();
    }
}
