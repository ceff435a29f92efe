/*
 * Holds one Handler bound to a HandlerThread started at class load, so posted work runs in order
 * on a single background thread.
 */
package app.accelerate.receiver;

import android.os.Handler;
import android.os.HandlerThread;

public abstract class MelriNiaAsyncHandler {
   public static final Handler handler;

   static {
      HandlerThread thread = new HandlerThread("MelriNiaAsyncHandler");
      thread.start();
      handler = new Handler(thread.getLooper());
   }
}
