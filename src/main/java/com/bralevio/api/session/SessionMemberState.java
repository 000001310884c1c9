package com.bralevio.api.session;

/**
 * The states of a session member.
 */
public enum SessionMemberState {
    /** Asking the session to take the member in. */
    JOINING,
    /** Setting up the private mixers and their sinks. */
    SETTING_UP_MIXER_SINK,
    /** In the session. */
    IN_SESSION,
    /** Leaving: the member's streams are being removed. */
    REMOVING_ALL,
    /** Not in a session. */
    OUT_OF_SESSION
}
