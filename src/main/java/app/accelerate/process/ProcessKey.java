/*
 * Pairs a uid with a process name as a map key: two keys are equal when both fields match, with
 * null names equal to each other, and hashCode uses the same two fields.
 */
package app.accelerate.process;

import java.util.Objects;

/**
 * Map key for one package running under one uid.
 */
public final class ProcessKey {
    public final int uid;
    public final String processName;

    public ProcessKey(int uid, String processName) {
        this.uid = uid;
        this.processName = processName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProcessKey && ((ProcessKey) o).uid == uid
                && Objects.equals(((ProcessKey) o).processName, processName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, processName);
    }
}
