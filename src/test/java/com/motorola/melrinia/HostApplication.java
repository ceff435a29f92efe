package com.motorola.melrinia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.room.MultiInstanceInvalidationService;

import com.motorola.mya.performance.service.battery.BatteryPerformanceService;

import org.robolectric.Robolectric;

/**
 * The host's side of the app's start (robolectric.properties names it): the manifest's application, started as
 * Android starts a process. Robolectric hands a connection only the binder registered before the bind, so the binders
 * of the services the app binds are registered here; a service is created, as BIND_AUTO_CREATE does, when its
 * connection first uses it.
 */
public class HostApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // a device always holds the battery's sticky broadcast: on battery, at 80%
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        Intent battery = new Intent(this, BatteryPerformanceService.class).setAction("com.motorola.melrinia.performance.BIND_BATTERY_MANAGER");
        bindable(battery, BatteryPerformanceService.class);
        Intent room = new Intent(this, MultiInstanceInvalidationService.class);
        bindable(room, MultiInstanceInvalidationService.class);
        // Android creates the manifest's providers when the process starts, before the application's onCreate;
        // Robolectric only on first use.
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private void bindable(Intent bind, Class<? extends Service> service) {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(this, service), new Binder() {
            private IBinder binder;

            private IBinder binder() {
                if (binder == null) {
                    binder = Robolectric.buildService(service, bind).create().get().onBind(bind);
                }
                return binder;
            }

            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return binder().queryLocalInterface(descriptor);
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder().transact(code, data, reply, flags);
            }
        });
    }
}
