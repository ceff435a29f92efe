/*
 * Collects stateless helpers for the battery features along with a few lazily filled caches in the
 * object's mutable fields: the home package, the battery-care manager and this app's version
 * string. Each cache is resolved on first use and reused afterward. Queries against system
 * services (battery, activity, alarm, package and launcher services) are mostly wrapped so that a
 * failure turns into a neutral result such as -1, null, an empty string or list, or the package
 * name. The icon helpers share one path: they resolve application info, turn a uid into a user
 * handle through getUserId and then getUserHandle, and pass everything to createIconBitmap.
 * Logging helpers turn battery history and usage rows into one log line each, using the shared
 * date pattern and two-decimal formatting.
 */
package app.accelerate.util

import accelerate.MelriNiaUtils
import android.app.ActivityManager
import android.app.ActivityThread
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.hardware.display.DisplayManager
import android.icu.text.NumberFormat
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.IDeviceIdleController
import android.os.UserHandle
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.DateUtils
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import app.accelerate.SmartLog
import app.accelerate.config.WhiteListParser
import app.melrinia.util.MelriNiaHelper
import app.format.NumberFormats
import com.android.launcher3.icons.ComponentDrawable
import com.android.launcher3.icons.IconFactory
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R
import com.motorola.melrinia.smartbackground.activity.BatteryAppUsageActivity
import com.motorola.internal.batterycare.MotoBatteryCareManager
import com.motorola.mya.performance.database.BatteryHistoryTable
import com.motorola.mya.performance.database.BatteryUsageTable
import app.common.PackageUidRegistry
import app.melrinia.time.TimeUtils
import app.common.ErrorLogger
import z2.AppBatteryUsage
import z2.InstalledApp
import androidx.core.content.ContextCompat
import androidx.appcompat.app.AlertDialog
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URISyntaxException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern

object BatteryUtils {

    /**
     * Package of the default launcher, set once by isHomePackage and reused after that; it stays
     * null until a home activity resolves.
     */
    @JvmField
    var homePackage: String? = null

    @JvmField
    var displayManager: DisplayManager? = null

    @JvmField
    var deviceIdleController: IDeviceIdleController? = null

    /**
     * Battery-care manager cached by getActiveMediaList; it stays null if the system service
     * lookup returns null, so the next call tries again.
     */
    @JvmField
    var melriNiaManager: MotoBatteryCareManager? = null

    /**
     * This app's version code as a string, computed on the first parse failure in
     * parseIntentOrFallback and reused for every later help URI.
     */
    @JvmField
    var cachedVersion: String? = null

    @JvmField
    val supportedModels = arrayOf(
        "XT2307",
        "XT2347",
    )

    /**
     * Logs each battery row in the list through the formatter for its runtime type; a null list
     * logs a single marker line instead.
     */
    fun logObjects(tag: String, obj: List<*>?) {
        if (obj == null) {
            SmartLog.i(tag, "the obj is null")
            return
        }

        when (val value: Any = obj) {
            is BatteryHistoryTable -> {
                logBatteryHistory(tag, value)
            }

            is BatteryUsageTable -> {
                logBatteryUsage(tag, value)
            }

            is AppBatteryUsage -> {
                logPackageUsage(tag, value)
            }

            else -> {
                // Each element is dispatched by its runtime type; elements of any other type
                // produce no output and raise no error.
                obj.forEach {
                    if (it is BatteryHistoryTable) {
                        logBatteryHistory(tag, it)
                    } else if (it is BatteryUsageTable) {
                        logBatteryUsage(tag, it)
                    } else if (it is AppBatteryUsage) {
                        logPackageUsage(tag, it)
                    }
                }
            }
        }
    }

