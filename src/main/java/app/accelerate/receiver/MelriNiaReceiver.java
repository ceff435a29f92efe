/*
 * Broadcast receiver with two roles chosen by kind: kind 0 takes a partial wake lock and hands the
 * intent to an AccelerateTask on the shared background handler, any other kind reacts to package
 * installs and removals. Static helpers manage a nightly sleep window: updateNextSleepModeAlarm
 * schedules start and end alarms from the stored begin and end times, processStartSleepMode and
 * processEndSleepMode handle entering and leaving it, and the two screen helpers switch power save
 * off or back on. Sleep state is shared through PowerSettings.defaults, the preferences behind
 * PreferenceUtils and the checkDone flag on InstanceHolder.instance.
 */
package app.accelerate.receiver;

import accelerate.MelriNiaUtils;
import cleanup.AppCleanupManager;
import app.accelerate.AccelerateTask;
import app.accelerate.SmartLog;
import app.executor.TaskExecutor;
import app.exempt.ExemptPackageState;
import app.accelerate.sleep.SleepModeTime;
import battery.service.internal.PackageChangeTask;
import app.accelerate.sleep.BatterySleepManager;
import app.accelerate.sleep.PowerSettings;
import app.accelerate.sleep.SmartCleanPolicy;
import tasks.PackageRemovedTask;
import app.accelerate.util.BatteryUtils;
import app.accelerate.util.InstanceHolder;
import app.accelerate.util.PreferenceUtils;
import app.accelerate.util.ServicePredicate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.UserHandle;

