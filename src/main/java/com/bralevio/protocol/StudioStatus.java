package com.bralevio.protocol;

/**
 * A studio and its use: occupied or free, the session in it and the server address assigned to it.
 */
public class StudioStatus {

    /** How a studio is used. */
    public static class UsageStatus {
        private boolean occupied = false;
        private String serverAddress = null;
        private String sessionName = null;

        public UsageStatus() {
        }

        public UsageStatus(boolean occupied, String serverAddress, String sessionName) {
            this.occupied = occupied;
            this.serverAddress = serverAddress;
            this.sessionName = sessionName;
        }

        public boolean isOccupied() { return occupied; }

        /** The address of the server that hosts sessions of the studio. */
        public String getServerAddress() { return serverAddress; }

        /** The session in the studio, null when free. */
        public String getSessionName() { return sessionName; }
    }

    private StudioInfo studioInfo = null;
    private UsageStatus usageStatus = null;

    public StudioStatus() {
    }

    /**
     * @param studioInfo the studio (null for a place holder).
     * @param occupied whether a session runs in it.
     * @param serverAddress the server address assigned to it.
     * @param sessionName the session name; shown by a place holder without a studio.
     */
    public StudioStatus(StudioInfo studioInfo, boolean occupied, String serverAddress,
            String sessionName) {
        this.studioInfo = studioInfo;
        // usageStatus is never null after this constructor, so toString can read it when
        // studioInfo is null.
        this.usageStatus = new UsageStatus(occupied, serverAddress, sessionName);
    }

    public StudioInfo getStudioInfo() { return studioInfo; }

    public UsageStatus getUsageStatus() { return usageStatus; }

    @Override
    public String toString() {
        // A place holder has no studio, so its session name is shown instead; that name may itself
        // be null.
        if (studioInfo == null) {
            return usageStatus.getSessionName();
        }
        return studioInfo.getStudioName();
    }
}
