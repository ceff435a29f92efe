package com.motorola.melrinia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.accelerate.SmartLog;
import app.accelerate.util.PreferenceUtils;
import app.melrinia.util.MelriNiaHelper;

/**
 * The clear action of the foreground-service reminder (notify_type 0): the reminder goes and
 * counts as ignored once; from three ignores a day no reminder is posted.
 */
public class ForegroundReminderNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent == null ? -1 : intent.getIntExtra("notify_type", -1);
        SmartLog.debug("MelriNiaNotification", "ForegroundReminderNotificationService notify_type " + type);
        if (type == 0) {
            MelriNiaHelper.cancelForegroundNotification();
            PreferenceUtils.init(this);
            int count = PreferenceUtils.prefs.getInt("melrinia_foreground_reminder_ignore_count", 0);
            PreferenceUtils.putInt2(count + 1, "melrinia_foreground_reminder_ignore_count");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
