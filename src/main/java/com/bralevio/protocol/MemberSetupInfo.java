package com.bralevio.protocol;

/**
 * What a member tells the session when it joins: its id and name.
 */
public class MemberSetupInfo {

    private String memberIdAsString = null;
    private String memberName = null;

    /**
     * Leaves id and name null.
     */
    public MemberSetupInfo() {
    }

    public MemberSetupInfo(String memberIdAsString, String memberName) {
        this.memberIdAsString = memberIdAsString;
        this.memberName = memberName;
    }

    public String getMemberIdAsString() { return memberIdAsString; }

    public String getMemberName() { return memberName; }

    /**
     * Only the name can change after construction; the id stays as given.
     */
    public void setMemberName(String memberName) { this.memberName = memberName; }
}
