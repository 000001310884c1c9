package com.bralevio.api.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A capture device or a player (renderer) of this node, as offered in the stream dialogs.
 */
public class DeviceInfo {

    private String ioName = null;
    private IoType ioType = IoType.DEVICE;
    private boolean isOutput = false;
    private List<StreamFormat> lsFmt = new ArrayList<>();
    private StreamFormat defFmt = null;
    private boolean video = false;
    private boolean audio = false;
    private boolean midi = false;

    /**
     * @param ioName the IO name of the device (unique on the node).
     * @param ioType DEVICE, or MIXER for a mixer.
     * @param isOutput true for a player, false for a capture device.
     * @param lsFmt the formats the device gives (capture) or takes (player).
     * @param defFmt the preferred one, or null.
     */
    public DeviceInfo(String ioName, IoType ioType, boolean isOutput,
                      List<StreamFormat> lsFmt, StreamFormat defFmt) {
        this.ioName = ioName;
        this.ioType = ioType;
        this.isOutput = isOutput;
        // A null list is taken as no formats. The list is copied, so later changes to the caller's
        // list do not reach this device.
        if (lsFmt != null) {
            this.lsFmt.addAll(lsFmt);
        }
        this.defFmt = defFmt;
        // The flags are set once, here. One device may set several of them.
        for (StreamFormat fmt : this.lsFmt) {
            IoFormat f = fmt.getIoFormat();
            // MIDI is tested first, so a MIDI format sets only midi, whatever isAudioFormat says
            // about MIDI.
            if (f == IoFormat.MIDI) {
                midi = true;
            } else if (StreamFormat.isVideoFormat(f)) {
                video = true;
            } else if (StreamFormat.isAudioFormat(f)) {
                audio = true;
            }
        }
    }

    /** A player of the given kinds of media, with no formats of its own. */
    DeviceInfo(String ioName, boolean video, boolean audio, boolean midi) {
        // In this constructor ioType stays DEVICE, the format list stays empty and defFmt stays
        // null.
        this.ioName = ioName;
        this.isOutput = true;
        this.video = video;
        this.audio = audio;
        this.midi = midi;
    }

    public String getIoName() {
        return ioName;
    }

    public IoType getIoType() {
        return ioType;
    }

    /** @return true for a player (renderer or mixer), false for a capture device. */
    public boolean isOutputDevice() {
        return isOutput;
    }

    /** @return a copy of the formats of this device. */
    public List<StreamFormat> getOutputFormatList() {
        // A copy is returned, so callers cannot change the device's formats.
        return new ArrayList<>(lsFmt);
    }

    /** @return the preferred format, or null. */
    public StreamFormat getDefaultOutputFormat() {
        return defFmt;
    }

    /** @return true when the device gives or takes video. */
    public boolean hasVideo() {
        return video;
    }

    /** @return true when the device gives or takes audio (PCM). */
    public boolean hasAudio() {
        return audio;
    }

    /** @return true when the device gives or takes MIDI. */
    public boolean hasMidi() {
        return midi;
    }

    /** @return true when the device gives or takes the given kind of format. */
    boolean supports(IoFormat ioFmt) {
        // MIDI answers from the midi flag alone. Audio is true only when the flag is set and the
        // coding is audio, so an unknown coding gives false.
        if (ioFmt == IoFormat.MIDI) {
            return midi;
        }
        if (StreamFormat.isVideoFormat(ioFmt)) {
            return video;
        }
        return audio && StreamFormat.isAudioFormat(ioFmt);
    }

    @Override
    public String toString() {
        return ioName;
    }
}
