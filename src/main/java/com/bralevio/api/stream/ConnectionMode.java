package com.bralevio.api.stream;

/**
 * Which side of a network stream sets up the connection.
 * PASSIVE: the sender waits and the receiver connects to it;
 * ACTIVE: the sender connects to the receiver.
 */
public enum ConnectionMode {
    /**
     * getConnectionInfo prints the stored text as it is, so renaming a constant changes that text.
     */
    ACTIVE,
    PASSIVE
}
