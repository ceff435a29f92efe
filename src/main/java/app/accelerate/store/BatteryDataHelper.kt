/*
 * Picks its behaviour from whatever object it holds in target: a Context for the SQLite record
 * tables, a CountDownLatch released by Play Services task callbacks, a WindowInsetsAnimation, a
 * RecyclerView.LayoutManager, a ViewPager2 or a BackgroundSettingActivity for search. Each method
 * casts target to the type it needs, so calling it on an instance built around another object
 * throws ClassCastException. The database methods are reached through the getInstance singleton,
 * which holds the application context. insertRecord and insertCheckinRecord write rows, and report
 * reads the newest check-in rows per app, sends each to AppHelper.logPackageStats and then empties
 * the check-in table. reduceChangeLog separately trims the change log to its newest entries.
 */
package app.accelerate.store

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.View
import android.view.WindowInsetsAnimation
import androidx.appcompat.widget.SearchView
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import com.motorola.mya.performance.database.bean.BatteryHourlyCountInfo
import app.melrinia.util.MelriNiaHelper
import heartbeat.AppHelper
import app.accelerate.SmartLog
import app.accelerate.util.BatteryUtils
import java.util.concurrent.CountDownLatch

class BatteryDataHelper : OnSuccessListener<Any?>, OnCanceledListener, OnFailureListener, AccessibilityViewCommand, SearchView.OnQueryTextListener {
    /**
     * Set by every constructor: 2 for the latch form, 1 for the insets-animation form, and 0 from
     * getInstance.
     */
    var kind: Int = 0
    /**
     * Exposed as a plain Java field; getInstance assigns it after constructing the instance.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * The latch has a count of 1, so the first of onSuccess, onCanceled or onFailure releases any
     * thread awaiting it; later countDown calls leave it at zero.
     */
    constructor() {
        this.kind = 2
        this.target = CountDownLatch(1)
    }

    constructor(d1: WindowInsetsAnimation) {
        this.kind = 1
        this.target = d1
    }

