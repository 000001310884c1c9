package com.bralevio.api.stream;

/**
 * The transport protocol of a network stream.
 */
public enum ProtocolType {
    /**
     * Stored by name in saved output parameters, so renaming a constant changes saved segments.
     */
    TCP,
    UDP
}
