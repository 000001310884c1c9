package com.bralevio.api.stream;

import com.bralevio.api.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stream event thread: delivers the events of all performers in the order they happen,
 * never on the EDT and with no lock of the performers held.
 */
final class EventDispatcher {

    /**
     * A single thread keeps the delivery order. The daemon flag keeps this thread from holding the
     * JVM open.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread th = new Thread(r, "StreamEvent"); //$NON-NLS-1$
        th.setDaemon(true);
        return th;
    });

    private EventDispatcher() {
    }

    /** Queues a delivery; returns at once. */
    static void post(Runnable task) {
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } catch (RuntimeException ex) {
                Log.error(ex);
            }
        });
    }
}
