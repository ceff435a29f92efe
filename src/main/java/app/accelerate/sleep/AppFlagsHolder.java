/*
 * Holds an Android Context given at construction; mode 1 only stores it, while any other mode also
 * reads the application info flags.
 */
package app.accelerate.sleep;

import android.content.Context;

public final class AppFlagsHolder {
    public final Context context;

    public AppFlagsHolder(Context context, int i) {
        switch (i) {
            case 1:
                this.context = context;
                return;
            default:
                this.context = context;
                // the flags are read but not used
                int flags = context.getApplicationInfo().flags;
                return;
        }
    }
}
