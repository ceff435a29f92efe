/*
 * Predicate whose test depends on kind. Kind 0 checks whether a string equals target, and any
 * other kind checks whether a running service is in the foreground, ignoring target.
 */
package app.accelerate.util;

import android.app.ActivityManager;

import java.util.function.Predicate;

public final class ServicePredicate implements Predicate {
    public final int kind;
    public final Object target;

    public ServicePredicate(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object o) {
        switch (this.kind) {
            case 0:
                String value = (String) o;
                String expected = (String) this.target;
                // A null tested string throws NullPointerException, while a null target just gives
                // false.
                return value.equals(expected);
            default:
                ActivityManager.RunningServiceInfo runningServiceInfo = (ActivityManager.RunningServiceInfo) o;
                return runningServiceInfo.foreground;
        }
    }
}
