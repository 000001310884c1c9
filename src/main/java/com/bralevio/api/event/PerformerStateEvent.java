/*
 * Reports a performer's move from one state to another. SessionMember watches for FINAL as the
 * current state to drop the performer from its sources or receivers, and for a source it then
 * tells the session the source is deleted.
 */
package com.bralevio.api.event;

import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;

/**
 * A stream performer changed its state.
 */
public class PerformerStateEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    private final PerformerState preState;
    private final PerformerState curState;

    public PerformerStateEvent(StreamPerformer pfmr, PerformerState preState,
                               PerformerState curState) {
        super(pfmr);
        this.preState = preState;
        this.curState = curState;
    }

    public StreamPerformer getPerformer() {
        // The only constructor takes a StreamPerformer as source, so this cast holds.
        return (StreamPerformer) getSource();
    }

    public PerformerState getPreviousState() {
        return preState;
    }

    public PerformerState getCurrentState() {
        return curState;
    }

    @Override
    public String toString() {
        return "PerformerStateEvent[" + getSource() + ": " + preState + " -> " + curState + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
