/*
 * Routes broadcasts for the battery performance service by the kind fixed at construction. Kind 0
 * handles power being connected by scheduling a battery-data cleanup task. Any other kind handles
 * a package that is removed without replacement by submitting a package-change task for it. Both
 * branches hand the work to the shared task executor instead of running it inside onReceive.
 */
package battery.service.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.accelerate.SmartLog;
import app.executor.TaskExecutor;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

public final class BatteryEventReceiver extends BroadcastReceiver {

    /**
     * 0 selects the power branch; any other value selects the package-removal branch.
     */
    public final int kind;
    public final BatteryPerformanceService service;

    public BatteryEventReceiver(BatteryPerformanceService service, int kind) {
        super();
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        BatteryPerformanceService service = this.service;
        switch (kind) {
            case 0:
                // A null intent leaves action null, which isEmpty treats as empty, so nothing is
                // done.
                String action = null;
                if (intent != null) {
                    action = intent.getAction();
                }
                if (!TextUtils.isEmpty(action)) {
                    if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                        int flags = BatteryPerformanceService.defaultFlags;
                        service.getClass();
                        SmartLog.i("BatteryPerformanceService", "powerConnected");
                        TaskExecutor.instance.execute(new BatteryDataCleanupTask());
                    }
                }
                break;
            default:
                // Package uninstalled, not replaced by an update
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)
                        && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    // For data such as package:com.example.app, the scheme-specific part is
                    // com.example.app.
                    String packageName = intent.getData().getSchemeSpecificPart();
                    int flags = BatteryPerformanceService.defaultFlags;
                    service.getClass();
                    SmartLog.i("BatteryPerformanceService", "uninstallPackage");
                    if (!TextUtils.isEmpty(packageName)) {
                        // Kind 0 makes the task purge the package's stored battery records and its
                        // cached abnormal-app entries.
                        TaskExecutor.instance.submit(new PackageChangeTask(packageName, 0));
                    }
                }
                break;
        }
    }
}
