/*
 * Builds the app list for SearchViewModel. It reads stored background usage settings and lists
 * installed apps through the view model's MultiListenerAdapter, which is created on first use and
 * kept on the view model. Stored fields are merged into the matching apps, and the result is
 * sorted with SortComparator(6). The same list is published to both sourceList and filteredList,
 * with loadingState posted as 1 before the work and 0 after.
 */
package app.battery.usage

import app.apps.MultiListenerAdapter
import app.melrinia.smartbackground.SmartBackgroundUtils
import app.melrinia.smartbackground.SortComparator
import android.content.Context
import com.motorola.melrinia.BaseApplication
import z2.BackgroundSettingBean

internal class LoadAppsCoroutine(private val viewModel: SearchViewModel) {

    suspend operator fun invoke() {
        with(viewModel) {
            loadingState.postValue(1)
            val historyList = SmartBackgroundUtils.readBackgroundUsage()
            // associateBy keeps the last entry when two stored settings share a key.
            val historyMap = historyList.associateBy { it.key }
            val context: Context = BaseApplication.getAppContext()
            if (loader == null) {
                loader = MultiListenerAdapter()
            }
            // This local shadows the property and is non-null after the check above.
            val loader = loader!!
            val installedApps: List<BackgroundSettingBean> =
                loader.listInstalledApps(context)
            val filtered: ArrayList<BackgroundSettingBean> =
                ArrayList<BackgroundSettingBean>()
            // Apps with a stored setting are only kept when that setting has type 0
            for (item in installedApps) {
                if (historyMap.containsKey(item.key)) {
                    val historyItem: BackgroundSettingBean =
                        historyMap[item.key]!!
                    if (historyItem.type == 0) {
                        // Copies the stored id, type, customizeTime and customizeMode onto the
                        // installed item, so the list shows the saved setting.
                        item.id = historyItem.id
                        item.type = historyItem.type
                        item.customizeTime = historyItem.customizeTime
                        item.customizeMode =
                            historyItem.customizeMode
                        filtered.add(item)
                    }
                } else {
                    // An installed app with no stored setting is always kept unchanged.
                    filtered.add(item)
                }
            }
            filtered.sortWith(SortComparator(6))
            // One ArrayList instance goes to both LiveData fields, so they share it until filter
            // posts a copy.
            sourceList.postValue(filtered)
            filteredList.postValue(filtered)
            loadingState.postValue(0)
        }
    }
}
