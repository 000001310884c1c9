package com.bralevio.api.event;

import com.bralevio.protocol.PerformerInfo;

/**
 * A downstream flow of a performer became active (a receiver attached) or inactive.
 */
public class FlowUpdateEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: not serialized, so a deserialized copy of this event holds null here.
     */
    private final transient PerformerInfo pfmrInf;

    public FlowUpdateEvent(Object source, PerformerInfo pfmrInf) {
        super(source);
        this.pfmrInf = pfmrInf;
    }

    public PerformerInfo getPerformerInfo() {
        return pfmrInf;
    }

    @Override
    public String toString() {
        return "FlowUpdateEvent[" + pfmrInf + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
