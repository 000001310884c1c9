package com.bralevio.api.event;

import java.util.EventObject;

/**
 * The base of the events of the node (resource status, native module notices, system errors,
 * requests for user authentication...).
 */
public class SystemEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /**
     * @param source the object that raises the event.
     */
    public SystemEvent(Object source) {
        super(source);
    }

    @Override
    public String toString() {
        // Only the simple class name; subclasses add their details after ": ".
        return getClass().getSimpleName();
    }
}
