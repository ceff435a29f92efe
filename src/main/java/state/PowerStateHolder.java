package state;

import power.PowerState;

/**
 * The one PowerState of the process.
 */
public final class PowerStateHolder {
    public static final PowerState INSTANCE = new PowerState();
}
