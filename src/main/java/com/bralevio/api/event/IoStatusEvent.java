package com.bralevio.api.event;

import com.bralevio.protocol.IoStatus;

/**
 * The counters of a network input or output of a performer.
 */
public class IoStatusEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient: dropped by serialization, so it is null in a deserialized copy.
     */
    private final transient IoStatus ioStat;

    public IoStatusEvent(Object source, IoStatus ioStat) {
        super(source);
        this.ioStat = ioStat;
    }

    public IoStatus getIoStatus() {
        return ioStat;
    }

    @Override
    public String toString() {
        return "IoStatusEvent[" + ioStat + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
