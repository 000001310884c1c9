package com.bralevio.protocol;

/**
 * Sent to every member when a source stream is added or taken away: which one and the sources now
 * in the session.
 */
public class PerformerUpdateReport {

    /** The kind of change. */
    public enum ReportType {
        /** A member added a source. */
        ADD_SOURCE_PERFORMER_INFO,
        /** A source went away because its member left. */
        REMOVE_SOURCE_PERFORMER_INFO,
        /** A member deleted a source. */
        DELETE_SOURCE_PERFORMER_INFO
    }

    /**
     * Stays null only in an instance made for JSON and not yet filled.
     */
    private ReportType reportType = null;
    private String updatedSourcePerformerId = null;
    /**
     * The array is stored as given, not copied. It lists every source after the change, so a
     * receiver can replace its whole list instead of applying the single change.
     */
    private SourcePerformerInfo[] sourcePerformerInfoArray = null;

    public PerformerUpdateReport() {
    }

    public PerformerUpdateReport(ReportType reportType, String updatedSourcePerformerId,
            SourcePerformerInfo[] sourcePerformerInfoArray) {
        this.reportType = reportType;
        this.updatedSourcePerformerId = updatedSourcePerformerId;
        this.sourcePerformerInfoArray = sourcePerformerInfoArray;
    }

    public ReportType getReportType() { return reportType; }

    public String getUpdatedSourcePerformerId() { return updatedSourcePerformerId; }

    /** All sources in the session after the change. */
    public SourcePerformerInfo[] getSourcePerformerInfoArray() { return sourcePerformerInfoArray; }
}
