package com.bralevio.protocol;

/**
 * A studio offered by a portal: an id, a name and the users allowed in it (null: anyone).
 * The open space is one shared id under which several sessions can run side by side.
 */
public class StudioInfo {

    /**
     * Every open-space StudioInfo carries this one id, which is why several sessions can share it.
     * The name is only for display.
     */
    private static final String OPEN_STUDIO_ID = "OPEN_SPACE"; //$NON-NLS-1$
    private static final String OPEN_STUDIO_NAME = "Open space"; //$NON-NLS-1$

    private String studioId = null;
    private String studioName = null;
    private String[] userNames = null;

    public StudioInfo() {
    }

    public StudioInfo(String studioId, String studioName, String[] userNames) {
        this.studioId = studioId;
        this.studioName = studioName;
        this.userNames = userNames;
    }

    /** Returns a new instance describing the open space. */
    public static StudioInfo getOpenStudioInfo() {
        return new StudioInfo(OPEN_STUDIO_ID, OPEN_STUDIO_NAME, null);
    }

    public String getStudioId() { return studioId; }

    public String getStudioName() { return studioName; }

    /** The users allowed in the studio; null when anyone may use it. */
    public String[] getUserNames() { return userNames; }

    /** Tells whether the user may open a session here. */
    public boolean isAllowed(String userName) {
        // Null means no restriction. An empty array means nobody is allowed.
        if (userNames == null) {
            return true;
        }
        for (String name : userNames) {
            // The match is exact and case-sensitive; a null userName matches no entry.
            if (name.equals(userName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return studioName;
    }
}
