package com.bralevio.api.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An audio format: coding, channels, bits per sample, sample rate and the number of packets
 * (sample blocks) per second.
 */
public class AudioFormat extends StreamFormat {

    private int channels;
    private int bitsPerSample;
    private int sampleRate;
    /**
     * The packet rate is a double compared exactly in equals, so 50.0 and 49.99 are different
     * formats.
     */
    private double packetRate;

    /**
     * @param ioFormat the coding, e.g. {@link IoFormat#PCM}.
     * @param channels 1 (mono), 2 (stereo)...
     * @param bitsPerSample e.g. 16.
     * @param sampleRate samples per second, e.g. 48000.
     * @param packetRate packets per second; 50.0 gives packets of 20 ms.
     */
    public AudioFormat(IoFormat ioFormat, int channels, int bitsPerSample, int sampleRate,
            double packetRate) {
        super(ioFormat);
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.sampleRate = sampleRate;
        this.packetRate = packetRate;
    }

    /** Copy constructor. */
    public AudioFormat(AudioFormat other) {
        // Every field is a primitive or an enum, so the copy shares nothing that can change.
        this(other.getIoFormat(), other.channels, other.bitsPerSample, other.sampleRate,
            other.packetRate);
    }

    public int getChannels() {
        return channels;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public double getPacketRate() {
        return packetRate;
    }

    /**
     * Returns the formats an audio of the given format can be sent as: 16 bit PCM, mono and
     * stereo, at 48000, 44100, 32000, 22050 and 16000 Hz, with the given packet rate.
     * @param audFmt the format of the audio.
     * @return the formats (AudioFormat), the given one first when it is among them.
     */
    public static List<StreamFormat> getTranscodableAudio(AudioFormat audFmt) {
        // There are 5 rates × 2 channel counts = 10 formats: stereo before mono, and the highest
        // rate first within each.
        final int[] rates = {48000, 44100, 32000, 22050, 16000};
        final int[] chs = {2, 1};
        List<StreamFormat> lsFmt = new ArrayList<StreamFormat>();
        for (int ch : chs) {
            for (int rate : rates) {
                AudioFormat fmt = new AudioFormat(IoFormat.PCM, ch, 16, rate,
                    audFmt.packetRate);
                if (fmt.equals(audFmt)) {
                    // All ten candidates differ, so at most one can match and be moved to the
                    // front.
                    lsFmt.add(0, fmt);
                } else {
                    lsFmt.add(fmt);
                }
            }
        }
        return lsFmt;
    }

    @Override
    public boolean equals(Object obj) {
        // Classes are compared exactly, so an instance of a subclass never equals an AudioFormat.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        AudioFormat o = (AudioFormat) obj;
        return getIoFormat() == o.getIoFormat() && channels == o.channels
            && bitsPerSample == o.bitsPerSample && sampleRate == o.sampleRate
            && Double.compare(packetRate, o.packetRate) == 0;
    }

    @Override
    public int hashCode() {
        // This hashes the same fields equals compares, so equal formats hash alike.
        return Objects.hash(getIoFormat(), channels, bitsPerSample, sampleRate, packetRate);
    }

    /** e.g. "PCM 48000Hz 16bit 2ch". MIDI has no samples, so it is only "MIDI". */
    @Override
    public String toString() {
        // FormatConverter builds MIDI with zero channels, bits and rate, so only the coding is
        // shown.
        if (getIoFormat() == IoFormat.MIDI) {
            return getIoFormat().toString();
        }
        return String.format("%s %dHz %dbit %dch", getIoFormat(), sampleRate, //$NON-NLS-1$
            bitsPerSample, channels);
    }
}
