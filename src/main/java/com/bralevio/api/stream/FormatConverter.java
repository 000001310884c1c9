package com.bralevio.api.stream;

import com.bralevio.core.system.jni.NativeFormat;

/**
 * Turns the formats of the media engine into the program's formats and back.
 */
final class FormatConverter {

    /** Audio packets per second (20 ms packets). */
    static final double PACKET_RATE = 50.0;

    private FormatConverter() {
    }

    /** @return the program's format of an engine format. */
    static StreamFormat toStreamFormat(NativeFormat nf) {
        if (nf == null) {
            return null;
        }
        if (nf.isVideo()) {
            // Every engine video format becomes RGB24, whatever the engine's own coding.
            return new VideoFormat(IoFormat.RGB24, nf.getWidth(), nf.getHeight(), nf.getFps());
        }
        if (nf.isAudio()) {
            return new AudioFormat(IoFormat.PCM, nf.getChannels(), nf.getBits(), nf.getRate(),
                PACKET_RATE);
        }
        // Anything neither video nor audio becomes MIDI with zero channels, bits and rate.
        return new AudioFormat(IoFormat.MIDI, 0, 0, 0, PACKET_RATE);
    }

    /** @return the engine's format of a program format, or null for none. */
    static NativeFormat toNativeFormat(StreamFormat fmt) {
        if (fmt instanceof VideoFormat) {
            VideoFormat vf = (VideoFormat) fmt;
            return NativeFormat.video(vf.getWidth(), vf.getHeight(), vf.getFrameRate());
        }
        if (fmt instanceof AudioFormat) {
            AudioFormat af = (AudioFormat) fmt;
            // MIDI is checked before the audio case, since MIDI is also an AudioFormat here.
            if (af.getIoFormat() == IoFormat.MIDI) {
                return NativeFormat.midi();
            }
            return NativeFormat.audio(af.getChannels(), af.getBitsPerSample(), af.getSampleRate());
        }
        // Null, or any other StreamFormat type, has no engine format.
        return null;
    }
}
