/*
 * Wraps the portal's report that a source stream was added or taken away. SessionMember raises it
 * after updating its source list, and before it receives an added source automatically or deletes
 * the receiver of a removed one.
 */
package com.bralevio.api.event;

import com.bralevio.protocol.PerformerUpdateReport;

/**
 * A source stream was added to or taken from the session.
 */
public class PerformerUpdateReportEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    private final transient PerformerUpdateReport report;

    public PerformerUpdateReportEvent(Object source, PerformerUpdateReport report) {
        super(source);
        this.report = report;
    }

    public PerformerUpdateReport getPerformerUpdateReport() {
        return report;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + report.getReportType() + ' ' //$NON-NLS-1$
            + report.getUpdatedSourcePerformerId();
    }
}
