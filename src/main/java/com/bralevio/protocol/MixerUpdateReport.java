package com.bralevio.protocol;

import java.util.Arrays;

/**
 * The inputs of a mixer after a change (an input came, went or started).
 */
public class MixerUpdateReport {

    /**
     * A report from the no-arg constructor holds empty lists, which read as no inputs left, not as
     * unchanged.
     */
    private MixerInputInfo[] videoInputs = new MixerInputInfo[0];
    private MixerInputInfo[] audioInputs = new MixerInputInfo[0];

    /** For JSON. */
    public MixerUpdateReport() {
    }

    /** A null list is one that did not change; an empty one has no inputs left. */
    public MixerUpdateReport(MixerInputInfo[] videoInputs, MixerInputInfo[] audioInputs) {
        // Copied so later changes to the caller's array do not reach the report; the
        // MixerInputInfo objects are shared.
        this.videoInputs = (videoInputs == null) ? null : videoInputs.clone();
        this.audioInputs = (audioInputs == null) ? null : audioInputs.clone();
    }

    public MixerInputInfo[] getVideoInputInfoArray() {
        // A fresh copy on each call; null stays null.
        return (videoInputs == null) ? null : videoInputs.clone();
    }

    public MixerInputInfo[] getAudioInputInfoArray() {
        return (audioInputs == null) ? null : audioInputs.clone();
    }

    @Override
    public String toString() {
        // An unchanged (null) list prints as "null".
        return "MixerUpdateReport[video=" + Arrays.toString(videoInputs) //$NON-NLS-1$
            + ", audio=" + Arrays.toString(audioInputs) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
