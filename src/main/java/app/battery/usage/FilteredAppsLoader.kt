/*
 * Merges the installed apps with the stored background settings and posts a subset, chosen by
 * mode, to the view model's allowedList. loadingState is set to 1 during the work and 0
 * afterwards. Installed apps are matched to stored records by the package-and-uid key, and a match
 * copies over the stored id and type.
 */
package app.battery.usage

import app.accelerate.SmartLog
import app.apps.MultiListenerAdapter
import app.melrinia.smartbackground.SmartBackgroundUtils
import app.melrinia.smartbackground.SortComparator
import z2.BackgroundSettingBean
import com.motorola.melrinia.BaseApplication

class FilteredAppsLoader(
    private val viewModel: BackgroundAppViewModel,
    private val mode: Int
) {

    fun load() {
        viewModel.loadingState.value.postValue(1)
        val allowedRaw = SmartBackgroundUtils.readBackgroundUsage()
        val allowedMap = allowedRaw.associateBy { viewModel.createKey(it) }
        for (bean in allowedRaw) {
            val key = viewModel.createKey(bean)
            SmartLog.i("BackgroundAppViewModel", "allow $key, ${bean.type}")
        }
        val appContext = BaseApplication.getAppContext()
        if (viewModel.beanStore == null) {
            viewModel.beanStore = MultiListenerAdapter()
        }
        val installedApps = viewModel.beanStore!!.listInstalledApps(appContext)
        for (bean in installedApps) {
            val key = viewModel.createKey(bean)
            if (allowedMap.containsKey(key)) {
                bean.id = allowedMap[key]!!.id
                bean.type = allowedMap[key]!!.type
            }
        }
        // Mode 2 drops apps of type 2, mode 1 drops type 1, and any other mode keeps only types 1
        // and 2. For example, types 0, 1 and 2 give 0 and 1 for mode 2, and give 1 and 2 for mode
        // 0.
        val filtered: ArrayList<BackgroundSettingBean> = when (mode) {
            2 -> installedApps.filter { it.type != 2 }.toCollection(ArrayList())
            1 -> installedApps.filter { it.type != 1 }.toCollection(ArrayList())
            else -> installedApps.filter { it.type == 1 || it.type == 2 }.toCollection(ArrayList())
        }
        for (bean in filtered) {
            val key = viewModel.createKey(bean)
            SmartLog.i("BackgroundAppViewModel", "allow $key, ${bean.type}")
        }
        filtered.sortWith(SortComparator(6))
        viewModel.allowedList.value.postValue(filtered)
        viewModel.loadingState.value.postValue(0)
    }
}
