package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one background pool, under the names its callers use.
 */
public final class TaskExecutor {
    public static final ExecutorService instance = Executors.newFixedThreadPool(4);
    public static final ExecutorService executor = instance;
    public static final ExecutorService INSTANCE = instance;

    private TaskExecutor() {
    }
}
