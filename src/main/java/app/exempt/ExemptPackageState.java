package app.exempt;

import java.util.ArrayList;

/**
 * Compatibility-test state: set when a test suite package is installed (checkDone) or at start
 * within three days of that install (inExperimentalPeriod).
 */
public final class ExemptPackageState {
    // packages never taken for a test suite
    public final ArrayList<String> exemptPackages = new ArrayList<>();
    public boolean checkDone;
    public boolean inExperimentalPeriod;

    /** True while a compatibility test runs or its experimental period lasts. */
    public boolean isCtsMode() {
        return checkDone || inExperimentalPeriod;
    }
}
