package app.battery.usage

import androidx.lifecycle.ViewModel
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import java.util.function.Function

/**
 * Maps an hourly count to its "packages,uid" key for the owning list view model.
 */
class HourlyCountKeyMapper(private val owner: ViewModel?, private val kind: Int) : Function<BatteryHourlyCountInfo, Any> {
    override fun apply(data: BatteryHourlyCountInfo): Any {
        // The key is the packages text with brackets stripped, a comma, then the uid, e.g. "[a.b]"
        // with uid 1000 gives "a.b,1000".
        return data.packages.replace("[\\[\\]]".toRegex(), "") + "," + data.uid
    }
}
