package com.motorola.melrinia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import org.robolectric.Robolectric;

/**
 * The host's side of the app's start (robolectric.properties names it): the manifest's application, with
 * Robolectric's bindService answered as Android answers it. Robolectric hands a connection only the binder registered
 * before the bind, so the battery service's binder is registered here; the service is created, as BIND_AUTO_CREATE
 * does, when the connection first uses it.
 */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Intent bind = new Intent(this, BatteryPerformanceService.class).setAction("com.motorola.melrinia.performance.BIND_BATTERY_MANAGER");
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, BatteryPerformanceService.class), new Binder() {
            private IBinder service;

            private IBinder service() {
                if (service == null) {
                    service = Robolectric.buildService(BatteryPerformanceService.class, bind).create().get().onBind(bind);
                }
                return service;
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return service().queryLocalInterface(descriptor);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service().transact(code, data, reply, flags);
            }
        });
        super.onCreate();
    }
}
