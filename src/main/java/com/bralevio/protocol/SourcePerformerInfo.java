package com.bralevio.protocol;

/**
 * A stream that a member offers to the session: the member, the sending performer and its I/O.
 */
public class SourcePerformerInfo {

    private String memberIdAsString = null;
    private String performerIdAsString = null;
    /**
     * The PerformerIo passed in is kept by reference, not copied, so the caller and this info
     * share it.
     */
    private PerformerIo performerIo = null;

    public SourcePerformerInfo() {
    }

    public SourcePerformerInfo(String memberIdAsString, String performerIdAsString,
            PerformerIo performerIo) {
        this.memberIdAsString = memberIdAsString;
        this.performerIdAsString = performerIdAsString;
        this.performerIo = performerIo;
    }

    public String getMemberIdAsString() { return memberIdAsString; }

    public String getPerformerIdAsString() { return performerIdAsString; }

    public PerformerIo getPerformerIo() { return performerIo; }
}
