/*
 * Builds the disallowed app list from stored entries of type 2. Missing labels and icons are
 * filled in from the package manager, entries whose lookup fails are dropped, and the rest is
 * sorted and posted. The lookups block, so the calling thread should not be the main thread.
 */
package app.battery.usage

import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import app.melrinia.smartbackground.SortComparator
import app.melrinia.util.MelriNiaHelper
import com.motorola.melrinia.BaseApplication

class DisallowListLoader(private val viewModel: BackgroundDisAllowViewModel) {

    fun load() {
        val disallowedRaw = MelriNiaHelper.queryUsageByType(2)
        val appContext = BaseApplication.getAppContext()
        for (bean in disallowedRaw) {
            SmartLog.i("BackgroundDisAllowViewModel", bean.toString())
            if (bean.label == null) {
                try {
                    val pi = appContext.packageManager.getPackageInfo(bean.packageName, 0)
                    bean.label = pi.applicationInfo!!.loadLabel(appContext.packageManager)
                        .toString()
                    // The user handle passed here is derived from the bean's uid.
                    bean.icon = BatteryUtils.createIconBitmap(
                        appContext,
                        bean.packageName,
                        pi.applicationInfo!!.loadIcon(appContext.packageManager),
                        pi.applicationInfo!!.targetSdkVersion,
                        BatteryUtils.getUserHandle(
                            BatteryUtils.getUserId(bean.uid)
                        )
                    )
                } catch (e: Exception) {
                    // On failure the label stays null, and the filter below removes the entry.
                    e.printStackTrace()
                    SmartLog.warn("BackgroundDisAllowViewModel", "" + e.message)
                }
            }
        }
        val beanList = disallowedRaw.filter { it.label != null }
            .toCollection(ArrayList())
        beanList.sortWith(SortComparator(6))
        viewModel.disallowedList.value.postValue(beanList)
    }
}
