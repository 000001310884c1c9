/*
 * Wraps a report on a mixer's changed inputs as a stream event whose source is the performer; the
 * report is transient, so Java serialization leaves it out.
 */
package com.bralevio.api.event;

import com.bralevio.protocol.MixerUpdateReport;

/**
 * The inputs of a mixer changed.
 */
public class MixerUpdateEvent extends StreamEvent {

    private static final long serialVersionUID = 1L;

    private final transient MixerUpdateReport report;

    public MixerUpdateEvent(Object source, MixerUpdateReport report) {
        super(source);
        this.report = report;
    }

    public MixerUpdateReport getMixerUpdateReport() {
        return report;
    }

    @Override
    public String toString() {
        return "MixerUpdateEvent[" + report + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
