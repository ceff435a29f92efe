package app.callback;

import app.battery2.ResultProvider;

/** The source of abnormal-app statistics the smart-background lists read, set on first use. */
public final class AccelerateCallback {
    public static ResultProvider instance;

    private AccelerateCallback() {
    }
}
