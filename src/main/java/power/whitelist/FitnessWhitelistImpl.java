/*
 * Decides whether an app counts as a fitness app by two checks, in order. The first asks whether
 * the package owns an enabled notification listener, read from a secure setting through the
 * battery-care service. The second asks whether the package requests the activity-recognition
 * permission. The foreground window follows the same configurable-interval scheme as the other
 * whitelists, with an eight-hour default.
 */
package power.whitelist;

import accelerate.MelriNiaUtils;

import core.WhitelistBase;

import app.common.ErrorLogger;

import battery.MelriNiaConfig;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.motorola.internal.batterycare.MotoBatteryCareManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class FitnessWhitelistImpl extends WhitelistBase implements Whitelist{
    public FitnessWhitelistImpl(Context context) {
        super(context);
    }

    @Override
    public boolean isWhitelisted(Context context, String pkgName, int uid) {
        Set<String> enabledNotificationListeners = new HashSet<>();
        // The service may be absent, and then the listener set stays empty and only the permission
        // check decides.
        MotoBatteryCareManager motoMelriNiaManager = (MotoBatteryCareManager) context.getSystemService(MelriNiaUtils.getMelriNiaServiceName());
        if(motoMelriNiaManager != null) {
            final String enabledNotificationListenersString =
                    motoMelriNiaManager.getSecureSettingString("enabled_notification_listeners");
            if (!(enabledNotificationListenersString == null
                    || "".equals(enabledNotificationListenersString))) {
                // The setting holds flattened component names joined by colons, so
                // "a.b/.Svc:c.d/.Other" yields packages a.b and c.d. Entries that fail to
                // unflatten are skipped.
                final String[] listeners = enabledNotificationListenersString.split(":");
                for (String listener : listeners) {
                    ComponentName cn = ComponentName.unflattenFromString(listener);
                    if (cn != null) {
                        enabledNotificationListeners.add(cn.getPackageName());
                    }
                }
            }
        }
        if (enabledNotificationListeners.contains(pkgName)) {
            return true;
        }
        try {
            final PackageManager pm = context.getPackageManager();
            // This throws for an unknown package, and the catch logs it so the method falls
            // through to false.
            PackageInfo pi = pm.getPackageInfo(pkgName,
                    PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions == null) {
                return false;
            } else if (!Arrays.asList(pi.requestedPermissions)
                    .contains("android.permission.ACTIVITY_RECOGNITION")) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("error "), "FitnessWhiteImpl");
        }
        return false;
    }

    @Override
    public boolean isWhitelistedWithin(int uid, long now, Context context, String pkgName) {
        long foregroundInternal = MelriNiaConfig.getLongParameter(0L, "config_fore_internal_fit");
        if (foregroundInternal < 0) {
            return false;
        } else {
            // Zero selects eight hours, which is 28,800,000 ms. A negative setting returns false
            // above.
            return checkInterval(pkgName, now, foregroundInternal > 0 ? foregroundInternal : 8 * AlarmManager.INTERVAL_HOUR);
        }
    }

    @Override
    public int getType() {
        return 4;
    }
}
