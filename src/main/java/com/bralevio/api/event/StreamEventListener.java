package com.bralevio.api.event;

/**
 * Receives the events of a stream performer. Called on the performer's event thread, never on
 * the EDT; a listener may remove itself while an event is delivered.
 */
public interface StreamEventListener {

    /**
     * Blocking here holds up the performer's event thread.
     */
    void update(StreamEvent ev);
}
