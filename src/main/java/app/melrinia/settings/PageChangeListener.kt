package app.melrinia.settings

import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import i0.e

class PageChangeListener(private val activity: BackgroundSettingActivity) : e {
    override fun a(state: Int) {
    }

    override fun b(position: Int) {
        val activity = this.activity
        // Page 0 hides the search view, and every other page shows it.
        if (position == 0) {
            activity.searchView.visibility = android.view.View.GONE
        } else {
            activity.searchView?.visibility = android.view.View.VISIBLE
        }
        // searchHidden is updated before the tab selection and the menu refresh run.
        activity.searchHidden = position == 0
        val tabLayout = activity.tabLayout
        tabLayout.k(tabLayout.h(position), true)
        activity.updateMenuItems()
    }

    override fun c(position: Int, positionOffset: Float) {
    }
}
