/*
 * Loads the per-app usage cached under the key TimeUtils.addHours(-1, timestamp) and keeps a
 * mutable copy in historyList. Active items are dropped unless isShowAll() is true. The remaining
 * items are sorted with RecordComparator(7), reversed, logged, and posted to resultLiveData.
 */
package app.battery.usage

import app.accelerate.util.BatteryUtils
import app.melrinia.smartbackground.RecordComparator
import app.melrinia.time.TimeUtils
import z2.AppBatteryUsage

internal class LoadHourSelectionCoroutine(
    private val viewModel: HistoryViewModel,
    private val timestamp: Long
) {

    suspend operator fun invoke() {
        with(viewModel) {
            @Suppress("UNCHECKED_CAST")
            val hourItems = usageCache.appMap[TimeUtils.addHours(-1, timestamp)] as List<AppBatteryUsage>?
            historyList = hourItems?.toMutableList()
            val showOrHideItem = historyList?.let { historyItems ->
                val showOrHide = ArrayList<AppBatteryUsage>()
                for (item in historyItems) {
                    if (isShowAll() || !item.isActive()) {
                        showOrHide.add(item)
                    }
                }
                showOrHide.toList()
            }
            // reversed() returns the items in the opposite of RecordComparator(7)'s order.
            val selectedHourList = showOrHideItem?.sortedWith(RecordComparator(7))?.reversed()
            BatteryUtils.logObjects("selectHour", selectedHourList)
            resultLiveData.postValue(
                selectedHourList
            )
        }
    }
}
