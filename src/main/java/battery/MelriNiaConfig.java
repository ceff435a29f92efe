/*
 * Holds battery care parameters in four static maps that ExpressionHelper.processConfig fills.
 * Getters read them and fall back to defaults. The key and interval helpers choose values by build
 * type.
 */
package battery;

import android.os.Build;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.melrinia.util.MelriNiaHelper;

public abstract class MelriNiaConfig {
    public static final HashMap booleanParams = new HashMap();
    public static final HashMap stringParams = new HashMap();
    public static final HashMap intParams = new HashMap();
    public static final HashMap longParams = new HashMap();

    /**
     * Three cases apply: a user build where isNonProductionBuild is true gets the "st_" key, a
     * non-user build gets the unprefixed key, and any other user build gets the "prod_" key.
     * getEnableKey and getMinFetchIntervalKey follow the same rule.
     */
    public static String getConfigKey() {
        return "user".equals(Build.TYPE) && MelriNiaHelper.isNonProductionBuild() ? "st_battery_care_config" : !"user".equals(Build.TYPE) ? "battery_care_config" : "prod_battery_care_config";
    }

    public static String getEnableKey() {
        return "user".equals(Build.TYPE) && MelriNiaHelper.isNonProductionBuild() ? "st_battery_care_config_enable" : !"user".equals(Build.TYPE) ? "battery_care_config_enable" : "prod_battery_care_config_enable";
    }

    /**
     * In the same three cases this gives 3600 seconds, 43200 seconds and 20 seconds.
     */
    public static long getDefaultFetchInterval() {
        if ("user".equals(Build.TYPE) && MelriNiaHelper.isNonProductionBuild()) {
            return TimeUnit.HOURS.toSeconds(1L);
        }
        if ("user".equals(Build.TYPE)) {
            return TimeUnit.HOURS.toSeconds(12L);
        }
        return 20L;
    }

    public static String getMinFetchIntervalKey() {
        return "user".equals(Build.TYPE) && MelriNiaHelper.isNonProductionBuild() ? "st_min_fetch_interval_seconds" : !"user".equals(Build.TYPE) ? "min_fetch_interval_seconds" : "prod_min_fetch_interval_seconds";
    }

    public static boolean getBooleanParameter(String str, boolean z) {
        HashMap hashMap = booleanParams;
        // A stored value always wins. The caller's z is returned only when the key was never
        // stored.
        return !hashMap.containsKey(str) ? z : ((Boolean) hashMap.get(str)).booleanValue();
    }

    public static String getStringParameter(String str) {
        HashMap hashMap = stringParams;
        // A key that was never stored returns an empty string, not null.
        return !hashMap.containsKey(str) ? "" : (String) hashMap.get(str);
    }

    /**
     * The default comes first and the key second, the reverse of getBooleanParameter.
     */
    public static long getLongParameter(long j, String str) {
        HashMap hashMap = longParams;
        return !hashMap.containsKey(str) ? j : ((Long) hashMap.get(str)).longValue();
    }
}
