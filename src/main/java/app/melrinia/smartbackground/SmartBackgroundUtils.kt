/*
 * Collects installed launcher apps with last-used times or battery drain, and reads and writes
 * per-app background settings in the smartbackground_usage table. queryAppUsage picks its data
 * source from the tab value and passes it through package filters and a mapper.
 * readBackgroundUsage and updateUsageByUser both work on that table. They query or write the
 * database directly in the main process and go through MelriNiaProvider in other processes.
 * updateUsageByUser first reads the app's stored row, because its old type and customize mode
 * decide the self-start restriction calls and the checkin records it makes before the row is
 * overwritten.
 */
package app.melrinia.smartbackground

import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.provider.MelriNiaProvider
import com.motorola.melrinia.smartbackground.database.MelriNiaDataBase
import com.motorola.internal.batterycare.MotoBatteryCareManager
import com.motorola.mya.performance.database.BatteryInfoRoomDatabase
import app.common.ErrorLogger
import app.accelerate.SmartLog
import z2.AppBatteryUsage
import z2.BackgroundSettingBean
import z2.InstalledApp
import accelerate.MelriNiaUtils
import app.accelerate.util.BatteryUtils
import app.accelerate.store.MelriNiaDbHelper
import app.melrinia.time.TimeUtils
import app.melrinia.util.MelriNiaHelper
import java.util.ArrayList
import java.util.Calendar

object SmartBackgroundUtils {
    private const val TAG = "DGMC::AccelerateUtils"

    @JvmField
    val excludedPackages = arrayOf(
        "com.google.android.deskclock",
        "com.google.android.apps.messaging",
        "com.google.android.dialer",
        "com.android.settings",
        "com.nttdocomo.android.msg",
        "com.android.dialer",
        "com.fcnt.mobile_phone.gamelauncher"
    )

