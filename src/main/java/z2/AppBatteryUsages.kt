/*
 * Builds an AppBatteryUsage with its no-argument constructor, then assigns each of the ten
 * parameters to the property of the same name, so callers set every value in one call.
 */
package z2

import android.graphics.Bitmap
import com.motorola.mya.performance.database.BatteryUsageTable

/** The named-argument form RefreshBatteryUsage builds [AppBatteryUsage] with. */
fun AppBatteryUsage(
    recordTime: Long,
    consume: Double,
    deviceConsume: Double,
    uid: Int,
    packageName: String?,
    usageTable: BatteryUsageTable?,
    label: String?,
    icon: Bitmap?,
    system: Boolean,
    active: Boolean,
): AppBatteryUsage = AppBatteryUsage().also {
    it.recordTime = recordTime
    it.consume = consume
    it.deviceConsume = deviceConsume
    it.uid = uid
    it.packageName = packageName
    it.usageTable = usageTable
    it.label = label
    it.icon = icon
    it.system = system
    it.active = active
}
