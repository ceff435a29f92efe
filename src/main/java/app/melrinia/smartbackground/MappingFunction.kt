package app.melrinia.smartbackground

import com.motorola.mya.performance.database.BatteryHistoryTable
import com.motorola.mya.performance.database.BatteryUsageTable
import com.motorola.mya.performance.database.ForegroundDrainTable
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import com.motorola.mya.sleeppredict.TrainAndPredict
import com.motorola.mya.sleeppredict.agglomerative.AgglomerativeClustering
import com.motorola.mya.sleeppredict.agglomerative.Cluster
import com.motorola.mya.sleeppredict.entry.UserHabitsEntry
import android.app.ActivityManager
import android.content.ComponentName

class MappingFunction(private val mode: Int) : java.util.function.Function<Any, Any> {

    /**
     * The case order does not matter, since each mode matches exactly one branch. A wrong item
     * type throws ClassCastException.
     */
    override fun apply(item: Any): Any? = when (mode) {
        0 -> (item as BatteryHistoryTable).getRecordTime()
        6 -> (item as ActivityManager.RunningServiceInfo).uid
        // Modes 1, 2 and 5 only cast the item and return it unchanged.
        1 -> item as BatteryHistoryTable
        12 -> AgglomerativeClustering.intsToList(item as IntArray)
        13 -> AgglomerativeClustering.doublesToList(item as DoubleArray)
        5 -> item as BatteryUsageTable
        9 -> (item as ComponentName).getPackageName()
        14 -> (item as Cluster).clusteredIndexes
        4 -> (item as BatteryUsageTable).getPackageName()
        8 -> (item as BatteryHistoryTable).getId()
        7 -> (item as ActivityManager.RunningServiceInfo).activeSince
        11 -> TrainAndPredict.toFeatures(item as UserHabitsEntry)
        3 -> (item as BackgroundSettingBean).key()
        2 -> item as BatteryHourlyCountInfo
        // Returns null when the string cannot be parsed as a component name.
        10 -> ComponentName.unflattenFromString(item as String)
        else -> ForegroundDrainTable.getCheckInData(item as ForegroundDrainTable)
    }
}
