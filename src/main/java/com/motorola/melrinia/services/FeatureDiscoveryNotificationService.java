package com.motorola.melrinia.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.accelerate.SmartLog;
import app.accelerate.util.PreferenceUtils;
import app.melrinia.util.MelriNiaHelper;

/**
 * The first action of the smart-background prompt (notify_type 0): the prompt goes and the user's
 * choice is marked, so it is not posted again.
 */
public class FeatureDiscoveryNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = intent == null ? -1 : intent.getIntExtra("notify_type", -1);
        SmartLog.debug("MelriNiaNotification", "FeatureDiscoveryNotificationService notify_type " + type);
        if (type == 0) {
            MelriNiaHelper.cancelFdnNotification();
            PreferenceUtils.init(this);
            PreferenceUtils.putBoolean2("user_option", true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
