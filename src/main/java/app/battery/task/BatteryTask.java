package app.battery.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A battery job that queues itself when built: callers only construct it. One thread runs the
 * jobs one after another.
 */
public abstract class BatteryTask implements Runnable {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public BatteryTask() {
        EXECUTOR.execute(this);
    }
}
