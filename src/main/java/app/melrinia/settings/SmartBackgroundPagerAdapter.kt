/*
 * Supplies the activity's own summary and apps fragments as two tabs; with
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown tab is resumed, and any position other than
 * 0 yields the apps fragment.
 */
package app.melrinia.settings

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

/** The two tabs of the smart-background screen: summary (0) and apps (1). */
class SmartBackgroundPagerAdapter(
    private val activity: BackgroundSettingActivity,
    fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment =
        if (position == 0) activity.summaryFragment else activity.appsFragment
}
