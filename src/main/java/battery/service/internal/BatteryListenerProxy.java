/*
 * Forwards hourly results over a binder to a listener in another process by writing them into a
 * parcel.
 */
package battery.service.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import app.battery2.HourlyResult;

public final class BatteryListenerProxy implements BatteryListener {

    public IBinder remote;

    @Override
    public final void onHourlyResult(HourlyResult result) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.motorola.mya.performance.service.battery.IMayaBatteryListener");
            // The 1 or 0 marker tells the receiving side whether a result follows, so a null
            // result can still be sent.
            if (result != null) {
                parcel.writeInt(1);
                result.writeToParcel(parcel, 0);
            } else {
                parcel.writeInt(0);
            }
            // Code 1 selects the listener's result call, and flag 1 is the one-way flag, so no
            // reply parcel is used and the caller does not wait for the listener.
            remote.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
