package com.bralevio.protocol;

/**
 * A member in a session: its id and name.
 */
public class JoiningMemberInfo {

    private String memberIdAsString = null;
    private String memberName = null;

    /**
     * Leaves id and name null.
     */
    public JoiningMemberInfo() {
    }

    public JoiningMemberInfo(String memberIdAsString, String memberName) {
        this.memberIdAsString = memberIdAsString;
        this.memberName = memberName;
    }

    public String getMemberIdAsString() { return memberIdAsString; }

    public String getMemberName() { return memberName; }

    /** The member name (shown in the member list). */
    @Override
    public String toString() {
        // Null when the name was never set.
        return memberName;
    }
}
