/*
 * Handles a click by acting on a screen object chosen by an integer fixed at construction. Branch
 * 0 serves the first usage fragment: it marks chart nodes as having data, redraws the chart and
 * posts a flag and list data to its view model. Branch 1 does the same for the second fragment.
 * Branch 2 saves a reminder checkbox state. Any other value collapses the app bar and filters by
 * the current search text. Each branch reads the target's public fields, so those fields must be
 * set before a click arrives.
 */
package app.batteryusage

import android.view.View
import android.widget.TextView
import app.accelerate.util.PreferenceUtils
import com.motorola.melrinia.foreground.activity.ForegroundServiceReminderActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity

/**
 * Each branch casts target to its own type, so the actionType passed in must match the target's
 * type or the cast throws; any value outside 0 to 2 ends up in the last branch.
 */
class ActionClickListener(
    private val actionType: Int,
    private val target: Any) : View.OnClickListener {
    /**
     * The clicked view v is never read; every effect comes from actionType and target.
     */
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                val fragment = target as BatteryUsageFragment
                // chartNodes may be null, so nothing happens then; nodes whose type is 3 get
                // hasData set before postInvalidate so the next redraw sees the change.
                fragment.mChartView.chartNodes?.forEach {
                    if (it.type == 3) {
                        it.hasData = true
                    }
                }
                fragment.mChartView.postInvalidate()
                fragment.viewModel.detailLiveData.postValue(true)
                // historyList always gets the full cached summaries, while showAll only decides
                // whether resultLiveData receives that full list or summaryList.
                fragment.viewModel.apply {
                    historyList = usageCache.usageSummaries
                    if(showAll) {
                        resultLiveData.postValue(usageCache.usageSummaries)
                    } else {
                        resultLiveData.postValue(summaryList)
                    }
                }
            }
            1 -> {
                val fragment = target as BatteryUsageFragment2
                fragment.mChartView.chartNodes?.forEach {
                    if (it.type == 3) {
                        it.hasData = true
                    }
                }
                fragment.mChartView.postInvalidate()
                // The order is fixed: statusLiveData gets true, sortAndPost runs, then
                // summaryLiveData gets false.
                fragment.viewModel.statusLiveData.postValue(true)
                fragment.viewModel.sortAndPost()
                fragment.viewModel.summaryLiveData.postValue(false)
            }
            2 -> {
                val activity = target as ForegroundServiceReminderActivity
                // PreferenceUtils is initialized with the activity before the write, and the
                // stored value is the checkbox state at the moment of the click.
                PreferenceUtils.init(activity)
                PreferenceUtils.putBoolean2(
                        "melrinia_foreground_no_reminder",
                        activity.mCheckBox.isChecked)
            }

            else -> {
                val fragment = target as BackgroundSmartActivity
                fragment.appBarLayout?.setExpanded(false)
                val viewModel = fragment.viewModel
                // This id is the text field inside the androidx.appcompat SearchView; if it is not
                // found, text becomes null and filter receives null.
                val searchEdit = fragment.mSearchView.findViewById<TextView>(androidx.appcompat.R.id.search_src_text)
                val text = searchEdit?.text?.toString()
                viewModel.filter(text, false)
                fragment.mRecyclerView.isNestedScrollingEnabled = false
                fragment.addMenuItem.isVisible = false
            }
        }
    }
}