    /**
     * The cutoff is now minus one week (604,800,000 ms), bound as a string argument; rows whose
     * record_time is below it are removed, and a failure is only printed.
     */
    fun deleteOldRecords() {
        val database = MelriNiaDbHelper.getInstance(target as Context).getDatabase(true)
        val args = arrayOfNulls<String>(1)
        val currentTime = System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS
        try {
            args[0] = "$currentTime"
            database.delete("smartbackground_record", "record_time < ?", args)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Inserts one row stamped with the current time and leaves record_values unset when flagStr is
     * null or empty; it then counts the table to decide whether to prune.
     */
    fun insertRecord(pkg: String?, uid: Int, type: Int, flag: Int, flagStr: String?, actionType: Int) {
        val values = ContentValues()
        values.put("pkgName", pkg)
        values.put("uid", uid)
        values.put("type", type)
        values.put("flag", flag)
        values.put("record_time", System.currentTimeMillis())
        if (!TextUtils.isEmpty(flagStr)) {
            values.put("record_values", flagStr)
        }
        values.put("actions", actionType)
        val writeDb = MelriNiaDbHelper.getInstance(target as Context).getDatabase(true)
        var cursor: Cursor? = null
        writeDb.insert("smartbackground_record", null, values)
        val readDb = MelriNiaDbHelper.getInstance(target as Context).getDatabase(false)
        try {
            try {
                cursor = readDb.rawQuery("select count(*) from smartbackground_record", null)
                // Prune week-old records once the table holds more than 500 rows
                if (cursor != null && cursor.moveToNext() && cursor.getInt(0) > 500) {
                    // Pruning removes only week-old rows: with 600 rows of which 200 are older
                    // than a week, 400 remain, but 600 rows all from this week stay at 600 and the
                    // count check runs again on the next insert.
                    deleteOldRecords()
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        } finally {
            cursor?.close()
        }
    }

    fun reportCheckinRecords(flag: Int) {
        val db = MelriNiaDbHelper.getInstance(target as Context).getDatabase(false)
        var cursor: Cursor? = null
        // Flag 2 takes type-16 rows and keeps, per pkgName, uid and reason, the one with the
        // newest record_time; SQLite takes the bare actions column from that max row, and the join
        // also requires actions to match it. Flag 1 keeps the newest row per pkgName, uid and type
        // among all other types.
        val sql = if (flag == 2) {
            "select * from checkin_ots_record INNER JOIN (select pkgName AS tempName, uid AS tempUid, reason AS reasonFgs, actions AS actionB, MAX(record_time) as time from checkin_ots_record WHERE type == 16 GROUP BY pkgName, uid, reasonFgs) AS B ON checkin_ots_record.pkgName = B.tempName AND checkin_ots_record.uid = B.tempUid AND checkin_ots_record.record_time = B.time AND checkin_ots_record.reason = B.reasonFgs AND checkin_ots_record.actions = B.actionB AND checkin_ots_record.type == 16"
        } else
            if (flag == 1) {
                "select * from checkin_ots_record INNER JOIN (select pkgName AS tempName, uid AS tempUid, type AS tempType, MAX(record_time) as time from checkin_ots_record GROUP BY pkgName, uid, type) AS B ON checkin_ots_record.pkgName = B.tempName AND checkin_ots_record.uid = B.tempUid AND checkin_ots_record.record_time = B.time AND checkin_ots_record.type = B.tempType AND checkin_ots_record.type != 16"
            } else null
        try {
            cursor = db.rawQuery(sql, null)
            while (cursor.moveToNext()) {
                val pkgName = cursor.getString(cursor.getColumnIndexOrThrow("pkgName"))
                // This shadows the flag parameter and holds the row's own flag column.
                val flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"))
                val type = cursor.getInt(cursor.getColumnIndexOrThrow("type"))
                val time = cursor.getLong(cursor.getColumnIndexOrThrow("record_time"))
                val actions = cursor.getInt(cursor.getColumnIndexOrThrow("actions"))
                val reason = cursor.getInt(cursor.getColumnIndexOrThrow("reason"))
                val cpu = cursor.getString(cursor.getColumnIndexOrThrow("cpu"))
                val mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"))
                val wakelock = cursor.getString(cursor.getColumnIndexOrThrow("wakelock"))
                val wifi = cursor.getString(cursor.getColumnIndexOrThrow("wifi"))
                val gps = cursor.getString(cursor.getColumnIndexOrThrow("gps"))
                // Power columns are written only when positive, so missing ones are null and left
                // out of the event; the wakelock column is sent under the key wake.
                val eventMap = HashMap<String, String>()
                eventMap["pkg"] = pkgName
                eventMap["act"] = actions.toString() + ""
                eventMap["type"] = type.toString() + ""
                eventMap["flag"] = flag.toString() + ""
                if (!TextUtils.isEmpty(cpu)) {
                    eventMap["cpu"] = cpu
                }
                if (!TextUtils.isEmpty(mobile)) {
                    eventMap["mobile"] = mobile
                }
                if (!TextUtils.isEmpty(wakelock)) {
                    eventMap["wake"] = wakelock
                }
                if (!TextUtils.isEmpty(wifi)) {
                    eventMap["wifi"] = wifi
                }
                if (!TextUtils.isEmpty(gps)) {
                    eventMap["gps"] = gps
                }
                // The FGS reason is attached only when positive and only on non-production builds.
                if (reason > 0 && MelriNiaHelper.isNonProductionBuild()) {
                    eventMap["reason"] = reason.toString() + ""
                }
                // Each event carries the row's own record_time, not the time of reporting.
                AppHelper.logPackageStats(target as Context, eventMap, time)
            }
        } catch (e2: Exception) {
        } finally {
            cursor?.close()
        }
    }

    /**
     * Insertion-ordered set: a flag added twice is reported once, in the order it was first added.
     */
    private val reportTypes = LinkedHashSet<Int>()

    fun addReportType(flag: Int) {
        reportTypes.add(flag)
    }

    /**
     * Reports the check-in records of every added type (1 when none was added), then clears them.
     */
    fun report() {
        // With nothing queued, only the flag-1 query runs.
        if (reportTypes.isEmpty()) {
            reportTypes.add(1)
        }
        for (flag in reportTypes) {
            reportCheckinRecords(flag)
        }
        reportTypes.clear()
        // This deletes every check-in row regardless of which flags were reported, so the next
        // report starts from an empty table.
        clearCheckinRecords()
    }

    fun reduceChangeLog() {
        val db = MelriNiaDbHelper.getInstance(target as Context).getDatabase(false)
        var cursor: Cursor? = null
        var providerValue: Long = -1
        try {
            cursor = db.rawQuery("select * from batter_saver_change_log ORDER BY add_time DESC", null)
            // Time of the entry at position 5000; everything older gets deleted
            if (cursor != null && cursor.moveToPosition(5000)) {
                providerValue = cursor.getLong(cursor.getColumnIndexOrThrow("add_time"))
            }
        } catch (e: Exception) {
            SmartLog.log("SmartBackgroundData", "halfReduceRecord error " + e.message)
        } finally {
            cursor?.close()
        }
        // -1 means the query failed or held 5,000 rows or fewer, e.g. 4,000 rows leaves the log
        // untouched; with 6,000 rows, those strictly older than the 5,001st newest are deleted, so
        // rows tied at that time are kept.
        if (providerValue < 0) return
        val writeDb = MelriNiaDbHelper.getInstance(target as Context).getDatabase(true)
        try {
            writeDb.delete("batter_saver_change_log", "add_time < ?", arrayOf(providerValue.toString() + ""))
        } catch (e2: Exception) {
            e2.printStackTrace()
        }
    }

    fun clearCheckinRecords() {
        // clearing lives in the companion, so it is shared by every instance. It is set before the
        // delete and reset after it, so only calls made while a clear is running return at once.
        if (clearing) return
        val writeDb = MelriNiaDbHelper.getInstance(target as Context).getDatabase(true)
        try {
            clearing = true
            // The null where clause removes every row of the table.
            writeDb.delete("checkin_ots_record", null, null)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            clearing = false
        }
    }

    /**
     * Stores the search type's bit value as type, which reportCheckinRecords splits on 16. Each
     * power figure is written as a two-decimal string only when above zero, so zero readings stay
     * null and are skipped when reporting; wakelock_time is written but is not among the columns
     * the report reads.
     */
    fun insertCheckinRecord(pkg: String?, actions: Int, flag: Int, stat: BatteryHourlyCountInfo, fgsReason: Int) {
        val values = ContentValues()
        values.put("pkgName", pkg)
        values.put("uid", stat.uid)
        values.put("type", stat.searchType.bitValue)
        values.put("actions", actions)
        values.put("flag", flag)
        values.put("reason", fgsReason)
        if (stat.hourlyCpuPowerMah > 0.0) {
            values.put("cpu", BatteryUtils.formatTwoDecimals(stat.hourlyCpuPowerMah))
        }
        if (stat.hourlyMobileRadioPowerMah > 0.0) {
            values.put("mobile", BatteryUtils.formatTwoDecimals(stat.hourlyMobileRadioPowerMah))
        }
        if (stat.hourlyWifiPowerMah > 0.0) {
            values.put("wifi", BatteryUtils.formatTwoDecimals(stat.hourlyWifiPowerMah))
        }
        if (stat.hourlyGpsPowerMah > 0.0) {
            values.put("gps", BatteryUtils.formatTwoDecimals(stat.hourlyGpsPowerMah))
        }
        if (stat.hourlyWakeLockPowerMah > 0.0) {
            values.put("wakelock", BatteryUtils.formatTwoDecimals(stat.hourlyWakeLockPowerMah))
        }
        if (stat.hourlyWakeLockTime > 0L) {
            values.put("wakelock_time", stat.hourlyWakeLockTime)
        }
        values.put("record_time", System.currentTimeMillis())
        MelriNiaDbHelper.getInstance(target as Context).getDatabase(true).insert("checkin_ots_record", null, values)
    }

    /**
     * Works only on the kind-1 instance, whose target is the WindowInsetsAnimation.
     */
    fun setFraction(fraction: Float) {
        (target as WindowInsetsAnimation).setFraction(fraction)
    }

    fun getOffsetStart(): Int {
        return (target as RecyclerView.LayoutManager).getPaddingLeft()
    }

    fun getChildAt(index: Int): View? {
        return (target as RecyclerView.LayoutManager).getChildAt(index)
    }

    /**
     * Returns the layout manager's width less its right padding, the end of the usable horizontal
     * space; for example, a width of 1080 with padding of 24 gives 1056.
     */
    fun getCount(): Int {
        val helper = target as RecyclerView.LayoutManager
        return helper.width - helper.getPaddingRight()
    }

    /**
     * Returns the left edge widened by the left decoration and margin: a left of 100, decoration
     * of 8 and margin of 16 give 76.
     */
    fun getTopDecorationOffset(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        return view.left - (target as RecyclerView.LayoutManager).getLeftDecorationWidth(view) - layoutParams.leftMargin
    }

    /**
     * Returns the right edge widened by the right decoration and margin: a right of 500,
     * decoration of 8 and margin of 16 give 524.
     */
    fun getDecoratedEnd(view: View): Int {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        return view.right + (target as RecyclerView.LayoutManager).getRightDecorationWidth(view) + layoutParams.rightMargin
    }

    /**
     * All three task outcomes count down the same latch, so a waiter resumes whether the task
     * succeeds, is cancelled or fails.
     */
    override fun onSuccess(result: Any?) {
        (target as CountDownLatch).countDown()
    }

    override fun onCanceled() {
        (target as CountDownLatch).countDown()
    }

    override fun onFailure(e: Exception) {
        (target as CountDownLatch).countDown()
    }

    override fun perform(view: View, arguments: AccessibilityViewCommand.CommandArguments?): Boolean {
        // Moves to the next page, but only while user input is enabled.
        val nextItem = (view as ViewPager2).currentItem + 1
        val keepState = target as ViewPager2
        if (keepState.isUserInputEnabled) {
            keepState.setCurrentItem(nextItem, true)
        }
        return true
    }

    /**
     * Each text change refilters the view model, passing whether the search view is collapsed, and
     * stores the query on the adapter; returning true marks the change as handled.
     */
    override fun onQueryTextChange(query: String?): Boolean {
        val activity = target as BackgroundSettingActivity
        val model = activity.viewModel
        val searchView = activity.mSearchView
        model.applyFilter(query, searchView.isIconified)
        activity.adapter.extra = query
        return true
    }

    /**
     * Returning false lets SearchView run its default submit action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    companion object {
        /**
         * Volatile so that the unlocked read in getInstance sees a fully assigned instance.
         */
        @Volatile
        var instance: BatteryDataHelper? = null
        var clearing: Boolean = false

        @JvmStatic
        fun getInstance(context: Context): BatteryDataHelper {
            // The second null check inside the lock stops two racing callers from both creating an
            // instance. Only the application context is kept, so the singleton does not hold on to
            // an Activity passed in.
            if (instance == null) {
                synchronized(BatteryDataHelper::class.java) {
                    if (instance == null) {
                        val created = BatteryDataHelper(0)
                        created.target = context.applicationContext
                        instance = created
                    }
                }
            }
            return instance!!
        }
    }
}
