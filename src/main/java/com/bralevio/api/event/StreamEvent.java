package com.bralevio.api.event;

import java.util.EventObject;

/**
 * The base of the events of a stream performer; the source is the performer.
 */
public class StreamEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public StreamEvent(Object source) {
        super(source);
    }

    @Override
    public String toString() {
        // Subclasses print their own payload instead; this base form shows the source performer.
        return getClass().getSimpleName() + "[" + getSource() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
