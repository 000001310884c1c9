package com.bralevio.api.event;

import com.bralevio.api.stream.StreamException;

/**
 * An error happened in a performer outside any call (e.g. on its media threads).
 */
public class StreamExceptionEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    private final StreamException ex;

    public StreamExceptionEvent(Object source, StreamException ex) {
        super(source);
        this.ex = ex;
    }

    public StreamException getStreamException() {
        return ex;
    }

    @Override
    public String toString() {
        // The exception is read without a check, so it must not be null.
        return "StreamExceptionEvent[" + getSource() + ": " + ex.getMessageWithCause() + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
