/*
 * Runs one of several small jobs chosen by an integer kind, casting the payload to the type that
 * kind needs, so callers can hand one Runnable type to an executor. Most kinds make a single call
 * on the payload, such as refreshing a menu or running an app initializer. The hourly battery kind
 * flushes saved battery data under a shared lock, reschedules its alarm and queues a result
 * notifier. The reminder kind reads the last day's database records, applies a preference-based
 * throttle and posts one notification whose actions lead to an activity, a service or a broadcast
 * receiver. A kind with no branch makes run do nothing.
 */
package app.task

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.os.Parcelable
import app.accelerate.SmartLog
import app.accelerate.store.MelriNiaDbHelper
import app.accelerate.store.BatteryDataHelper
import app.accelerate.util.PreferenceUtils
import battery.service.internal.HourlyResultNotifier
import app.battery.trace.BatteryComponents
import app.startup.AppInitializer
import app.executor.TaskExecutor
import androidx.core.content.ContextCompat
import com.motorola.melrinia.BaseApplication
import com.motorola.melrinia.R.color
import com.motorola.melrinia.R.drawable
import com.motorola.melrinia.R.string
import com.motorola.melrinia.foreground.activity.ForegroundServiceReminderActivity
import com.motorola.melrinia.services.ForegroundReminderNotificationService
import com.motorola.melrinia.smartbackground.activity.BackgroundSettingActivity
import com.motorola.melrinia.smartbackground.notification.NotificationBroadcastReceiver
import com.motorola.mya.common.reflection.BatteryStatsMangerHelper
import com.motorola.mya.performance.service.battery.BatteryPerformanceService
import java.util.ArrayList
import kotlin.math.absoluteValue
import power.whitelist.ForegroundServiceRecord

