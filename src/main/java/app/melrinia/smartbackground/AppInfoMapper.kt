/*
 * Turns an ApplicationInfo into an InstalledApp row. Mode 0 fills lastTime from recordMap, mode 1
 * fills consume from uidMap, and every other field gets a fixed default.
 */
package app.melrinia.smartbackground

import android.content.Context
import android.content.pm.ApplicationInfo
import z2.AppBatteryUsage
import z2.InstalledApp

class AppInfoMapper(
    private val context: Context,
    private val mode: Int,
    private val recordMap: Map<String, InstalledApp>,
    private val uidMap: Map<String, AppBatteryUsage>
) : (ApplicationInfo) -> InstalledApp {

    override fun invoke(info: ApplicationInfo): InstalledApp {
        val pkg = info.packageName
        // Concatenating with "" turns the loaded CharSequence label into a String.
        val label = "" + context.packageManager.let { info.loadLabel(it) }

        val firstTime = 0L
        val lastTime = if (mode == 0) {
            if (recordMap[info.packageName] != null) recordMap[info.packageName]!!.lastTime else 0L
        } else {
            0L
        }

        val consume = if (mode == 1) {
            // The uidMap key is the package name with the uid appended, so com.example with uid
            // 10123 looks up "com.example10123". A missing key gives 0.0.
            val key = info.packageName + info.uid
            if (uidMap[key] != null) uidMap[info.packageName + info.uid]!!.consume else 0.0
        } else {
            0.0
        }

        val uid = info.uid
        return InstalledApp().also {
            it.appType = 0
            it.packageName = pkg
            it.uid = uid
            it.firstTime = firstTime
            it.lastTime = lastTime
            it.consume = consume
            it.count = 4
            it.enabled = false
            it.appInfo = info
            it.label = label
            it.icon = null
        }
    }
}
