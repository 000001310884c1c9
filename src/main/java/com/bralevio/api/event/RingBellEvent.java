/*
 * Carries the name of the member that rang; SessionMember raises it, with itself as source, only
 * when the portal's delivered bell names its own id.
 */
package com.bralevio.api.event;

/**
 * Another member rang this member's bell.
 */
public class RingBellEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final String srcMemberName;

    public RingBellEvent(Object source, String srcMemberName) {
        super(source);
        this.srcMemberName = srcMemberName;
    }

    public String getSourceMemberName() {
        return srcMemberName;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + srcMemberName; //$NON-NLS-1$
    }
}
