package com.bralevio.api.stream;

import com.bralevio.api.system.MfsException;

/**
 * An error of a stream performer or of its settings.
 */
public class StreamException extends MfsException {

    private static final long serialVersionUID = 1L;

    public StreamException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause so the underlying failure stays in the stack trace.
     */
    public StreamException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
