/*
 * Holds the battery history screen's state and turns the cached analysis in usageData and
 * usageCache into LiveData for the UI. reloadAll reads HistoryState to build the nodes of a 14-day
 * chart. It also reads BatteryAnalysisState to post the per-app list, either every app or only the
 * inactive ones, depending on showAll. sortAndPost re-sorts that list on the main thread.
 * buildUsageSummary totals one app's daily and 14-day time and drain from the grouped records.
 * Refresh and hour-selection work is launched on Dispatchers.IO in viewModelScope.
 */
package app.battery.usage

import android.text.format.DateFormat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.melrinia.time.TimeUtils
import app.accelerate.util.BatteryUtils
import z2.AppBatteryUsage
import z2.AppUsageRecord
import z2.AppUsageSummary
import app.melrinia.smartbackground.BatteryAnalysisState
import app.melrinia.smartbackground.HistoryState
import app.melrinia.smartbackground.RecordComparator
import chart.nodes.ChartNode
import com.motorola.mya.performance.database.BatteryHistoryTable
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HistoryViewModel : ViewModel() {

    /**
     * usageData must stay declared above usageCache because property initializers run top to
     * bottom; swapping them would pass BatteryAnalysisState a HistoryState field that is still
     * null.
     */
    val usageData: HistoryState = HistoryState()
    val usageCache: BatteryAnalysisState = BatteryAnalysisState(usageData)
    /**
     * Each LiveData here is created on first access through lazy, and those given a constructor
     * argument start with that value.
     */
    val initialLiveData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val resultLiveData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    /**
     * allItems holds every app from the last reloadAll and filteredItems only those whose isActive
     * is false; filteredLiveData carries whichever one showAll selects.
     */
    var allItems: MutableList<AppBatteryUsage> = mutableListOf<AppBatteryUsage>()
    var filteredItems: MutableList<AppBatteryUsage> = mutableListOf<AppBatteryUsage>()
    val itemsLiveData: MutableLiveData<MutableList<ChartNode>> by lazy {
        MutableLiveData<MutableList<ChartNode>>()
    }
    val summaryLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(false)
    }
    val clearLiveData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val filteredLiveData: MutableLiveData<Any?> by lazy {
        MutableLiveData<Any?>()
    }
    val detailLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(true)
    }
    // 14-day show-all state: true while the whole period is shown, as detailLiveData for 24 h
    val statusLiveData: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>(true)
    }
    /**
     * Starts at 100 until reloadAll posts usageData.chartMax.
     */
    val batteryLevelLiveData: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>(100)
    }
    var historyList: List<AppBatteryUsage>? = null
    var summaryList: List<AppBatteryUsage>? = null
    var pendingRefresh: Boolean = false
    var lastUpdateTime: Long = 0L
    /**
     * Read through isShowAll, it decides between allItems and filteredItems in both reloadAll and
     * sortAndPost.
     */
    var showAll: Boolean = false
    var weeklyList: List<AppBatteryUsage> = emptyList()

    companion object {
        // These static accessors let Java callers read and write historyList through the
        // companion.
        @JvmStatic
        fun getHistoryList(viewModel: HistoryViewModel): List<AppBatteryUsage>? = viewModel.historyList

        @JvmStatic
        fun setHistoryList(viewModel: HistoryViewModel, value: List<AppBatteryUsage>?) {
            viewModel.historyList = value
        }

        // Uses only postValue, so it may run off the main thread; it posts the battery level, then
        // the chart nodes, then the app list.
        @JvmStatic
        fun reloadAll(viewModel: HistoryViewModel) {
            viewModel.batteryLevelLiveData.postValue(viewModel.usageData.chartMax)
            val history = viewModel.usageData.summaries
            BatteryUtils.logObjects("loadWeekly", history)
            val latestLevel = viewModel.usageData.chartMax
            val chartNodes = mutableListOf<ChartNode>()
            // A single type-5 node with no data always heads the chart list, even when history is
            // empty.
            val axisStartNode = ChartNode().apply {
                type = 5
                level = 0
                highlighted = false
                count = 0
                index = 0
                endIndex = 0
                next = null
                hasData = false
                label = null
                timestamp = 0L
                charging = false
                maxLevel = 0
                enabled = false
            }
            chartNodes.add(axisStartNode)
            // One type-3 node per summary, kept in the order of usageData.summaries; index is the
            // list position, maxLevel is the shared chartMax and enabled copies the placeholder
            // flag.
            for (i in history.indices) {
                val level = history[i].getBatteryLevel()
                val recordTime = history[i].getRecordTime()
                val placeHolder = history[i].isPlaceHolder()
                chartNodes.add(
                    ChartNode().apply {
                        type = 3
                        this.level = level
                        highlighted = false
                        count = 14
                        index = i
                        endIndex = 0
                        next = null
                        hasData = true
                        label = null
                        timestamp = recordTime
                        charging = true
                        maxLevel = latestLevel
                        enabled = placeHolder
                    }
                )
            }
            // One weekday initial per day of the 14-day chart
            val dayLabels = mutableListOf<ChartNode>()
            // With no history neither label row is built, so the chart gets only the type-5 node.
            if (history.isNotEmpty()) {
                // The earliest record time, not the first element, anchors the labels, so the
                // summaries need not be sorted for the labels to line up.
                val baseTime = history.minOf { it.getRecordTime() }
                for (i in 0 until 14) {
                    // TextStyle.NARROW yields a short weekday form such as "M" for Monday in
                    // English.
                    val label = LocalDateTime.ofInstant(
                        Date(TimeUtils.dayStartMillis(i, baseTime)).toInstant(),
                        ZoneId.systemDefault()
                    ).getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.getDefault())
                    dayLabels.add(
                        ChartNode().apply {
                            type = 2
                            level = 0
                            highlighted = false
                            count = 14
                            index = i
                            endIndex = 0
                            next = null
                            hasData = false
                            this.label = label
                            timestamp = 0L
                            charging = false
                            maxLevel = 0
                            enabled = false
                        }
                    )
                }
            }
            chartNodes.addAll(dayLabels)
            // A month/day label at the start of each week
            val labels = mutableListOf<ChartNode>()
            if (history.isNotEmpty()) {
                val locale = Locale.getDefault()
                // getBestDateTimePattern turns the MMMMd skeleton into the locale's own order of
                // full month name and day number.
                val monthDayPattern = DateFormat.getBestDateTimePattern(locale, "MMMMd")
                val baseTime = history.minOf { it.getRecordTime() }
                for (i in 0 until 14) {
                    // Out of 0..13 this holds only for i = 0 and i = 7, so exactly two type-1
                    // labels are built.
                    if (i % 7 == 0) {
                        val label = DateFormat.format(
                            monthDayPattern,
                            TimeUtils.dayStartMillis(i, baseTime)
                        ).toString()
                        labels.add(
                            ChartNode().apply {
                                type = 1
                                level = 0
                                highlighted = false
                                count = 14
                                index = i
                                endIndex = 0
                                next = null
                                hasData = false
                                this.label = label
                                timestamp = 0L
                                charging = false
                                maxLevel = 0
                                enabled = false
                            }
                        )
                    }
                }
            }
            chartNodes.addAll(labels)
            viewModel.itemsLiveData.postValue(chartNodes)
            val usageCache = viewModel.usageCache
            val apps = usageCache.sortedSummaries
            // allItems takes the list from sortedSummaries as returned, while filteredItems is a
            // new list built from it.
            viewModel.allItems = apps
            val filtered = mutableListOf<AppBatteryUsage>()
            for (item in apps) {
                if (!item.isActive) {
                    filtered.add(item)
                }
            }
            viewModel.filteredItems = filtered.toMutableList()
            // When showAll is false the filtered list is posted; for example, with 10 apps of
            // which 3 are active, 7 rows are shown.
            val shouldShowAll = viewModel.isShowAll()
            val liveData = viewModel.filteredLiveData
            val items = if (shouldShowAll) viewModel.allItems else viewModel.filteredItems
            liveData.postValue(items)
        }
    }

    /**
     * Uses setValue, so it must run on the main thread. clearLiveData fires first, then the
     * selected list is sorted in place with RecordComparator(4) and posted, and the same list
     * object remains in allItems or filteredItems.
     */
    fun sortAndPost() {
        clearLiveData.setValue(null)
        val isShowAll = isShowAll()
        val items = if (isShowAll) allItems else filteredItems
        items.sortWith(RecordComparator(4))
        filteredLiveData.setValue(items)
    }

    /**
     * Both groupings are looked up with packageName and uid joined by a colon, and a missing key
     * gives zeros for that period. Every record found must have a non-null usageTable.
     */
    fun buildUsageSummary(uid: Int, packageName: String): AppUsageSummary {
        val cache = usageCache
        val dailyRecords = cache.groupedByApp["$packageName:$uid"]
        val dayForegroundTime: Long
        val dayBackgroundTime: Long
        val dayBackgroundDrain: Double
        val dayForegroundDrain: Double
        if (dailyRecords != null) {
            var activeTotal = 0L
            for (record in dailyRecords) {
                activeTotal += record.usageTable!!.getActiveTime()
            }
            // Foreground and background time together never exceed one day
            val dayMillis = 24 * 3600000L
            dayForegroundTime = activeTotal.coerceAtMost(dayMillis)
            var backgroundTotal = 0L
            for (record in dailyRecords) {
                backgroundTotal += record.usageTable!!.getBackgroundTime()
            }
            // Background time is capped to what foreground leaves of the day; for example, 20 h
            // active and 10 h background give 20 h foreground and only 4 h background.
            dayBackgroundTime = backgroundTotal.coerceAtMost(dayMillis - dayForegroundTime)
            var foregroundDrain = 0.0
            for (record in dailyRecords) {
                val fgDrain = record.usageTable!!.getFgDrain()
                // Foreground drain adds getFgDrain and getFgsDrain per record, and background
                // drain below adds getBgDrain and getCacheDrain.
                foregroundDrain += record.usageTable!!.getFgsDrain() + fgDrain
            }
            dayForegroundDrain = foregroundDrain
            var backgroundDrain = 0.0
            for (record in dailyRecords) {
                val bgDrain = record.usageTable!!.getBgDrain()
                backgroundDrain = record.usageTable!!.getCacheDrain() + bgDrain + backgroundDrain
            }
            dayBackgroundDrain = backgroundDrain
        } else {
            dayBackgroundTime = 0L
            dayForegroundDrain = 0.0
            dayForegroundTime = 0L
            dayBackgroundDrain = 0.0
        }
        // The 14-day totals use groupedByAppUid under the same key string and follow the same
        // rules with a 336-hour cap.
        val twoWeekRecords = cache.groupedByAppUid["$packageName:$uid"]
        val twoWeekBackgroundTime: Long
        val twoWeekForegroundTime: Long
        val twoWeekForegroundDrain: Double
        val twoWeekBackgroundDrain: Double
        if (twoWeekRecords != null) {
            var activeTotal = 0L
            for (record in twoWeekRecords) {
                activeTotal = record.usageTable!!.getActiveTime() + activeTotal
            }
            // Foreground and background time together never exceed 14 days
            val twoWeekMillis = 336 * 3600000L
            twoWeekForegroundTime = activeTotal.coerceAtMost(twoWeekMillis)
            var backgroundTotal = 0L
            for (record in twoWeekRecords) {
                backgroundTotal = record.usageTable!!.getBackgroundTime() + backgroundTotal
            }
            twoWeekBackgroundTime = backgroundTotal.coerceAtMost(twoWeekMillis - twoWeekForegroundTime)
            var foregroundDrain = 0.0
            for (record in twoWeekRecords) {
                val fgDrain = record.usageTable!!.getFgDrain()
                foregroundDrain = record.usageTable!!.getFgsDrain() + fgDrain + foregroundDrain
            }
            twoWeekForegroundDrain = foregroundDrain
            var backgroundDrain = 0.0
            for (record in twoWeekRecords) {
                val bgDrain = record.usageTable!!.getBgDrain()
                backgroundDrain += record.usageTable!!.getCacheDrain() + bgDrain
            }
            twoWeekBackgroundDrain = backgroundDrain
        } else {
            twoWeekForegroundTime = 0L
            twoWeekBackgroundTime = 0L
            twoWeekForegroundDrain = 0.0
            twoWeekBackgroundDrain = 0.0
        }
        val builder = AppUsageRecord()
        builder.packageName = packageName
        builder.dayActiveTime = dayForegroundTime
        builder.dayBackgroundTime = dayBackgroundTime
        builder.dayActiveConsumed = dayForegroundDrain
        builder.dayBackgroundConsumed = dayBackgroundDrain
        // Device totals are copied straight from the cache: totalPower for the day and peakPower
        // for the two-week figures.
        builder.dayDeviceConsumed = cache.totalPower
        builder.weekActiveTime = twoWeekForegroundTime
        builder.weekBackgroundTime = twoWeekBackgroundTime
        builder.weekActiveConsumed = twoWeekForegroundDrain
        builder.weekBackgroundConsumed = twoWeekBackgroundDrain
        builder.weekDeviceConsumed = cache.peakPower
        builder.uid = uid
        return AppUsageSummary(builder)
    }

    fun isShowAll(): Boolean = showAll

    fun refreshBatteryUsage() {
        // Launched in viewModelScope, so the work is cancelled when the ViewModel is cleared;
        // Dispatchers.IO keeps it off the main thread.
        viewModelScope.launch(Dispatchers.IO) { RefreshBatteryUsage(this@HistoryViewModel).refresh() }
    }

    fun loadHourSelection(timestamp: Long) {
        // The timestamp is passed unchanged to LoadHourSelectionCoroutine, which runs on
        // Dispatchers.IO in viewModelScope.
        viewModelScope.launch(Dispatchers.IO) { LoadHourSelectionCoroutine(this@HistoryViewModel, timestamp)() }
    }
}
