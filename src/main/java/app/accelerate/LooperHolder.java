package app.accelerate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;

/**
 * State for the single looper thread. handler and pending are read and changed under lock.
 */
public abstract class LooperHolder {
    public static Handler handler;
    public static final Object lock = new Object();
    public static Looper looper;
    public static final LinkedList pending = new LinkedList();

    /**
     * Body of the looper thread TaggedLogger starts: the first thread to get here builds the
     * handler, dispatches what was queued before it existed, then loops; later ones return.
     */
    public static void loop() {
        synchronized (lock) {
            if (handler != null) {
                return;
            }
            Looper.prepare();
            looper = Looper.myLooper();
            handler = new Handler(looper);
            for (Object next : pending) {
                if (next instanceof Message) {
                    handler.sendMessage((Message) next);
                } else if (next instanceof Runnable) {
                    handler.post((Runnable) next);
                }
            }
            pending.clear();
        }
        Looper.loop();
    }
}
