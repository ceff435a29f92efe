package com.motorola.mya.sleeppredict.utils;

import app.accelerate.SmartLog;

/**
 * Training log lines, written to the app log under the TrainAndPredict tag.
 */
public class Logger {
    private static final String TAG = "TrainAndPredict";

    public void d(String msg) {
        SmartLog.debug(TAG, msg);
    }

    public void e(String msg, Throwable t) {
        SmartLog.errorWithStack(TAG, msg, t);
    }
}
