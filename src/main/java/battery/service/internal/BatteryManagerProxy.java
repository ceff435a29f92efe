/*
 * Client-side caller of the battery manager binder. Its one method sends the listener's binder
 * with transaction code 2, which the service handles as add-listener.
 */
package battery.service.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class BatteryManagerProxy implements BatteryManager2 {

    public IBinder remote;

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    @Override
    public final void addListener(BatteryListener listener) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.motorola.mya.performance.service.battery.IMayaBatteryManager");
            parcel.writeStrongInterface(listener);
            // Flag 0 makes this a blocking call, so the reply parcel is filled before
            // readException runs.
            remote.transact(2, parcel, parcel2, 0);
            // Rethrows on this side any exception that the service wrote into the reply, and
            // returns normally after writeNoException.
            parcel2.readException();
        } finally {
            parcel2.recycle();
            parcel.recycle();
        }
    }
}
