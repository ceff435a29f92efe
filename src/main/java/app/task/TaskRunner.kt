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
import androidx.emoji2.text.n_2
import app.accelerate.SmartLog
import app.accelerate.store.MelriNiaDbHelper
import app.accelerate.store.BatteryDataHelper
import app.accelerate.util.PreferenceUtils
import battery.service.internal.HourlyResultNotifier
import app.battery.trace.BatteryComponents
import app.startup.AppInitializer
import com.android.launcher3.icons.cache.HandlerRunnable
import com.google.android.material.sidesheet.SideSheetBehavior
import com.motorola.batterycare.BaseApplication
import com.motorola.batterycare.R.color
import com.motorola.batterycare.R.drawable
import com.motorola.batterycare.R.string
import com.motorola.batterycare.foreground.activity.ForegroundServiceReminderActivity
import com.motorola.batterycare.services.ForegroundReminderNotificationService
import com.motorola.batterycare.smartbackground.activity.BackgroundSettingActivity
import com.motorola.batterycare.smartbackground.notification.NotificationBroadcastReceiver
import com.motorola.mya.common.reflection.BatteryStatsMangerHelper
import com.motorola.mya.performance.service.battery.BatteryPerformanceService
import dispatch.Dispatcher
import global.Globals
import holder.ContextHolder
import java.util.ArrayList
import kotlin.math.absoluteValue
import power.whitelist.ForegroundServiceRecord
import provider.ValueProvider
import request.UsageRequest
import usage.UsageObserver
import z0.A_2

/**
 * Picks its work by kind, and run() casts payload to the type that kind needs, so a payload of the
 * wrong type fails with ClassCastException only when run, not when built.
 */
