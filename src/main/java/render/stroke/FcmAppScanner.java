/*
 * Combines three separate jobs around one public list field. It gives labels for cleanup type
 * codes, applies trim-path content held in the list to a Path, and fills the list with the package
 * names of services that handle the Firebase messaging event action. What the list holds depends
 * on which constructor and methods ran last; the int constructor leaves it null.
 */
package render.stroke;

import com.airbnb.lottie.animation.content.TrimPathContent;
import com.airbnb.lottie.utils.Utils;
import app.common.ErrorLogger;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public final class FcmAppScanner {

    public ArrayList packageNames;

    public FcmAppScanner() {
        packageNames = new ArrayList();
    }

    /**
     * Codes 1 to 5 have fixed labels; any other code, such as 0 or 9, is passed to
     * ErrorLogger.concat together with the "Unknown type: " prefix.
     */
    public static String typeName(int type) {
        if (type == 1) {
            return "AutoRun";
        }
        if (type == 2) {
            return "SmartBackground";
        }
        if (type == 3) {
            return "SleepMode";
        }
        if (type == 4) {
            return "MemoryClean";
        }
        if (type == 5) {
            return "Foreground kill";
        }
        return ErrorLogger.concat(type, "Unknown type: ");
    }

    public void applyTrimPaths(Path path) {
        // 此时列表中存放的是TrimPath
        for (int i = this.packageNames.size() - 1; i >= 0; i--) {
            // Walks the list from its end; any non-null element that is not TrimPathContent throws
            // ClassCastException here.
            TrimPathContent trimPath = (TrimPathContent) this.packageNames.get(i);
            if (trimPath != null && !trimPath.isHidden()) {
                // Start and end are percentages and offset is in degrees, so 25, 75 and 90 become
                // 0.25, 0.75 and 0.25. Each visible trim is applied in turn to the same path.
                Utils.applyTrimPathIfNeeded(path, trimPath.getStart().getValue() / 100.0f, trimPath.getEnd().getValue() / 100.0f, trimPath.getOffset().getValue() / 360.0f);
            }
        }
    }

    public void queryFcmApps(Context context) {
        List<ResolveInfo> resolveList = null;
        // A null context leaves the list null rather than empty.
        if (context == null) {
            this.packageNames = null;
            return;
        }
        ArrayList arrayList = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        try {
            // A failed query is logged and then handled like an empty result.
            resolveList = packageManager.queryIntentServices(intent, (PackageManager.ResolveInfoFlags.of(0L)));
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("queryAllFcmBasedApps failed. error: "), "ActivityManagerWrapper");
        }
        if (!(resolveList == null || resolveList.size() == 0)) {
            for (ResolveInfo resolveInfo : resolveList) {
                // A package with several matching services is added once per service, so names can
                // repeat.
                arrayList.add(resolveInfo.serviceInfo.packageName);
            }
        }
        this.packageNames = arrayList;
    }

    // 列表保持为null
    public FcmAppScanner(int type) {
    }
}
