/*
 * Reports a member state change. SessionMember's setState swaps the state under its lock and
 * raises this event after the lock is released, so listeners run without holding the member's
 * lock.
 */
package com.bralevio.api.event;

import com.bralevio.api.session.SessionMemberState;

/**
 * The state of a session member changed.
 */
public class SessionMemberStateEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final SessionMemberState preState;
    private final SessionMemberState curState;

    public SessionMemberStateEvent(Object source, SessionMemberState preState,
            SessionMemberState curState) {
        super(source);
        this.preState = preState;
        this.curState = curState;
    }

    public SessionMemberState getPreviousState() {
        return preState;
    }

    public SessionMemberState getCurrentState() {
        return curState;
    }

    @Override
    public String toString() {
        // Joins the simple class name and both states with an arrow between them.
        return super.toString() + ": " + preState + " -> " + curState; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
