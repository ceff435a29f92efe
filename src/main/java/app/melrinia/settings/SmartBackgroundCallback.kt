/*
 * Passes list and loading updates, search closing and row clicks to a BackgroundSmartActivity.
 * Mode 0 observes the app list and any other mode observes the loading state. Clicking a row opens
 * the per-app settings screen with that bean.
 */
package app.melrinia.settings

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.appcompat.widget.SearchView
import app.batteryusage.ui.AppListListener
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity
import z2.BackgroundSettingBean

class SmartBackgroundCallback(
    private val activity: BackgroundSmartActivity,
    private val mode: Int
) : Observer<Any?>, AppListListener, SearchView.OnCloseListener {
    override fun onChanged(value: Any?) {
        // Mode 0 expects a list, which may be null; any other mode expects an Int.
        if (mode == 0) {
            // Apps updated
            val apps = value as ArrayList<BackgroundSettingBean>?
            activity.adapter.items = apps
            activity.adapter.notifyDataSetChanged()
            
            // The placeholder shows for both a null list and an empty list.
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

    override fun onClose(): Boolean {
        val activity = this.activity
        activity.viewModel.filter(
            activity.mSearchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.text?.toString(),
            true
        )
        // Closing the search brings the add menu item back and turns nested scrolling on again;
        // returning false keeps SearchView's default close.
        activity.addMenuItem.isVisible = true
        activity.mRecyclerView.isNestedScrollingEnabled = true
        return false
    }

    override fun onItemClickListener(item: Any?) {
        val bean = item as BackgroundSettingBean
        val intent = Intent(activity, MelriNiaAppSettingActivity::class.java).apply {
            // The bean travels as an intent extra under the key "bean", so the receiving activity
            // must read it with that same key.
            putExtra("bean", bean)
        }
        activity.startActivity(intent)
    }
}
