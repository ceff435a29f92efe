/*
 * Groups one shared context with one instance of each battery trace saver and the period store,
 * plus a static lock object for the hourly flush.
 */
package app.battery.trace;

import android.content.Context;

public final class BatteryComponents {

    /**
     * Held while the hourly run flushes the traces.
     */
    public static final byte[] LOCK = new byte[0];

    public Context context;
    public HourlyBatteryTrace batteryTrace;
    public BackgroundUsageSaver backgroundUsageSaver;
    public PeriodStore periodStore;
    public FgsDrainSaver fgsDrainSaver;
    public HourlyUsageSaver hourlyUsageSaver;
}
