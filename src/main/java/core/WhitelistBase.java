package core;

import android.content.Context;
import android.os.SystemClock;

import power.whitelist.Whitelist;

/**
 * Base of the foreground-service whitelist types.
 */
public abstract class WhitelistBase implements Whitelist {
    public final Context context;

    public WhitelistBase(Context context) {
        this.context = context;
    }

    /**
     * True when the service, active since activeSince (elapsedRealtime), has run longer than
     * intervalMs.
     */
    public boolean checkInterval(String pkgName, long activeSince, long intervalMs) {
        return SystemClock.elapsedRealtime() - activeSince > intervalMs;
    }
}
