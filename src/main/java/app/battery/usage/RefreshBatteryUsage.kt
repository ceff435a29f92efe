/*
 * Rebuilds the battery history and per-app usage views from the last 14 days of Room records and
 * publishes them through the view model. The hourly battery-level records are thinned to one per
 * hour, flagged as charged where the level rose, padded with placeholder hours, grouped into days
 * and scaled into chart limits in viewModel.usageData. The per-app usage rows are summed by
 * package, by package and uid, by hour and by day into viewModel.usageCache. The last 24 hours
 * then become linked chart nodes, charged-range nodes and axis labels, which are posted through
 * live data. Each refresh clears both shared holders before filling them, so readers only see one
 * run's data.
 */
package app.battery.usage

import android.content.Context
import android.text.format.DateFormat
import app.accelerate.util.BatteryUtils
import app.accelerate.util.PreferenceUtils
import app.accelerate.SmartLog
import app.melrinia.smartbackground.HistoryState
import app.melrinia.time.TimeUtils
import app.format.NumberFormats
import accelerate.MelriNiaUtils
import chart.nodes.ChartNode
import com.android.internal.os.PowerProfile
import com.motorola.melrinia.BaseApplication
import com.motorola.mya.performance.database.BatteryHistoryTable
import com.motorola.mya.performance.database.BatteryInfoRoomDatabase
import com.motorola.mya.performance.database.BatteryUsageTable
import z2.AppBatteryUsage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.stream.Collectors

/**
 * Fills the state held by the given view model; it keeps no state of its own between calls to
 * refresh.
 */
class RefreshBatteryUsage(private val viewModel: HistoryViewModel) {

