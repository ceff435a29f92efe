/*
 * Registers the controller's listener with the battery service once it binds, so that hourly
 * results start arriving. onServiceConnected turns the IBinder into a BatteryManager2 and calls
 * addListener on it. The other callbacks only log, with no rebind or cleanup.
 */
package app.battery3;

import app.accelerate.SmartLog;

import battery.service.internal.BatteryManager2;
import battery.service.internal.BatteryManagerBinder;
import battery.service.internal.BatteryManagerProxy;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 서비스에 연결되면 리스너를 등록해서
 * 리스너를 통해 battery service 로부터 통보를 받기 위한 객체
 */
public final class BatteryServiceConnection implements ServiceConnection {
    public final SmartBackgroundController controller;

    public BatteryServiceConnection(SmartBackgroundController controller) {
        this.controller = controller;
    }

    @Override
    public void onBindingDied(ComponentName name) {
        SmartLog.debug("SmartBackgroundController", "onBindingDied");
        controller.getClass();
    }

    @Override
    public void onNullBinding(ComponentName name) {
        SmartLog.debug("SmartBackgroundController", "onNullBinding");
        controller.getClass();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        SmartLog.debug("SmartBackgroundController", "onServiceConnected");
        // BatteryManagerBinder 의 정적 필드를 읽기만 하고 값은 쓰지 않음
        int defaultCode = BatteryManagerBinder.defaultCode;
        BatteryManager2 manager;
        if (service == null) {
            manager = null;
        } else {
            // A binding in the same process returns the service object itself, and otherwise the
            // raw binder is wrapped in a BatteryManagerProxy that forwards calls to it.
            IInterface local = service.queryLocalInterface("com.motorola.mya.performance.service.battery.IMayaBatteryManager");
            if (local != null && local instanceof BatteryManager2) {
                manager = (BatteryManager2) local;
            } else {
                BatteryManagerProxy proxy = new BatteryManagerProxy();
                // The proxy needs its remote binder set before addListener is called on it.
                proxy.remote = service;
                manager = proxy;
            }
        }

        SmartBackgroundController target = controller;
        target.getClass();
        try {
            // A RemoteException is only logged and registration is not retried, so the connection
            // stays bound without a listener.
            manager.addListener(target.listener);
        } catch (RemoteException e) {
            e.printStackTrace();
            SmartLog.warn("SmartBackgroundController", "registerListener error");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        SmartLog.debug("SmartBackgroundController", "onServiceDisconnected");
        controller.getClass();
    }
}
