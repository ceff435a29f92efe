/*
 * Builds the background-allowed app list. Stored entries of type 1 get a power figure from the
 * abnormal-app statistics when their key appears there. Missing labels and icons are filled in
 * from the package manager, and entries still without a label are dropped before the list is
 * sorted and posted. The statistics provider is a shared static that is created here if no caller
 * has set it yet. load does blocking package-manager work and uses postValue, so it suits a
 * background thread.
 */
package app.battery.usage

import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.batteryusage.BatteryRecordPredicate
import app.melrinia.smartbackground.MappingFunction
import app.melrinia.util.MelriNiaHelper
import app.battery2.BatteryEngine
import app.callback.AccelerateCallback
import com.motorola.melrinia.BaseApplication
import heartbeat.AppHelper
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import java.util.stream.Collectors

class AllowListLoader(private val viewModel: BackgroundAllowViewModel) {

    fun load() {
        val allowed = MelriNiaHelper.queryUsageByType(1)
        // The provider of abnormal-app statistics is created on first use
        if (AccelerateCallback.instance == null) {
            if (BatteryUtils.isEngineAvailable()) {
                AccelerateCallback.instance = BatteryEngine.getInstance()
            } else {
                AccelerateCallback.instance = AppHelper()
            }
        }
        // Collectors.toMap throws IllegalStateException when two records map to the same key, so
        // each key may appear at most once among the filtered records.
        val rapidDrainMap = AccelerateCallback.instance.getResult().abnormalApps
            .stream()
            .filter(BatteryRecordPredicate(1))
            .collect(
                Collectors.toMap(
                    HourlyCountKeyMapper(viewModel, 0),
                    MappingFunction(2)
                )
            )
        SmartLog.warn("BackgroundAllowViewModel", "loadRapidDrain " + rapidDrainMap.size)
        for (bean in allowed) {
            if (rapidDrainMap.containsKey(bean.key)) {
                SmartLog.warn("BackgroundAllowViewModel", "loadRapidDrain rapid app:  $bean")
                // Only matching beans are changed; the others keep the count they were read with.
                bean.count = (rapidDrainMap[bean.key] as BatteryHourlyCountInfo).hourlyTotalPower.toInt()
            }
        }
        val appContext = BaseApplication.getAppContext()
        for (bean in allowed) {
            if (bean.label == null) {
                try {
                    val pi = appContext.packageManager.getPackageInfo(bean.packageName, 0)
                    bean.label = pi.applicationInfo!!.loadLabel(appContext.packageManager).toString()
                    if (bean.label == null) {
                        bean.label = ""
                    }
                    bean.icon = BatteryUtils.createIconBitmap(
                        appContext,
                        bean.packageName,
                        pi.applicationInfo!!.loadIcon(appContext.packageManager),
                        pi.applicationInfo!!.targetSdkVersion,
                        BatteryUtils.getUserHandle(BatteryUtils.getUserId(bean.uid))
                    )
                } catch (e: Exception) {
                    // A failed lookup, such as for a package that is no longer installed, leaves
                    // the label null, so the filter below drops that entry.
                    e.printStackTrace()
                    SmartLog.warn("BackgroundAllowViewModel", "" + e.message)
                }
            }
        }
        val sorted = allowed.filter { it.label != null }
            .toCollection(ArrayList())
        sorted.sortWith(viewModel.mConsumerComparator)
        viewModel.allowedList.value.postValue(sorted)
    }
}
