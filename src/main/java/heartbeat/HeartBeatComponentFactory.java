/*
 * Builds one component from a dependency container, chosen by type: type 0 assembles a
 * HeartBeatController from the context, the app instance key, the set registered for AppHelper,
 * the HeartBeatCollector provider and an executor looked up under the registrar key; any other
 * type hands the registrar and container to RemoteConfigRegistrar.a.
 */
package heartbeat;

import app.melrinia.core.ComponentFactory;
import components.HistoryViewModel;
import app.accelerate.process.RunningAppManager;
import core.AppInstance;
import platform.HeartBeatCollector;

import android.content.Context;

import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

import java.util.concurrent.Executor;

public final class HeartBeatComponentFactory implements ComponentFactory {
    public final int type;

    public final HistoryViewModel registrar;

    public HeartBeatComponentFactory(final HistoryViewModel registrar, final int type) {
        this.type = type;
        this.registrar = registrar;
    }

    @Override
    public Object create(RunningAppManager container) {
        switch(this.type) {
            case 0:
                return new HeartBeatController(
                        (Context) container.getDependency(Context.class),
                        ((AppInstance) container.getDependency(AppInstance.class)).getKey(),
                        container.getSet(HistoryViewModel.of(AppHelper.class)),
                        container.getProvider(HeartBeatCollector.class),
                        (Executor) container.getDependencyByKey(this.registrar));
            default:
                return RemoteConfigRegistrar.a(this.registrar, container);
        }
    }

}
