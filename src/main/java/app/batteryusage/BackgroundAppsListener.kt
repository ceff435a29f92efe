/*
 * Serves the background-apps list both as the observer of its data and as the handler of taps on
 * its rows, acting on the fragment's adapter and placeholder.
 */
package app.batteryusage

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import app.batteryusage.ui.AppListListener
import app.batteryusage.ui.BatteryUsageAdapter
import z2.BackgroundSettingBean
import com.motorola.melrinia.smartbackground.activity.MelriNiaAppSettingActivity
import app.accelerate.SmartLog

internal class BackgroundAppsListener(fragment: BackgroundAppsFragment) :
    Observer<ArrayList<BackgroundSettingBean>>, AppListListener {
    private val fragment: BackgroundAppsFragment

    init {
        this.fragment = fragment
    }

    /**
     * Replaces the adapter's items wholesale and redraws every row; an empty list shows the
     * placeholder and any other list hides it.
     */
    override fun onChanged(list: ArrayList<BackgroundSettingBean>) {
        val adapter: BatteryUsageAdapter = fragment.adapter
        adapter.items = list
        adapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            fragment.mEmptyView.visibility = View.VISIBLE
        } else {
            fragment.mEmptyView.visibility = View.GONE
        }
    }

    /**
     * obj must be a BackgroundSettingBean, since the cast throws on anything else, null included.
     * When the fragment has an activity, the bean goes under the "bean" extra; otherwise the tap
     * is only logged.
     */
    override fun onItemClickListener(obj: Any?) {
        val bean: BackgroundSettingBean = obj as BackgroundSettingBean
        val activity: FragmentActivity? = fragment.getActivity()
        if (activity != null) {
            fragment.startActivity(
                Intent(activity, MelriNiaAppSettingActivity::class.java).putExtra(
                    "bean",
                    bean
                )
            )
        } else {
            SmartLog.warn("BackgroundAppsFragment", "activity is null,ignore item click")
        }
    }
}