    /**
     * Writes one line with the package, the record time in the shared date pattern, and the app
     * and device consumption rounded to two decimals.
     */
    fun logPackageUsage(tag: String, usage: AppBatteryUsage) {
        val packageName = usage.packageName
        val time = usage.recordTime
        SmartLog.i(
            tag,
            "$packageName ${
                DateFormat.format(NumberFormats.dateTimePattern, time)
                    .toString()
            } consume: ${
                NumberFormats.formatTwoDecimals(usage.consume)
            } -> deviceConsume: ${
                NumberFormats.formatTwoDecimals(usage.deviceConsume)
            }"
        )
    }

    /**
     * One line per history sample: time, battery level, charging flag and placeholder flag.
     */
    fun logBatteryHistory(tag: String, history: BatteryHistoryTable) {
        val time = history.recordTime
        SmartLog.i(
            tag,
            "${
                DateFormat.format(NumberFormats.dateTimePattern, time)
                    .toString()
            } level: ${history.batteryLevel}, ischarge:${history.isCharged}, placeHolder:${history.isPlaceHolder}"
        )
    }

    fun logBatteryUsage(tag: String, usage: BatteryUsageTable) {
        val time = usage.recordTime
        val timeString = DateFormat.format(NumberFormats.dateTimePattern, time)
            .toString()
        val packageName = usage.packageName
        val fgsDrain = NumberFormats.formatTwoDecimals(usage.fgsDrain)
        val fgDrain = NumberFormats.formatTwoDecimals(usage.fgDrain)
        val cacheDrain = NumberFormats.formatTwoDecimals(usage.cacheDrain)
        val bgDrain = NumberFormats.formatTwoDecimals(usage.bgDrain)
        // The sum adds the raw doubles rather than the rounded strings, so it can differ in the
        // last digit from adding up the four printed parts.
        val sum = usage.fgDrain + usage.fgsDrain + usage.cacheDrain + usage.bgDrain
        SmartLog.i(
            tag,
            "$timeString package:$packageName -> fgs:$fgsDrain,fg:$fgDrain,cache:$cacheDrain,bg:$bgDrain -> sum:${
                NumberFormats.formatTwoDecimals(sum)
            }"
        )
    }

    /**
     * Scales a length designed for a 412-dp-wide reference layout to the current screen width in
     * pixels, ignoring the real density; e.g. on a 1080-px-wide screen the factor is 1080/412 ≈
     * 2.62, so 100 becomes 262 after rounding.
     */
    @JvmStatic
    fun scaleToScreen(context: Context, length: Int): Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = displayMetrics.widthPixels
        val screenWidthInDp = 412
        val screenDensity = screenWidth * 1.0f / screenWidthInDp
        return Math.round(length * screenDensity)
    }

    /**
     * Centres the dialog, gives it the app's dialog background, wraps its height and sets its
     * width to 80% of the default display width, e.g. 864 px on a 1080-px display; it throws if
     * the dialog has no window.
     */
    @JvmStatic
    fun setDialogWidth(dialog: AlertDialog, context: Context) {
        val display = context.getSystemService(WindowManager::class.java).defaultDisplay
        val size = Point()
        display.getSize(size)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.drawable.alert_dialog_background)
        val params = window.attributes
        params.gravity = Gravity.CENTER
        params.width = (display.width * 0.8f).toInt()
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Assigning the attributes back is what pushes the edited layout to the window; changing
        // the params object alone would not apply the new size and gravity.
        dialog.window!!.attributes = params
    }

    /**
     * Sets only the width in pixels, leaving gravity, height and background untouched.
     */
    @JvmStatic
    fun setDialogWidth(dialog: AlertDialog, width: Int) {
        val params = dialog.window!!.attributes
        params.width = width
        dialog.window!!.attributes = params
    }

    /**
     * The battery engine runs in the main process; other processes reach its result through the
     * provider.
     */
    @JvmStatic
    fun isEngineAvailable(): Boolean = isMainProcess()

    /**
     * Registering a null receiver for ACTION_BATTERY_CHANGED registers nothing and returns the
     * last sticky battery intent. Any nonzero plug value counts as plugged in, including the -1
     * default when the extra is absent; a null sticky intent throws.
     */
    @JvmStatic
    fun isPluggedIn(context: Context): Boolean {
        val intent = context.registerReceiver(
            null,
            IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        )
        val chargePlug = intent!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
        return chargePlug != 0
    }

    /**
     * The logged value is the raw check result, 0 when granted and -1 when denied.
     */
    @JvmStatic
    fun hasWriteSecureSettingsPermission(context: Context): Boolean {
        val perm = ContextCompat.checkSelfPermission(
            context,
            "android.permission.WRITE_SECURE_SETTINGS"
        )
        SmartLog.i("BatterySaverUtils", "permission = $perm")
        return perm == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Moves each comma-separated package into the given standby bucket for userId. A failure on
     * one package is logged and the loop continues with the rest; an empty input string yields a
     * single empty name that is still passed to the manager.
     */
    @JvmStatic
    fun setAppStandbyBuckets(manager: MotoBatteryCareManager, pkgs: String, bucket: Int, userId: Int) {
        val apps = Pattern.compile(",").split(pkgs)
        for (i in apps.indices) {
            try {
                manager.setAppStandbyBucket(apps[i], bucket, userId)
            } catch (e: Exception) {
                ErrorLogger.logException(e, StringBuilder("setAppStandbyBucket "), "OsUtils")
            }
        }
    }

    /**
     * Compares two (first, second) pairs lexicographically, with first deciding and second
     * breaking ties; e.g. (2,5) vs (2,3) gives 1, (1,9) vs (2,0) gives -1, and equal pairs give 0.
     */
    @JvmStatic
    fun comparePair(first: Int, second: Int, otherFirst: Int, otherSecond: Int): Int {
        if (first == otherFirst && second == otherSecond) {
            return 0
        }
        return if (first > otherFirst || first == otherFirst && second > otherSecond) {
            1
        } else -1
    }

    /**
     * Returns the remaining battery level as a percentage read from BATTERY_PROPERTY_CAPACITY, or
     * -1 when the service lookup or the read throws.
     */
    @JvmStatic
    fun getBatteryProperty(context: Context): Int {
        return try {
            val bm =
                context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (ex: Exception) {
            ex.printStackTrace()
            -1
        }
    }

    /**
     * Switches self-start restriction for the white-listed packages, and when lifting it, also for
     * the packages from both usage queries. Restricting skips packages whose mode is already 2,
     * and lifting touches only packages whose mode is 2. Without the battery-care service the
     * method returns at once.
     */
    @JvmStatic
    fun applySelfStartRestrictions(context: Context, restrict: Boolean) {
        val manager =
            context.getSystemService(MelriNiaUtils.getMelriNiaServiceName()) as MotoBatteryCareManager?
                ?: return
        val eligiblePkgs = WhiteListParser.whiteListStore.getPackageList()
        var i: Int
        if (eligiblePkgs.size > 0) {
            i = 0
            while (i < eligiblePkgs.size) {
                val packageName =
                    eligiblePkgs[i]

                // A package missing from the registry gets uid -1, which is still passed to the
                // manager for both the mode lookup and the change.
                val appInfo = PackageUidRegistry.getInstance().getAppInfo(packageName)
                val uid = if (appInfo != null) appInfo.uid else -1

                if (restrict) {
                    if (manager.getAppMode(
                            100,
                            uid,
                            packageName
                        ) != 2
                    ) {
                        manager.setSelfStartRestriction(packageName, uid, true, -1)
                    }
                }
                if (!restrict) {
                    if (manager.getAppMode(
                            100, uid,
                            packageName
                        ) == 2
                    ) {
                        manager.setSelfStartRestriction(packageName, uid, false, 0)
                    }
                }
                i++
            }
        }
        // Restricting ends here; the usage lists below are scanned only when restrictions are
        // being lifted.
        if (restrict) {
            return
        }

        // Query types 1 and 0 are handled the same way: each entry in mode 2 is unrestricted using
        // the uid and package stored in the usage record.
        val datas = MelriNiaHelper.queryUsageByType(1)
        if (datas.size > 0) {
            i = 0
            while (i < datas.size) {
                val bean = datas[i]
                val mode = manager.getAppMode(
                    100,
                    bean.uid,
                    bean.packageName
                )
                if (mode == 2) manager.setSelfStartRestriction(
                    bean.packageName,
                    bean.uid,
                    false,
                    0
                )
                i++
            }
        }
        val rDatas = MelriNiaHelper.queryUsageByType(0)
        if (rDatas.size > 0) {
            i = 0
            while (i < rDatas.size) {
                val bean = rDatas[i]
                val mode = manager.getAppMode(
                    100,
                    bean.uid,
                    bean.packageName
                )
                if (mode == 2) manager.setSelfStartRestriction(
                    bean.packageName,
                    bean.uid,
                    false,
                    0
                )
                i++
            }
        }
    }

    /**
     * Builds a UserHandle for userId through its int constructor by reflection, falling back to
     * UserHandle.CURRENT on any reflective failure. A -1 from getUserId is passed through as a
     * handle for -1, not replaced by CURRENT.
     */
    @JvmStatic
    fun getUserHandle(userId: Int): UserHandle {
        var handle: UserHandle = UserHandle.CURRENT;
        try {
            val constructor = UserHandle::class.java.getConstructor(Int::class.javaPrimitiveType)
            handle = constructor.newInstance(userId) as UserHandle

        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        }

        return handle
    }

    /**
     * Add extras to an intent to link to the feedback activity.
     */
    fun addFeedbackExtras(context: Context, intent: Intent) {
        if (!intent.hasExtra("EXTRA_CONTEXT")) {
            intent.putExtra("EXTRA_CONTEXT", "")
        }
        val resources = context.resources

        // The help and feedback keys come from framework config resources and are added only when
        // that config asks for the package name to be sent; both extra pairs carry the same key
        // and value arrays.
        if (resources.getBoolean(android.R.bool.config_sendPackageName)) {

            val helpPackageNameKeys = arrayOf(resources.getString(android.R.string.config_helpPackageNameKey))

            val helpPackageNameValues = arrayOf(resources.getString(android.R.string.config_helpPackageNameValue))

            val helpIntentExtraKey = resources.getString(android.R.string.config_helpIntentExtraKey)

            val helpIntentNameKey = resources.getString(android.R.string.config_helpIntentNameKey)

            val feedbackIntentExtraKey = resources.getString(android.R.string.config_feedbackIntentExtraKey)

            val feedbackIntentNameKey = resources.getString(android.R.string.config_feedbackIntentNameKey)

            intent.putExtra(helpIntentExtraKey, helpPackageNameKeys)
            intent.putExtra(helpIntentNameKey, helpPackageNameValues)
            intent.putExtra(feedbackIntentExtraKey, helpPackageNameKeys)
            intent.putExtra(feedbackIntentNameKey, helpPackageNameValues)
        }
        // The theme extra is added whether or not the package-name config is on.
        intent.putExtra("EXTRA_THEME", 3)
    }

    /**
     * Turns a help URI string into an intent to launch, returning null before device setup is
     * complete. A URI that parses but resolves to no activity is retried through its
     * EXTRA_BACKUP_URI, recursing until one resolves or a link has no backup. A URI that fails to
     * parse becomes a VIEW intent carrying locale and version parameters.
     */
    @JvmStatic
    fun parseIntentOrFallback(context: Context, uri: String?): Intent? {
        val isProvisioned = Settings.Global.getInt(
            context.contentResolver,
            Settings.Global.DEVICE_PROVISIONED, 0
        )
        if (isProvisioned == 0) {
            SmartLog.debug("a", "Global.DEVICE_PROVISIONED is 0,return intent is null")
            return null
        }

        try {
            val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME or Intent.URI_ANDROID_APP_SCHEME)
            addFeedbackExtras(context, intent)
            // Feedback extras are added before the resolve check, so whichever intent is returned
            // already carries them.
            if (intent.resolveActivity(context.packageManager) != null) {
                return intent
            }
            if (intent.hasExtra("EXTRA_BACKUP_URI")) {
                val backUri = intent.getStringExtra("EXTRA_BACKUP_URI")
                // A backup that fails to parse takes the catch path of the nested call, so the
                // chain ends in the VIEW fallback rather than in null.
                return parseIntentOrFallback(context, backUri)
            }
            SmartLog.debug("a", "return intent is null")
            return null
        } catch (e: URISyntaxException) {
            SmartLog.e2("a", "URISyntaxException = ${e.message}")
            // Uri.parse does not validate, so the string that failed as an intent URI is reused as
            // a plain URI with hl set to the default locale, e.g. hl=en_US.
            val helpUri = Uri.parse(uri).buildUpon()
            helpUri.appendQueryParameter("hl", Locale.getDefault().toString())

            // The version is read once from this app's package info. If that lookup fails, the
            // cache stays null, the version parameter is left off, and the next fallback tries
            // again.
            if (cachedVersion == null) {
                try {
                    val pi = context.packageManager.getPackageInfo(context.packageName, 0)
                    cachedVersion = pi.longVersionCode.toString()
                    helpUri.appendQueryParameter("version", cachedVersion)
                } catch (e1: PackageManager.NameNotFoundException) {
                    SmartLog.errorWithStack(
                        "a",
                        "Invalid package name for context",
                        e1
                    )
                }
            } else {
                helpUri.appendQueryParameter("version", cachedVersion)
            }
            val feedbackIntent = Intent(Intent.ACTION_VIEW, helpUri.build())
            // NEW_TASK lets the intent be started from a non-activity context;
            // EXCLUDE_FROM_RECENTS keeps the opened page out of the recent tasks list.
            feedbackIntent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            return feedbackIntent
        }
    }

    /**
     * Cancels an alarm set by setAlarm; the PendingIntent matches only when the action, the
     * package and the requestCode are the same as the ones used to set it.
     */
    @JvmStatic
    fun cancelAlarm(context: Context, action: String, requestCode: Int) {
        SmartLog.debug("DGMC::AccelerateUtils", "cancelAlarm, action : $action")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
        )
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Schedules an exact wall-clock alarm that wakes the device even in idle mode and broadcasts
     * action to this package only. Calling again with the same action and requestCode replaces the
     * earlier alarm instead of adding a second one.
     */
    @JvmStatic
    fun setAlarm(requestCode: Int, time: Long, context: Context, action: String) {
        SmartLog.debug("DGMC::AccelerateUtils", "setAlarm, action : $action")
        SmartLog.debug("DGMC::AccelerateUtils", "setAlarm, time : $time , time : ${formatTime(time)}")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE or
                    PendingIntent.FLAG_ALLOW_UNSAFE_IMPLICIT_INTENT
        )
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            time,
            pendingIntent
        )
    }

    /**
     * Renders epoch millis in local time for log lines; a new formatter is built on each call, so
     * calls from different threads never share one SimpleDateFormat.
     */
    @JvmStatic
    fun formatTime(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(timestamp)
    }

    /**
     * Asks the battery-care manager for the active media entries of the given type, caching the
     * manager on first success; returns null when the service is absent or the call throws.
     */
    @JvmStatic
    fun getActiveMediaList(context: Context, type: Int): Map<Int, String>? {
        if (melriNiaManager == null) {
            melriNiaManager = context.getSystemService(MelriNiaUtils.getMelriNiaServiceName()) as MotoBatteryCareManager?
        }
        val manager = melriNiaManager ?: return null
        var `val`: Map<Int, String>? = null
        try {
            `val` = manager.getActiveMediaList(type)
        } catch (ignored: Exception) {
        }
        return `val`
    }

    /**
     * Lists the package of every launcher activity, so a package with several launcher activities
     * appears once per activity; if the query throws, whatever was collected so far is returned.
     */
    @JvmStatic
    fun getInstalledAppInLauncher(context: Context): ArrayList<String> {
        val packages = ArrayList<String>()
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        val packageManager = context.packageManager
        try {
            // The start and end timestamps bracket the package manager query so its duration shows
            // in the logs.
            SmartLog.debug("DGMC::AccelerateUtils", "${System.currentTimeMillis()} getInstalledAppInLauncher()...start")
            val resolveInfos = packageManager.queryIntentActivities(intent, 0)
            SmartLog.debug("DGMC::AccelerateUtils", "${System.currentTimeMillis()} getInstalledAppInLauncher()...end")
            for (info in resolveInfos) {
                SmartLog.i("DGMC::AccelerateUtils", "App in launcher " + info.activityInfo.packageName)
                packages.add(info.activityInfo.packageName)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packages
    }

    /**
     * Hex string of the MD5 digest of the given bytes
     */
    @Throws(NoSuchAlgorithmException::class)
    @JvmStatic
    fun getMd5(bytes: ByteArray): String? {
        val md = MessageDigest.getInstance("MD5")
        md.update(bytes)
        val digest = md.digest()
        if (digest != null) {
            val builder = StringBuilder(digest.size * 2)
            for (i in digest.indices) {
                // Masking with 0xff maps the signed byte to 0..255, and single-digit results get a
                // leading zero so every byte yields two characters; e.g. byte 10 becomes "0a" and
                // -1 becomes "ff".
                var hex = Integer.toString(digest[i].toInt() and 0xff, 16)
                if (hex.length == 1) {
                    hex = "0$hex"
                }
                builder.append(hex)
            }
            return builder.toString()
        }
        return null
    }

    /**
     * Whether pkgName is the package of the default launcher
     */
    @JvmStatic
    fun isHomePackage(context: Context, pkgName: String?): Boolean {
        // The launcher is resolved once under a lock and then cached; while no home activity
        // resolves, the cache stays null, each call retries, and a null pkgName compares equal.
        synchronized("DGMC::AccelerateUtils") {
            if (homePackage == null) {
                val intent =
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                val info = context.packageManager.resolveActivity(
                    intent, 0
                )
                if (info != null && info.activityInfo != null) {
                    homePackage = info.activityInfo.packageName
                }
            }
            return homePackage == pkgName
        }
    }

    /**
     * Returns the package of the live wallpaper, or null when a static wallpaper is set and
     * wallpaperInfo is null.
     */
    @JvmStatic
    fun getWallpaperPackage(context: Context): String? {
        val wallpaperInfo = WallpaperManager.getInstance(
            context
        ).wallpaperInfo
        val pkgName = wallpaperInfo?.packageName
        SmartLog.warn("DGMC::AccelerateUtils", "wallpaper packageName : $pkgName")
        return pkgName
    }

    /**
     * Scans running processes for one that hosts pkgName under exactly the given uid. With
     * needInForeReq, only importance at or below IMPORTANCE_VISIBLE counts; a match with higher
     * importance is logged, and the scan goes on, since another process of the package may
     * qualify.
     */
    @JvmStatic
    fun isAppRunning(context: Context, pkgName: String?, uid: Int, needInForeReq: Boolean): Boolean {
        if (pkgName == null) {
            return false
        }
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningApps =
            am.runningAppProcesses
        for (i in runningApps.indices) {
            val app = runningApps[i]
            for (pkg in app.pkgList!!) {
                val _uid = app.uid
                if (pkg == pkgName && _uid == uid) {
                    if (needInForeReq) {
                        if ((app.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            )
                        ) {
                            return true
                        } else {
                            SmartLog.i(
                                "DGMC::AccelerateUtils",
                                "get the package but importance > 200. package = " + pkgName + " importance = " + app.importance
                            )
                        }
                    } else {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Calls the static UserHandle.getUserId(int) through reflection to get the user of a uid,
     * returning -1 when the method cannot be found or the call fails.
     */
    @JvmStatic
    fun getUserId(uid: Int): Int {
        val argsType = arrayOf<Class<*>>(Int::class.javaPrimitiveType!!)
        var getUserId: Method? = null
        if (!TextUtils.isEmpty("getUserId")) {
            try {
                getUserId = UserHandle::class.java.getMethod("getUserId", *argsType)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            }
        }

        val args = arrayOf<Any>(uid)

        var userId: Any? = null
        try {
            if (getUserId != null) userId = getUserId.invoke(null, *args)
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        return if (userId != null) userId as Int else -1
    }

    /**
     * A colon in the name marks a secondary process declared with android:process=":name"; the
     * main process runs under the bare package name.
     */
    @JvmStatic
    fun isMainProcess(): Boolean {
        val processName = ActivityThread.currentProcessName()
        return !processName.contains(":")
    }

    /**
     * Returns the package of the top activity in the most recent task, or an empty string when no
     * task or no top activity is reported.
     */
    @JvmStatic
    fun getTopPackage(context: Context): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTaskInfos = am.getRunningTasks(1)

        if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
            SmartLog.i(
                "DGMC::AccelerateUtils",
                "exit for no data from getRunningTasks"
            )
            return ""
        }

        val runningTaskInfo = runningTaskInfos[0]
        SmartLog.i(
            "DGMC::AccelerateUtils", "current task id = " + runningTaskInfo.id
                    + " runningTaskInfo.topActivity "
                    + runningTaskInfo
                .topActivity
        )

        val cn = runningTaskInfo.topActivity

        return cn?.packageName ?: ""
    }

    /**
     * Loads the app's user-badged icon, storing the application info on the bean the first time so
     * later calls skip the package lookup. Any failure, such as an uninstalled package, is logged
     * and the bean's stored icon is returned.
     */
    fun getAppIcon(bean: InstalledApp): Bitmap? {
        val context = BaseApplication.getAppContext()
        try {
            var appInfo = bean.appInfo

            if (appInfo == null) {
                val info = context.packageManager.getPackageInfo(
                    bean.packageName, 0
                )

                appInfo = info.applicationInfo
            }
            bean.appInfo = appInfo
            return createIconBitmap(
                context,
                bean.packageName,
                appInfo!!.loadIcon(context.packageManager),
                appInfo!!.targetSdkVersion,
                getUserHandle(getUserId(bean.uid))
            )
        } catch (e: Exception) {
            ErrorLogger.logException(e, StringBuilder("getAppIcon: "), "PackageUtil")
            return bean.icon
        }
    }

    /**
     * Uses the same cached application info as getAppIcon; on failure the package name stands in
     * for the label.
     */
    fun getAppLabel(bean: InstalledApp): String {
        val context = BaseApplication.getAppContext()
        try {
            var appInfo = bean.appInfo

            if (appInfo == null) {
                val info = context.packageManager.getPackageInfo(
                    bean.packageName, 0
                )

                appInfo = info.applicationInfo
            }

            bean.appInfo = appInfo
            return appInfo!!.loadLabel(context.packageManager).toString()
        } catch (e: Exception) {
            ErrorLogger.logException(e, StringBuilder("getAppLabel: "), "PackageUtil")
            return bean.packageName
        }
    }

    /**
     * Always queries the package manager afresh. On failure it marks the bean hidden and returns
     * the generic android drawable without a work-profile badge, using the current process user.
     */
    fun getPackageIcon(bean: AppBatteryUsage): Bitmap {
        val context = BaseApplication.getAppContext()
        return try {
            val info = context.packageManager.getPackageInfo(
                bean.packageName, 0
            )

            createIconBitmap(
                context,
                bean.packageName,
                info.applicationInfo.loadIcon(context.packageManager),
                info.applicationInfo.targetSdkVersion,
                getUserHandle(getUserId(bean.uid))
            )!!
        } catch (e: Exception) {
            SmartLog.e2("PackageUtil", e.message)
            bean.hidden = true
            createIconBitmap(
                context,
                null,
                context.getDrawable(R.drawable.android)!!,
                Build.VERSION_CODES.TIRAMISU,
                android.os.Process.myUserHandle()
            )!!
        }
    }

    /**
     * A package that cannot be found is both labelled by its package name and flagged hidden on
     * the bean.
     */
    fun getPackageLabel(bean: AppBatteryUsage): String {
        val context = BaseApplication.getAppContext()
        return try {
            val info = context.packageManager.getPackageInfo(
                bean.packageName, 0
            )

            info.applicationInfo.loadLabel(context.packageManager).toString()
        } catch (e: Exception) {
            SmartLog.e2("PackageUtil", e.message)
            bean.hidden = true
            bean.packageName
        }
    }

    /**
     * Wraps the drawable with the package's first launcher component, if any, and has IconFactory
     * draw a bitmap badged for user. A null or empty packageName, or a package with no launcher
     * activities, gets no component; any throwable yields null.
     */
    @JvmStatic
    fun createIconBitmap(
        context: Context,
        packageName: String?,
        icon: Drawable,
        iconDpi: Int,
        user: UserHandle
    ): Bitmap? {
        return try {
            val toUse: ComponentDrawable = if (packageName == null || TextUtils.isEmpty(packageName)) {
                ComponentDrawable(
                    icon,
                    null
                )
            } else {
                val compList = context.getSystemService(LauncherApps::class.java)!!
                    .getActivityList(packageName, user)
                ComponentDrawable(
                    icon,
                    if (compList.isEmpty()) null else compList[0].componentName
                )
            }

            // The obtained factory is closed after drawing; if drawing throws, close is skipped
            // and the catch returns null.
            val iconFactory = IconFactory.obtain(context)
            val bitmapInfo = iconFactory.createBadgedIconBitmap(toUse, user, iconDpi, false)
            iconFactory.close()
            bitmapInfo.icon
        } catch (e: Throwable) {
            SmartLog.e2("DGMC::AccelerateUtils", e.message)
            null
        }
    }

    /**
     * Format a duration in millis as days, hours and minutes
     */
    fun formatDuration(context: BatteryAppUsageActivity, millis: Long): String {

        // Splits millis into whole days, leftover hours and leftover minutes, dropping seconds;
        // e.g. 93,780,000 ms gives 1 day, 2 hours and 3 minutes.
        val days = millis / DateUtils.HOUR_IN_MILLIS / 24
        val suffixeHours = millis - days * DateUtils.HOUR_IN_MILLIS * 24
        val hours = suffixeHours / DateUtils.HOUR_IN_MILLIS % 24
        val suffixeMinutes = suffixeHours - hours * DateUtils.HOUR_IN_MILLIS
        val minutes = suffixeMinutes / DateUtils.SECOND_IN_MILLIS / 60 % 60

        val numberFormat: NumberFormat = NumberFormat.getInstance(Locale.getDefault())

        // Zero parts are left out of the text, and each number goes through the locale's
        // NumberFormat so its digits match the user's locale.
        if (days > 0) { //days
            if (hours > 0) {
                return if (minutes > 0) {
                    String.format(context.getString((R.string.x_days_x_hours_x_minutes)),numberFormat.format(days),numberFormat.format(hours),numberFormat.format(minutes))
                } else {
                    String.format(context.getString((R.string.x_days_x_hours)),numberFormat.format(days),numberFormat.format(hours))
                }
            } else {
                return if (minutes > 0) { // 1 day 20minutes
                    String.format(context.getString((R.string.x_days_x_minutes)),numberFormat.format(days),numberFormat.format(minutes))
                } else { // 1 day
                    String.format(context.getString(R.string.x_days),numberFormat.format(days))
                }
            }
        } else if (hours > 0) { //1 hour- 23hour
            return if (minutes > 0) {
                String.format(context.getString(R.string.x_hours_x_minutes),numberFormat.format(hours),numberFormat.format(minutes))
            } else { // 2 hours
                String.format(context.getString(R.string.x_hours), numberFormat.format(hours))
            }
        } else {
            return if (minutes > 0) {
                String.format(context.getString(R.string.x_minutes),numberFormat.format(minutes))
            } else {
                // Durations under a minute, including zero and negative values, print as 0 minutes
                // rather than an empty string.
                String.format(context.getString(R.string.x_minutes),numberFormat.format(0L))

            }
        }

    }

    /**
     * Format a value as x.xx
     */
    @JvmStatic
    fun formatTwoDecimals(value: Double): String {
        // The "#.00" pattern keeps two decimals but no leading zero, so 0.5 gives ".50" and
        // 3.14159 gives "3.14"; the separator is forced to a dot even in locales that use a comma.
        val df = DecimalFormat("#.00")
        val symbols = DecimalFormatSymbols()
        symbols.decimalSeparator = '.'
        df.decimalFormatSymbols = symbols
        return df.format(value)
    }
}
