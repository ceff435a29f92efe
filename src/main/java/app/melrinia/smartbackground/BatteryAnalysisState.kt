package app.melrinia.smartbackground

/**
 * Mutable holder for one battery analysis. The sorter uses mode 0, which orders by ascending
 * record time.
 */
class BatteryAnalysisState(private val parser: BatteryParser) {
    var totalPower: Double = 0.0
    var totalTime: Double = 0.0
    var peakPower: Double = 0.0
    var list: List<Any?> = ArrayList()
    val records: java.util.ArrayList<Any?> = ArrayList()
    var packageNames: java.util.HashMap<String, Any?> = java.util.HashMap()
    var groups: List<Any?> = ArrayList()
    fun getAppMap(): Map<String, Any?> = appMap
    @JvmField
    var appMap: Map<String, Any?> = HashMap()
    var usageMap: Map<String, Any?> = HashMap()
    val uidMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val nameMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val labelMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val iconMap: java.util.HashMap<String, Any?> = java.util.HashMap()
    val extras: java.util.ArrayList<Any?> = ArrayList()
    /**
     * Starts at 100 before any level is recorded.
     */
    var peakLevel: Int = 100
    val entries: java.util.ArrayList<Any?> = ArrayList()
    var cache: java.util.HashMap<String, Any?> = java.util.HashMap()
    val sorter: app.melrinia.smartbackground.SortComparator = app.melrinia.smartbackground.SortComparator(0)
}
