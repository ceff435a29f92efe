/*
 * Appends model and app-version entries to the list it is given and returns that same list;
 * context must be set before process runs.
 */
package checkin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

/**
 * Adds the device model and the app version to a non-empty event.
 */
public final class DeviceInfoProcessor implements CheckInProcessor {
    public Context context;

    @Override
    public List process(List entries) {
        // An empty event stays empty, so no event is made from device data alone.
        if (entries.isEmpty()) {
            return entries;
        }
        entries.add(new CheckInEntry("model", Build.MODEL));
        try {
            entries.add(new CheckInEntry("ver", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            entries.add(new CheckInEntry("ver", ""));
        }
        return entries;
    }
}