    /**
     * Tab 0 fills only the last-used map from UsageStatsManager, and tab 1 fills only the battery
     * map. Any other value leaves both maps empty, so the mapper still runs but gets no usage
     * data.
     */
    @JvmStatic
    fun queryAppUsage(tab: Int): MutableList<InstalledApp> {
        val context = BaseApplication.getAppContext()
        val packageManager = context.packageManager
        val appList = packageManager.getInstalledApplications(0)
        val launcherAppList = BatteryUtils.getInstalledAppInLauncher(context)
        // Rows from this Room DAO become the second package filter below, applied in mode 1 after
        // mapping.
        val notSupportAppList =
            MelriNiaDataBase.getInstance(BaseApplication.getAppContext()).getDao().queryAll()

        // The battery rows span from one calendar day back to TimeUtils.getEndTime of now.
        val usageTableList = when (tab) {
            1 -> {
                // 计算一天前的时间
                val currentTimeMillis = System.currentTimeMillis()
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = currentTimeMillis
                calendar.add(Calendar.DAY_OF_YEAR, -1)
                val timeMillis = calendar.timeInMillis
                val currentTime = TimeUtils.getEndTime(System.currentTimeMillis())
                BatteryInfoRoomDatabase.getDatabase(BaseApplication.getAppContext()).batteryUsageDao().query(timeMillis, currentTime)
            }
            else -> {
                emptyList()
            }
        }
        // Each row becomes one AppBatteryUsage whose consume is the sum of foreground,
        // foreground-service, background and cache drain. For example, fg 1.0, fgs 0.5, bg 2.0 and
        // cache 0.5 give 4.0. active takes the row's isSystemApp value, while system is always
        // false.
        var appBatteryUsageList = usageTableList.map { usageTable ->
            val recordTime = usageTable.recordTime
            val foregroundDrain =
                usageTable.fgDrain + usageTable.fgsDrain
            val totalDrain = usageTable.bgDrain + foregroundDrain +
                    usageTable.cacheDrain
            val appName = usageTable.packageName
            val uid = usageTable.uid
            val type = usageTable.isSystemApp
            AppBatteryUsage().apply {
                this.recordTime = recordTime
                this.consume = totalDrain
                this.deviceConsume = 0.0
                this.uid = uid
                this.packageName = appName
                this.usageTable = usageTable
                this.label = null
                this.icon = null
                this.system = false
                this.active = type
            }

        }.toMutableList()
        // A second cut keeps only records strictly newer than 24 hours before now, so a record
        // stamped exactly at the boundary is dropped.
        val timeCondition = TimeUtils.addHours(-24, System.currentTimeMillis())
        appBatteryUsageList =
            appBatteryUsageList.filter { it.recordTime > timeCondition }.toMutableList()
        // When several rows share a key, such as "com.example" with uid 10123 giving
        // "com.example10123", each later row in the list overwrites the earlier one.
        val appMap = mutableMapOf<String, AppBatteryUsage>()
        appBatteryUsageList.forEach { appBatteryUsage ->
            val key = appBatteryUsage.packageName + appBatteryUsage.uid // 组合键
            appMap[key] = appBatteryUsage
        }

        // The last-used list is built only for tab 0, from weekly usage buckets covering the past
        // seven days.
        val usedAppList = when (tab) {
            0 -> {
                val usedAppList = mutableListOf<InstalledApp>()

                val mUsageStatsManager =
                    context.applicationContext.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                val startTime = System.currentTimeMillis()
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = startTime
                calendar.add(Calendar.DAY_OF_YEAR, -7)
                val timeMillis = calendar.timeInMillis
                val statsList: MutableList<UsageStats> =
                    mUsageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_WEEKLY, timeMillis, TimeUtils.getEndTime(
                            System.currentTimeMillis()
                        )
                    )
                // An empty list also comes back when the app lacks usage access, and then tab 0
                // ends with no last-used data.
                if (statsList.isEmpty()) {
                    SmartLog.i(TAG, "no app used record")
                } else {
                    // Only packages that appear in the launcher list become InstalledApp entries.
                    val list = BatteryUtils.getInstalledAppInLauncher(context)
                    for (i in statsList.indices) {
                        if (list.contains(statsList[i].packageName)) {
                            val app = InstalledApp()
                            // getApplicationInfo throws if a package recorded in the stats is no
                            // longer installed. That entry is then logged and skipped, and the
                            // loop goes on.
                            try {
                                val localPackageManager =
                                    context.applicationContext.packageManager
                                val localApplicationInfo =
                                    localPackageManager.getApplicationInfo(
                                        statsList[i].packageName,
                                        PackageManager.GET_META_DATA
                                    )
                                // A lastTimeUsed of zero or below is stored as 0.
                                app.lastTime =
                                    if (statsList[i].lastTimeUsed > 0) statsList[i].lastTimeUsed else 0
                                app.packageName = statsList[i].packageName
                                app.label =
                                    localPackageManager.getApplicationLabel(localApplicationInfo)
                                        .toString()
                                usedAppList.add(app)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                ErrorLogger.logException(e, StringBuilder("Exception "), TAG)
                            }
                        }
                    }
                }
                usedAppList
            }
            else -> {
                mutableListOf()
            }
        }

        // Weekly queries can return more than one bucket for a package. The entry later in the
        // list replaces the earlier one here, whichever has the newer time.
        val appLastUsedMap = mutableMapOf<String, InstalledApp>()
        usedAppList.forEach { installedApp ->
            appLastUsedMap[installedApp.packageName] = installedApp
        }

        // The sequence is lazy and runs once, at toMutableList. It keeps launcher apps, maps each
        // to an InstalledApp using the tab and both maps, filters against the not-supported rows,
        // and then drops apps matched by PLAIN_FILTER.
        val applicationInfoList = appList.asSequence()
            .filter(PackageFilter(launcherAppList, 0))
            .map(AppInfoMapper(context, tab, appLastUsedMap, appMap))
            .filter(PackageFilter(notSupportAppList, 1))
            .filterNot(StringArrayFilter.PLAIN_FILTER)
            .toMutableList()

