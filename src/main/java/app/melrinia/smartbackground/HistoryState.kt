package app.melrinia.smartbackground

import com.motorola.mya.performance.database.BatteryHistoryTable

/**
 * Battery-level history of the usage screen as RefreshBatteryUsage leaves it: the stored records
 * by hour, grouped by day, the daily consumption (the 14-day bars), the last 24 hours and the
 * scale of the 14-day chart.
 */
class HistoryState {
    val historyByTime: MutableMap<Long, BatteryHistoryTable> = HashMap()
    var groupedByDay: MutableMap<Long, List<BatteryHistoryTable>> = HashMap()
    val summaries: MutableList<BatteryHistoryTable> = ArrayList()
    var last24Hours: List<BatteryHistoryTable> = ArrayList()
    var chartMax: Int = 100
    val sorter: SortComparator = SortComparator(0)
}
