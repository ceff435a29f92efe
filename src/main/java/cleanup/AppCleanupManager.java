package cleanup;

import android.content.Context;

import render.stroke.FcmAppScanner;

/**
 * Keeps the apps that receive push messages (FCM), which the force-stop path spares.
 */
public final class AppCleanupManager {
    public static final AppCleanupManager instance = new AppCleanupManager();
    public static final FcmAppScanner tempWhiteList = new FcmAppScanner();

    public void refresh(Context context) {
        synchronized (tempWhiteList) {
            tempWhiteList.queryFcmApps(context);
        }
    }

    /** Run once after start: loads the list. */
    public void cleanup(Context context) {
        refresh(context);
    }
}
