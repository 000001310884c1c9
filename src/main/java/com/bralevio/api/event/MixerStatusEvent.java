package com.bralevio.api.event;

/**
 * A note about a mixer's work (e.g. an input reached its end).
 */
public class MixerStatusEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    private final String text;

    public MixerStatusEvent(Object source, String text) {
        super(source);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // A null text prints inside the brackets, e.g. MixerStatusEvent[null].
        return "MixerStatusEvent[" + text + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
