/*
 * Drives the usage screen of BatteryUsageFragment in three roles. As an observer, it pushes chart
 * nodes, the show-all flag or list items into the fragment, chosen by index. As a DataCallback, it
 * switches between the full history and one hour when a chart node is tapped. As an
 * AppListListener, it opens the usage detail of a tapped app.
 */
package app.batteryusage

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import app.battery.usage.HistoryViewModel
import app.batteryusage.ui.AppListListener
import z2.AppBatteryUsage
import z2.BackgroundSettingBean
import chart.nodes.ChartNode
import chart.nodes.DataCallback
import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity

internal class UsageChartListener(fragment: BatteryUsageFragment, index: Int) :
    AppListListener, DataCallback, Observer<Any?> {
    private val index: Int
    private val fragment: BatteryUsageFragment

    init {
        this.index = index
        this.fragment = fragment
    }

    override fun onChanged(`object`: Any?) {
        when (index) {
            2 -> {
                fragment.mChartView
                    .setChartNodes(`object` as List<ChartNode>?)
                fragment.mChartView.postInvalidate()
            }

            3 -> {
                // When everything is shown, the button is hidden but keeps its layout space, and
                // it is disabled.
                val showAll = `object` as Boolean
                fragment.mShowAll
                    .setVisibility(if (showAll) View.INVISIBLE else View.VISIBLE)
                fragment.mShowAll.setEnabled(!showAll)
            }

            else -> {
                // Any index other than 2 or 3 treats the value as the adapter's new item list.
                fragment.adapter.items = `object` as List<Any?>?
                fragment.adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onData(chartNode: ChartNode) {
        if (!chartNode.enabled) {
            var selection = false
            val chartNodes: List<ChartNode>? = fragment.mChartView.getChartNodes()
            if (chartNodes != null) {
                for (node in chartNodes) {
                    // hasData is read before it is overwritten. selection records whether the
                    // tapped node was already highlighted, and then only the tapped node keeps
                    // hasData.
                    if (node.type == 3) {
                        if (node == chartNode && node.hasData) {
                            selection = true
                        }
                        node.hasData = node == chartNode
                    }
                }
            }
            // Say every type 3 node is highlighted and detail is true. Tapping B leaves only B
            // highlighted and loads B's hour. Tapping B again restores all nodes and the
            // summaries, while tapping C moves the highlight and loads C's hour. A null detail
            // value counts as not false.
            if (selection && fragment.viewModel.detailLiveData.value == false) {
                val allNodes: List<ChartNode>? = fragment.mChartView.getChartNodes()
                if (allNodes != null) {
                    for (node in allNodes) {
                        node.hasData = true
                    }
                }
                fragment.viewModel.detailLiveData
                    .setValue(true)
                val model: HistoryViewModel = fragment.viewModel
                val usageCache = model.usageCache
                // On return to the overview, the history is reset to the cached summaries. The
                // result is all of them or summaryList, depending on showAll.
                model.historyList = usageCache.usageSummaries
                if (model.showAll) {
                    model.resultLiveData.setValue(usageCache.usageSummaries)
                } else {
                    model.resultLiveData.setValue(model.summaryList)
                }
            } else {
                fragment.viewModel.detailLiveData.setValue(false)
                val model: HistoryViewModel = fragment.viewModel
                // Loads the detail of the selected hour in the background
                model.loadHourSelection(chartNode.timestamp)
            }
            fragment.mChartView.postInvalidate()
        }
    }

    override fun onItemClickListener(obj: Any?) {
        // obj must be an AppBatteryUsage. Only packageName and uid go into a fresh bean, and the
        // activity also gets the summary built from them and a usage index of 0.
        val usage: AppBatteryUsage = obj as AppBatteryUsage
        val item: BackgroundSettingBean = BackgroundSettingBean()
        item.packageName = usage.packageName
        item.uid = usage.uid
        val intent: Intent = Intent(fragment.getActivity(), BatteryAppUsageActivity::class.java)
            .putExtra("bean", item)
            .putExtra(
                "usage_bean", fragment.viewModel.buildUsageSummary(
                    item.uid, item.packageName
                )
            )
            .putExtra("usage_index", 0)
        fragment.startActivity(intent)
    }
}
