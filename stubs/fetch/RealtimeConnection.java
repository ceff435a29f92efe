// Stands in for Firebase Remote Config's realtime stream: a change of the setting that names the config file is the update signal.
package fetch;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class RealtimeConnection {
    private final Context context;
    private final String setting;
    private final Runnable onUpdate;
    private boolean started;

    public RealtimeConnection(Context context, String setting, Runnable onUpdate) {
        this.context = context;
        this.setting = setting;
        this.onUpdate = onUpdate;
    }

    /** Starts listening after delayMillis (now when 0); later calls do nothing. */
    public synchronized void start(long delayMillis) {
        if (started) {
            return;
        }
        started = true;
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable listen = () -> context.getContentResolver().registerContentObserver(Settings.Global.getUriFor(setting), false,
                new ContentObserver(handler) {
                    @Override
                    public void onChange(boolean selfChange) {
                        onUpdate.run();
                    }
                });
        if (delayMillis > 0) {
            handler.postDelayed(listen, delayMillis);
        } else {
            listen.run();
        }
    }
}
