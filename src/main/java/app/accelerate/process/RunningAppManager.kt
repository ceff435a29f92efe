/*
 * Builds a snapshot of running app processes, grouped by uid and package, and drops every package
 * that isAllowedPackage rejects. getRunningAppPackages reads the process list from ActivityManager
 * and refreshes the launcher and blacklist collections kept on the instance. It then asks
 * isAllowedPackage about each package of each process. isAllowedPackage runs a fixed chain of
 * checks: whitelist storage, the home app, the wallpaper, input methods, active media and the
 * system-app flag. The companion's joinPackageNames only formats a process's packages for log
 * lines.
 */
package app.accelerate.process

import android.app.ActivityManager
import android.content.Context
import app.accelerate.SmartLog
import app.accelerate.config.WhiteListParser
import app.accelerate.sleep.AppFlagsHolder
import battery.MelriNiaConfig

class RunningAppManager(
    @JvmField val context: Context
) {
    companion object {
        private const val TAG = "DGMC::RunningAppManager"

        @JvmStatic
        fun joinPackageNames(runningProcessInfo: ActivityManager.RunningAppProcessInfo): String {
            val result = StringBuilder()
            runningProcessInfo.pkgList?.forEach { packageName ->
                result.append(packageName).append(" ")
            }
            return result.toString()
        }
    }

    /**
     * The literal "activity" is the value of Context.ACTIVITY_SERVICE, which is why the cast to
     * ActivityManager holds.
     */
    @JvmField val activityManager = context.getSystemService("activity") as ActivityManager
    val recentAppManager = AppFlagsHolder(context, 0)

    /**
     * Replaced on every getRunningAppPackages call and read while building entries to set
     * launcherFlag.
     */
    private var launcherPackages = emptyList<String>()
    var blackListPackages = emptySet<String>()

    fun getRunningAppPackages(): HashMap<ProcessKey, RunningAppInfo> {
        val result = HashMap<ProcessKey, RunningAppInfo>()

        // runningAppProcesses may return null; in that case an empty map is returned before the
        // launcher and blacklist collections are refreshed.
        var runningAppProcesses = activityManager.runningAppProcesses
        if (runningAppProcesses == null) {
            return result
        }
        launcherPackages = app.accelerate.util.BatteryUtils.getInstalledAppInLauncher(context)
        blackListPackages = WhiteListParser.whiteListStore.blackListPackages.toSet()

        try {
            runningAppProcesses.forEach { runningProcessInfo ->
                val uid = runningProcessInfo.uid
                SmartLog.i(
                    TAG,
                    "getFullRunningAppPackages, Running process info: " +
                        "${joinPackageNames(runningProcessInfo)}, UID = ${runningProcessInfo.uid}, " +
                        "PID = ${runningProcessInfo.pid}, Process importance ${runningProcessInfo.importance}"
                )

                // A process hosting several packages yields one entry per allowed package. Several
                // processes with the same uid and package merge into one entry through ProcessKey.
                runningProcessInfo.pkgList.forEach { packageName ->
                    if (!isAllowedPackage(packageName)) return@forEach

                    val key = ProcessKey(uid, packageName)
                    // launcherFlag is set only when the entry is first created; later processes
                    // for the same key reuse that entry unchanged.
                    val runningAppInfo = result[key] ?: RunningAppInfo(packageName, uid).apply {
                        launcherFlag = if (launcherPackages.contains(packageName)) 1 else 0
                    }

                    val pid = runningProcessInfo.pid
                    if (runningAppInfo.pids == null) {
                        runningAppInfo.pids = ArrayList()
                    }
                    // Each matching process appends its pid, so a package running as pids 100 and
                    // 200 ends with pids [100, 200]. Importance is overwritten each time, so it
                    // keeps the value of the last process visited.
                    runningAppInfo.pids!!.add(pid)
                    runningAppInfo.uid = uid
                    runningAppInfo.importance = runningProcessInfo.importance

                    result[key] = runningAppInfo
                    SmartLog.i(
                        TAG,
                        "Add running process info: ${runningAppInfo.packageName} pid: ${runningProcessInfo.pid} uid: ${runningProcessInfo.uid}"
                    )
                }
            }
        } catch (e: Exception) {
            // Any exception stops the scan early, and the entries gathered up to that point are
            // still returned.
            app.common.ErrorLogger.logError(e, StringBuilder("get full running app packages failed. "), TAG)
        }

        return result
    }

    /**
     * Returns false at the first check that matches, in this order: user whitelist, home launcher,
     * wallpaper, current input methods, active media, then system app. True means the package
     * passed every check.
     */
    fun isAllowedPackage(packageName: String): Boolean {
        if (WhiteListParser.whiteListStore.userAllowWhiteList.contains(packageName)) {
            app.accelerate.SmartLog.warn(TAG, "Skip userAllowWhiteList app: $packageName")
            return false
        }
        if (app.accelerate.util.BatteryUtils.isHomePackage(context, packageName)) {
            app.accelerate.SmartLog.i(TAG, "Skip defaultLauncher : $packageName")
            return false
        }
        val wallpaperPackage = app.accelerate.util.BatteryUtils.getWallpaperPackage(context)
        if (!android.text.TextUtils.isEmpty(wallpaperPackage) && wallpaperPackage == packageName) {
            app.accelerate.SmartLog.i(TAG, "Skip checkBindWallpaper : $packageName")
            return false
        }
        val currentInputMethod = WhiteListParser.whiteListStore.loadApps(context)
        if (currentInputMethod.contains(packageName)) {
            app.accelerate.SmartLog.i(TAG, "Skip current inputmethod : $packageName")
            return false
        }
        val activeMediaList = app.accelerate.util.BatteryUtils.getActiveMediaList(
            context,
            1
        )
        if (activeMediaList != null && activeMediaList.containsValue(packageName)) {
            app.accelerate.SmartLog.i(TAG, "Skip audio running app: $packageName")
            return false
        }

        try {
            // The config value is a comma-separated package list. split does not trim, so entries
            // must match package names exactly, with no spaces. A system app is skipped unless it
            // is listed here.
            val customSystemApps = MelriNiaConfig.getStringParameter("config_bc_manage_system_apps")
            val systemApps = if (!android.text.TextUtils.isEmpty(customSystemApps)) {
                customSystemApps.split(",").toTypedArray()
            } else {
                null
            }
            // An empty package name skips the system-app check and falls through to return true.
            if (!android.text.TextUtils.isEmpty(packageName)) {
                val applicationInfo = context.packageManager.getApplicationInfo(packageName, 0)
                if (applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_SYSTEM != 0) {
                    if (systemApps == null || !systemApps.contains(packageName)) {
                        app.accelerate.SmartLog.i(TAG, "isSystemApp, skip : $packageName")
                        return false
                    }
                }
            }
        } catch (e: Exception) {
            // If the package cannot be looked up, the failure is only logged and the method still
            // returns true.
            app.accelerate.SmartLog.warn(TAG, "getApplicationInfo error ${e.message}")
        }

        return true
    }
}
