package app.battery.trace;

import android.content.Context;

import app.accelerate.store.MultiRoleHolder;

public final class BatteryComponents {

    /**
     * Shared zero-length array; with no elements, there is nothing for holders to change.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];

    public Context context;
    public AppUsageTrace appUsageTrace;
    public BackgroundUsageSaver bgSaver;
    public MultiRoleHolder prefsStore;
    public FgsDrainSaver fgsSaver;
    public HourlyUsageSaver usageSaver;
}
