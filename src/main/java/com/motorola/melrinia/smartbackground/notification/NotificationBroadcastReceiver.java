/*
 * Logs the action of every broadcast it receives. When the action is the notification delete
 * action, it sets the melrinia_foreground_clear_reminder preference to true.
 */
package com.motorola.melrinia.smartbackground.notification;

import app.accelerate.util.PreferenceUtils;

import app.accelerate.SmartLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String DELETE_INTENT_ACTION = "com.motorola.melrinia.DeleteIntent";
    private static final String TAG = "NotificationBroadcastReceiver";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        StringBuilder sb = new StringBuilder();
        sb.append(TAG);
        sb.append(" ");
        sb.append(action);
        SmartLog.debug(TAG, sb.toString());

        // TextUtils.equals accepts a null action, which then matches nothing.
        if (TextUtils.equals(action, DELETE_INTENT_ACTION)) {
            // PreferenceUtils is initialised with this context before the write.
            PreferenceUtils.init(context);
            PreferenceUtils.putBoolean2("melrinia_foreground_clear_reminder", true);
        }
    }
}
