package packages;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.accelerate.receiver.MelriNiaReceiver;

/**
 * Registers the package receiver (MelriNiaReceiver kind 1) for installs and removals; the app's
 * start calls it once.
 */
public final class PackageObserver {

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(new MelriNiaReceiver(1), filter, Context.RECEIVER_EXPORTED);
    }
}
