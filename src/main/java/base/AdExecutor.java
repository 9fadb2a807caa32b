package base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs ad work off the caller's thread, one task at a time, on a single background thread.
 */
public class AdExecutor {

    /**
     * A single thread, so tasks run one after another in the order they were handed in.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
