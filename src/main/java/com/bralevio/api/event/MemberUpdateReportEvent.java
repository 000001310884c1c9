/*
 * Wraps the portal's member report; SessionMember first updates its member list from the report's
 * array, then raises this event with itself as source.
 */
package com.bralevio.api.event;

import com.bralevio.protocol.MemberUpdateReport;

/**
 * A member joined or left the session.
 */
public class MemberUpdateReportEvent extends SessionEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the report is not written when the event is serialized.
     */
    private final transient MemberUpdateReport report;

    public MemberUpdateReportEvent(Object source, MemberUpdateReport report) {
        super(source);
        this.report = report;
    }

    public MemberUpdateReport getMemberUpdateReport() {
        return report;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + report.getReportType() + ' ' //$NON-NLS-1$
            + report.getUpdatedMemberName();
    }
}
