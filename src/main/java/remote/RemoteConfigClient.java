package remote;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

import app.startup.ConfigInitializer;

/**
 * Observer of the "turn off 5G" setting (kind 2): a change starts the battery care task service
 * with the 5G change event.
 */
public final class RemoteConfigClient extends ContentObserver {
    public final Object owner;
    public final int kind;

    public RemoteConfigClient(Object owner, Handler handler, int kind) {
        super(handler);
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onChange(boolean selfChange) {
        Application application = ((ConfigInitializer) owner).application;
        Intent intent = new Intent();
        intent.setPackage(application.getPackageName());
        intent.setAction("com.motorola.melrinia.services.ACTION_5G_CHANGE_EVENT");
        application.startService(intent);
    }
}
