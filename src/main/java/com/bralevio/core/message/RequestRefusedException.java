package com.bralevio.core.message;

import com.bralevio.api.system.SystemException;

/**
 * The peer received a request and refused it; the message is the peer's reason.
 */
public class RequestRefusedException extends SystemException {

    private static final long serialVersionUID = 1L;

    public RequestRefusedException(String msg) {
        super(msg);
    }
}
