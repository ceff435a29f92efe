/*
 * Callback interface the battery service uses to push hourly results to registered clients.
 */
package battery.service.internal;

import android.os.IInterface;
import android.os.RemoteException;

import app.battery2.HourlyResult;

public interface BatteryListener extends IInterface {

    void onHourlyResult(HourlyResult hourlyResult) throws RemoteException;
}
