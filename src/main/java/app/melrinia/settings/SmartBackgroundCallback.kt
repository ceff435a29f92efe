package app.melrinia.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.D_2
import app.batteryusage.ui.AppListListener
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity
import i.N0
import z2.BackgroundSettingBean

class SmartBackgroundCallback(
    private val activity: BackgroundSmartActivity,
    private val mode: Int
) : D_2<Any>, AppListListener, N0 {
    override fun e(value: Any?) {
        if (mode == 0) {
            // Apps updated
            val apps = value as ArrayList<BackgroundSettingBean>?
            activity.adapter.items = apps
            activity.adapter.notifyDataSetChanged()
            
            // A null list and an empty list both show the placeholder.
            if (apps.isNullOrEmpty()) {
                activity.placeholderLayout.visibility = View.VISIBLE
            } else {
                activity.placeholderLayout.visibility = View.GONE
            }
        } else {
            // Loading state changed
            val state = value as Int?
            if (state == 0) {
                activity.progressBar.visibility = View.GONE
            } else {
                activity.progressBar.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Filters with the current search text, then shows the add menu item and turns nested
     * scrolling back on.
     */
    override fun a() {
        val activity = this.activity
        activity.viewModel.filter(
            activity.searchView.findViewById<TextView>(R.id.screen_search_input)?.text?.toString(),
            true
        )
        activity.addMenuItem.isVisible = true
        activity.recyclerView.isNestedScrollingEnabled = true
    }

    override fun onItemClickListener(item: Any?) {
        val bean = item as BackgroundSettingBean
        val intent = Intent(activity, MelriNiaAppSettingActivity::class.java).apply {
            // The bean is passed under the key "bean", so this putExtra overload needs it to stay
            // Parcelable or Serializable.
            putExtra("bean", bean)
        }
        activity.startActivity(intent)
    }
}
