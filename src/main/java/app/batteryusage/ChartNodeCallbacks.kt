/*
 * Turns taps on the day and weekly battery charts, LiveData updates and app-list clicks into
 * changes on the owning fragment's views and view model. The mode passed at construction picks
 * which branch of each callback runs, so one instance serves a single role. A chart tap updates
 * each node's hasData flag, then either posts a filtered hour list, relaunches
 * LoadWeeklyChartCoroutine on the IO dispatcher, or restores the full selection. Observed values
 * replace chart nodes, toggle visibility or refill the adapter. A list click opens
 * BatteryAppUsageActivity for the tapped app.
 */
package app.batteryusage

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.accelerate.util.BatteryUtils
import app.battery.usage.LoadWeeklyChartCoroutine
import app.melrinia.smartbackground.RecordComparator
import app.batteryusage.ui.AppListListener
import chart.nodes.ChartNode
import chart.nodes.DataCallback
import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity
import z2.AppBatteryUsage
import z2.BackgroundSettingBean
import app.melrinia.time.TimeUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ChartNodeCallbacks(val owner: BatteryUsageFragment2, val mode: Int) : AppListListener,
    DataCallback, Observer<Any?> {
    override fun onData(node: ChartNode) {
        when (this.mode) {
            1 -> {
                val owner = this.owner
                // Only taps on nodes whose enabled flag is false react; any other tap changes
                // nothing and skips the redraw.
                if (!node.enabled) {
                    // Set when the tapped node was already the selected one
                    var reselected = false
                    val dayNodes = owner.mDayChartView.chartNodes
                    if (dayNodes != null) {
                        for (chartNode in dayNodes) {
                            // Only type 3 nodes take part in selection: after this loop just the
                            // tapped node keeps hasData, and reselected tells whether it already
                            // had it.
                            if (chartNode.type == 3) {
                                if (node == chartNode && node.hasData) {
                                    reselected = true
                                }
                                chartNode.hasData = node == chartNode
                            }
                        }
                    }
                    // For example, a first tap on hour A finds pendingRefresh false and filters to
                    // A. A tap on B while A is pending has reselected false and filters to B.
                    // Tapping A again while it is selected and pending falls to the else branch.
                    if (!owner.viewModel.pendingRefresh || !reselected) {
                        val viewModel = owner.viewModel
                        val timestamp = node.timestamp
                        viewModel.pendingRefresh = true
                        // A missing hour key leaves null, which passes through the filter and sort
                        // and is posted as null.
                        var hourMap =
                            viewModel.usageCache.appMap.get(TimeUtils.hourKey(-1, timestamp)) as List<AppBatteryUsage>?
                        if (!viewModel.showAll) {
                            if (hourMap != null) {
                                var items = mutableListOf<AppBatteryUsage>()
                                for (item in hourMap) {
                                    if (!item.active) {
                                        items.add(item)
                                    }
                                }
                                hourMap = items
                            } else {
                                hourMap = null
                            }
                        }
                        val sorted = hourMap?.sortedWith(RecordComparator(11))
                        BatteryUtils.logObjects("weeklySelectHourOfDay", sorted)
                        viewModel.filteredLiveData.postValue(sorted)
                    } else {
                        // Second tap on the selected node: select all nodes again and reload
                        val allNodes = owner.mDayChartView.chartNodes
                        if (allNodes != null) {
                            for (chartNode in allNodes) {
                                if (chartNode.type == 3) {
                                    chartNode.hasData = true
                                }
                            }
                        }
                        // Clears the pending state and reloads for the last chosen time on the IO
                        // dispatcher, so the list again covers the whole selection.
                        val viewModel2 = owner.viewModel
                        viewModel2.pendingRefresh = false
                        viewModel2.lastUpdateTime = viewModel2.lastUpdateTime
                        viewModel2.viewModelScope.launch(Dispatchers.IO) {
                            LoadWeeklyChartCoroutine(viewModel2, viewModel2.lastUpdateTime)()
                        }
                    }
                    // Redraw so the hasData changes made above show up.
                    owner.mDayChartView.postInvalidate()
                }
            }

            else -> {
                val owner = this.owner
                // Set when the tapped node was already the selected one
                var reselected = false
                // Same selection pass as the day chart, but with no enabled check and no null
                // check on the node list.
                for (chartNode in owner.mChartView.chartNodes) {
                    if (chartNode.type == 3) {
                        if (node == chartNode && chartNode.hasData) {
                            reselected = true
                        }
                        chartNode.hasData = chartNode == node
                    }
                }
                // A second tap on the selected node only restores all nodes while the status is
                // false; otherwise the tapped time becomes the new selection.
                if (reselected && owner.viewModel.statusLiveData.value == false) {
                    val allNodes = owner.mChartView.chartNodes
                    if (allNodes != null) {
                        for (chartNode in allNodes) {
                            if (chartNode.type == 3) {
                                chartNode.hasData = true
                            }
                        }
                    }
                    owner.viewModel.statusLiveData.postValue(true)
                    owner.viewModel.sortAndPost()
                    owner.viewModel.summaryLiveData.postValue(false)
                } else {
                    val showAllState = owner.viewModel.statusLiveData
                    showAllState.postValue(false)
                    val viewModel = owner.viewModel
                    val timestamp = node.timestamp
                    // Stored so that a later restore from the day chart reloads this same time.
                    viewModel.lastUpdateTime = timestamp
                    viewModel.viewModelScope.launch(Dispatchers.IO) {
                        LoadWeeklyChartCoroutine(viewModel, timestamp)()
                    }
                    owner.viewModel.summaryLiveData.postValue(false)
                }
                owner.mChartView.postInvalidate()
            }
        }
    }

    override fun onChanged(obj: Any?) {
        when (this.mode) {
            2 -> {
                this.owner.mChartView.setChartNodes(obj as List<ChartNode>?)
                this.owner.mChartView.postInvalidate()
            }

            4 -> {
                this.owner.mChartView.setChartNodes(obj as List<ChartNode>?)
                this.owner.mChartView.postInvalidate()
            }

            5 -> {
                // 4 and 0 are View.INVISIBLE and View.VISIBLE, so while the status is true the
                // button is hidden and disabled.
                var show = if (obj as Boolean) 4 else 0
                this.owner.mShowAll.visibility = show
                this.owner.mShowAll.isEnabled = !obj
            }

            6 -> {
                this.owner.mDayChartView.setChartNodes(obj as List<ChartNode>?)
                this.owner.mDayChartView.postInvalidate()
            }

            7 -> {
                // 0 and 8 are View.VISIBLE and View.GONE, so a false value removes the layout from
                // the flow.
                this.owner.daySelectLayout.visibility = if (obj as Boolean) 0 else 8
            }

            else -> {
                // Any mode without its own branch treats the value as the adapter's whole list and
                // redraws every row.
                this.owner.adapter.items = obj as MutableList<AppBatteryUsage?>?
                this.owner.adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onItemClickListener(item: Any?) {
        // The item must not be null, or the !! below throws; uid and packageName pick the summary
        // passed as an extra.
        val item = item as AppBatteryUsage?
        val owner = this.owner
        val data = BackgroundSettingBean()
        data.packageName = item!!.packageName
        data.uid = item.uid
        val intent = Intent(owner.activity, BatteryAppUsageActivity::class.java)
        val summary = owner.viewModel.buildUsageSummary(data.uid, data.packageName)
        intent.putExtra("bean", data)
        intent.putExtra("usage_bean", summary)
        intent.putExtra("usage_index", 1)
        owner.startActivity(intent)
    }
}
