/*
 * For one day timestamp, builds chart nodes from that day's BatteryHistoryTable records and posts
 * them to clearLiveData. It then posts that day's per-app usage to filteredLiveData and sets
 * summaryLiveData to true. The chart list holds, in order: a node of type 4, 24 hourly nodes, one
 * type-0 node per group from groupChargedIndices, and a type-1 label node every third hour. If
 * groupedByDay has no entry for the timestamp, clearLiveData is not posted, but the app list still
 * is.
 */
package app.battery.usage

import accelerate.MelriNiaUtils
import app.accelerate.util.BatteryUtils
import app.melrinia.smartbackground.RecordComparator
import app.melrinia.time.TimeUtils
import chart.nodes.ChartNode
import android.text.format.DateFormat
import com.motorola.melrinia.BaseApplication
import com.motorola.mya.performance.database.BatteryHistoryTable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import z2.AppBatteryUsage

internal class LoadWeeklyChartCoroutine(
    private val viewModel: HistoryViewModel,
    private val timestamp: Long
) {

    suspend operator fun invoke() {
        with(viewModel) {
            @Suppress("UNCHECKED_CAST")
            val dayRecords = usageData.groupedByDay[timestamp] as List<BatteryHistoryTable>?
            if (dayRecords != null) {
                val dayHistory = dayRecords.sortedWith(RecordComparator(9))
                // An empty record list posts an empty chart rather than 24 nodes at level zero.
                val clearedData: List<ChartNode> = if (dayHistory.isEmpty()) {
                    emptyList()
                } else {
                    val chartData = ArrayList<ChartNode>()

                    chartData.add(ChartNode(4, 0, false, 0, 0, 0, null, false, null, 0L, false, 0, false))

                    // One node per hour, each linked to the following one
                    val recordMap = dayHistory.associateBy { it.recordTime }
                    var lastNode: ChartNode? = null
                    // Node i (0 to 23) takes the record keyed addHours(i + 1, timestamp). A
                    // missing hour gets level 0, is not highlighted, and stays enabled.
                    for (i in 0 until 24) {
                        val recordTime = TimeUtils.addHours(i + 1, timestamp)
                        val record = recordMap[recordTime]
                        val batteryLevel = record?.batteryLevel ?: 0
                        val node = MelriNiaUtils.buildChartNode(batteryLevel, i, recordTime)
                        node.highlighted = record != null && record.isCharged
                        node.enabled = record == null || record.isPlaceHolder
                        // Links the previous node to this one. The first node has no predecessor,
                        // and the 24th node's next is not set here.
                        lastNode?.next = node
                        chartData.add(node)
                        lastNode = node
                    }

                    // Fill missing hours with empty records before grouping into ranges
                    val mergeMap = dayHistory.associateBy { it.recordTime }.toMutableMap()
                    // Uses the same offsets of 1 to 24 as the hourly nodes, so the filled keys
                    // line up with them.
                    for (i in 1..24) {
                        val recordTime = TimeUtils.addHours(i, timestamp)
                        if (mergeMap[recordTime] == null) {
                            mergeMap[recordTime] = BatteryHistoryTable.Builder()
                                .recordTime(recordTime)
                                .batteryLevel(0)
                                .isCharged(false)
                                .build()
                        }
                    }
                    // Each slot becomes a type-0 node spanning its first and last elements. For
                    // example, the slot [3, 4, 5] gives start 3 and end 5, and a one-element slot
                    // gives start equal to end.
                    for (slot in MelriNiaUtils.groupChargedIndices(mergeMap.values.sortedWith(RecordComparator(12)))) {
                        val start = slot[0]
                        val end = slot[slot.size - 1]
                        chartData.add(ChartNode(0, 0, false, 24, start, end, null, false, null, 0L, false, 0, false))
                    }

                    // Hour labels every three hours
                    val context = BaseApplication.getAppContext()
                    val is24HourFormat = DateFormat.is24HourFormat(context)
                    // Uses "H" (0 to 23) in 24-hour mode and "h" (1 to 12) otherwise.
                    val shortDateFormat = if (is24HourFormat) {
                        SimpleDateFormat("H", Locale.getDefault())
                    } else {
                        SimpleDateFormat("h", Locale.getDefault())
                    }
                    val dateAmPmFormat = SimpleDateFormat("a", Locale.getDefault())
                    val pattern = if (DateFormat.is24HourFormat(context)) {
                        "H"
                    } else {
                        "h"
                    }
                    // getBestDateTimePattern expands the skeleton into the locale's pattern, which
                    // in 12-hour locales normally includes the AM/PM marker.
                    val hourPattern =
                        DateFormat.getBestDateTimePattern(Locale.getDefault(), pattern)
                    var ap: String? = null

                    for (i in 0 until 24) {
                        // Adds labels at hours 0, 3, … 21, eight in all.
                        if (i % 3 == 0) {
                            val time = TimeUtils.addHours(i, timestamp)
                            val label: String
                            if (!DateFormat.is24HourFormat(context)) {
                                val currentAp = dateAmPmFormat.format(time)
                                val hour = shortDateFormat.format(time).toInt()
                                // && binds tighter than ||, so the full pattern is used when the
                                // marker differs from the previous label's marker, or when the
                                // hour is 12. For a day starting at midnight, hour 0 gives "12
                                // AM", hour 3 gives "3", and hour 12 gives "12 PM".
                                label = if (ap != null && ap != dateAmPmFormat.format(time) ||
                                    hour == 0 ||
                                    hour == 12
                                ) {
                                    DateFormat.format(hourPattern, Date(time)).toString()
                                } else {
                                    shortDateFormat.format(time)
                                }
                                ap = currentAp
                            } else {
                                label = shortDateFormat.format(time)
                            }
                            // Label node of type 1, placed at position i out of 24.
                            chartData.add(ChartNode(1, 0, false, 24, i, 0, null, false, label, 0L, false, 0, false))
                        }
                    }
                    chartData
                }
                BatteryUtils.logObjects("weeklySelectDayOfWeek", dayRecords)
                clearLiveData.postValue(clearedData)
            }
            @Suppress("UNCHECKED_CAST")
            val weekRecords = usageCache.appDayMap[timestamp] as List<AppBatteryUsage>?
            weeklyList = weekRecords?.sortedWith(RecordComparator(10)) ?: emptyList()
            if (showAll)
                filteredLiveData.postValue(weeklyList)
            else
                filteredLiveData.postValue(weeklyList.filter { item -> !item.active })
            // Posted last, after both list posts.
            summaryLiveData.postValue(true)
        }
    }
}
