package com.motorola.melrinia.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.SuspendDialogInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import app.accelerate.SmartLog;
import app.accelerate.util.PreferenceUtils;
import app.executor.TaskExecutor;
import battery.saver.BatterySaverTask;

/**
 * Applies the extreme battery saver and its 5G switch, and records the full-charge time. Started
 * with ACTION_NOTIFY_EVENT (event_type) or ACTION_5G_CHANGE_EVENT; the work runs off the main
 * thread as BatterySaverTask.
 */
public class BatteryCareTaskService extends Service {
    private static final String TAG = "BatteryCareTaskService";
    public static final String ACTION_NOTIFY_EVENT = "com.motorola.melrinia.services.ACTION_NOTIFY_EVENT";
    public static final String ACTION_5G_CHANGE_EVENT = "com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT";
    public static final String EVENT_EXTREME_MODE_CHANGE = "battery_care_type_extreme_battery_saver_mode_change";
    public static int jobId;

    private volatile boolean extremeSaverEnabled;

    // Each battery change runs the full-charge task, which stores the time at level 100.
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TaskExecutor.instance.execute(new BatterySaverTask(BatteryCareTaskService.this, 1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        extremeSaverEnabled = PreferenceUtils.isExtremeBatterySaverEnabled();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        SmartLog.debug(TAG, "onStartCommand " + action);
        if (ACTION_NOTIFY_EVENT.equals(action)
                && EVENT_EXTREME_MODE_CHANGE.equals(intent.getStringExtra("event_type"))) {
            extremeSaverEnabled = PreferenceUtils.isExtremeBatterySaverEnabled();
            TaskExecutor.instance.execute(new BatterySaverTask(this, 0));
        } else if (ACTION_5G_CHANGE_EVENT.equals(action)) {
            TaskExecutor.instance.execute(new BatterySaverTask(this, 2));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean isExtremeSaverEnabled() {
        return extremeSaverEnabled;
    }

    /**
     * Re-reads the extreme saver switch and applies the 5G switch: while extreme saver is on and
     * "turn off 5G" is set, 5G is taken out of the allowed network types (recorded in
     * melrinia_turn_off_5g_switch_by_bc); otherwise a 5G this service turned off is allowed again.
     */
    public void refreshState() {
        extremeSaverEnabled = PreferenceUtils.isExtremeBatterySaverEnabled();
        boolean turnOff5g = extremeSaverEnabled && PreferenceUtils.isTurnOff5gEnabled();
        PreferenceUtils.init(this);
        boolean offByService = PreferenceUtils.prefs.getBoolean("melrinia_turn_off_5g_switch_by_bc", false);
        SmartLog.debug(TAG, "refreshState extreme = " + extremeSaverEnabled + " turnOff5g = " + turnOff5g);
        if (turnOff5g == offByService) {
            return;
        }
        try {
            TelephonyManager telephony = getSystemService(TelephonyManager.class);
            int reason = TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_POWER;
            long allowed = telephony.getAllowedNetworkTypesForReason(reason);
            telephony.setAllowedNetworkTypesForReason(reason, turnOff5g
                    ? allowed & ~TelephonyManager.NETWORK_TYPE_BITMASK_NR
                    : allowed | TelephonyManager.NETWORK_TYPE_BITMASK_NR);
        } catch (RuntimeException e) {
            SmartLog.error(TAG, "update 5G failed: " + e.getMessage());
            return;
        }
        PreferenceUtils.putBoolean2("melrinia_turn_off_5g_switch_by_bc", turnOff5g);
    }

    /** Suspends (or unsuspends) the given packages; the ones that could not be changed are logged. */
    public void suspendApps(String[] packages, boolean suspend) {
        if (packages == null || packages.length == 0) {
            return;
        }
        String[] failed = getPackageManager().setPackagesSuspended(packages, suspend, null, null, (SuspendDialogInfo) null);
        SmartLog.debug(TAG, "suspendApps " + suspend + " " + packages.length + " failed " + (failed == null ? 0 : failed.length));
    }

    /** Whether Moto Actions' flash-on-chop gesture is enabled; false when that provider is absent. */
    public boolean isMotoActionsEnabled() {
        Uri uri = Uri.parse("content://com.motorola.actions.settings.provider/actionscontainer/flash_on_chop");
        try (Cursor cursor = getContentResolver().query(uri, new String[]{"ENABLED"}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