        return applicationInfoList
    }

    @JvmStatic
    fun readBackgroundUsage(): ArrayList<BackgroundSettingBean> {

        val appContext = BaseApplication.getAppContext()
        val usageList: ArrayList<BackgroundSettingBean> = ArrayList()
        // The main process reads the table directly. Other processes pass the same SQL text as the
        // selection argument to MelriNiaProvider.
        val cursor: Cursor? = if (BatteryUtils.isMainProcess()) {
            MelriNiaDbHelper.getInstance(appContext).getDatabase(true)
                .rawQuery("select * from smartbackground_usage", null)
        }else{
            appContext.contentResolver.query(MelriNiaProvider.CONTENT_URI,
                null,
                "select * from smartbackground_usage",
                null, null)
        }
        // Any exception, for example a missing column from getColumnIndexOrThrow, ends the loop.
        // The rows read up to that point are still returned.
        try {
            // A null cursor leaves the list empty.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    val packageName =
                        cursor.getString(cursor.getColumnIndexOrThrow("pkgName"))
                    val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                    val uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"))
                    val type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                    val count = cursor.getInt(cursor.getColumnIndexOrThrow("count"))
                    val timestamp =
                        cursor.getLong(cursor.getColumnIndexOrThrow("usage_time"))
                    // user_action is stored as text; only the exact string "true" maps to true,
                    // and null or anything else gives false.
                    val userAction =
                        "true" == cursor.getString(cursor.getColumnIndexOrThrow("user_action"))
                    val signature =
                        cursor.getString(cursor.getColumnIndexOrThrow("signature"))
                    val ukcCheckinTimeOut =
                        cursor.getInt(cursor.getColumnIndexOrThrow("customize_mode"))
                    val ukcCheckinTime =
                        cursor.getLong(cursor.getColumnIndexOrThrow("customize_time"))
                    val backgroundSettingBean = BackgroundSettingBean()
                    backgroundSettingBean.setId(id)
                    backgroundSettingBean.setPackageName(packageName)
                    backgroundSettingBean.setUid(uid)
                    backgroundSettingBean.setType(type)
                    backgroundSettingBean.setCount(count)
                    backgroundSettingBean.setTimestamp(timestamp)
                    backgroundSettingBean.setUserAction(userAction)
                    backgroundSettingBean.setSignature(signature)
                    backgroundSettingBean.setCustomizeMode(ukcCheckinTimeOut)
                    backgroundSettingBean.setCustomizeTime(ukcCheckinTime)
                    usageList.add(backgroundSettingBean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The cursor is closed in every case, including after an exception.
            cursor?.close()
        }
        return usageList
    }

    /**
     * set selfstart and background to MotoMelriNia
     * @param bean
     */
    @JvmStatic
    fun updateUsageByUser(bean: BackgroundSettingBean) {
        // Values are copied from the bean before it is changed and compared with the stored row.
        val packageName = bean.getPackageName()
        val uid = bean.getUid()
        val type = bean.getType()
        val ukcCheckinTimeOut = bean.getCustomizeMode()
        val ukcCheckinTime = bean.getCustomizeTime()
        SmartLog.debug("BackgroundStore", "update by user $bean userAction true")
        // Setting userAction here ensures that bindArgs below writes "true" for user_action.
        bean.setUserAction(true)
        val context = BaseApplication.getAppContext()

        // These stay 0 when no row exists yet, so a new app is handled as if its old type and
        // customize mode were both 0.
        var categoryTypeOld = 0
        var ukcCheckinTimeOutOld = 0
        // The old row is always read from the direct database handle, even outside the main
        // process, and only the first match is used.
        MelriNiaDbHelper.getInstance(BaseApplication.getAppContext()).getDatabase(true).rawQuery(
            "select * from smartbackground_usage where pkgName =? AND uid =?",
            arrayOf(packageName, Integer.toString(uid))
        ).use { cursor ->
            try {
                if (cursor?.moveToNext() == true) {
                    categoryTypeOld =
                        cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                    ukcCheckinTimeOutOld =
                        cursor.getInt(cursor.getColumnIndexOrThrow("customize_mode"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The service is looked up by the name from MelriNiaUtils; if it is null, both restriction
        // calls are skipped.
        val motoMelriNiaManager: MotoBatteryCareManager? =
                BaseApplication.getAppContext().getSystemService(MelriNiaUtils.getMelriNiaServiceName()) as MotoBatteryCareManager?
        if (categoryTypeOld == 2 && type != 2 && motoMelriNiaManager != null) {
            // Self-start restriction changes only when type moves between 2 and a different value.
            // Leaving 2 sends false with 0, entering 2 sends true with -1, and an unchanged type
            // makes no call.
            motoMelriNiaManager.setSelfStartRestriction(packageName, uid, false,0)
        }
        if (categoryTypeOld != 2 && type == 2 && motoMelriNiaManager != null) {
            motoMelriNiaManager.setSelfStartRestriction(packageName, uid, true,-1)
        }

        // A switch between types 1 and 2 records two events. Otherwise the new type, then the old
        // type, picks a single record. For example, old 0 and new 2 records (1, 2), old 2 and new
        // 0 records (2, 2), old 1 and new 1 records (1, 1) again, and old 0 and new 0 records
        // nothing.
        if (categoryTypeOld == 1
                && type == 2) {
            MelriNiaHelper.saveCheckinRecord(2, 1, packageName)
            MelriNiaHelper.saveCheckinRecord(1, 2, packageName)
        } else if (categoryTypeOld == 2
                && type == 1) {
            MelriNiaHelper.saveCheckinRecord(1, 1, packageName)
            MelriNiaHelper.saveCheckinRecord(2, 2, packageName)
        } else if (type == 2) {
            MelriNiaHelper.saveCheckinRecord(1, 2, packageName)
        } else if (type == 1) {
            MelriNiaHelper.saveCheckinRecord(1, 1, packageName)
        } else if (categoryTypeOld == 2) {
            MelriNiaHelper.saveCheckinRecord(2, 2, packageName)
        } else if (categoryTypeOld == 1) {
            MelriNiaHelper.saveCheckinRecord(2, 1, packageName)
        }

        // A record with 1 is made when customize mode becomes 1, or when type resets from nonzero
        // to 0 while mode is 1. A record with 2 is made when the old row had mode 1 and type 0 and
        // either of them changes. For example, old mode 1 and type 0 with new mode 0 records 2.
        if((ukcCheckinTimeOutOld != 1 &&
                        ukcCheckinTimeOut == 1) ||
                (categoryTypeOld != 0 &&
                        type == 0 &&
                        ukcCheckinTimeOut == 1)){
            MelriNiaHelper.saveCheckinRecordIfEnabled(1, ukcCheckinTime, packageName)
        }
        else if (ukcCheckinTimeOutOld == 1 &&
                categoryTypeOld == 0 &&
                (ukcCheckinTimeOut != 1 || type != 0)){
            MelriNiaHelper.saveCheckinRecordIfEnabled(2, ukcCheckinTime, packageName)
        }

        // The first two arguments feed the subselect that finds an existing _id, so the replace
        // overwrites that row and does not add another one. The other nine map in order onto the
        // listed columns, and usage_time takes the current time, not the bean's timestamp.
        val bindArgs = arrayOf<String>(
            bean.getPackageName(),
            bean.getUid().toString(),
            bean.getPackageName(),
            bean.getUid().toString(),
            bean.getType().toString(),
            bean.getCount().toString(),
            bean.isUserAction().toString(),
            bean.getSignature(),
            System.currentTimeMillis().toString(),
            bean.getCustomizeMode().toString(),
            bean.getCustomizeTime().toString()
        )
        if (BatteryUtils.isMainProcess()) {
            MelriNiaDbHelper.getInstance(context).getDatabase(true)
                .execSQL(
                    "insert or replace into smartbackground_usage(_id,pkgName,uid,type,count,user_action,signature,usage_time,customize_mode,customize_time) values ((select _id from smartbackground_usage where pkgName =? and uid = ?),?,?,?,?,?,?,?,?,?)",
                    bindArgs
                )
        } else {
            // Outside the main process, the provider update receives empty ContentValues, the SQL
            // as the where clause and the same argument array.
            context.contentResolver.update(
                MelriNiaProvider.CONTENT_URI,
                ContentValues(),
                "insert or replace into smartbackground_usage(_id,pkgName,uid,type,count,user_action,signature,usage_time,customize_mode,customize_time) values ((select _id from smartbackground_usage where pkgName =? and uid = ?),?,?,?,?,?,?,?,?,?)",
                bindArgs
            )
        }
    }


}
