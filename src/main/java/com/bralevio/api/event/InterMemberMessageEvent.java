/*
 * Carries a text sent by another member; SessionMember raises it, with itself as source, only when
 * the portal's delivered message is addressed to its own id.
 */
package com.bralevio.api.event;

/**
 * A text message from another member arrived.
 */
public class InterMemberMessageEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final String srcMemberName;
    private final String text;

    public InterMemberMessageEvent(Object source, String srcMemberName, String text) {
        super(source);
        this.srcMemberName = srcMemberName;
        this.text = text;
    }

    public String getSourceMemberName() {
        return srcMemberName;
    }

    public String getInterMemberMessage() {
        return text;
    }

    @Override
    public String toString() {
        // The base class gives the simple class name, so the text reads InterMemberMessageEvent:
        // sender: text.
        return super.toString() + ": " + srcMemberName + ": " + text; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
