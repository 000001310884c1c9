/*
 * Hands a session failure to listeners where no caller can catch it; SessionMember raises it from
 * background stream and message work, and when the session closes or the portal connection is
 * lost.
 */
package com.bralevio.api.event;

import com.bralevio.api.session.SessionException;

/**
 * Work done in the background for a session failed.
 */
public class SessionExceptionEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final SessionException sesException;

    public SessionExceptionEvent(Object source, SessionException sesException) {
        super(source);
        this.sesException = sesException;
    }

    public SessionException getSesException() {
        return sesException;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + sesException.getMessageWithCause(); //$NON-NLS-1$
    }
}
