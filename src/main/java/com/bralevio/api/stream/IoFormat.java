package com.bralevio.api.stream;

/**
 * The coding of a stream.
 */
public enum IoFormat {
    /** Uncompressed video, 24 bit RGB. */
    RGB24("RGB 24 bit"), //$NON-NLS-1$
    /** Uncompressed video, 32 bit RGB. */
    RGB32("RGB 32 bit"), //$NON-NLS-1$
    /** Uncompressed video, YUV 4:2:2. */
    YUY2("YUY2"), //$NON-NLS-1$
    /** Motion JPEG: each frame a JPEG picture. */
    MJPG("Motion JPEG"), //$NON-NLS-1$
    /** Windows Media Video. */
    WMV("Windows Media Video"), //$NON-NLS-1$
    /** H.264 video. */
    H264("H.264"), //$NON-NLS-1$
    /** MPEG-2 video. */
    MPEG2("MPEG-2"), //$NON-NLS-1$
    /** DV (video with its audio). */
    DVSD("DV"), //$NON-NLS-1$
    /** MPEG-2 transport stream (video with its audio). */
    M2TS("MPEG-2 TS"), //$NON-NLS-1$
    /** Uncompressed audio (linear PCM). */
    PCM("PCM"), //$NON-NLS-1$
    /** Windows Media Audio. */
    WMA("Windows Media Audio"), //$NON-NLS-1$
    /** MIDI messages. */
    MIDI("MIDI"); //$NON-NLS-1$

    /**
     * This text is only for display. toString still gives the constant name, which
     * AudioFormat.toString prints.
     */
    private final String displayName;

    IoFormat(String displayName) {
        this.displayName = displayName;
    }

    /** Returns the name shown to people, e.g. "Motion JPEG". */
    public String toDisplayString() {
        return displayName;
    }
}
