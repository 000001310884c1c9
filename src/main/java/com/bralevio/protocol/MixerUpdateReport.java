package com.bralevio.protocol;

import java.util.Arrays;

/**
 * The inputs of a mixer after a change (an input came, went or started).
 */
public class MixerUpdateReport {

    private MixerInputInfo[] videoInputs = new MixerInputInfo[0];
    private MixerInputInfo[] audioInputs = new MixerInputInfo[0];

    /** For JSON. */
    public MixerUpdateReport() {
    }

    public MixerUpdateReport(MixerInputInfo[] videoInputs, MixerInputInfo[] audioInputs) {
        if (videoInputs != null) {
            this.videoInputs = videoInputs.clone();
        }
        if (audioInputs != null) {
            this.audioInputs = audioInputs.clone();
        }
    }

    public MixerInputInfo[] getVideoInputInfoArray() {
        return videoInputs.clone();
    }

    public MixerInputInfo[] getAudioInputInfoArray() {
        return audioInputs.clone();
    }

    @Override
    public String toString() {
        return "MixerUpdateReport[video=" + Arrays.toString(videoInputs) //$NON-NLS-1$
            + ", audio=" + Arrays.toString(audioInputs) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
