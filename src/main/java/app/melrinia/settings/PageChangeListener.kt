/*
 * Keeps the screen in step with the pager. Page 0 hides the search view and sets searchHidden;
 * other pages show it. The matching tab is then selected, and updateMenuItems runs last, after
 * searchHidden is updated.
 */
package app.melrinia.settings

import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import androidx.viewpager.widget.ViewPager

class PageChangeListener(private val activity: BackgroundSettingActivity) : ViewPager.OnPageChangeListener {
    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
        val activity = this.activity
        if (position == 0) {
            activity.mSearchView.visibility = android.view.View.GONE
        } else {
            activity.mSearchView?.visibility = android.view.View.VISIBLE
        }
        activity.searchHidden = position == 0
        val tabLayout = activity.mTabLayout
        tabLayout.selectTab(tabLayout.getTabAt(position), true)
        activity.updateMenuItems()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }
}
