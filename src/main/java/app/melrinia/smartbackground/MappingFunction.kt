/*
 * Maps one object to a key or value chosen by mode, for use as a java.util.function.Function. Each
 * mode casts its input to a fixed type, so passing the wrong type throws ClassCastException.
 */
package app.melrinia.smartbackground

import com.motorola.mya.performance.database.BatteryHistoryTable
import com.motorola.mya.performance.database.BatteryUsageTable
import com.motorola.mya.performance.database.ForegroundDrainTable
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import z2.BackgroundSettingBean
import android.app.ActivityManager
import android.content.ComponentName

class MappingFunction(private val mode: Int) : java.util.function.Function<Any, Any?> {

    override fun apply(item: Any): Any? = when (mode) {
        0 -> (item as BatteryHistoryTable).getRecordTime()
        6 -> (item as ActivityManager.RunningServiceInfo).uid
        // Modes 1, 2 and 5 return the item itself; the cast only checks its type.
        1 -> item as BatteryHistoryTable
        5 -> item as BatteryUsageTable
        9 -> (item as ComponentName).getPackageName()
        4 -> (item as BatteryUsageTable).getPackageName()
        8 -> (item as BatteryHistoryTable).getId()
        7 -> (item as ActivityManager.RunningServiceInfo).activeSince
        3 -> (item as BackgroundSettingBean).key
        2 -> item as BatteryHourlyCountInfo
        // unflattenFromString returns null when the string has no '/' separator, so this mode can
        // yield null.
        10 -> ComponentName.unflattenFromString(item as String)
        else -> ForegroundDrainTable.getCheckInData(item as ForegroundDrainTable)
    }
}