/**
 * The payload must have the type that the kind's branch casts it to; a mismatch throws
 * ClassCastException when run is called, not when the task is built.
 */
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    /**
     * The app context is read when the task is built, not when it runs; a null context makes the
     * Context cast in kind 11 throw.
     */
    constructor() : this(11, BaseApplication.getAppContext())

    override fun run() {
        when (kind) {
            1 -> {
                val task = payload as Runnable
                // Exceptions from the wrapped task are logged and swallowed, so they do not escape
                // run into the calling thread; an Error still propagates.
                try {
                    task.run()
                } catch (thr: Exception) {
                    SmartLog.error("ThreadPoolManager", "AsyncThread exec task error:$thr")
                }
            }
            2 -> {
                val service = payload as BatteryPerformanceService
                val sc = service.serviceComponents
                // The traces, savers and period are all flushed under one hold of
                // BatteryComponents.LOCK, so other code holding that lock sees either none or all
                // of the changes.
                synchronized(BatteryComponents.LOCK) {
                    sc.batteryTrace.flushHourly()
                    sc.backgroundUsageSaver.flushHourly()
                    sc.fgsDrainSaver.saveFgsHourly()
                    sc.hourlyUsageSaver.saveHourlyUsage()
                    sc.periodStore.setPeriod(BatteryStatsMangerHelper.getStatsPeriod(sc.context))
                }
                // Rescheduling and queuing the notifier happen after the lock is released, and the
                // notifier is queued only once the flush has finished writing the hourly data.
                service.scheduleHourlyAlarm()
                TaskExecutor.instance.execute(HourlyResultNotifier(service))
            }
            4 -> BaseApplication.runTaskWithApplication(payload as AppInitializer)
            5 -> {
                val activity = payload as androidx.activity.ComponentActivity
                // invalidateMenu makes the activity rebuild its options menu.
                activity.invalidateMenu()
            }
            10 -> {
                val toolbar = payload as androidx.appcompat.widget.Toolbar
                toolbar.showOverflowMenu()
            }
            11 -> {
                // The payload must be a Context, but the database is opened from the Context held
                // as target by the battery data helper, not from the payload directly.
                val barHelper = BatteryDataHelper.getInstance(payload as Context)
                // Only records from the last 24 hours are considered
                val volatileTime = System.currentTimeMillis() - 86400000L
                // These records are later sent as a parcelable list extra, and duplicates are
                // dropped as rows are read.
                val records = arrayListOf<ForegroundServiceRecord>()
                val db = MelriNiaDbHelper.getInstance(barHelper.target as Context).getDatabase(false)
                var cursor: Cursor? = null
                try {
                    // The bound arguments select type 16, a record_time at or after the cutoff,
                    // and a flag above 0, all passed as strings.
                    cursor = db.rawQuery(
                        "select * from smartbackground_record where type = ? and record_time >= ? and flag> ?",
                        arrayOf("16", volatileTime.toString(), "0"));
                    while (cursor.moveToNext()) {
                        val pkgName =
                            cursor.getString(cursor.getColumnIndexOrThrow("pkgName"));
                        val uid = cursor.getInt(cursor.getColumnIndexOrThrow("uid"));
                        val record = ForegroundServiceRecord();
                        record.uid = uid;
                        record.pkgName = pkgName;
                        // contains relies on ForegroundServiceRecord equality, so a row equal to
                        // an earlier one is added only once.
                        if (!records.contains(record)) {
                            records.add(record);
                        }
                    }
                } catch (e: Exception) {
                    // A failure while querying or reading stops the scan; rows read before it stay
                    // in records and are still used below.
                    e.printStackTrace()
                } finally {
                    // cursor is still null here if rawQuery itself threw.
                    cursor?.close()
                }
                // With no matching records, nothing is posted and no preference is read or
                // changed.
                if (records.isNotEmpty()) {
                    val context = BaseApplication.getAppContext();
                    // Without notification permission, the task returns before it reads or resets
                    // the throttle preferences.
                    if ((ContextCompat.checkSelfPermission(
                            context,
                            "android.permission.POST_NOTIFICATIONS"
                        )) != PackageManager.PERMISSION_GRANTED
                    ) {
                        SmartLog.warn(
                            "MelriNiaNotification",
                            "no notification permission ignore!"
                        );
                        return;
                    }
                    PreferenceUtils.init(context);
                    // The stored time is written only while it is 0 (see below), so it keeps the
                    // time of the first posted reminder. While it is 0, the gap from now is far
                    // over a day, so the reset runs on every pass. For a first reminder at T, a
                    // run at T+25h clears the count and the flag, while a run at T+2h keeps them.
                    val aLong = PreferenceUtils
                        .prefs.getLong(
                                "melrinia_foreground_reminder", 0
                            )
                    // Reset the ignore state once a day has passed since the first reminder
                    if ((System.currentTimeMillis() - aLong).absoluteValue >= 86400000L) {
                        PreferenceUtils.init(context);
                        PreferenceUtils.putInt2(
                            0,
                            "melrinia_foreground_reminder_ignore_count"
                        );
                        PreferenceUtils.init(context);
                        PreferenceUtils.putBoolean2(
                            "melrinia_foreground_clear_reminder",
                            false
                        );
                    }
                    PreferenceUtils.init(context);
                    val int =
                        PreferenceUtils.prefs.getInt(
                                "melrinia_foreground_reminder_ignore_count", 0
                            )
                    PreferenceUtils.init(context);
                    val boolean =
                        PreferenceUtils.prefs.getBoolean(
                                "melrinia_foreground_clear_reminder",
                                false
                            )
                    // The reminder is suppressed once the ignore count reaches 3 or the clear flag
                    // is set; a count of 2 with the flag false still posts.
                    if (int >= 3 || boolean) {
                        SmartLog.debug(
                            "MelriNiaNotification",
                            ("user ignore and delay notification with ignoreNotificationCount : $int clearNotificationAction $boolean")
                        );
                        return;
                    }
                    val context2 = BaseApplication.getAppContext();
                    val notificationManager =
                        context2.getSystemService("notification") as NotificationManager;
                    val notificationChannel = NotificationChannel(
                        "channel_fdn",
                        context2.getString(2131886149),
                        4
                    );
                    notificationChannel.setLockscreenVisibility(1);
                    // Creating a channel whose id already exists does not add a second channel, so
                    // this can run on every post.
                    notificationManager.createNotificationChannel(notificationChannel);
                    val objintent = Intent(
                        context2,
                        ForegroundServiceReminderActivity::class.java
                    );
                    // The records go along as the fore_extra extra, so the opened activity
                    // receives the same entries that triggered the notification.
                    objintent.putExtras(Bundle().apply { putParcelableArrayList("fore_extra", records as ArrayList<out Parcelable?>?) });
                    val objintent2 = Intent(
                        context2,
                        ForegroundReminderNotificationService::class.java
                    );
                    objintent2.putExtra("notify_type", 0);
                    // The clear action starts ForegroundReminderNotificationService with
                    // notify_type 0.
                    val action = Notification.Action.Builder(
                        drawable.accessibility_ic_smartbackground_notification,
                        context2.getString(string.foreground_dialog_management_notification_clear),
                        PendingIntent.getService(
                            context2, 0, objintent2, PendingIntent.FLAG_IMMUTABLE
                        )
                    ).build();
                    // The manage action and the content intent wrap the same activity intent, and
                    // request codes 1 and 0 keep their PendingIntents separate.
                    val action2 = Notification.Action.Builder(
                        drawable.accessibility_ic_smartbackground_notification,
                        context2.getString(string.foreground_dialog_management_notification_manage),
                        PendingIntent.getActivity(
                            context2,
                            1,
                            objintent,
                            201326592
                        )
                    ).build();
                    val intent3 = Intent(
                        context2,
                        NotificationBroadcastReceiver::class.java
                    );
                    intent3.setAction("com.motorola.melrinia.DeleteIntent");
                    // Dismissing the notification sends the DeleteIntent action to
                    // NotificationBroadcastReceiver.
                    val broadcast = PendingIntent.getBroadcast(
                        context2,
                        2,
                        intent3,
                        335544320
                    );
                    // Posting with a fixed tag and id 2000 replaces any reminder still shown
                    // instead of adding a second one.
                    notificationManager.notify(
                        "channel_fore",
                        2000,
                        Notification.Builder(
                            context2,
                            "channel_fdn"
                        ).setSmallIcon(drawable.accessibility_ic_battery_care_notification)
                            .setContentTitle(
                                context2.getString(string.foreground_dialog_management_title)
                            )
                            .setContentText(
                                context2.getString(string.foreground_dialog_management_notification_summary)
                            )
                            .setColor(context2.getColor(color.blue))
                            .setStyle(Notification.BigTextStyle())
                            .setAutoCancel(true)
                            .setChannelId("channel_fdn")
                            .setContentIntent(
                                PendingIntent.getActivity(
                                    context2,
                                    0,
                                    objintent,
                                    201326592
                                )
                            )
                            .addAction(action)
                            .addAction(action2)
                            .setDeleteIntent(broadcast)
                            .build()
                    );
                    PreferenceUtils.init(context2);
                    // Only the first reminder's time is stored; later posts leave it unchanged,
                    // and it anchors the one-day reset above.
                    if (PreferenceUtils.prefs.getLong(
                            "melrinia_foreground_reminder",
                            0
                        ) == 0L
                    ) {
                        SmartLog.debug(
                            "MelriNiaNotification",
                            "notifyForegroundBatteryConsumer save first notification."
                        );
                        PreferenceUtils.init(context2);
                        PreferenceUtils.prefs.edit().putLong(
                                "melrinia_foreground_reminder",
                                System.currentTimeMillis()
                            ).apply();
                    }
                    SmartLog.warn(
                        "MelriNiaNotification",
                        "notifyForegroundBatteryConsumer"
                    );
                }
            }
            15 -> {
                val v = BackgroundSettingActivity.DEFAULT_VALUE
                val activity = payload as BackgroundSettingActivity
                // The payload must be a BackgroundSettingActivity; its menu items are refreshed
                // directly.
                activity.updateMenuItems()
            }
        }
    }
}
