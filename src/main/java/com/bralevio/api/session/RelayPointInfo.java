package com.bralevio.api.session;

/**
 * A point where this member receives a stream of the session (a performer set up to receive a
 * source performer).
 */
public class RelayPointInfo {

    /** How the relay point was set up. */
    public static class SetupInfo {
        /**
         * Set only by the constructor and never changed afterwards.
         */
        private final String sourcePerformerId;

        SetupInfo(String sourcePerformerId) {
            this.sourcePerformerId = sourcePerformerId;
        }

        /** The id of the source performer received. */
        public String getSourcePerformerId() {
            return sourcePerformerId;
        }
    }

    private final SetupInfo setupInfo;

    /**
     * The session member makes one for each stream it receives, and it compares this source id to
     * avoid receiving the same source twice.
     */
    RelayPointInfo(String sourcePerformerId) {
        this.setupInfo = new SetupInfo(sourcePerformerId);
    }

    public SetupInfo getSetupInfo() {
        return setupInfo;
    }
}
