package app.accelerate;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * State for the single looper thread. handler and pending are read and changed under lock.
 */
public abstract class LooperHolder {
    public static Handler handler;
    public static final Object lock = new Object();
    public static Looper looper;
    public static final LinkedList pending = new LinkedList();
}
