package com.bralevio.api.event;

/**
 * Receives the events of a session member or owner (on the thread that raises them).
 */
public interface SessionEventListener {

    /**
     * Runs on the raising thread, so a slow listener delays the raiser.
     */
    void update(SessionEvent ev);
}
