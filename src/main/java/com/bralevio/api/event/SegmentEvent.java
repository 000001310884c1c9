package com.bralevio.api.event;

/**
 * A notice from the media engine about a performer's segment. The code is 0xEC&lt;sev&gt;xxxx:
 * severity 00 message, 01 warning, 02 error, 03 debug.
 */
public class SegmentEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    /** A plain message. */
    public static final int EC_MESSAGE = 0xEC000000;
    /** The stream should be reset (close, open, start). */
    public static final int EC_RESET_STREAM = 0xEC000101;
    /** A device reports a problem. */
    public static final int EC_DEVICE_WARNING = 0xEC000102;
    /** The end of the stream was reached. */
    public static final int EC_END_OF_STREAM = 0xEC000103;
    /** A warning. */
    public static final int EC_WARNING = 0xEC010000;
    /** An error. */
    public static final int EC_ERROR = 0xEC020000;
    /** A debug message. */
    public static final int EC_DEBUG = 0xEC030000;

    private final int evCode;
    private final String text;

    /**
     * @param source the performer.
     * @param evCode the event code.
     * @param text a message, or null.
     */
    public SegmentEvent(Object source, int evCode, String text) {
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
        // Adds the source performer at the end; a null text prints as an empty message.
        return String.format("[0x%08X] %s (%s)", evCode, //$NON-NLS-1$
            (text == null) ? "" : text, getSource()); //$NON-NLS-1$
    }
}
