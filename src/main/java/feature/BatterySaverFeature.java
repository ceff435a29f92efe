package feature;

/**
 * Whether power-saver changes are written to the change log shown by SleepModeLogActivity.
 */
public final class BatterySaverFeature {
    public static boolean supported = true;

    private BatterySaverFeature() {
    }
}
