package power;

import android.content.Context;
import android.os.PowerManager;

/**
 * The application context and its PowerManager, as the smart-background controller left them.
 */
public final class PowerState {
    public Context context;
    public PowerManager powerManager;
}
