/*
 * Loads every list of the background settings screen in one pass on the calling thread. Stored
 * settings are pruned of uninstalled packages and split by type, and allowed entries get a power
 * figure from the abnormal-app statistics. Installed apps are then merged with the stored records
 * to find the unconfigured ones. The statistics provider is a shared static that is created here
 * on first use.
 */
package app.battery.usage

import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.apps.MultiListenerAdapter
import app.batteryusage.BatteryRecordPredicate
import app.melrinia.smartbackground.MappingFunction
import app.melrinia.smartbackground.SmartBackgroundUtils
import app.melrinia.smartbackground.SortComparator
import app.battery2.BatteryEngine
import z2.BackgroundSettingBean
import app.callback.AccelerateCallback
import com.motorola.melrinia.BaseApplication
import heartbeat.AppHelper
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import java.util.stream.Collectors

/**
 * Fills allowedList (type 1), disallowedList (type 2), sourceList (all installed, sorted) and
 * unconfiguredList (unconfigured). loadingState is 1 during the load and 0 after.
 */
class SettingsListLoader(private val viewModel: AppListViewModel) {

    fun load() {
        viewModel.loadingState.postValue(1)
        val appContext = BaseApplication.getAppContext()
        val rawAllowedList = SmartBackgroundUtils.readBackgroundUsage()
        // Drop entries whose package is no longer installed
        val validAllowed = rawAllowedList.filter { bean ->
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // and the catch turns that into false, which drops the entry.
                appContext.packageManager.getPackageInfo(bean.packageName, 0) != null
            } catch (e: Exception) {
                SmartLog.error("BackgroundSettingViewModel", e.message)
                false
            }
        }.toCollection(ArrayList())
        val allowedList = validAllowed.filter { it.type == 1 }
            .toCollection(ArrayList())
        val disallowedList = validAllowed.filter { it.type == 2 }
            .toCollection(ArrayList())
        // associateBy keeps the last bean for a repeated key.
        val allowedMap = validAllowed.associateBy { it.key }
        // The provider of abnormal-app statistics is created on first use
        if (AccelerateCallback.instance == null) {
            if (BatteryUtils.isEngineAvailable()) {
                AccelerateCallback.instance = BatteryEngine.getInstance()
            } else {
                AccelerateCallback.instance = AppHelper()
            }
        }
        // Collectors.toMap throws IllegalStateException on a repeated key, so the filtered records
        // must map to distinct keys.
        val rapidDrainMap = AccelerateCallback.instance.getResult().abnormalApps
            .stream()
            .filter(BatteryRecordPredicate(2))
            .collect(
                Collectors.toMap(
                    HourlyCountKeyMapper(viewModel, 1),
                    MappingFunction(2)
                )
            )
        // Counts are set only on allowed entries; disallowed ones keep their stored count.
        for (bean in allowedList) {
            if (rapidDrainMap.containsKey(bean.key)) {
                bean.count = (rapidDrainMap[bean.key] as BatteryHourlyCountInfo).hourlyTotalPower.toInt()
            }
        }
        for (bean in allowedList) {
            val key = viewModel.buildKey(bean)
            SmartLog.i("BackgroundSettingViewModel", "allow $key, ${bean.type}")
        }
        for (bean in disallowedList) {
            val key = viewModel.buildKey(bean)
            SmartLog.i("BackgroundSettingViewModel", "disallow $key, ${bean.type}")
        }
        if (viewModel.loader == null) {
            viewModel.loader = MultiListenerAdapter()
        }
        val installedApps = viewModel.loader!!.listInstalledApps(appContext)
        val unconfiguredList = ArrayList<BackgroundSettingBean>()
        for (app in installedApps) {
            val key = viewModel.buildKey(app)
            if (allowedMap.containsKey(key)) {
                app.id = allowedMap[key]!!.id
                app.type = allowedMap[key]!!.type
                // When the stored bean is in allowedList or disallowedList, it is the same object
                // there, so the installed app's label reaches those lists, which are posted only
                // after this loop.
                allowedMap[key]!!.label = app.label
                // An app is unconfigured when its stored type is 0 or it has no stored record. For
                // example, installed A with type 1, B with type 0 and C with no record give B and
                // C.
                if (app.type == 0) {
                    unconfiguredList.add(app)
                }
            } else {
                unconfiguredList.add(app)
            }
        }
        viewModel.allowedList.postValue(allowedList)
        viewModel.disallowedList.postValue(disallowedList)
        // Sorted in place after unconfiguredList was filled, so the unconfigured list keeps the original
        // order.
        installedApps.sortWith(SortComparator(6))
        viewModel.sourceList.postValue(installedApps)
        viewModel.unconfiguredList.postValue(unconfiguredList)
        viewModel.loadingState.postValue(0)
    }
}
