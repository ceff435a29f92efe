package packages;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.accelerate.receiver.MelriNiaReceiver;

/**
 * Registers the package receiver (MelriNiaReceiver kind 1) for installs and removals.
 */
public final class PackageObserver {
    public static MelriNiaReceiver receiver;

    public static synchronized void register(Context context) {
        if (receiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        receiver = new MelriNiaReceiver(1);
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
