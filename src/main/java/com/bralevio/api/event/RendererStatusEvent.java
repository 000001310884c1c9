package com.bralevio.api.event;

import com.bralevio.api.stream.RendererStatus;

/**
 * The figures of a performer's renderers (about once a second while it plays).
 */
public class RendererStatusEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: not serialized, so getRendererStatus returns null on a deserialized copy.
     */
    private final transient RendererStatus rendStat;

    public RendererStatusEvent(Object source, RendererStatus rendStat) {
        super(source);
        this.rendStat = rendStat;
    }

    public RendererStatus getRendererStatus() {
        return rendStat;
    }

    @Override
    public String toString() {
        return "RendererStatusEvent[" + rendStat + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
