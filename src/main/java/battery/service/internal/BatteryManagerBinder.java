/*
 * Service-side binder for the battery manager: it unpacks incoming transactions and acts on the
 * service's listener list and battery monitor. Code 1 returns the monitor's current hourly result,
 * code 2 registers a listener and code 3 unregisters one. For codes 2 and 3, each incoming
 * listener binder is turned into either the same-process listener object or a new proxy. The
 * listener list is shared with the service and with the hourly notifier, which iterates it to
 * deliver results.
 */
package battery.service.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.battery2.HourlyResult;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

public final class BatteryManagerBinder extends Binder implements BatteryManager2 {

    public final static int defaultCode;
    public final BatteryPerformanceService service;

    static {
        defaultCode = 0;
    }

    public BatteryManagerBinder(BatteryPerformanceService service) {
        super();
        this.service = service;
        // Registering the descriptor lets queryLocalInterface on this binder return this object to
        // same-process callers, so their calls skip parceling.
        attachInterface(this, "com.motorola.mya.performance.service.battery.IMayaBatteryManager");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final void addListener(BatteryListener listener) {
        // Used by in-process callers and by the code-2 branch below; the listener goes straight
        // into the service's shared list.
        service.listeners.add(listener);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1 through 16777215 are the range the platform reserves for user call transactions,
        // and for those the caller's interface token must match this descriptor or
        // enforceInterface throws.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.motorola.mya.performance.service.battery.IMayaBatteryManager");
        }
        // This code is the platform's interface transaction, answered with the descriptor so a
        // client can check which interface it reached.
        if (code == 1598968902) {
            reply.writeString("com.motorola.mya.performance.service.battery.IMayaBatteryManager");
            return true;
        } else {
            BatteryPerformanceService service = this.service;
            if (code != 1) {
                BatteryListener listener;
                if (code != 2) {
                    if (code != 3) {
                        // Codes other than 1, 2 and 3 fall back to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                    } else {
                        // remove listener
                        listener = null;
                        IBinder binder = data.readStrongBinder();
                        if (binder != null) {
                            // A binder from the same process resolves to the real listener object;
                            // otherwise the binder is wrapped.
                            IInterface iface = binder.queryLocalInterface("com.motorola.mya.performance.service.battery.IMayaBatteryListener");
                            if (iface != null && iface instanceof BatteryListener) {
                                listener = (BatteryListener) iface;
                            } else {
                                BatteryListenerProxy proxy = new BatteryListenerProxy();
                                listener = proxy;
                                proxy.remote = binder;
                                // Use the registered proxy for the same remote binder, if present.
                                for (Object item : service.listeners) {
                                    if (item instanceof BatteryListenerProxy
                                            && binder.equals(((BatteryListenerProxy) item).remote)) {
                                        listener = (BatteryListener) item;
                                        break;
                                    }
                                }
                            }
                        }
                        service.listeners.remove(listener);
                        reply.writeNoException();
                        return true;
                    }
                } else {
                    // add listener
                    listener = null;
                    IBinder binder = data.readStrongBinder();
                    if (binder != null) {
                        IInterface iface = binder.queryLocalInterface("com.motorola.mya.performance.service.battery.IMayaBatteryListener");
                        if (iface != null && iface instanceof BatteryListener) {
                            listener = (BatteryListener) iface;
                        } else {
                            BatteryListenerProxy proxy = new BatteryListenerProxy();
                            listener = proxy;
                            proxy.remote = binder;
                        }
                    }
                    // Same unwrapping as the removal branch, but a new proxy is stored as is,
                    // which is why removal later searches by remote binder.
                    addListener(listener);
                    reply.writeNoException();
                    return true;
                }
            } else {
                // get result
                HourlyResult result = service.batteryMonitor.getResult();
                reply.writeNoException();
                // The 1 marker says a result follows, matching the listener proxy's convention;
                // flag 1 marks the parcelable as a return value.
                reply.writeInt(1);
                result.writeToParcel(reply, 1);
                return true;
            }
        }
    }
}
