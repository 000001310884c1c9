package com.bralevio.api.event;

/**
 * Receives the events of the node. May be called from any thread.
 */
public interface SystemEventListener {

    /**
     * May run on any thread, so shared state needs its own synchronization.
     */
    void update(SystemEvent ev);
}
