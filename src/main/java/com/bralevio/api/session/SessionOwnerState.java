package com.bralevio.api.session;

/**
 * The states of a session owner.
 */
public enum SessionOwnerState {
    /** Being registered at the portal. */
    REGISTERING,
    /** Open: members may join. */
    OPENED,
    /** Closed for good. */
    CLOSED
}
