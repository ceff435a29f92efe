package app.batteryusage

import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView
import app.accelerate.util.PreferenceUtils
import com.motorola.melrinia.R
import com.motorola.melrinia.foreground.activity.ForegroundServiceReminderActivity
import com.motorola.melrinia.smartbackground.activity.BackgroundSmartActivity
import textinput.ActionHolder
import textinput.ClearableSearchHolder
import textinput.PasswordToggleHolder

/**
 * Each branch casts target to its own type, so the actionType passed in must match the target's
 * type or the cast throws; any value outside 0 to 5 ends up in the last branch.
 */
class ActionClickListener(
    private val actionType: Int,
    private val target: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (actionType) {
            0 -> {
                val fragment = target as BatteryUsageFragment
                // When chartNodes is null nothing is flagged, but the redraw and view model
                // updates still run.
                fragment.mChartView.chartNodes?.forEach {
                    if (it.type == 3) {
                        it.hasData = true
                    }
                }
                fragment.mChartView.postInvalidate()
                fragment.viewModel.expandDetailLiveData.g(true)
                fragment.viewModel.apply {
                    historyList = usageCache.history
                    // showAll chooses between posting the full cached history and posting
                    // summaryList.
                    if(showAll) {
                        resultLiveData.g(usageCache.history)
                    } else {
                        resultLiveData.g(summaryList)
                    }
                }
            }
            1 -> {
                val fragment = target as BatteryChartFragment
                fragment.mChartView.chartNodes?.forEach {
                    if (it.type == 3) {
                        it.hasData = true
                    }
                }
                fragment.mChartView.postInvalidate()
                fragment.viewModel.expandLiveData.g(true)
                fragment.viewModel.sortAndPost()
                fragment.viewModel.expandDetailLiveData.g(false)
            }
            2 -> {
                val activity = target as ForegroundServiceReminderActivity
                PreferenceUtils.init(activity)
                PreferenceUtils.putBoolean(
                        "melrinia_foreground_no_reminder",
                        activity.mCheckBox.isChecked)
            }

            3 -> {
                val holder = target as ClearableSearchHolder
                // Without an edit text the branch returns early, and refresh is skipped as well.
                val editText = holder.editText ?: return
                editText.text?.clear()
                holder.refresh()
            }

            4 -> {
                (target as ActionHolder).performAction()
            }

            5 -> {
                val holder = target as PasswordToggleHolder
                if (holder.passwordEditText == null) return
                // The cursor end is read before the transformation changes and set back
                // afterwards, so toggling visibility keeps the cursor where it was.
                val selection = holder.passwordEditText?.selectionEnd
                if (holder.passwordEditText?.transformationMethod is PasswordTransformationMethod) {
                    holder.passwordEditText?.transformationMethod = null
                } else {
                    holder.passwordEditText?.transformationMethod =
                        PasswordTransformationMethod.getInstance()
                }

                // selectionEnd is -1 when there is no selection, so negative values are not
                // restored.
                if (selection != null && selection >= 0) {
                    holder.passwordEditText?.setSelection(selection)
                }
                holder.refresh()
            }

            else -> {
                val fragment = target as BackgroundSmartActivity
                fragment.appBarLayout?.setExpanded(false)
                val viewModel = fragment.viewModel
                val searchEdit = fragment.mSearchView.findViewById<TextView>(R.id.search_src_text)
                // If the search field is not found, text is null and is still passed to filter.
                val text = searchEdit?.text?.toString()
                viewModel.filter(text, false)
                fragment.mRecyclerView.isNestedScrollingEnabled = false
                fragment.mAddMenu.isVisible = false
            }
        }
    }
}
