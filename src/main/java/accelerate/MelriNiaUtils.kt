/*
 * Gathers static helpers behind one companion object. The largest is a memory-clean routine: it
 * picks running background apps, estimates the battery time saved, records that estimate and
 * force-stops the apps. initSmartAccelerate sets up the receiver and power settings that routine
 * relies on. The other helpers cover focus-direction geometry, theme and resource lookups, color
 * math, RecyclerView scrollbar metrics, emoji font and metadata loading, JSON writing and trigger
 * cleanup. Shared mutable state lives in the companion's @JvmField fields: initSmartAccelerate
 * fills runningAppManager, powerSaveHelper and accelerateReceiver, and
 * performSmartPhoneAcceleration creates its own manager if init has not run. The service name and
 * the reflective trace hook are looked up lazily and then cached in the same fields.
 */
package accelerate

import android.animation.TimeInterpolator
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.PowerManager
import android.os.Trace
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.fragment.app.Fragment
import app.accelerate.util.BatteryUtils
import chart.nodes.ChartNode
import com.motorola.melrinia.BaseApplication
import com.motorola.internal.batterycare.MotoBatteryCareManager
import com.motorola.mya.performance.database.BatteryHistoryTable
import app.accelerate.SmartLog
import app.accelerate.process.RunningAppManager
import app.accelerate.receiver.MelriNiaReceiver
import app.accelerate.sleep.SmartCleanPolicy
import app.melrinia.util.MelriNiaHelper
import app.accelerate.config.WhiteListParser
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteOrder
import java.nio.MappedByteBuffer
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.pow
import kotlin.reflect.KClass
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.PathParser
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.provider.FontRequest
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.sqlite.db.SupportSQLiteDatabase
import app.accelerate.process.ProcessKey
import app.accelerate.process.RunningAppInfo
import app.accelerate.process.RunningAppMemory
import app.accelerate.sleep.PowerSettings
import app.melrinia.time.TimeUtils
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.model.animatable.AnimatableFloatValue
import com.airbnb.lottie.parser.AnimatableValueParser
import com.airbnb.lottie.parser.moshi.JsonReader
import androidx.appcompat.widget.TintTypedArray
import androidx.emoji2.text.flatbuffer.MetadataList
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.stream.JsonWriter

/**
 * Declared abstract, with two font-result callbacks as its only instance members; every helper
 * lives in the companion and needs no instance.
 */
abstract class MelriNiaUtils {
    companion object {
        /**
         * Cache for getMelriNiaServiceName; it is null until the first call, and after that call
         * it holds either the reflected constant or the fallback literal.
         */
        @JvmField
        var melriNiaServiceName: String? = null
        /**
         * Single receiver instance. While this field is non-null, initSmartAccelerate skips
         * registration, and nothing in this file sets it back to null.
         */
        @JvmField
        var accelerateReceiver: MelriNiaReceiver? = null
        /**
         * Replaced with a new SmartCleanPolicy on every initSmartAccelerate call, so any earlier
         * instance is dropped.
         */
        @JvmField
        var powerSaveHelper: SmartCleanPolicy? = null
        /**
         * Shared by initSmartAccelerate, which always replaces it, and
         * performSmartPhoneAcceleration, which creates it only when it is still null.
         */
        @JvmField
        var runningAppManager: RunningAppManager? = null
        /**
         * Holds the value of the reflected Trace.TRACE_TAG_APP field, passed as the argument to
         * isTagEnabledMethod; it stays 0 until that reflection succeeds.
         */
        @JvmField
        var traceTagApp = 0L
        /**
         * Cached reflective handle. Once it is set, isTraceTagEnabled no longer tries
         * Trace.isEnabled and always invokes this method.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        // Error methods
        @JvmStatic
        fun checkArgument(msg: String?, condition: Boolean) {
            // The message comes first and the condition second. A false condition throws
            // IllegalArgumentException carrying msg, which may itself be null.
            if (!condition) {
                throw IllegalArgumentException(msg)
            }
        }

        /**
         * Zero passes; any negative value throws an IllegalArgumentException with no message.
         */
        @JvmStatic
        fun checkNonNegative(value: Int) {
            if (value < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * null and "" both fail because TextUtils.isEmpty treats them alike; a string of only
         * spaces passes.
         */
        @JvmStatic
        fun checkNotEmpty(value: String?, message: String?) {
            if (TextUtils.isEmpty(value)) {
                throw IllegalArgumentException(message)
            }
        }

        /**
         * A null obj throws NullPointerException with name as its message, not
         * IllegalArgumentException.
         */
        @JvmStatic
        fun checkNotNull(obj: Any?, name: String?) {
            if (obj == null) {
                throw NullPointerException(name)
            }
        }

        /**
         * Behaves the same as checkNotNull(obj, name) and checkValueNotNull: a null obj throws
         * NullPointerException with the given message.
         */
        @JvmStatic
        fun checkArgumentNotNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        @JvmStatic
        fun checkValueNotNull(obj: Any?, message: String?) {
            if (obj == null) {
                throw NullPointerException(message)
            }
        }

        /**
         * Single-argument form; the exception message is always the fixed text "null reference".
         */
        @JvmStatic
        fun checkNotNull(obj: Any?) {
            if (obj == null) {
                throw NullPointerException("null reference")
            }
        }

        /**
         * Reads the static SERVICE field of MotoBatteryCareManager by reflection, but only while
         * the cache is empty. If the field is missing or cannot be accessed, the error is printed
         * and swallowed, and the fallback literal is cached instead. The result is therefore never
         * null, and later calls do no reflection at all.
         */
        @JvmStatic
        fun getMelriNiaServiceName(): String {
            var str: String? = null
            try {
                if (melriNiaServiceName == null) {
                    // Indexing the field with null reads a static value, so no instance is needed.
                    // The nullable cast lets a null field value through, and the fallback below
                    // then replaces it.
                    melriNiaServiceName = MotoBatteryCareManager::class.java.getField("SERVICE")[null] as String?
                }
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e2: NoSuchFieldException) {
                e2.printStackTrace()
            }
            if (melriNiaServiceName == null) {
                str = "moto_battery_care_service"
                melriNiaServiceName = str
            }
            return melriNiaServiceName!!
        }

        @JvmStatic
        fun getAccelerateSharedPreferences(context: Context): SharedPreferences {
            // All accelerate preferences live in the file named "accelerate". Several methods
            // below open it directly with the same name and mode instead of calling this helper,
            // so a change here has to be repeated at each of those calls.
            return context.getSharedPreferences("accelerate", 4)
        }

        @JvmStatic
        fun initSmartAccelerate(context: Context) {
            with(PowerSettings.defaults) {
                this.context = context
                sleepEnabled = getAccelerateSharedPreferences(context).getBoolean(
                    "set_power_saver_switch_state",
                    false
                )
                chargingEnabled = context.getSharedPreferences(
                    "accelerate",
                    4
                ).getBoolean("set_end_power_saver_state", false)
                nightEnabled = context.getSharedPreferences(
                    "accelerate",
                    4
                ).getBoolean("battery_mid_night_take_effect", false)
                sleepModeOn = context.getSharedPreferences(
                    "accelerate",
                    4
                ).getBoolean("battery_sleep_mode_on_off", false)
            }

            runningAppManager = RunningAppManager(context)
            powerSaveHelper = SmartCleanPolicy(context)
            // This guard makes the two registerReceiver calls below run once; after that, repeated
            // init calls only refresh the settings and managers.
            if (accelerateReceiver == null) {
                SmartLog.i("DGMC::AccelerateSmartInterface", "initSmartAccelerate")
                accelerateReceiver = MelriNiaReceiver(0)
                // First filter: system broadcasts for screen off and on, user unlock, power
                // disconnect and power-save mode changes, registered without requiring a sender
                // permission.
                val intentFilter = IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_USER_PRESENT)
                    addAction(Intent.ACTION_POWER_DISCONNECTED)
                    addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)
                }
                context.registerReceiver(accelerateReceiver, intentFilter, Context.RECEIVER_EXPORTED)

                val intentFilter2 = IntentFilter().apply {
                    addAction("com.motorola.melrinia.SMART_START_SLEEP_MODE_ALARM_BROADCAST_ACTION")
                    addAction("com.motorola.melrinia.SMART_END_SLEEP_MODE_ALARM_BROADCAST_ACTION")
                    addAction("com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION")
                    addAction("com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION")
                    addAction("com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION")
                    addAction("com.motorola.melrinia.TURN_OFF_BATTERY_MODE_ACTION")
                }
                // The second registration uses the same receiver object for the app's own alarm
                // and mode actions. Through this filter, only senders holding the named permission
                // can reach it.
                context.registerReceiver(
                    accelerateReceiver,
                    intentFilter2,
                    "com.motorola.melrinia.permission.ACCELERATE_BROADCAST",
                    null,
                    Context.RECEIVER_EXPORTED
                )
            }
        }

