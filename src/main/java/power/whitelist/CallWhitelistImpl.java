/*
 * Treats an app as whitelisted for calls when its uid is a key in the active-media map fetched for
 * type 2. Its foreground window comes from a configurable interval.
 */
package power.whitelist;

import app.accelerate.util.BatteryUtils;

import battery.MelriNiaConfig;

import core.WhitelistBase;

import android.app.AlarmManager;
import android.content.Context;

import java.util.Map;

public final class CallWhitelistImpl extends WhitelistBase implements Whitelist{
    public CallWhitelistImpl(Context context) {
        super(context);
    }

    @Override
    public boolean isWhitelisted(Context context, String pkgName, int uid) {
        Map<Integer, String> calls = BatteryUtils.getActiveMediaList(context, getType());
        // A null or empty map yields false before containsKey is reached.
        return calls != null && !calls.isEmpty() && calls.containsKey(uid);
    }

    @Override
    public boolean isWhitelistedWithin(int uid, long now, Context context, String pkgName) {
        long foregroundInternal = MelriNiaConfig.getLongParameter(0L, "config_fore_internal_call");
        if (foregroundInternal < 0) {
            return false;
        } else {
            // A configured zero falls back to two hours, which is 7,200,000 ms. A negative value
            // already returned false above without calling checkInterval.
            return checkInterval(pkgName, now, foregroundInternal > 0 ? foregroundInternal : 2 * AlarmManager.INTERVAL_HOUR);
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}