    /**
     * Runs the one-time package cleanup first so the usage query below reads the cleaned table,
     * then rebuilds usageData and usageCache and posts the results.
     */
    suspend fun refresh() {
        cleanEmptyPackage()

        val now = System.currentTimeMillis()
        // The query window starts at midnight 13 days back, so it covers the 14 days of the chart.
        val start = TimeUtils.dayStartMillis(-13, now)
        val history = BatteryInfoRoomDatabase.getDatabase(
            BaseApplication.getAppContext()
        ).batteryHistoryDao().getHistory(start, now)
        val usage: List<BatteryUsageTable> = BatteryInfoRoomDatabase.getDatabase(
            BaseApplication.getAppContext()
        ).batteryUsageDao().query(start, now)

        // Reset before filling. With an empty history the history lists stay empty and chartMax
        // keeps whatever value it already had.
        val usageData: HistoryState = viewModel.usageData
        usageData.historyByTime.clear()
        usageData.groupedByDay.clear()
        usageData.summaries.clear()
        usageData.last24Hours = arrayListOf()
        if (history.isNotEmpty()) {
            // Keys each record by the start of its hour. When two records fall in the same hour
            // the merge keeps the later one, so hourMap holds one record per hour.
            val hourMap: MutableMap<Long, BatteryHistoryTable> = history.stream().collect(
                Collectors.toMap(
                    { item: BatteryHistoryTable -> TimeUtils.startOfHour(item.recordTime) },
                    { item: BatteryHistoryTable -> item },
                    { ob1: BatteryHistoryTable, ob2: BatteryHistoryTable ->
                        if (ob1.recordTime > ob2.recordTime) ob1 else ob2
                    }
                )
            )
            // Marks a record as charged when its level is above the record of the hour before. For
            // example, 40% at 09:00 and 55% at 10:00 flags the 10:00 record. The records are
            // changed in place, so the same objects stay in hourMap.
            val remove = hourMap.values.map {
                val before = TimeUtils.alignedHour(-1, it.recordTime)
                val previousRecord = hourMap[before]
                if (previousRecord != null && it.batteryLevel > previousRecord?.batteryLevel!!) {
                    it.isCharged = true
                }
                it
            }.toMutableList()
            val oldestTime = remove.minOf { it.recordTime }

            // Fill missing hours between the oldest and newest record with placeholders
            var pre = TimeUtils.alignedHour(-1, remove.maxOf { it.recordTime })
            var ind = 1
            while (pre > oldestTime) {
                val unit = hourMap[pre]
                if (unit == null) {
                    BatteryHistoryTable.Builder().recordTime(pre).placeHolder(true)
                        .batteryLevel(0)
                        .build().also {
                            hourMap[pre] = it
                            remove.add(it)
                        }
                }
                ind++
                pre = TimeUtils.alignedHour(ind * (-1), remove.maxOf { it.recordTime })
            }
            // Starts at the current hour minus 23 hours, so last24Hours covers 24 hourly slots
            // including the current one.
            val front = TimeUtils.alignedHour(-23, TimeUtils.startOfHour(System.currentTimeMillis()))
            usageData.last24Hours = remove.filter { it.recordTime >= front }
            usageData.last24Hours = usageData.last24Hours.sortedWith(compareBy<BatteryHistoryTable> { it.recordTime })
            usageData.groupedByDay = remove.groupBy {
                // Each record is keyed by the day of the hour before its own (a record at 00:00
                // closes the previous day), the same offset used for the charged check.
                val date = TimeUtils.alignedHour(-1, it.recordTime)
                (TimeUtils.startOfDay(date))
            }.toMutableMap()
            val batteryCapacity: Double = PowerProfile(BaseApplication.getAppContext()).batteryCapacity
            for ((key, value) in usageData.groupedByDay) {
                // A day's percent is its consumed power as a whole percent of the profile
                // capacity, truncated. For example, 1500 against a capacity of 5000 gives 30.
                val consume = value.sumOf { it.consumedPower }
                val percent = ((consume * 100) / batteryCapacity).toInt()
                usageData.summaries += BatteryHistoryTable.Builder().batteryLevel(percent)
                    .recordTime(key)
                    .build()
            }
            usageData.summaries.sortWith(usageData.sorter)

            // Rounds the largest hourly percent up to the next multiple of 50, with a floor of
            // 100. For example, 73 gives 100 and 130 gives 150. A maximum that is already a
            // multiple of 50 is kept as it is.
            val maxPercent = usageData.summaries.maxOfOrNull { it.batteryLevel } ?: 100
            if ((maxPercent % 50) != 0) {
                usageData.chartMax = (maxPercent / 50 + 1) * 50
            } else {
                usageData.chartMax = maxPercent
            }
            if (usageData.chartMax < 100) {
                usageData.chartMax = 100
            }
        }

        // Every usage collection is emptied or replaced before filling, so no values from the
        // previous refresh remain.
        val usageCache = viewModel.usageCache
        usageCache.recentUsages.clear()
        usageCache.usageSummaries.clear()
        usageCache.groupedByApp = hashMapOf()
        usageCache.allUsages.clear()
        usageCache.appMap.clear()
        usageCache.deviceDayMap.clear()
        usageCache.appDayMap.clear()
        usageCache.deviceDayConsume.clear()
        usageCache.deviceDayDrain.clear()
        usageCache.timeTotals.clear()
        usageCache.chartNodes.clear()
        usageCache.sortedSummaries.clear()
        usageCache.groupedByAppUid = hashMapOf()

        // Helper function to create an AppBatteryUsage from a BatteryUsageTable
        val toAppBatteryUsage: (BatteryUsageTable) -> AppBatteryUsage = { usage ->
            AppBatteryUsage(
                recordTime = usage.recordTime,
                consume = usage.fgsDrain + usage.fgDrain + usage.bgDrain + usage.cacheDrain,
                deviceConsume = 0.0,
                uid = usage.uid,
                packageName = usage.packageName,
                usageTable = usage,
                label = null,
                icon = null,
                system = usageCache.history.historyByTime[usage.recordTime]?.isCharged ?: false,
                active = usage.isSystemApp
            )
        }


        usageCache.allUsages = usage.map { toAppBatteryUsage(it) }.toMutableList()
        // Only rows strictly newer than 24 hours before now go into recentUsages and totalPower.
        val rawAfter = TimeUtils.alignedHour(-24, now)
        usageCache.recentUsages = usageCache.allUsages.filter { it.recordTime > rawAfter }
            .sortedWith(compareBy<AppBatteryUsage> { it.recordTime }).toMutableList()
        usageCache.totalPower = usageCache.recentUsages.sumOf { it.consume }
        // One summary per package name. Rows of the same package with different uids are merged
        // here, and the uid is taken from the first row. Each summary carries totalPower as its
        // deviceConsume.
        usageCache.usageSummaries += usageCache.recentUsages.groupBy { it.packageName }
            .map { (packageName, group) ->
                AppBatteryUsage(
                    recordTime = 0,
                    consume = group.sumOf { it.consume },
                    deviceConsume = usageCache.totalPower,
                    uid = group[0].uid,
                    packageName = packageName,
                    usageTable = null,
                    label = null,
                    icon = null,
                    system = false,
                    active = group.any { it.active },
                )
            }
        // Unlike the summaries above, this grouping uses the "package:uid" key, so one package
        // under two uids gives two groups.
        usageCache.groupedByApp = usageCache.recentUsages.groupBy {
            "${it.packageName}:${it.uid}"
        }

        // The total over the whole 14-day window. It is used as the deviceConsume of each entry in
        // sortedSummaries.
        usageCache.peakPower = usageCache.allUsages.sumOf { it.consume }

        usageCache.appMap = usageCache.allUsages.groupBy { it.recordTime }.toMutableMap()
        usageCache.appMap.forEach {
            usageCache.timeTotals[it.key] = it.value.sumOf { it.consume }
        }
        // Gives every row the total of all apps at its own record time. The key always exists
        // because timeTotals was built from these same rows.
        usageCache.allUsages.forEach {
            it.deviceConsume = usageCache.timeTotals[it.recordTime]!!.toDouble()
        }
        val groupByDay =
            usageCache.allUsages.groupBy { TimeUtils.startOfDay(it.recordTime) }
        usageCache.deviceDayMap = groupByDay.toMutableMap()
        usageCache.deviceDayMap.forEach {
            usageCache.deviceDayConsume[it.key] = it.value.sumOf { it.consume }
            // Day drain reads anyDrain from usageTable, which toAppBatteryUsage always sets for
            // these rows.
            usageCache.deviceDayDrain[it.key] = it.value.sumOf { it.usageTable!!.anyDrain }
            SmartLog.debug(
                "makeDeviceDayConsumeMap",
                "${DateFormat.format(NumberFormats.dateTimePattern, it.key)} consume:${NumberFormats.formatTwoDecimals(it.value.sumOf { it.consume })}"
            )
        }
        usageCache.batteryCapacity = PowerProfile(BaseApplication.getAppContext()).batteryCapacity
        // Adds level-0 nodes every hour from one hour after the earliest day key up to, but not
        // including, the latest day key. The per-day drain nodes below then add the real values.
        if (usageCache.deviceDayConsume.isNotEmpty()) {
            val start = usageCache.deviceDayConsume.keys.minOf { it }
            val end = usageCache.deviceDayConsume.keys.maxOf { it }
            var cur = TimeUtils.addHours(1, start)
            while (cur < end) {
                val usageSummary = BatteryHistoryTable.Builder()
                    .recordTime(cur)
                    .batteryLevel(0)
                    .build()
                usageCache.chartNodes += usageSummary
                cur = TimeUtils.addHours(1, cur)
            }
        }
        usageCache.deviceDayDrain.forEach {
            // Day drain is scaled to a whole percent of capacity in the same way as the history
            // summaries.
            val usageSummary = BatteryHistoryTable.Builder()
                .recordTime(it.key)
                .batteryLevel(((it.value * 100) / usageCache.batteryCapacity).toInt())
                .build()
            usageCache.chartNodes += usageSummary

        }
        usageCache.chartNodes.sortWith(usageCache.sorter)
        // With no nodes the maximum is 0, which is a multiple of 50. The result is then raised to
        // the floor of 100.
        val chartMax = usageCache.chartNodes.maxOfOrNull { it.batteryLevel } ?: 0
        if ((chartMax % 50) != 0) {
            usageCache.chartMax = (chartMax / 50 + 1) * 50
        } else {
            usageCache.chartMax = chartMax
        }
        if (usageCache.chartMax < 100) {
            usageCache.chartMax = 100
        }


        // Covers all 14 days rather than the last 24 hours, and sorts the groups by total consume,
        // largest first.
        usageCache.groupedByAppUid = usageCache.allUsages.groupBy {
            "${it.packageName}:${it.uid}"
        }
        usageCache.groupedByAppUid.forEach { (_, items) ->
            usageCache.sortedSummaries.add(
                AppBatteryUsage(
                    recordTime = 0,
                    consume = items.sumOf { it.consume },
                    deviceConsume = usageCache.peakPower,
                    uid = items[0].uid,
                    packageName = items[0].packageName,
                    usageTable = null,
                    label = null,
                    icon = null,
                    system = false,
                    active = items.any { it.active },
                )
            )

        }
        if (usageCache.sortedSummaries.size > 1) {
            usageCache.sortedSummaries.sortWith(compareByDescending<AppBatteryUsage> { it.consume })
        }

        // For each day, one entry per "package:uid", with that day's device total as
        // deviceConsume. Here active is taken from the group's first row only.
        usageCache.deviceDayMap.forEach { (dayInus, appUsageInDay) ->
            val dayAppUsage = mutableListOf<AppBatteryUsage>()
            val groupedByApp =
                appUsageInDay.groupBy { "${it.packageName}:${it.uid}" }
            groupedByApp.forEach { (key, items) ->
                val power = usageCache.deviceDayConsume[dayInus] ?: 0.0
                val consume = items.sumOf { it.consume }
                dayAppUsage.add(
                    AppBatteryUsage(
                        recordTime = 0,
                        consume = consume,
                        deviceConsume = power,
                        uid = items[0].uid,
                        packageName = items[0].packageName,
                        usageTable = null,
                        label = null,
                        icon = null,
                        system = false,
                        active = items[0].active,
                    )
                )
            }
            usageCache.appDayMap[dayInus] = dayAppUsage
        }

        BatteryUtils.logObjects("last 24 hour history ", usageData.last24Hours)
        // One node per hour of last24Hours, indexed by position. It is highlighted when that hour
        // was charged, and its enabled flag is the placeholder flag.
        val chartModel = usageData.last24Hours.mapIndexed { index, sum ->
            MelriNiaUtils.buildChartNode(sum.batteryLevel, index, sum.recordTime)
                .also { it.highlighted = sum.isCharged }
                .also { it.enabled = sum.isPlaceHolder }
        }.foldIndexed(mutableListOf(ChartNode().also {
            it.type = 4
        })) { index, acc, current ->
            // acc starts with the top node, so the previous level node sits at acc[index]
            if (index > 0) {
                acc[index].next = current
            }
            acc.add(current)
            acc
        }
        // Each index group returned for the charged hours becomes a type 0 node spanning its first
        // to last index out of 24.
        val modelProducer = MelriNiaUtils.groupChargedIndices(usageData.last24Hours)
            .map {
                val start = it[0]
                val end = it.last()
                ChartNode().also {
                    it.type = 0
                    it.count = 24
                    it.index = start
                    it.endIndex = end
                }
            } + usageData.last24Hours.minOfOrNull { it.recordTime }.let { min ->
            if (min == null) emptyList<ChartNode>()
            else {
                mutableListOf<ChartNode>().also { labelsList ->
                    val context = BaseApplication.getAppContext()
                    val is24Hour = DateFormat.is24HourFormat(context)
                    val parseFormat = if (is24Hour) SimpleDateFormat(
                        "H",
                        Locale.getDefault()
                    ) else SimpleDateFormat(
                        "h", Locale.getDefault()
                    )
                    val apSdf = SimpleDateFormat("a", Locale.getDefault())
                    val pattern = DateFormat.getBestDateTimePattern(
                        Locale.getDefault(),
                        if (DateFormat.is24HourFormat(context)) "H" else "h"
                    )
                    var preAp: String? = null
                    // Labels every third slot (0, 3, …, 21). The label for slot i shows the time i
                    // - 1 hours after the oldest hour.
                    repeat(24) { i ->
                        if (i % 3 == 0) {
                            val time = TimeUtils.alignedHour(i - 1, min)
                            if (DateFormat.is24HourFormat(context)) {
                                val format1 = parseFormat.format(time)
                                labelsList.add(ChartNode().also {
                                    it.type = 1
                                    it.count = 24
                                    it.index = i
                                    it.label = format1
                                })
                            } else {
                                // In 12-hour mode the locale's best pattern for "h" is used where
                                // the am/pm marker differs from the last label or the hour reads
                                // 12. Other slots show the bare hour. preAp is updated after each
                                // label either way.
                                val ap = apSdf.format(time)
                                val time24 = parseFormat.format(time).toInt()
                                if ((preAp != null && preAp != apSdf.format(time)) || (time24 == 0 || time24 == 12)) {
                                    val dend = DateFormat.format(pattern, Date(time)).toString()
                                    labelsList.add(ChartNode().also {
                                        it.type = 1
                                        it.count = 24
                                        it.index = i
                                        it.label = dend
                                    })
                                    preAp = ap
                                } else {
                                    val format1 = parseFormat.format(time)
                                    labelsList.add(ChartNode().also {
                                        it.type = 1
                                        it.count = 24
                                        it.index = i
                                        it.label = format1
                                    })
                                    preAp = ap
                                }
                            }
                        }
                    }
                }
            }
        }
        // Hour nodes come first, followed by range and label nodes.
        val mapIndexed: List<ChartNode> = chartModel + modelProducer

        // historyList holds the per-package summaries of the last 24 hours. summaryList keeps the
        // non-active ones, largest consume first, and the live data receives that list ordered by
        // package name.
        viewModel.historyList = usageCache.usageSummaries
        viewModel.summaryList = usageCache.usageSummaries.filter { !it.active }.sortedWith(compareByDescending<AppBatteryUsage> { it.consume }).toMutableList()
        viewModel.resultLiveData
            .postValue(viewModel.summaryList?.sortedWith(compareBy<AppBatteryUsage> { it.packageName }))
        // postValue can be called off the main thread, and observers get the value later on the
        // main thread.
        viewModel.initialLiveData.postValue(mapIndexed)
        HistoryViewModel.reloadAll(viewModel)

    }

    /**
     * Runs the DAO cleanup once. The stored version defaults to -1, so it runs while the version
     * is below 1 and then records 1 so later refreshes skip it. Without a context nothing happens.
     */
    private fun cleanEmptyPackage() {
        val context: Context? = BaseApplication.getAppContext()
        if (context != null) {
            PreferenceUtils.init(context)
            val version = PreferenceUtils.prefs.getInt("battery_care_clean_empty_package_version", -1)
            if (version < 1) {
                SmartLog.info("BatteryUsageTraceHelper", "cleanEmptyPackage")
                val dao =
                    BatteryInfoRoomDatabase.getDatabase(BaseApplication.getAppContext())
                        .batteryUsageDao()
                dao.cleanEmptyPackagePackage()
                PreferenceUtils.init(context)
                PreferenceUtils.prefs.edit().putInt("battery_care_clean_empty_package_version", 1).apply()
            }

        }
    }

}