        @JvmStatic
        fun performSmartPhoneAcceleration(context: Context): Boolean {
            SmartLog.always("DGMC::AccelerateSmartInterface", "Start performSmartPhoneAcceleration!")
            // Keys combine uid and package, so one package name under two uids gives two entries.
            // This map is both the final force-stop list and the filter for the memory total
            // further down.
            val packagesMap = HashMap<ProcessKey, String>()

            if (runningAppManager == null) {
                runningAppManager = RunningAppManager(context)
            }
            // Local non-null reference, so the later lines need no null checks on the shared
            // field.
            val manager = runningAppManager!!

            SmartLog.d("DGMC::RunningAppManager", "${System.currentTimeMillis()} getRunningAppProcesses()...start")
            val processMap = manager.getRunningAppPackages()
            var runningApps = ArrayList<RunningAppInfo>()
            // Recent-task work is skipped when no processes are reported. runningApps then stays
            // empty, packagesMap stays empty, and the method returns false at the empty check.
            if (processMap.keys.size != 0) {
                val recentAppManager = manager.recentAppManager
                // top package of a recent task -> package of its base activity
                val topToBasePackages = HashMap<String, String>()
                val appContext = recentAppManager.context
                val recentTasks = (appContext.getSystemService("activity") as ActivityManager)
                    .getRecentTasks(21, 2)
                val size = recentTasks.size
                for (i in 0 until size) {
                    val taskInfo = recentTasks[i]
                    // Works on a copy of the base intent, so changing its component below does not
                    // touch the task's own intent.
                    val intent = Intent(taskInfo.baseIntent)
                    val origActivity = taskInfo.origActivity
                    // When origActivity is set, it replaces the base intent's component, so its
                    // package is treated as the task's base package.
                    if (origActivity != null) {
                        intent.component = origActivity
                    }
                    if (!TextUtils.isEmpty(intent.component!!.packageName)) {
                        val packageName = intent.component!!.packageName
                        SmartLog.i("DGMC::RecentAppManager", "origActivity = $packageName")
                        val topActivity = taskInfo.topActivity
                        if (topActivity != null) {
                            intent.component = topActivity
                            val topPackageName = intent.component!!.packageName
                            SmartLog.i("DGMC::RecentAppManager", "topActivity = " + intent.component!!.packageName)
                            // Records a top-to-base pair only when the top activity belongs to a
                            // different package and the base package does not start with this
                            // app's own package name. For example, base "com.a" with top "com.b"
                            // stores com.b → com.a.
                            if (topPackageName != packageName && !packageName.startsWith(appContext.packageName)) {
                                topToBasePackages[topPackageName] = packageName
                            }
                        }
                    }
                }
                val highBasePackages = ArrayList<String?>()
                for (processKey in processMap.keys) {
                    val info = processMap[processKey]
                    if (info != null) {
                        val uid = info.uid
                        val importance = info.importance
                        val packageName = info.packageName
                        // Processes with importance 200 or lower are kept out of runningApps
                        // unless their package is on blackListPackages; a blacklisted package is
                        // added whatever its importance. For example, importance 100 is skipped
                        // and importance 300 is added.
                        if (importance <= 200 && !manager.blackListPackages.contains(packageName)) {
                            SmartLog.always(
                                "DGMC::RunningAppManager",
                                "Skip package : $packageName for high importance $importance"
                            )
                            // When a skipped high-importance package is the top of a recent task,
                            // that task's base package is remembered so it can be spared too. For
                            // example, com.b at importance 100 on top of a task based on com.a
                            // adds com.a here.
                            if (topToBasePackages.containsKey(packageName)) {
                                val basePackage = topToBasePackages[packageName]
                                SmartLog.always(
                                    "DGMC::RunningAppManager",
                                    "TopPackage : $packageName BasePackage : $basePackage"
                                )
                                // Keeps the list free of duplicates; it is only ever read with
                                // contains.
                                if (!highBasePackages.contains(basePackage)) {
                                    highBasePackages.add(basePackage)
                                }
                            }
                            continue
                        }
                        SmartLog.always(
                            "DGMC::RunningAppManager",
                            "Add package : $packageName, uid : $uid with importance $importance , or on the prevent list"
                        )
                        runningApps.add(info)
                    }
                }
                // Second pass: it removes every collected app whose package is one of those
                // remembered base packages, even when that app's own importance is low.
                if (highBasePackages.size > 0 && runningApps.size > 0) {
                    val filteredApps = ArrayList<RunningAppInfo>()
                    for (info in runningApps) {
                        if (highBasePackages.contains(info.packageName)) {
                            SmartLog.i(
                                "DGMC::RunningAppManager",
                                "Skip high base package : ${info.packageName} with ADJ value ${info.importance}"
                            )
                            continue
                        }
                        filteredApps.add(info)
                    }
                    runningApps = filteredApps
                }
                SmartLog.d("DGMC::RunningAppManager", "${System.currentTimeMillis()} getRunningAppProcesses()...end")
            }

            SmartLog.i("DGMC::AccelerateSmartInterface", "list.size() = ${runningApps.size}")

            val whiteListPackages = WhiteListParser.whiteListStore.getWhiteListPackages()

            for (info in runningApps) {
                // Only running apps whose package is on the white list reach packagesMap. With an
                // empty white list nothing is added, and the method returns false at the empty
                // check below.
                if (!info.packageName.isNullOrEmpty() && whiteListPackages.isNotEmpty() && whiteListPackages.contains(info.packageName)) {
                    SmartLog.always(
                        "DGMC::AccelerateSmartInterface",
                        "In the prevent list, packageName : ${info.packageName} , uid : ${info.uid}"
                    )
                    packagesMap[ProcessKey(info.uid, info.packageName!!)] = info.packageName!!
                }
            }

            // Looks up the foreground package now. If its uid cannot be resolved, topUid stays -1,
            // and the removal check below can never match.
            val topPackage = BatteryUtils.getTopPackage(context)
            var topUid = -1
            if (!TextUtils.isEmpty(topPackage)) {
                val pm = context.packageManager
                try {
                    topUid = pm.getApplicationInfo(topPackage, 0).uid
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val key = ProcessKey(topUid, topPackage)
            // Takes the foreground app off the force-stop list, but only when its uid is above
            // 10000 and the exact uid-and-package key is present. remove(key, value) deletes the
            // entry only if it still maps to topPackage.
            if (topUid > 10000 && packagesMap.containsValue(topPackage) && packagesMap.containsKey(key)) {
                packagesMap.remove(key, topPackage)
                SmartLog.always("DGMC::AccelerateSmartInterface", "Ignore top task : $topPackage , uid : $topUid")
            }

            // Returns before any memory query or preference write when there is nothing to stop.
            if (packagesMap.isEmpty()) {
                SmartLog.always("DGMC::AccelerateSmartInterface", "Smart accelerate exit for no app to clean!")
                return false
            }

            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            // Continues only while the device is non-interactive; with the screen on, it returns
            // false and stops nothing.
            if (powerManager.isInteractive) {
                SmartLog.always("DGMC::AccelerateSmartInterface", "Smart accelerate exit for Screen status ON")
                return false
            }

            // A second RunningAppManager, separate from the shared field, takes another process
            // snapshot for the memory estimate; this snapshot is independent of the one used to
            // build packagesMap.
            val memoryManager = RunningAppManager(context)
            SmartLog.d(
                "DGMC::RunningAppManager",
                "${System.currentTimeMillis()} getRunningAppOnlyInLauncherWithMem()...start"
            )
            val runningAppsWithMem = ArrayList<RunningAppMemory>()
            val allProcesses = memoryManager.getRunningAppPackages()
            val launcherApps = ArrayList<RunningAppInfo>()
            for (info in allProcesses.values) {
                // Only processes whose launcherFlag is 1 count toward the memory estimate.
                if (info.launcherFlag == 1) {
                    launcherApps.add(info)
                }
            }
            val currentTimeMillis = System.currentTimeMillis()
            // Collects pids into a map so a pid shared by several apps is queried only once; every
            // value starts at 0.
            val memoryByPid = HashMap<Int, Int>()
            for (info in launcherApps) {
                val pids = info.getPids()
                if (pids.size > 0) {
                    for (pid in pids) {
                        if (!memoryByPid.containsKey(pid)) {
                            memoryByPid[pid] = 0
                        }
                    }
                }
            }
            val pidCount = memoryByPid.keys.size
            // allPids is filled in the map's key order, and the loop after the query walks the
            // same keys in the same order. Only values change in between, so slot i of the result
            // belongs to pid i. Adding or removing keys between the two loops would break that
            // pairing.
            val allPids = IntArray(pidCount)
            if (pidCount > 0) {
                val iterator = memoryByPid.keys.iterator()
                var index = 0
                while (iterator.hasNext()) {
                    allPids[index] = iterator.next()
                    index++
                }
            }
            SmartLog.i("DGMC::RunningAppManager", "before call getProcessMemoryInfo pids size $pidCount")
            // Returns one memory entry per pid, in the same order as allPids.
            val processMemoryInfo = memoryManager.activityManager.getProcessMemoryInfo(allPids)
            var memoryIndex = 0
            for (pid in memoryByPid.keys) {
                val memoryInfo = processMemoryInfo[memoryIndex]
                // totalPss is in kilobytes, so multiplying by 1024 stores bytes; for example,
                // 153600 KB becomes 157286400. A null entry counts as 0.
                memoryByPid[pid] = if (memoryInfo == null) 0 else memoryInfo.totalPss * 1024
                memoryIndex++
            }
            SmartLog.i(
                "DGMC::RunningAppManager",
                "getMemoryUsedByPids performance time passed " + (System.currentTimeMillis() - currentTimeMillis)
            )
            for (info in launcherApps) {
                // Processes with importance exactly 100 are left out of the estimate. The
                // launcherFlag test repeats the filter applied when launcherApps was built.
                if (info.launcherFlag == 1 && info.importance != 100) {
                    val appMemory = RunningAppMemory(info)
                    appMemory.mem = 0
                    val appPids = info.getPids()
                    if (appPids.size > 0) {
                        for (pid in appPids) {
                            // Adds up the bytes of all of an app's pids; a pid missing from the
                            // map adds 0.
                            appMemory.mem += if (memoryByPid[pid] == null) 0 else memoryByPid[pid]!!
                        }
                    }
                    SmartLog.i(
                        "DGMC::RunningAppManager",
                        "Process info " + appMemory.processInfo.packageName + ", Memory used: " + appMemory.mem + ", uid : " + info.uid
                    )
                    // Apps that reported no memory are dropped, so runningAppsWithMem holds only
                    // positive figures.
                    if (appMemory.mem > 0) {
                        runningAppsWithMem.add(appMemory)
                    }
                }
            }
            SmartLog.d(
                "DGMC::RunningAppManager",
                "${System.currentTimeMillis()} getRunningAppOnlyInLauncherWithMem()...end"
            )

            var totalClean = 0L

            SmartLog.i("DGMC::AccelerateSmartInterface", "runningApps.size = ${runningAppsWithMem.size}")

            for (bean in runningAppsWithMem) {
                SmartLog.i("DGMC::AccelerateSmartInterface", "bean.getMem() = ${bean.mem}")
                val pInfo = bean.processInfo
                // Only apps that are in packagesMap add to totalClean; other launcher apps are
                // measured but not counted.
                if (packagesMap.containsKey(ProcessKey(pInfo.uid, pInfo.packageName))) {
                    totalClean += bean.mem
                }
            }

            // Converts bytes to MB and multiplies by 100, so dividing by the total gives a
            // percentage. For example, 314572800 bytes is 300 MB; times 100 that is 30000, and
            // over a total of 6000 this gives 5.0.
            val releaseMemory = (totalClean / 1024f / 1024f) * 100f
            val totalMemPercent = releaseMemory / MelriNiaHelper.getTotalMemoryMb()
            SmartLog.i(
                "DGMC::AccelerateSmartInterface",
                "releaseMemory = $totalClean total memory = ${MelriNiaHelper.getTotalMemoryMb()} percent = $totalMemPercent"
            )

            // (0, 1) -> 1
            val percent = if (totalMemPercent > 0.0f && totalMemPercent < 1.0f) 1 else totalMemPercent.toInt()

            // Multiplies the whole percent by 1.87 to get the raw saved-time figure: 5 gives 9.35,
            // and 0 gives 0.
            val savedTime = (percent * 1.87)

            // Battery percentage
            val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // The intent above is the last sticky battery broadcast, which comes back from
            // registering a null receiver. Extras missing from it read as -1.
            val rawlevel = intent!!.getIntExtra("level", -1)
            val scale = intent.getIntExtra("scale", -1)
            // This is a fraction, not a percent: level 80 on scale 100 gives 0.8. If both extras
            // are missing, -1 / -1 gives 1.0.
            val batteryPct = ((rawlevel.toFloat() / scale.toFloat())).toDouble()

            // Scales by the battery fraction, truncates, then keeps the result within 1..60. For
            // example, 9.35 × 0.8 = 7.48 becomes 7. A zero or NaN result becomes 1, and an
            // infinite one becomes 60, so every run that gets this far records at least 1.
            var actualSavedTime = (savedTime * batteryPct).toInt()
            if (actualSavedTime > 60) actualSavedTime = 60
            if (actualSavedTime <= 0) actualSavedTime = 1

            // Stores this run's figure under the "latest" key, overwriting the previous run's
            // value.
            context.getSharedPreferences("accelerate", 4).edit()
                .putInt(
                    "accelerate_smart_memory_clean_saved_time_latest",
                    actualSavedTime
                ).apply()

            // apply() updates the in-memory preferences at once, so this read sees current values.
            // This method only ever adds to the one-day total and never resets it.
            val total = context.getSharedPreferences("accelerate", 4).getInt(
                "accelerate_smart_memory_clean_saved_time_one_day", 0
            ) + actualSavedTime

            context.getSharedPreferences("accelerate", 4).edit()
                .putInt(
                    "accelerate_smart_memory_clean_saved_time_one_day",
                    total
                ).apply()

            // forceStop
            MelriNiaHelper.forceStopPackages(context, packagesMap)

            // Returns true once the force-stop request has been handed to
            // MelriNiaHelper.forceStopPackages.
            return true
        }

        @JvmStatic
        fun isInDirection(direction: Int, roomRect: Rect, otherRect: Rect): Boolean {
            return when (direction) {
                View.FOCUS_LEFT -> (roomRect.right > otherRect.right || roomRect.left >= otherRect.right) && roomRect.left > otherRect.left
                View.FOCUS_RIGHT -> (roomRect.left < otherRect.left || roomRect.right <= otherRect.left) && roomRect.right < otherRect.right
                View.FOCUS_UP -> (roomRect.bottom > otherRect.bottom || roomRect.top >= otherRect.bottom) && roomRect.top > otherRect.top
                View.FOCUS_DOWN -> (roomRect.top < otherRect.top || roomRect.bottom <= otherRect.top) && roomRect.bottom < otherRect.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun beamBeats(direction: Int, source: Rect, rect1: Rect, rect2: Rect): Boolean {
            val rect1InSourceBeam = beamsOverlap(direction, source, rect1)
            val rect2InSourceBeam = beamsOverlap(direction, source, rect2)
            if (!rect2InSourceBeam && rect1InSourceBeam) {
                when (direction) {
                    // If rect2 has not fully cleared the source's edge in the direction of travel,
                    // rect1 wins at once. For example, with FOCUS_LEFT, source.left 100 and
                    // rect2.right 120 give true.
                    View.FOCUS_LEFT -> if (source.left < rect2.right) return true
                    View.FOCUS_UP -> if (source.top < rect2.bottom) return true
                    View.FOCUS_RIGHT -> if (source.right > rect2.left) return true
                    View.FOCUS_DOWN -> if (source.bottom > rect2.top) return true
                    else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                }
                // For left and right, reaching this point returns true. Only up and down compare
                // distances: rect1 wins when its gap is smaller than the distance to rect2's far
                // edge. Example for FOCUS_DOWN: source bottom 100, rect1 top 150 and rect2 bottom
                // 400 give 50 < 300, so true.
                if (direction != View.FOCUS_LEFT && direction != View.FOCUS_RIGHT) {
                    val majorDistance = majorAxisDistance(direction, source, rect1)
                    val farEdgeDistance = when (direction) {
                        View.FOCUS_LEFT -> source.left - rect2.left
                        View.FOCUS_UP -> source.top - rect2.top
                        View.FOCUS_RIGHT -> rect2.right - source.right
                        View.FOCUS_DOWN -> rect2.bottom - source.bottom
                        else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
                    }
                    // Math.max(1, …) covers a far-edge distance of 0 or less; in that case rect1
                    // wins only when its gap is 0.
                    return majorDistance < Math.max(1, farEdgeDistance)
                }
                return true
            }
            return false
        }

        @JvmStatic
        fun beamsOverlap(direction: Int, source: Rect, dest: Rect): Boolean {
            return when (direction) {
                View.FOCUS_LEFT, View.FOCUS_RIGHT -> dest.bottom >= source.top && dest.top <= source.bottom
                View.FOCUS_UP, View.FOCUS_DOWN -> dest.right >= source.left && dest.left <= source.right
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun majorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            val distance = when (direction) {
                View.FOCUS_LEFT -> source.left - dest.right
                View.FOCUS_UP -> source.top - dest.bottom
                View.FOCUS_RIGHT -> dest.left - source.right
                View.FOCUS_DOWN -> dest.top - source.bottom
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
            return Math.max(0, distance)
        }

        @JvmStatic
        fun minorAxisDistance(direction: Int, source: Rect, dest: Rect): Int {
            return when (direction) {
                View.FOCUS_LEFT, View.FOCUS_RIGHT ->
                    Math.abs(source.height() / 2 + source.top - (dest.height() / 2 + dest.top))
                View.FOCUS_UP, View.FOCUS_DOWN ->
                    Math.abs(source.width() / 2 + source.left - (dest.width() / 2 + dest.left))
                else -> throw IllegalArgumentException("direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.")
            }
        }

        @JvmStatic
        fun setPowerSaveMode(context: Context, enabled: Boolean) {
            var pass = true
            if (!enabled) {
                // The default of 0 applies when the setting is absent, so then only a level of 0
                // or less blocks turning power save off.
                val percentageDefault = Settings.Global.getInt(
                    context.contentResolver,
                    "low_power_trigger_level",
                    0
                )
                val currentBatteryLevel = BatteryUtils.getBatteryProperty(context)
                if (currentBatteryLevel <= percentageDefault) {
                    SmartLog.d(
                        "DGMC::AccelerateSmartInterface",
                        "processEndSleepMode, percentageDefault : $percentageDefault ,currentBatteryLevel : $currentBatteryLevel"
                    )
                    pass = false
                }
            }
            if (pass) {
                // The service is fetched under the name from getMelriNiaServiceName, so it uses
                // the same reflected-or-fallback name as elsewhere in this class.
                val manager = context.getSystemService(getMelriNiaServiceName()) as MotoBatteryCareManager
                manager.setPowerSaveEnabled(enabled)
            }
        }

        @JvmStatic
        fun isTraceTagEnabled(): Boolean {
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            try {
                if (isTagEnabledMethod == null) {
                    traceTagApp = Trace::class.java.getField("TRACE_TAG_APP").getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod("isTagEnabled", Long::class.java)
                }
                return isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled itself is rethrown: a runtime cause as
                // it is, anything else wrapped. Every other reflection failure is logged and
                // reported as false.
                if (e is InvocationTargetException) {
                    val cause: Throwable? = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                return false
            }
        }

        @JvmStatic
        fun resolveColorAttr(view: View, themeAttr: Int): Int {
            val context = view.context
            val className = view.javaClass.canonicalName
            val tv = MelriNiaHelper.resolveRequiredThemeAttribute(view.context, className, themeAttr)
            var color = tv.data
            if (tv.resourceId != 0) {
                color = ContextCompat.getColor(context, tv.resourceId)
            }
            return color
        }

        @JvmStatic
        fun getColorStateListAttr(context: Context, tintTypedArray: TintTypedArray, index: Int): ColorStateList? {
            val typedArray = tintTypedArray.wrappedTypeArray
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = AppCompatResources.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return tintTypedArray.getColorStateList(index)
        }

        @JvmStatic
        fun getColorStateList(context: Context, typedArray: TypedArray, index: Int): ColorStateList? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = AppCompatResources.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return typedArray.getColorStateList(index)
        }

        @JvmStatic
        fun getDrawableFromArray(context: Context, typedArray: TypedArray, index: Int): Drawable? {
            if (typedArray.hasValue(index)) {
                val resourceId = typedArray.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawableCompat = AppCompatResources.getDrawable(context, resourceId)
                    if (drawableCompat != null) {
                        return drawableCompat
                    }
                }
            }
            return typedArray.getDrawable(index)
        }

        @JvmStatic
        fun unwrapDrawable(drawable: Drawable): Drawable {
            return drawable
        }

        @JvmStatic
        fun setDrawableTint(drawable: Drawable, tint: Int) {
            DrawableCompat.setTint(drawable, tint)
        }

        @JvmStatic
        fun setDrawableTintList(drawable: Drawable, tintList: ColorStateList?) {
            DrawableCompat.setTintList(drawable, tintList)
        }

        @JvmStatic
        fun setDrawableTintMode(drawable: Drawable, tintMode: PorterDuff.Mode) {
            DrawableCompat.setTintMode(drawable, tintMode)
        }

        @JvmStatic
        fun formatDate(timeMillis: Long): String {
            return "${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timeMillis))}"
        }

        @JvmStatic
        fun formatDateTime(timeMillis: Long): String {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return "${format.format(Date(timeMillis))}"
        }

        @JvmStatic
        fun parseEasingControlPoint(i: Int, split: Array<String>): Float {
            val parsed = split[i].toFloat()
            if (!(parsed < 0.0f || parsed > 1.0f)) {
                return parsed
            }
            throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $parsed")
        }

        @JvmStatic
        fun getMotionEasing(context: Context, themeAttr: Int, defaultEasing: Interpolator?): TimeInterpolator? {
            val easingValue = TypedValue()
            if (!context.theme.resolveAttribute(themeAttr, easingValue, true)) {
                return defaultEasing
            }
            if (easingValue.type == TypedValue.TYPE_STRING) {
                val easingString = "${easingValue.string}"
                return if (isFunctionCall(easingString, "cubic-bezier") || isFunctionCall(easingString, "path")) {
                    if (isFunctionCall(easingString, "cubic-bezier")) {
                        // Cuts off "cubic-bezier(" and the final ")" and then splits on commas.
                        // For example, "cubic-bezier(0.2, 0, 0, 1)" gives "0.2", " 0", " 0", " 1",
                        // and toFloat accepts the surrounding spaces.
                        val bezierControlPoints = Pattern.compile(",").split(
                            easingString.substring("cubic-bezier".length + 1, easingString.length - ")".length)
                        )
                        if (bezierControlPoints.size != 4) {
                            throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: ${bezierControlPoints.size}")
                        }
                        PathInterpolatorCompat.create(
                            parseEasingControlPoint(0, bezierControlPoints),
                            parseEasingControlPoint(1, bezierControlPoints),
                            parseEasingControlPoint(2, bezierControlPoints),
                            parseEasingControlPoint(3, bezierControlPoints)
                        )
                    } else if (isFunctionCall(easingString, "path")) {
                        // Takes the path data between "path(" and the closing ")" and builds the
                        // curve with PathParser; invalid path data fails inside PathParser.
                        PathInterpolatorCompat.create(PathParser.createPathFromPathData(easingString.substring("path".length + 1, easingString.length - ")".length)))
                    } else {
                        throw IllegalArgumentException("Invalid motion easing type: $easingString")
                    }
                } else {
                    // A reference to an interpolator XML resource also resolves to a string (its
                    // file path), so strings that are not function calls are loaded by resourceId.
                    AnimationUtils.loadInterpolator(context, easingValue.resourceId)
                }
            }
            // Reached for every type other than a string, such as a resolved integer or color.
            throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
        }

        @JvmStatic
        fun getThemeAttrInt(context: Context, attrResId: Int, defaultValue: Int): Int {
            val tv = MelriNiaHelper.resolveThemeAttribute(context, attrResId)
            return if (tv != null && tv.type == TypedValue.TYPE_INT_DEC) tv.data else defaultValue
        }

        @JvmStatic
        fun isFontScaleLarge(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        @JvmStatic
        fun isColorLight(color: Int): Boolean {
            if (color == 0) {
                return false
            }
            val darkLuminanceThreshold = 0.5
            val outXyz = DoubleArray(3)
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)

            if (outXyz.size != 3) {
                throw IllegalArgumentException("outXyz must have a length of 3.")
            }

            val red = r / 255.0
            // Removes the sRGB gamma. Channels below 0.04045 use the linear segment; the rest use
            // the 2.4 power curve.
            val linearRed = if (red < 0.04045) red / 12.92 else ((red + 0.055) / 1.055).pow(2.4)
            val green = g / 255.0
            val linearGreen = if (green < 0.04045) green / 12.92 else ((green + 0.055) / 1.055).pow(2.4)
            val blue = b / 255.0
            val linearBlue = if (blue < 0.04045) blue / 12.92 else ((blue + 0.055) / 1.055).pow(2.4)

            outXyz[0] = (linearRed * 0.4124 + linearGreen * 0.3576 + linearBlue * 0.1805) * 100.0
            outXyz[1] = (linearRed * 0.2126 + linearGreen * 0.7152 + linearBlue * 0.0722) * 100.0
            outXyz[2] = (linearRed * 0.0193 + linearGreen * 0.1192 + linearBlue * 0.9505) * 100.0

            // For example, white gives Y 100 → 1.0, so light. Mid-grey 128 gives about 0.216
            // linear per channel → Y ≈ 21.6 → 0.216, so not light.
            return outXyz[1] / 100.0 > darkLuminanceThreshold
        }

        @JvmStatic
        fun applyAlphaToColor(alphaFraction: Float, backgroundColor: Int, colorWithoutAlpha: Int): Int {
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(colorWithoutAlpha, Math.round(Color.alpha(colorWithoutAlpha) * alphaFraction)), backgroundColor)
        }

        @JvmStatic
        fun groupChargedIndices(chargedList: List<BatteryHistoryTable>?): ArrayList<ArrayList<Int>> {
            val groups = ArrayList<ArrayList<Int>>()
            if (chargedList.isNullOrEmpty()) {
                return groups
            }
            var group = ArrayList<Int>()
            for (i in chargedList.indices) {
                if (i == 0 && chargedList[i].isCharged) {
                    group.add(i)
                    groups.add(group)
                } else if (chargedList[i].isCharged) {
                    // Because index i is charged, a matching previous row means it was charged
                    // too, so the index joins the current run; otherwise a new run starts. Each
                    // group is added to groups as soon as it is created and then filled through
                    // that same reference.
                    if (chargedList[i].isCharged == chargedList[i - 1].isCharged) {
                        group.add(i)
                    } else {
                        group = ArrayList()
                        group.add(i)
                        groups.add(group)
                    }
                }
            }
            return groups
        }

        @JvmStatic
        fun isFunctionCall(functionString: String, functionName: String): Boolean {
            return functionString.startsWith("$functionName(") && functionString.endsWith(")")
        }

        @JvmStatic
        fun onCreateInputConnection(connection: InputConnection?, info: EditorInfo, view: View) {
            if (connection != null && info.hintText == null) {
                // Walks up the parent chain; nothing is taken from the parents.
                var parent: ViewParent? = view.parent
                while (parent is View) {
                    parent = parent.parent
                }
            }
        }

        @JvmStatic
        @Throws(IOException::class)
        fun parseFloatValue(reader: JsonReader, composition: LottieComposition, isDp: Boolean): AnimatableFloatValue {
            return AnimatableValueParser.parseFloat(reader, composition, isDp)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readMetadata(mappedBuffer: MappedByteBuffer): MetadataList {
            // Works on a duplicate, which has its own position, so the caller's buffer position is
            // left as it was.
            val buffer = mappedBuffer.duplicate()
            buffer.order(ByteOrder.BIG_ENDIAN)
            (buffer as Buffer).position(buffer.position() + 4)
            // The table count is read as an unsigned 16-bit value; more than 100 tables is
            // rejected.
            val tableCount = buffer.getShort().toInt() and 0xffff
            if (tableCount > 100) {
                throw IOException("Cannot read metadata.")
            }
            (buffer as Buffer).position(buffer.position() + 6)
            // -1 marks "not found", which is possible because real offsets are unsigned and so
            // never negative.
            var metaOffset = -1L
            for (i in 0 until tableCount) {
                val tag = buffer.getInt()
                (buffer as Buffer).position(buffer.position() + 4)
                // Offsets are unsigned 32-bit values held in a Long, so values above Int.MAX_VALUE
                // do not turn negative.
                val offset = buffer.getInt().toLong() and 0xffffffffL
                (buffer as Buffer).position(buffer.position() + 4)
                // 'meta' table
                if (1835365473 == tag) {
                    metaOffset = offset
                    break
                }
            }
            if (metaOffset != -1L) {
                // The relative jump moves the position to metaOffset; this relies on the offset
                // fitting in an Int.
                val jump = (metaOffset - buffer.position()).toInt()
                (buffer as Buffer).position(buffer.position() + jump)
                (buffer as Buffer).position(buffer.position() + 12)
                // The count of data maps in the meta table, again read as unsigned 32-bit.
                val subtableCount = buffer.getInt().toLong() and 0xffffffffL
                var subtableIndex = 0
                while (subtableIndex < subtableCount) {
                    val tag = buffer.getInt()
                    val dataOffset = buffer.getInt().toLong() and 0xffffffffL
                    // Reads and discards the entry's length so the next loop pass starts at the
                    // following entry.
                    buffer.getInt()
                    // 'Emji' or 'emji' entries hold the emoji metadata
                    if (1164798569 != tag && 1701669481 != tag) {
                        subtableIndex++
                        continue
                    }
                    (buffer as Buffer).position((dataOffset + metaOffset).toInt())
                    val table = MetadataList()
                    // The FlatBuffer payload is little-endian. The root offset is read without
                    // moving the position and is then added to the current position to find the
                    // root table.
                    buffer.order(ByteOrder.LITTLE_ENDIAN)
                    val rootOffset = buffer.getInt(buffer.position())
                    val position = buffer.position() + rootOffset
                    return table.__assign(position, buffer)
                }
            }
            // Thrown when there is no meta table or it has no matching entry.
            throw IOException("Cannot read metadata.")
        }

        @JvmStatic
        @Throws(IOException::class)
        fun writeJsonElement(writer: JsonWriter, element: JsonElement?) {
            if (element != null && element !is JsonNull) {
                val isPrimitive = element is JsonPrimitive
                if (isPrimitive) {
                    if (!isPrimitive) {
                        throw IllegalStateException("Not a JSON Primitive: $element")
                    }
                    val primitive = element as JsonPrimitive
                    // A primitive that is neither a number nor a boolean is taken as a string.
                    val value: Any = if (primitive.isNumber) primitive.asNumber else if (primitive.isBoolean) primitive.asBoolean else primitive.asString
                    if (value is Number) {
                        writer.value(primitive.getAsNumber())
                    } else if (value is Boolean) {
                        val booleanValue: Boolean = value
                        writer.value(booleanValue)
                    } else {
                        writer.value(
                            if (value is Number) primitive.getAsNumber().toString()
                            else if (value is Boolean) value.toString() else value as String
                        )
                    }
                } else {
                    val isObject = element is JsonObject
                    if (!isObject) {
                        throw IllegalArgumentException("Couldn't write " + element.javaClass)
                    }
                    writer.beginObject()
                    if (!isObject) {
                        throw IllegalStateException("Not a JSON Object: $element")
                    }
                    val iterator = (element as JsonObject).entrySet().iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next()
                        writer.name(entry.key as String)
                        writeJsonElement(writer, entry.value as JsonElement?)
                    }
                    writer.endObject()
                }
            } else {
                writer.nullValue()
            }
        }

        @JvmStatic
        fun clamp(value: Float, min: Float, max: Float): Float {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun clamp(value: Int, min: Int, max: Int): Int {
            if (value < min) {
                return min
            }
            if (value > max) {
                return max
            }
            return value
        }

        @JvmStatic
        fun computeScrollExtent(
            state: RecyclerView.State,
            orientation: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean
        ): Int {
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    return Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1
                }
                val extent = orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)
                return Math.min(orientation.getTotalSpace(), extent)
            }
            return 0
        }

        @JvmStatic
        fun computeScrollOffset(
            state: RecyclerView.State,
            orientation: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean,
            reverseLayout: Boolean
        ): Int {
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                val minPosition = Math.min(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val maxPosition = Math.max(layoutManager.getPosition(startChild), layoutManager.getPosition(endChild))
                val itemsBefore = if (reverseLayout) {
                    // In reverse layout, the count comes from the end: 50 items with maxPosition
                    // 14 gives 35.
                    Math.max(0, state.getItemCount() - maxPosition - 1)
                } else {
                    Math.max(0, minPosition)
                }
                if (!smoothScrollbarEnabled) {
                    return itemsBefore
                }
                return Math.round(
                    itemsBefore *
                        (Math.abs(orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() /
                            (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1)) +
                        (orientation.getStartAfterPadding() - orientation.getDecoratedStart(startChild))
                )
            }
            return 0
        }

        @JvmStatic
        fun computeScrollRange(
            state: RecyclerView.State,
            orientation: OrientationHelper,
            startChild: View?,
            endChild: View?,
            layoutManager: RecyclerView.LayoutManager,
            smoothScrollbarEnabled: Boolean
        ): Int {
            if (layoutManager.childCount != 0 && state.itemCount != 0 && startChild != null && endChild != null) {
                if (!smoothScrollbarEnabled) {
                    return state.getItemCount()
                }
                return ((orientation.getDecoratedEnd(endChild) - orientation.getDecoratedStart(startChild)).toFloat() /
                    (Math.abs(layoutManager.getPosition(startChild) - layoutManager.getPosition(endChild)) + 1) *
                    state.getItemCount()).toInt()
            }
            return 0
        }

        @JvmStatic
        fun createEmojiConfig(context: Context): FontRequestEmojiCompatConfig? {
            val packageManager = context.packageManager
            checkArgumentNotNull(packageManager, "Package manager required to locate emoji font provider")
            val intent = Intent("androidx.content.action.LOAD_EMOJI_FONT")
            val iterator = packageManager.queryIntentContentProviders(intent, 0).iterator()
            // first provider that belongs to a system app
            var providerInfo: ProviderInfo? = null
            while (iterator.hasNext()) {
                val info = iterator.next().providerInfo ?: continue
                val applicationInfo = info.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    providerInfo = info
                    break
                }
            }
            val fontRequest: FontRequest?
            if (providerInfo != null) {
                fontRequest = try {
                    val authority = providerInfo.authority
                    val packageName = providerInfo.packageName
                    // Reads the provider package's signing signatures; each signature's bytes
                    // become one entry of the single certificate set passed to FontRequest.
                    val signatures = packageManager.getPackageInfo(packageName, 64).signatures!!
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    val certificateSets: List<List<ByteArray>> = Collections.singletonList(certificates)
                    FontRequest(authority, packageName, "emojicompat-emoji-font", certificateSets)
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            } else {
                fontRequest = null
            }
            return if (fontRequest != null) FontRequestEmojiCompatConfig(context, fontRequest) else null
        }

        @JvmStatic
        fun createViewModelLazy(
            fragment: Fragment,
            viewModelClass: KClass<*>,
            storeProducer: Function0<*>,
            extrasProducer: Function0<*>,
            factoryProducer: Function0<*>?
        ): ViewModelLazy<ViewModel> {
            return ViewModelLazy(viewModelClass as KClass<ViewModel>, storeProducer as () -> ViewModelStore, (factoryProducer ?: { fragment.defaultViewModelProviderFactory }) as () -> ViewModelProvider.Factory, extrasProducer as () -> CreationExtras)
        }

        @JvmStatic
        fun buildChartNode(level: Int, value: Int, timeMillis: Long): ChartNode {
            val skeleton = if (DateFormat.is24HourFormat(BaseApplication.getAppContext())) "Hm" else "hm"
            val bestDateTimePattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), skeleton)
            val startMillis = TimeUtils.addHours(-1, timeMillis)
            val timeRange = "${DateFormat.format(bestDateTimePattern, Date(startMillis))}-" +
                "${DateFormat.format(bestDateTimePattern, Date(timeMillis))}"
            val node = ChartNode()
            node.type = 3
            node.level = level
            node.charging = false
            node.count = 24
            node.index = value
            node.endIndex = 0
            node.next = null
            node.hasData = true
            node.label = timeRange
            node.timestamp = timeMillis
            node.enabled = false
            node.maxLevel = 100
            node.highlighted = false
            return node
        }

        @JvmStatic
        fun dropFtsSyncTriggers(db: SupportSQLiteDatabase) {
            val existingTriggers = ArrayList<String>()
            val cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'")
            try {
                while (cursor.moveToNext()) {
                    existingTriggers.add(cursor.getString(0))
                }
            } finally {
                cursor.close()
            }
            for (triggerName in existingTriggers) {
                if (triggerName.startsWith("room_fts_content_sync_")) {
                    db.execSQL("DROP TRIGGER IF EXISTS $triggerName")
                }
            }
        }
    }

    abstract fun onFontRetrievalFailed(reason: Int)

    abstract fun onFontRetrieved(typeface: Typeface, value: Boolean)
}