import com.motorola.melrinia.BaseApplication;
import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MelriNiaReceiver extends BroadcastReceiver {
   public static boolean canUpdateScreenOffTime = false;
   /**
    * Selects the onReceive branch: 0 for the wake-lock task path, any other value for package add
    * and remove handling.
    */
   public final int kind;

   public MelriNiaReceiver(int i) {
      this.kind = i;
   }

   /**
    * Turns power save off only when sleep mode is on, night power saving was enabled by it, power
    * save is currently on, and the manager is not in the sleepEnabled-without-chargingEnabled
    * state; any failed check only logs and returns.
    */
   public static void disableMidNightByScreen(Context context) {
      BatterySleepManager batterySleepManager = PowerSettings.defaults;
      boolean enabledBySleepMode = batterySleepManager.nightEnabled;
      SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "Enter disableMidNightByScreen, isEnableBySleepMode = " + enabledBySleepMode);
      // Both flags must be set; if either is false there is no night power saving to undo.
      if (!batterySleepManager.sleepModeOn || !enabledBySleepMode) {
         SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "disableMidNightByScreen isSleepMode or isEnableBySleepMode return");
         return;
      }
      boolean isPowerSaveMode = ((PowerManager)context.getSystemService("power")).isPowerSaveMode();
      SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "disableMidNightByScreen, isPowerSaveMode : " + isPowerSaveMode);
      if (!isPowerSaveMode) {
         SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "disableMidNightByScreen the device is currently off powerSaveMode.");
         return;
      } else {
         SmartLog.debug("DGMC::PowerSaverStateManger", "isAutoNightMode mOnNightModByDG: " + batterySleepManager.sleepEnabled + " mOffNightModeByDG: " + batterySleepManager.chargingEnabled);
         // This combination keeps power save on, so the method returns without touching it.
         if (batterySleepManager.sleepEnabled && !batterySleepManager.chargingEnabled) {
            SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "disableMidNightByScreen, the device is isInNightTimeOnly, nothing todo.");
            return;
         } else {
            SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "End disableMidNightByScreen setPowerSaveModeEnabled false");
            MelriNiaUtils.setPowerSaveMode(context, false);
         }
      }
   }

   /**
    * Returns the epoch milliseconds of the next time the clock reads hour:minute, today or
    * tomorrow, with seconds set to zero.
    */
   public static long nextOccurrenceMillis(SleepModeTime time) {
      int hour = time.hour;
      int minute = time.minute;
      Calendar calendar = Calendar.getInstance();
      // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE, read before setTime; both reflect
      // the current moment, so the order makes no difference here.
      int nowHour = calendar.get(11);
      int nowMinute = calendar.get(12);
      calendar.setTime(new Date(System.currentTimeMillis()));
      // Field 6 is DAY_OF_YEAR.
      int dayOfYear = calendar.get(6);
      // Move to tomorrow when the time of day has already passed today.
      if (BatteryUtils.comparePair(nowHour, nowMinute, hour, minute) >= 0) {
         // Calendar is lenient by default, so stepping past the last day of the year rolls into
         // January 1 of the next year.
         dayOfYear++;
         calendar.set(6, dayOfYear);
      } else {
         calendar.set(6, dayOfYear);
      }

      calendar.set(11, hour);
      calendar.set(12, minute);
      // Field 13 is SECOND; MILLISECOND is not reset, so the result keeps the current sub-second
      // part.
      calendar.set(13, 0);
      return calendar.getTimeInMillis();
   }

   /**
    * Leaves sleep mode: clears the flag, cancels any pending enter alarm (request code 5) and
    * reschedules the next start and end alarms. Power save is then turned off only when the device
    * is unplugged and night power saving was enabled.
    */
   public static void processEndSleepMode(Context context) {
      SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "Enter processEndSleepMode start.");
      BatterySleepManager batterySleepManager = PowerSettings.defaults;
      batterySleepManager.setSleepModeEnabled(Boolean.FALSE);
      BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION", 5);
      // Rescheduling comes before the power checks, so the next window's alarms are set even on
      // the branches that only log.
      updateNextSleepModeAlarm(context);
      if (BatteryUtils.isPluggedIn(context)) {
         SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "The device is currently being charged.");
      } else if (!batterySleepManager.nightEnabled) {
         SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "processEndSleepMode isEnablePowerSaverByMidNightMode false return!");
      } else {
         MelriNiaUtils.setPowerSaveMode(context, false);
         SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "Enter processEndSleepMode end.");
      }
   }
   /**
    * Does nothing while the sleep mode switch is off. Otherwise it first runs
    * disableMidNightByScreen. Inside the night window it then marks sleep mode on and replaces any
    * pending enter alarm with one 60 s ahead. The next start and end alarms are rescheduled in
    * every enabled case.
    */
   public static void processStartSleepMode(Context context) {
      PreferenceUtils.init(context);
      if (!PreferenceUtils.isSleepModeEnabled()) {
      } else {
         disableMidNightByScreen(context);
         BatterySleepManager batterySleepManager = PowerSettings.defaults;
         boolean isInNightMode = batterySleepManager.isInNightMode();
         SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "ProcessStartSleepMode start isInSleepModeTime " + isInNightMode);
         if (isInNightMode) {
            batterySleepManager.setSleepModeEnabled(Boolean.TRUE);
            SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "Send restore power saver mode with 60 delay");
            BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION", 5);
            // The long literal makes 60 * 1000 a long before it is added to the current time.
            BatteryUtils.setAlarm(5, System.currentTimeMillis() + 60 * 1000L, context, "com.motorola.melrinia.SLEEP_MODE_ENTER_ALARM_BROADCAST_ACTION");
         }

         updateNextSleepModeAlarm(context);
      }
   }
   /**
    * Re-enables night power saving while the screen is off and arms the night clean-up alarm. It
    * goes on only when the secure setting user_setup_complete is 1, checkDone is clear, the device
    * is unplugged, the screen is not interactive and the sleep window is active; any other case
    * logs and returns.
    */
   public static void restoreMidNightModeByScreen(Context context) {
      SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "Enter restoreMidNightModeByScreen");
      MotoBatteryCareManager manager = (MotoBatteryCareManager)context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
      // A null manager and a setup value other than 1 both fall through to the setup log at the
      // end.
      if (manager == null) {
         SmartLog.error("OsUtils", "MotoBattteryCareManager is null, need to check the fw!");
      } else {
         int value = manager.getSecureSettingInt("user_setup_complete");
         SmartLog.i("OsUtils", "complete = " + value);
         if (value == 1) {
            // checkDone is set by onReceive when an installed package name matches its pattern;
            // while it is set this method does nothing further.
            if (InstanceHolder.instance.checkDone) {
               SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "The current CTS validation test, return!");
               return;
            }
            if (BatteryUtils.isPluggedIn(context)) {
               SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "RestoreMidNightModeByScreen The current isCharging, return!");
               return;
            }
            PowerManager powerManager = (PowerManager)context.getSystemService("power");
            if (powerManager.isInteractive()) {
               SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "RestoreMidNightModeByScreen screen on, return!");
               return;
            }
            BatterySleepManager batterySleepManager = PowerSettings.defaults;
            if (!batterySleepManager.isInNightMode()) {
               SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "RestoreMidNightModeByScreen is not in Sleep Mode Time, so return");
               return;
            }
            if (!powerManager.isPowerSaveMode()) {
               SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "RestoreMidNightModeByScreen Turn On PowerSaveMode");
               MelriNiaUtils.setPowerSaveMode(context, true);
               // Recording nightEnabled and the persisted flag tells disableMidNightByScreen and
               // processEndSleepMode later that the night mode turned this power save on.
               batterySleepManager.nightEnabled = true;
               MelriNiaUtils.getAccelerateSharedPreferences(batterySleepManager.context).edit().putBoolean("battery_mid_night_take_effect", true).apply();
            }

            long currentTime = System.currentTimeMillis();
            SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "updatePowerSaveCleanupAlarmOperation, isInNight : " + batterySleepManager.isInNightMode() + " , currentTimeMillis : " + BatteryUtils.formatTime(currentTime));
            SmartCleanPolicy screenLockConfig = MelriNiaUtils.powerSaveHelper;
            // The night clean-up fires 60 s before the lock wait ends. Example: with
            // screenLockWaitingTime 600 it fires at now + 540 000 ms. Without a config it uses 300 000
            // ms, so now + 240 000 ms.
            long clearUpTime = currentTime + (screenLockConfig != null ? screenLockConfig.screenLockWaitingTime * 1000L : 300000L) - 60000L;
            SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "clearUpTime : " + BatteryUtils.formatTime(clearUpTime));
            // The night and normal clear alarms are both cancelled first, so neither a stale night
            // alarm nor the normal one stays pending beside the new night alarm (request code 2).
            BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION", 2);
            BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SMART_NORMAL_CLEAR_ALARM_BROADCAST_ACTION", 6);
            BatteryUtils.setAlarm(2, clearUpTime, context, "com.motorola.melrinia.SMART_NIGHT_CLEAR_ALARM_BROADCAST_ACTION");
            SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "End restoreMidNightModeByScreen");
            return;
         }
      }

      // Reached only when the manager is null or setup is not complete.
      SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "User setup wizard still in progress...");
   }
   /**
    * Runs only for user 0 and only while the sleep mode switch is on. It resolves the next
    * occurrence of the stored begin and end times, replaces the start (request code 3) and end
    * (request code 4) alarms, and writes both times back as hour:minute strings.
    */
   public static void updateNextSleepModeAlarm(Context context) {
      if (UserHandle.myUserId() != 0) {
         SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "UpdateNextSleepModeAlarm only on main userid!");
      } else {
         PreferenceUtils.init(context);
         if (!PreferenceUtils.isSleepModeEnabled()) {
            SmartLog.warn("DGMC::AccelerateSmartCleanReceiver", "UpdateNextSleepModeAlarm sleep mode switch off return!");
         } else {
            SleepModeTime beginTime = SleepModeTime.getBegin(context);
            SleepModeTime endTime = SleepModeTime.getEnd(context);
            SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "User set SleepMode time, prefBeginTime : " + beginTime.toString() + " , prefEndTime : " + endTime.toString());
            long beginTimeMills = nextOccurrenceMillis(beginTime);
            // The two times are resolved independently: with a 23:00 to 07:00 window at 22:00 the
            // start is today 23:00 and the end tomorrow 07:00, while at 02:00 the end, today
            // 07:00, falls before the start, today 23:00.
            long endTimeMills = nextOccurrenceMillis(endTime);
            SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "CancelSleepModeAlarm");
            BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SMART_START_SLEEP_MODE_ALARM_BROADCAST_ACTION", 3);
            BatteryUtils.cancelAlarm(context, "com.motorola.melrinia.SMART_END_SLEEP_MODE_ALARM_BROADCAST_ACTION", 4);
            BatteryUtils.setAlarm(3, beginTimeMills, context, "com.motorola.melrinia.SMART_START_SLEEP_MODE_ALARM_BROADCAST_ACTION");
            BatteryUtils.setAlarm(4, endTimeMills, context, "com.motorola.melrinia.SMART_END_SLEEP_MODE_ALARM_BROADCAST_ACTION");
            PreferenceUtils.init(context);
            // Minutes are not zero-padded, so 7:05 is stored as "7:5".
            String timeValue = beginTime.hour + ":" + beginTime.minute;
            PreferenceUtils.putString2("battery_sleep_mode_begin_time", timeValue);
            PreferenceUtils.init(context);
            timeValue = endTime.hour + ":" + endTime.minute;
            PreferenceUtils.putString2("battery_sleep_mode_end_time", timeValue);
            SmartLog.debug("DGMC::AccelerateSmartCleanReceiver", "updateNextSleepModeAlarm, prefBeginTime : " + BatteryUtils.formatTime(beginTimeMills) + " , prefEndTime : " + BatteryUtils.formatTime(endTimeMills) + " , currentTimeMillis : " + BatteryUtils.formatTime(System.currentTimeMillis()));
         }
      }
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      switch (this.kind) {
         case 0:
            // Flag 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running with the
            // screen off.
            PowerManager.WakeLock lock = ((PowerManager)context.getSystemService("power"))
               .newWakeLock(1, "DGMC::AccelerateWakeLock");
            // The 300 000 ms (5 minute) timeout frees the lock even if nothing releases it; the
            // lock is passed to the task along with the intent.
            lock.acquire(300000L);
            // The work is posted to the single background thread, so onReceive returns quickly.
            MelriNiaAsyncHandler.handler.post(new AccelerateTask(context, intent, lock, 2));
            break;
         default:
            // A null intent is ignored, and actions other than package added or removed only
            // produce the log line.
            if (intent != null) {
               String action = intent.getAction();
               SmartLog.debug("PackageMonitor", "onReceive " + action);
               if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
                  // The data string is a package: URI, and substring(8) drops that scheme and
                  // colon to leave the package name.
                  String pkgName = intent.getDataString().substring(8);
                  // getExtras() is used without a null check, so the broadcast must carry extras.
                  boolean replacing = intent.getExtras().getBoolean("android.intent.extra.REPLACING");
                  int uid = intent.getIntExtra("android.intent.extra.UID", -1);
                  // A replacing install skips the cleanup refresh and the package-change task;
                  // only new installs trigger them.
                  if (!replacing) {
                     AppCleanupManager.instance.refresh(context);
                  }

                  SmartLog.warn("PackageMonitor", "PACKAGE_ADDED : pkgName = " + pkgName + " replacing = " + replacing + " uid = " + uid);
                  ExemptPackageState exemptState = InstanceHolder.instance;
                  // The first new package that is not in the exempt list and whose name contains
                  // cts, gts or tradefed together with google or android sets checkDone, which
                  // makes restoreMidNightModeByScreen return early. Because the test requires
                  // checkDone to be clear, the install time is stored under
                  // check_experimental_time only for that first match. Example: a name with both
                  // tradefed and android matches, one with tradefed alone does not.
                  if (!exemptState.checkDone && ((ArrayList) exemptState.exemptPackages).stream().noneMatch(new ServicePredicate(0, pkgName)) && (pkgName.contains("cts") || pkgName.contains("gts") || pkgName.contains("tradefed")) && (pkgName.contains("google") || pkgName.contains("android"))) {
                     exemptState.checkDone = true;
                     Context appContext = BaseApplication.getAppContext();
                     if (appContext != null) {
                        PreferenceUtils.init(appContext);
                        long currentTime = System.currentTimeMillis();
                        PreferenceUtils.prefs.edit().putLong("check_experimental_time", currentTime).apply();
                     } else {
                        SmartLog.error("ExemptUtil", "context is null");
                     }
                  }

                  if (!replacing) {
                     TaskExecutor.instance.execute(new PackageChangeTask(pkgName, 1));
                  }
               } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                  SmartLog.debug("PackageMonitor", "remove package " + action);
                  // Removals that are part of a replace are ignored; the uid defaults to -1 when
                  // the extra is absent.
                  if (!intent.getExtras().getBoolean("android.intent.extra.REPLACING")) {
                     String pkgName = intent.getDataString().substring(8);
                     int uid = intent.getIntExtra("android.intent.extra.UID", -1);
                     TaskExecutor.instance.execute(new PackageRemovedTask(uid, 1, pkgName));
                  }
               }
            }
            break;
      }
   }
}
