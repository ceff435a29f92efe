/*
 * A mutable record of a running package whose constructor sets only name and uid; while pids is
 * unset, getPids returns a new empty list, so items added to it are lost.
 */
package app.accelerate.process;

import java.util.ArrayList;

/**
 * A running package with the pids of its processes.
 */
public final class RunningAppInfo {
    public String packageName;
    public int uid;
    public ArrayList<Integer> pids;
    public int importance;
    public int systemApp;
    public int launcherFlag;

    public RunningAppInfo(String packageName, int uid) {
        this.packageName = packageName;
        this.uid = uid;
    }

    public ArrayList<Integer> getPids() {
        return pids == null ? new ArrayList<>() : pids;
    }
}
