/*
 * Holds one ExemptPackageState, created when the class loads and shared by every caller through
 * instance.
 */
package app.accelerate.util;

import app.exempt.ExemptPackageState;

public abstract class InstanceHolder {
    public static final ExemptPackageState instance;

    static {
        ExemptPackageState exemptPackageState = new ExemptPackageState();
        instance = exemptPackageState;
    }
}
