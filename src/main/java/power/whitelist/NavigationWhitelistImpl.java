/*
 * Whitelists an app as navigating when its package name appears among the values of the GPS-active
 * map from the battery-care service. Its foreground window follows the configurable-interval
 * scheme with a two-hour default.
 */
package power.whitelist;

import accelerate.MelriNiaUtils;

import core.WhitelistBase;

import app.accelerate.util.BatteryUtils;

import battery.MelriNiaConfig;

import android.app.AlarmManager;
import android.content.Context;

import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.util.Map;

public final class NavigationWhitelistImpl extends WhitelistBase implements Whitelist{

    public NavigationWhitelistImpl(Context context) {
        super(context);
    }

    @Override
    public boolean isWhitelisted(Context context, String pkgName, int uid) {
        // The service handle is cached in a static field of BatteryUtils and fetched lazily. If
        // the lookup returns null, it is tried again on the next call.
        if(BatteryUtils.melriNiaManager == null){
            BatteryUtils.melriNiaManager = (MotoBatteryCareManager) context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        }
        Map<Integer, String> gpsActiveMap = BatteryUtils.melriNiaManager == null ? null: BatteryUtils.melriNiaManager.getGpsActiveMap();
        // Matching is by package-name value rather than by uid key.
        if (gpsActiveMap != null && gpsActiveMap.containsValue(pkgName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isWhitelistedWithin(int uid, long now, Context context, String pkgName) {
        long foregroundInternal = MelriNiaConfig.getLongParameter(0L, "config_fore_internal_nav");
        if (foregroundInternal < 0) {
            return false;
        } else {
            return checkInterval(pkgName, now, foregroundInternal > 0 ? foregroundInternal : 2 * AlarmManager.INTERVAL_HOUR);
        }
    }

    @Override
    public int getType() {
        return 3;
    }
}
