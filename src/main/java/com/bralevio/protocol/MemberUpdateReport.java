package com.bralevio.protocol;

/**
 * Sent to every member when a member joins or leaves: who it was and the members now in the
 * session.
 */
public class MemberUpdateReport {

    /** The kind of change. */
    public enum ReportType {
        JOIN_MEMBER_INFO,
        LEAVE_MEMBER_INFO
    }

    private ReportType reportType = null;
    private String updatedMemberName = null;
    /**
     * The array is kept and returned as given, so changes by the sender or a reader show through.
     */
    private JoiningMemberInfo[] joiningMemberInfoArray = null;

    /**
     * Leaves the type, name and array null.
     */
    public MemberUpdateReport() {
    }

    public MemberUpdateReport(ReportType reportType, String updatedMemberName,
            JoiningMemberInfo[] joiningMemberInfoArray) {
        this.reportType = reportType;
        this.updatedMemberName = updatedMemberName;
        this.joiningMemberInfoArray = joiningMemberInfoArray;
    }

    public ReportType getReportType() { return reportType; }

    public String getUpdatedMemberName() { return updatedMemberName; }

    /** All members in the session after the change. */
    public JoiningMemberInfo[] getJoiningMemberInfoArray() { return joiningMemberInfoArray; }
}
