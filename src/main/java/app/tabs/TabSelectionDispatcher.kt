/*
 * Routes tab selections to the target chosen by the kind fixed at construction: a ViewPager, a
 * BackgroundSettingActivity, a BatteryAppUsageActivity, or, for any other kind, a
 * BatteryUsageActivity. The target is typed as KeyEvent.Callback so views and activities fit one
 * field. Each branch casts it, so a mismatched kind and target throw on the first selection.
 */
package app.tabs

import android.view.KeyEvent
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity
import com.motorola.melrinia.smartbackground.activity.BatteryUsageActivity

class TabSelectionDispatcher(
    private val target: KeyEvent.Callback,
    private val kind: Int,
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        when (kind) {
            BACKGROUND_USAGE -> {
                (target as ViewPager).run {
                    setCurrentItem(tab!!.position)
                }
            }

            BACKGROUND_APP -> {
                // Only the first tab sets searchHidden to true; any later tab clears it before the
                // pager scrolls smoothly there.
                val isHidden = tab?.position == 0

                (target as BackgroundSettingActivity).run {
                    searchHidden = isHidden
                    mViewPager.setCurrentItem(tab!!.position, true)
                }
            }

            BATTERY_APP_USAGE -> {
                tab?.let { safeTab ->
                    (target as BatteryAppUsageActivity).run {
                        // usageIndex is set before updateUsageViews so the refresh reads the new
                        // tab. A null tab is skipped here, while the other branches throw on it.
                        usageIndex = safeTab.position
                        updateUsageViews()
                    }
                }
            }

            else -> {
                (target as BatteryUsageActivity).run {
                    viewPager.setCurrentItem(tab!!.position)
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    companion object {
        const val BACKGROUND_USAGE = 0
        const val BACKGROUND_APP = 1
        const val BATTERY_APP_USAGE = 2
    }
}
