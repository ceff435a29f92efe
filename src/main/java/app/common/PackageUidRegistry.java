package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.holder.AppHolder;

/**
 * Looks up packages by uid and uids by package through the package manager.
 */
public final class PackageUidRegistry {
    public static PackageUidRegistry instance;
    public Context context;

    public static synchronized PackageUidRegistry getInstance() {
        if (instance == null) {
            instance = new PackageUidRegistry();
        }
        if (instance.context == null) {
            instance.context = AppHolder.getInstance().application;
        }
        return instance;
    }

    /** The package's application info (its uid), or null when it is not installed. */
    public ApplicationInfo getAppInfo(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public ApplicationInfo findEntry(String packageName) {
        return getAppInfo(packageName);
    }

    /** The first package of the uid, or null. */
    public String getPackageName(int uid) {
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages == null || packages.length == 0 ? null : packages[0];
    }

    public boolean isSystemApp(int uid) {
        String packageName = getPackageName(uid);
        ApplicationInfo info = packageName == null ? null : getAppInfo(packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
