package com.bralevio.api.stream;

import java.util.List;

/**
 * Questions about the inputs and outputs of a segment.
 */
public final class IoChecker {

    private IoChecker() {
    }

    /** @return true when an input is a network stream. */
    public static boolean hasInputStream(SegmentIo segIo) {
        return hasStream(segIo.getInputParamList());
    }

    /** @return true when an output is a network stream. */
    public static boolean hasOutputStream(SegmentIo segIo) {
        return hasStream(segIo.getOutputParamList());
    }

    /** @return true when one of the parameters is a network stream. */
    public static boolean hasStream(List<IoParam> lsPrm) {
        // A null list counts as having no network stream.
        if (lsPrm == null) {
            return false;
        }
        for (IoParam prm : lsPrm) {
            if (prm.getIoType() == IoType.NETWORK) {
                return true;
            }
        }
        return false;
    }

    /** @return true when video goes to a player of this performer (it then has a canvas). */
    public static boolean hasRenderableVideo(SegmentIo segIo) {
        for (IoParam prm : segIo.getOutputParamList()) {
            // Only outputs to a device count here. Video sent to a mixer does not, unlike audio
            // below.
            if (prm.getIoType() == IoType.DEVICE && prm.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when audio is played, by a player of this performer or through a mixer. */
    public static boolean hasRenderableAudio(SegmentIo segIo) {
        for (IoParam prm : segIo.getOutputParamList()) {
            IoType type = prm.getIoType();
            // Audio sent into a mixer counts as played.
            if ((type == IoType.DEVICE || type == IoType.MIXER) && prm.isAudio()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when MIDI goes to a synthesizer. */
    public static boolean hasRenderableMIDI(SegmentIo segIo) {
        for (IoParam prm : segIo.getOutputParamList()) {
            if (prm.getIoType() == IoType.DEVICE && prm.isMidi()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when an input is a file. */
    public static boolean hasFileSource(SegmentIo segIo) {
        return hasInput(segIo, IoType.FILE);
    }

    /** @return true when an input carries MIDI. */
    public static boolean hasMidiInput(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.isMidi()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the segment is the system mixer. */
    public static boolean isSystemMixer(SegmentIo segIo) {
        List<IoParam> ls = segIo.getInputParamList();
        if (ls.isEmpty()) {
            return false;
        }
        // Only the first input decides. A segment whose system-mixer input is not first is not the
        // system mixer.
        IoParam prm = ls.get(0);
        String sysMixName = MixerSourceManager.getInstance().getSystemMixerIoName();
        // A null stream name gives false rather than throwing.
        return prm.getIoType() == IoType.MIXER && sysMixName.equals(prm.getStreamName());
    }

    /** @return true when the segment is a mixer with video. */
    public static boolean isVideoMixerSource(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.getIoType() == IoType.MIXER && prm.isVideo()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the segment is a mixer with audio. */
    public static boolean isAudioMixerSource(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.getIoType() == IoType.MIXER && prm.isAudio()) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the segment receives the video of a mixer of another performer. */
    public static boolean isSinkOfRemoteVideoMixer(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            // All three must hold on one input: NETWORK type, video, and KEY_FROM_MIXER "true".
            if (prm.getIoType() == IoType.NETWORK && prm.isVideo() && isFromMixer(prm)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the segment receives the audio of a mixer of another performer. */
    public static boolean isSinkOfRemoteAudioMixer(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.getIoType() == IoType.NETWORK && prm.isAudio() && isFromMixer(prm)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when an output goes into the system mixer. */
    public static boolean isConnectedToSystemMixer(SegmentIo segIo) {
        String sysMixName = MixerSourceManager.getInstance().getSystemMixerIoName();
        for (IoParam prm : segIo.getOutputParamList()) {
            if (prm.getIoType() == IoType.MIXER && sysMixName.equals(prm.getStreamName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any input of the type is enough.
     */
    private static boolean hasInput(SegmentIo segIo, IoType type) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.getIoType() == type) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFromMixer(IoParam prm) {
        // A missing key, or any text but "true" (case ignored), reads as false.
        return Boolean.parseBoolean(prm.getString(IoParam.KEY_FROM_MIXER));
    }
}
