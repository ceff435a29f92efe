package app.melrinia.settings

import android.view.View
import android.widget.TextView
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity

class ToolbarClickListener(
    private val activity: BackgroundSettingActivity,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = this.activity
        // Mode 0 collapses the app bar, filters with false, and shows the list instead of the
        // container. This is the reverse of BackgroundSettingCallback.onClose.
        if (mode == 0) {
            activity.appBarLayout?.setExpanded(false)
            activity.viewModel.applyFilter(activity.mSearchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.text?.toString(), false)
            activity.mRecycleView.visibility = View.VISIBLE
            activity.container.visibility = View.GONE
            activity.scrollView.isNestedScrollingEnabled = false
        } else if (mode != 1) {
            activity.toggleSmartBackground()
        } else {
            activity.toggleSmartBackground()
        }
    }
}
