package com.bralevio.api.event;

import java.util.EventObject;

/**
 * The base of the events of a session member or owner.
 */
public class SessionEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the session member or owner that raises the event.
     */
    public SessionEvent(Object source) {
        super(source);
    }

    @Override
    public String toString() {
        // Only the simple class name; subclasses append their details after it.
        return getClass().getSimpleName();
    }
}
