/*
 * Turns foreground service records into BackgroundSettingBean entries for the reminder screen.
 * load asks the package manager for each record's label and icon, carries on when a lookup fails,
 * and finally posts the labelled beans to the view model's foregroundApps live data. Because it
 * uses postValue, load may run off the main thread.
 */
package app.reminder2

import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import z2.BackgroundSettingBean
import com.motorola.melrinia.BaseApplication
import power.whitelist.ForegroundServiceRecord

class ForegroundAppLoader(
    private val apps: List<ForegroundServiceRecord>,
    private val viewModel: ForegroundViewModel,
) {
    fun load() {
        val allList = arrayListOf<BackgroundSettingBean>()
        BaseApplication.getAppContext().let { context ->
            apps.forEach { each ->
                val backgroundAppBean = BackgroundSettingBean().apply {
                    packageName = each.pkgName
                    uid = each.uid
                    setActiveSince(each.activeSince)
                }
                // A failed lookup, such as a package no longer installed, is logged and the bean
                // is still added with its package, uid and start time. If only the icon step
                // throws, the label already set is kept.
                try {
                    val packageInfo = context.packageManager.getPackageInfo(each.pkgName, 0)
                    backgroundAppBean.label = packageInfo.applicationInfo.loadLabel(context.packageManager).toString()
                    if (backgroundAppBean.label == null) {
                        backgroundAppBean.label = ""
                    }
                    backgroundAppBean.icon = BatteryUtils.createIconBitmap(
                        context,
                        each.pkgName,
                        packageInfo.applicationInfo.loadIcon(context.packageManager),
                        packageInfo.applicationInfo.targetSdkVersion,
                        BatteryUtils.getUserHandle(BatteryUtils.getUserId(each.uid))
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    SmartLog.warn(
                        "ForegroundServiceReminderViewModel",
                        "" + e.message,
                    )
                }
                allList.add(backgroundAppBean)
            }

        }
        viewModel.run {
            // Only beans with a non-null label are posted, in the same order as the input records.
            val data = arrayListOf<BackgroundSettingBean>().apply {
                allList.filterTo(this) {
                    it.label != null
                }
            }
            foregroundApps.value.postValue(data)
        }
    }
}
