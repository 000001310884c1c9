package com.bralevio.gui.misc;

import com.bralevio.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs GUI commands one after another on a single "command thread", so that slow work and
 * modal dialogs never block the event dispatch thread.
 */
public final class CommandExecutor {

    private static final String STR_THREAD_NAME = "command thread"; //$NON-NLS-1$

    /** null before startup() and after cleanup(). */
    private static ExecutorService executor = null;

    private CommandExecutor() {
    }

    /** Starts the command thread; again after cleanup() when the program reboots. */
    public static synchronized void startup() {
        if (executor == null) {
            // One thread runs the tasks in the order they were queued, never two at once.
            executor = Executors.newSingleThreadExecutor(
                    task -> new Thread(task, STR_THREAD_NAME));
        }
    }

    /**
     * Queues the task on the command thread and returns at once.
     * An exception thrown by the task is logged and does not stop later tasks.
     * While the thread is stopped (during shutdown) the task is dropped.
     */
    public static synchronized void useCommandThread(Runnable task) {
        if (executor == null) {
            Log.warning("command dropped: the command thread is not running"); //$NON-NLS-1$
            return;
        }
        // The task is wrapped so that an exception is logged here and the next task still runs.
        // Errors are not caught.
        executor.execute(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                Log.error(ex);
            }
        });
    }

    /**
     * Stops the command thread once the tasks already queued have run. Does not wait, so it may
     * be called from a task.
     */
    public static synchronized void cleanup() {
        if (executor != null) {
            // shutdown() refuses new tasks but still runs those queued, and does not wait for
            // them.
            executor.shutdown();
            // Cleared so that useCommandThread drops new tasks and startup() can create a fresh
            // executor.
            executor = null;
        }
    }
}
