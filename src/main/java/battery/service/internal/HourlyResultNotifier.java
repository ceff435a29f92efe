/*
 * Battery task that recomputes the monitor's hourly result and pushes it to every listener
 * registered with the service. It shares the service's listener list with the manager binder,
 * which adds and removes entries in that list.
 */
package battery.service.internal;

import android.os.DeadObjectException;
import android.os.RemoteException;

import app.battery2.HourlyResult;

import app.battery.task.BatteryTask;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import app.accelerate.SmartLog;

import java.util.Iterator;

public final class HourlyResultNotifier extends BatteryTask {

    public final BatteryPerformanceService service;

    public HourlyResultNotifier(BatteryPerformanceService service) {
        super();
        this.service = service;
    }

    @Override
    public final void run() {
        BatteryPerformanceService service = this.service;
        // Refreshing first means listeners get a result computed now rather than the last cached
        // one.
        service.batteryMonitor.refreshCache();
        HourlyResult result = service.batteryMonitor.getResult();
        // A RemoteException from one listener is logged and the listeners after it still get the
        // result; a listener whose process has died is dropped.
        Iterator iterator = service.listeners.iterator();
        while (iterator.hasNext()) {
            BatteryListener listener = (BatteryListener) iterator.next();
            try {
                // Every listener receives the same result object.
                listener.onHourlyResult(result);
            } catch (RemoteException e) {
                if (e instanceof DeadObjectException) {
                    // Removing through the iterator rather than the list keeps the ongoing
                    // iteration valid.
                    iterator.remove();
                }
                e.printStackTrace();
                SmartLog.error("BatteryPerformanceService", "notifyOnHourlyResultFinished error : " + e.getMessage());
            }
        }
    }
}