class TaskRunner(
    @JvmField val kind: Int,
    @JvmField val payload: Any?,
) : Runnable {

    /**
     * Globals.holder is read when the task is built, not when it runs; a null holder makes the
     * ContextHolder cast in kind 11 throw.
     */
    constructor() : this(11, Globals.holder)

    /**
     * Only the observer is kept; name and request are not stored, so kind 3 works from the
     * observer alone.
     */
    constructor(observer: UsageObserver?, name: String?, request: UsageRequest?) : this(3, observer)

    override fun run() {
        when (kind) {
            0 -> (payload as AccelerateCallback).onResult(false)
            1 -> {
                val task = payload as Runnable
                // Exceptions from the wrapped task are logged and not rethrown, so they never
                // leave run(); Errors are not caught and still propagate.
                try {
                    task.run()
                } catch (thr: Exception) {
                    SmartLog.error("ThreadPoolManager", "AsyncThread exec task error:$thr")
                }
            }
            2 -> {
                val service = payload as BatteryPerformanceService
                val sc = service.serviceComponents
                // The trackers, caches and period are all reset under one hold of
                // BatteryComponents.LOCK, so other code holding that lock sees either none or all
                // of the changes.
                synchronized(BatteryComponents.LOCK) {
                    sc.primaryTracker.reset()
                    sc.secondaryTracker.reset()
                    sc.primaryCache.clear()
                    sc.secondaryCache.clear()
                    sc.periodStore.setPeriod(BatteryStatsMangerHelper.getStatsPeriod(sc.context))
                }
                // The alarm and notifier run after the lock is released.
                service.scheduleHourlyAlarm()
                HourlyResultNotifier(service)
            }
            3 -> {
                val owner = payload as UsageObserver
                Dispatcher.dispatch((owner.component.provider as ValueProvider<*>).get())
            }
            4 -> BaseApplication.runTaskWithApplication(payload as AppInitializer)
            5 -> {
                val activity = payload as androidx.activity.f_2
                activity.invalidateMenu()
            }
            6 -> {
                val activity = payload as androidx.activity.g_2
                androidx.activity.g_2.a(activity)
            }
            7 -> loadEmojiFonts()
            8 -> {
                val message = payload as HandlerRunnable
                HandlerRunnable.c(message)
            }
            9 -> {
                val helper = payload as com.google.android.material.timepicker.e
                helper.f()
            }
            10 -> {
                val toolbar = payload as androidx.appcompat.widget.Toolbar
                toolbar.o()
            }
            11 -> {
                val barHelper = BatteryDataHelper.getInstance((payload as ContextHolder).context as Context)
                // Only records from the last 24 hours are considered
                val volatileTime = System.currentTimeMillis() - 86400000L
                val records = arrayListOf<ForegroundServiceRecord>()
                val db = MelriNiaDbHelper.getInstance(barHelper.target as Context).getDatabase(false)
                var cursor: Cursor? = null
                try {
                    // Values are bound as string arguments: type 16, flag above 0, and record_time
                    // at or after volatileTime.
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
                        // Rows for the same app are merged through equality on
                        // ForegroundServiceRecord; the contains check makes this quadratic in the
                        // row count.
                        if (!records.contains(record)) {
                            records.add(record);
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    cursor?.close()
                }
                // With no records, nothing is posted and no preference is read or written.
                if (records.isNotEmpty()) {
                    val context = BaseApplication.getAppContext();
                    // Returning here leaves the ignore count and first-reminder time untouched.
                    if ((w.d_2.a(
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
                    val aLong = PreferenceUtils
                        .prefs.getLong(
                                "melrinia_foreground_reminder", 0
                            )
                    // Reset the ignore state once a day has passed since the first reminder
                    if ((System.currentTimeMillis() - aLong).absoluteValue >= 86400000L) {
                        PreferenceUtils.init(context);
                        PreferenceUtils.putInt(
                            0,
                            "melrinia_foreground_reminder_ignore_count"
                        );
                        PreferenceUtils.init(context);
                        PreferenceUtils.putBoolean(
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
                    // Three or more ignores, or a clear action, hold the notification back until
                    // the daily reset above clears them.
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
                    val notificationManager2 =
                        context2.getSystemService("notification") as NotificationManager;
                    // The channel is created on every post; creating a channel with an existing id
                    // does not add a second channel.
                    val notificationChannel = NotificationChannel(
                        "channel_fdn",
                        context2.getString(2131886149),
                        4
                    );
                    notificationChannel.setLockscreenVisibility(1);
                    notificationManager2.createNotificationChannel(notificationChannel);
                    val objintent = Intent(
                        context2,
                        ForegroundServiceReminderActivity::class.java
                    );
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
                    // The content intent and this action start the same activity intent. Request
                    // codes 0 and 1 keep them as two separate PendingIntents.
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
                    intent3.setAction("com.motorola.batterycare.DeleteIntent");
                    val broadcast = PendingIntent.getBroadcast(
                        context2,
                        2,
                        intent3,
                        335544320
                    );
                    // Tag "channel_fore" with id 2000 means a later post replaces this
                    // notification instead of adding another.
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
                    // Only the first notification's time is saved, so the daily reset above is
                    // measured from the first reminder, not the latest.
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
            12 -> {
                val runner = payload as a1.d_2
                runner.c = false
                val behavior = runner.e as SideSheetBehavior<*>
                val dragHelper = behavior.i
                if (dragHelper != null && dragHelper.f()) {
                    runner.a(runner.b)
                } else {
                    val state = behavior.h;
                    if (state == 2) behavior.s(runner.b)
                }
                return
            }
            13 -> (payload as u1.d_2).t(true)
            14 -> {
                val holder = payload as u1.j_2
                val show = holder.h.isPopupShowing()
                holder.t(show)
                holder.m = show
            }
            15 -> {
                val v = BackgroundSettingActivity.DEFAULT_VALUE
                val activity = payload as BackgroundSettingActivity
                activity.updateMenuItems()
            }
            else -> {
                // Any kind outside 0 to 15 lands here. A null result calls no listener.
                val task = payload as A_2<Any?>
                val result = task.d
                if (result != null) {
                    val value = result.a
                    if (value != null) {
                        synchronized(task) {
                            // Listeners are copied before iterating, so a listener that adds or
                            // removes listeners cannot cause ConcurrentModificationException.
                            for (listener in ArrayList(task.a)) {
                                listener.onResult(value)
                            }
                        }
                    } else {
                        val error = result.b
                        synchronized(task) {
                            val listeners = ArrayList(task.b)
                            // An error with no failure listener is logged so it is not lost
                            // silently.
                            if (listeners.isEmpty()) {
                                L0.b_2.c("Lottie encountered an error but no failure listener was added:", error)
                            } else {
                                for (listener in listeners) {
                                    listener.onResult(error)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun loadEmojiFonts() {
        val request = payload as n_2
        // If the callback is already null, nothing is fetched.
        synchronized(request.f) { if (request.j == null) return }
        try {
            val result = request.d();
            val code = result.e;
            if (code == 2) synchronized(request.f) {};
            // Any non-zero code, 2 included, throws. The catch below then reports it to the
            // callback and still calls request.b().
            if (code != 0) {
                throw  RuntimeException("fetchFonts result is not OK. ($code)");
            }
            // Each E.e.a call is matched by an E.e.b in a finally, so the pairs stay balanced when
            // a step throws.
            val repository = try {
                E.e.a("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                val context = request.c;
                val typeface =
                    z.g_2.a(context, arrayOf(result), 0)
                val emojis =
                    p1.j_2.g(request.c, result.a)
                if (emojis == null || typeface == null )
                    throw RuntimeException("Unable to open file.");

                try {
                    E.e.a("EmojiCompat.MetadataRepo.create");
                    s0.h_2(typeface, V2.k_2.d0(emojis))
                } finally {
                    E.e.b();
                }
            } finally {
                E.e.b();
            }
            // The callback is read again under request.f, the same lock as the check at the top.
            synchronized(request.f) {
                val callback = request.j;
                if (callback != null ) callback.K(repository);
            }
            // request.b() runs on both the success and the failure path.
            request.b()
        } catch (err: Throwable) {
            synchronized(request.f) {
                val callback = request.j
                if (callback != null) callback.J(err)
            }
            request.b()
        }
    }
}
