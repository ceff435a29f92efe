package app.battery.usage

import androidx.lifecycle.S_2
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import java.util.function.Function

/**
 * If owner does not match the view model type for the kind, ClassCastException is thrown before
 * mapping.
 */
class HourlyCountKeyMapper(private val owner: S_2?, private val kind: Int) : Function<BatteryHourlyCountInfo, Any> {
    override fun apply(data: BatteryHourlyCountInfo): Any {
        // each kind belongs to one owning view model
        when (kind) {
            0 -> owner as AppUsageViewModel
            else -> owner as SmartUsageViewModel
        }
        // The key is the packages text with brackets stripped, a comma, then the uid, e.g. "[a.b]"
        // with uid 1000 gives "a.b,1000".
        return data.packages.replace("[\\[\\]]".toRegex(), "") + "," + data.uid
    }
}
