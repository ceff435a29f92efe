/*
 * Shared default sleep window bounds, built once from the strings "1:0" and "6:0".
 */
package app.battery3;

import app.accelerate.sleep.SleepModeTime;

public abstract class BatteryStateKeys {

    public static final SleepModeTime defaultSleepBegin = new SleepModeTime("1:0");
    public static final SleepModeTime defaultSleepEnd = new SleepModeTime("6:0");
}
