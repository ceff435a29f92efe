package app.accelerate.process;

/**
 * A running app and the memory its processes use, in bytes.
 */
public final class RunningAppMemory {
    public final RunningAppInfo processInfo;
    public long mem;

    public RunningAppMemory(RunningAppInfo processInfo) {
        this.processInfo = processInfo;
    }
}
