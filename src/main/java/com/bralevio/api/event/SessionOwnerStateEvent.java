/*
 * Reports a session owner's state change with the states before and after; its source is the
 * owner, and its text joins the class name with both states, as the member's state event does.
 */
package com.bralevio.api.event;

import com.bralevio.api.session.SessionOwnerState;

/**
 * The state of a session owner changed.
 */
public class SessionOwnerStateEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final SessionOwnerState preState;
    private final SessionOwnerState curState;

    public SessionOwnerStateEvent(Object source, SessionOwnerState preState,
            SessionOwnerState curState) {
        super(source);
        this.preState = preState;
        this.curState = curState;
    }

    public SessionOwnerState getPreviousState() {
        return preState;
    }

    public SessionOwnerState getCurrentState() {
        return curState;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + preState + " -> " + curState; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
