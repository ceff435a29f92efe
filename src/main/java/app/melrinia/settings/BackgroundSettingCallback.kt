/*
 * Routes LiveData updates, search-close events and app-row clicks into the views of a
 * BackgroundSettingActivity. The mode given to the constructor picks which branch onChanged runs
 * and what type of value it expects. onClose swaps the search result list back to the main
 * container. onItemClickListener builds a per-app dialog, sizes its negative button through
 * DialogShowListener mode 0, shows it, and only then attaches a SettingsListener.
 */
package app.melrinia.settings

import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.appcompat.widget.SearchView
import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.batteryusage.ui.AppListListener
import app.batteryusage.ui.BackgroundSettingAdapter
import app.ui.dialog.DialogBuilder
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import app.settings.SettingsListener
import z2.BackgroundSettingBean

/**
 * A single callback class that implements all callback interfaces:
 * - Observer - observer
 * - SearchView.OnCloseListener - search close callback
 * - AppListListener - app list item click listener
 *
 * The observer work depends on the mode:
 * Mode 0: Boolean for smart background switch
 * Mode 2: ArrayList<BackgroundSettingBean> for apps list
 * Mode 3: Int for loading state
 * Any other mode: Boolean for tab layout visibility
 */
class BackgroundSettingCallback(
    private val activity: BackgroundSettingActivity,
    private val mode: Int
) : Observer<Any?>,
    SearchView.OnCloseListener,
    AppListListener {

    /**
     * Each branch casts value to its own type, so a wrong type throws. Modes 2 and 3 accept null,
     * but a null value throws in mode 0 and in the default branch.
     */
    override fun onChanged(value: Any?) {
        when (mode) {
            0 -> {
                // Mode 0: Smart background switch
                val isEnabled = value as Boolean
                val activityRef = activity
                // The switch and its container layout are set from the same flag, so their checked
                // and selected states always match.
                activityRef.mSmartBackgroundSwitch.isChecked = isEnabled
                activityRef.mLayoutSwitch.isSelected = isEnabled
            }
            2 -> {
                // Mode 2: Apps list
                val apps = value as ArrayList<BackgroundSettingBean>?
                val activityRef = activity
                // The whole list is replaced and every row is redrawn; a null list is handed to
                // the adapter as it is.
                activityRef.adapter.items = apps
                activityRef.adapter.notifyDataSetChanged()
            }
            3 -> {
                // Mode 3: Loading state
                val state = value as Int?
                val activityRef = activity
                // Only 0 and 1 change the progress bar; null or any other state, such as 2, leaves
                // it as it is.
                if (state != null) {
                    if (state == 0) {
                        activityRef.progressBar.visibility = View.GONE
                    } else if (state == 1) {
                        activityRef.progressBar.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                // Tab layout visibility
                val showTabs = value as Boolean
                val activityRef = activity
                // The tabs and pager on one side and the placeholder on the other are always shown
                // in opposite states.
                if (showTabs) {
                    activityRef.mTabLayout.visibility = View.VISIBLE
                    activityRef.mViewPager.visibility = View.VISIBLE
                    activityRef.placeholderLayout.visibility = View.GONE
                } else {
                    activityRef.mTabLayout.visibility = View.GONE
                    activityRef.mViewPager.visibility = View.GONE
                    activityRef.placeholderLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClose(): Boolean {
        val activityRef = activity
        // The current query is read straight from the SearchView's inner text field; if that field
        // is missing, the filter gets null.
        activityRef.viewModel.applyFilter(activityRef.mSearchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.text?.toString(), true)
        activityRef.mRecycleView.visibility = View.GONE
        activityRef.container.visibility = View.VISIBLE
        activityRef.scrollView.isNestedScrollingEnabled = true
        // Returning false lets SearchView go on with its default close behaviour.
        return false
    }

    // AppListListener implementation
    override fun onItemClickListener(item: Any?) {
        // Any item that is not a BackgroundSettingBean throws here.
        val item = item as BackgroundSettingBean
        val activityRef = activity

        // Create dialog
        val builder = DialogBuilder(activityRef)
        val view = LayoutInflater.from(activityRef).inflate(R.layout.restricted_apps_listview, null)

        val temp = view.findViewById<ListView>(R.id.restricted_app_list)
        val adapter = BackgroundSettingAdapter(activityRef, item)
        temp.adapter = adapter
        builder.setView(view)

        // The label is put into the format string first, and the result is then parsed as HTML
        // with flag 0 (legacy mode).
        val summary = Html.fromHtml(String.format(activityRef.getString(R.string.background_dialog_title), item.label), 0)
        val contentView = builder.view
        // The summary is filled in only if the builder has a content view; otherwise the error is
        // logged and the dialog shows without it.
        if (contentView != null) {
            contentView.findViewById<TextView>(R.id.summary).setText(summary)
        } else {
            SmartLog.e2("CustomAlertDialogBuilder", "mView is null")
        }

        builder.setTitle(R.string.background_per_app)
        // A marquee scrolls only on a single line that is focusable and selected; a repeat limit
        // of 1 scrolls a long title once.
        builder.titleView?.apply {
            setSingleLine()
            ellipsize = TextUtils.TruncateAt.MARQUEE
            isFocusable = true
            isFocusableInTouchMode = true
            marqueeRepeatLimit = 1
            isSelected = true
        }
        val dialog = builder.create()
        // The show listener is set before show() so the button resize runs on the first display.
        dialog.setOnShowListener(DialogShowListener(dialog, activityRef, 0))
        dialog.show()
        BatteryUtils.setDialogWidth(dialog, activityRef)
        // The listener is attached last because SettingsListener needs the dialog that create()
        // returns.
        adapter.listener = SettingsListener(activityRef, dialog)
    }
}
