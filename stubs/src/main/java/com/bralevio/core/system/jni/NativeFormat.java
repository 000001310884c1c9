// Stand-in for the native media module: a media format offered by a device or a file.
package com.bralevio.core.system.jni;

import java.util.Objects;

/**
 * One video format (width, height, frame rate), audio format (channels, bits, sample rate) or
 * MIDI format. Immutable.
 */
public final class NativeFormat {

    public static final int KIND_VIDEO = 1;
    public static final int KIND_AUDIO = 2;
    public static final int KIND_MIDI = 3;

    private final int kind;
    private final int width;
    private final int height;
    private final double fps;
    private final int channels;
    private final int bits;
    private final int rate;

    private NativeFormat(int kind, int width, int height, double fps, int channels, int bits, int rate) {
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.channels = channels;
        this.bits = bits;
        this.rate = rate;
    }

    /** Video frames of width x height at fps frames a second. */
    public static NativeFormat video(int width, int height, double fps) {
        return new NativeFormat(KIND_VIDEO, width, height, fps, 0, 0, 0);
    }

    /** PCM audio (signed, little endian); only 16 bits is produced by the engine. */
    public static NativeFormat audio(int channels, int bits, int rate) {
        return new NativeFormat(KIND_AUDIO, 0, 0, 0, channels, bits, rate);
    }

    /** MIDI events. */
    public static NativeFormat midi() {
        return new NativeFormat(KIND_MIDI, 0, 0, 0, 0, 0, 0);
    }

    public int getKind() { return kind; }
    public boolean isVideo() { return kind == KIND_VIDEO; }
    public boolean isAudio() { return kind == KIND_AUDIO; }
    public boolean isMidi() { return kind == KIND_MIDI; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public double getFps() { return fps; }
    public int getChannels() { return channels; }
    public int getBits() { return bits; }
    public int getRate() { return rate; }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NativeFormat)) return false;
        NativeFormat f = (NativeFormat) obj;
        return kind == f.kind && width == f.width && height == f.height && fps == f.fps
                && channels == f.channels && bits == f.bits && rate == f.rate;
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, width, height, fps, channels, bits, rate);
    }

    @Override
    public String toString() {
        switch (kind) {
        case KIND_VIDEO:
            return width + "x" + height + " " + fps + "fps"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        case KIND_AUDIO:
            return channels + "ch " + bits + "bit " + rate + "Hz"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        default:
            return "MIDI"; //$NON-NLS-1$
        }
    }
}
