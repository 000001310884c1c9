package com.bralevio.api.session;

import com.bralevio.api.system.MfsException;

/**
 * An error of a session: no such session, studio taken, request refused...
 */
public class SessionException extends MfsException {

    private static final long serialVersionUID = 1L;

    public SessionException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause; the session member uses this form when it wraps a SystemException or
     * MfsException.
     */
    public SessionException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
