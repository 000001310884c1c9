package com.bralevio.api.stream;

/**
 * The kind of an input or output of a stream performer.
 */
public enum IoType {
    /** Not known (e.g. nothing selected). */
    UNKNOWN,
    /** A capture device or a renderer. */
    DEVICE,
    /** A media file. */
    FILE,
    /** A stream carried over the network. */
    NETWORK,
    /** A mixer: the input of a mixing performer or the output into a mixer. */
    MIXER
}
