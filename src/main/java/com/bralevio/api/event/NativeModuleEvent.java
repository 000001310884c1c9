package com.bralevio.api.event;

/**
 * A notice from the native media module. The code is 0xEC&lt;sev&gt;xxxx: severity 00 message,
 * 01 warning, 02 error, 03 debug (the same codes as {@link SegmentEvent}).
 */
public class NativeModuleEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    private final int evCode;
    private final String text;

    /**
     * @param source the native module.
     * @param evCode the event code.
     * @param text a message, or null.
     */
    public NativeModuleEvent(Object source, int evCode, String text) {
        super(source);
        this.evCode = evCode;
        this.text = text;
    }

    public int getEventCode() {
        return evCode;
    }

    /** @return the message, or null. */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // %08X prints the int's bits as eight unsigned hex digits: 0xEC020000 gives "[0xEC020000]
        // " plus the message, or nothing when it is null.
        return String.format("[0x%08X] %s", evCode, //$NON-NLS-1$
            (text == null) ? "" : text); //$NON-NLS-1$
    }
}
