/*
 * Holds the mutable intermediate and result collections of a battery usage analysis, which
 * separate steps fill and read. It has no logic beyond a getter. Every field starts empty or at a
 * fixed default, and callers decide the order in which the maps are filled.
 */
package app.melrinia.smartbackground

import com.motorola.mya.performance.database.BatteryHistoryTable
import z2.AppBatteryUsage

class BatteryAnalysisState(val history: HistoryState) {
    /**
     * totalPower, totalTime and peakPower start at 0.0 and keep that value until a caller assigns
     * them.
     */
    var totalPower: Double = 0.0
    var totalTime: Double = 0.0
    var peakPower: Double = 0.0
    var list: List<Any?> = ArrayList()
    val records: java.util.ArrayList<Any?> = ArrayList()
    var packageNames: java.util.HashMap<String, Any?> = java.util.HashMap()
    var groups: List<Any?> = ArrayList()
    /**
     * Returns the same map object as the appMap field, so a change made through either one is
     * visible through both.
     */
    fun getAppMap(): Map<Long, List<AppBatteryUsage>> = appMap
    @JvmField
    var appMap: MutableMap<Long, List<AppBatteryUsage>> = HashMap()
    var usageMap: Map<String, Any?> = HashMap()
    val uidMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val nameMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val labelMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val iconMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val extras: java.util.ArrayList<Any?> = ArrayList()
    /**
     * peakLevel here and chartMax below both start at 100 until a caller replaces them.
     */
    var peakLevel: Int = 100
    val entries: java.util.ArrayList<Any?> = ArrayList()
    var cache: java.util.HashMap<String, Any?> = java.util.HashMap()
    /**
     * Mode 0 orders BatteryHistoryTable rows by record time, oldest first.
     */
    val sorter: app.melrinia.smartbackground.SortComparator = app.melrinia.smartbackground.SortComparator(0)

    // Usage rows of the 14 days as RefreshBatteryUsage groups them: all rows, the last 24 hours,
    // per app (24 h and 14 days), per hour (appMap) and per day, with the totals and capacity.
    var allUsages: MutableList<AppBatteryUsage> = ArrayList()
    var recentUsages: MutableList<AppBatteryUsage> = ArrayList()
    val usageSummaries: MutableList<AppBatteryUsage> = ArrayList()
    var groupedByApp: Map<String, List<AppBatteryUsage>> = HashMap()
    var groupedByAppUid: Map<String, List<AppBatteryUsage>> = HashMap()
    val sortedSummaries: MutableList<AppBatteryUsage> = ArrayList()
    val timeTotals: MutableMap<Long, Double> = HashMap()
    var deviceDayMap: MutableMap<Long, List<AppBatteryUsage>> = HashMap()
    val appDayMap: MutableMap<Long, List<AppBatteryUsage>> = HashMap()
    val deviceDayConsume: MutableMap<Long, Double> = HashMap()
    val deviceDayDrain: MutableMap<Long, Double> = HashMap()
    val chartNodes: MutableList<BatteryHistoryTable> = ArrayList()
    var batteryCapacity: Double = 0.0
    var chartMax: Int = 100
}
