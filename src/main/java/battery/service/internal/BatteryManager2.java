/*
 * Remote battery-manager contract whose one call registers a listener for hourly results.
 */
package battery.service.internal;

import android.os.IInterface;
import android.os.RemoteException;

public interface BatteryManager2 extends IInterface {

    void addListener(BatteryListener batteryListener) throws RemoteException;
}
