/*
 * Supplies one shared BatterySleepManager whose four flags are false and whose context stays null,
 * built once when the class initializes.
 */
package app.accelerate.sleep;

public abstract class PowerSettings {
    public static final BatterySleepManager defaults;

    static {
        BatterySleepManager powerSettings = new BatterySleepManager();
        powerSettings.sleepEnabled = false;
        powerSettings.chargingEnabled = false;
        powerSettings.nightEnabled = false;
        powerSettings.sleepModeOn = false;
        defaults = powerSettings;
    }
}
