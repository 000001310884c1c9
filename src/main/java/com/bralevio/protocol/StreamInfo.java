package com.bralevio.protocol;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.StreamFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An outgoing stream of a source node, as its node lists it: the network IoParams a receiver
 * needs (addresses, port, formats, description). A plain JSON bean.
 */
public class StreamInfo {

    /**
     * Never null. The JSON constructor leaves it empty, and a null list given to the other
     * constructor does the same.
     */
    private List<IoParam> ioParams = new ArrayList<>();

    /** For JSON. */
    public StreamInfo() {
    }

    /**
     * @param lsPrm the network parameters of the stream (copied).
     */
    public StreamInfo(List<IoParam> lsPrm) {
        if (lsPrm != null) {
            for (IoParam prm : lsPrm) {
                ioParams.add(new IoParam(prm));
            }
        }
    }

    /** @return copies of the stream's parameters (video first when there is video). */
    public List<IoParam> restoreIoParamList() {
        // Each call returns fresh copies, so a receiver may change them without altering this
        // info.
        List<IoParam> ls = new ArrayList<>();
        for (IoParam prm : ioParams) {
            ls.add(new IoParam(prm));
        }
        return ls;
    }

    /** @return a copy of the video parameter, or null. */
    public IoParam restoreVideoParam() {
        // The first entry with a video format wins, and entries with no format are skipped. Any
        // later video entries are never returned.
        for (IoParam prm : ioParams) {
            IoFormat fmt = prm.getIoFormat();
            if (fmt != null && StreamFormat.isVideoFormat(fmt)) {
                return new IoParam(prm);
            }
        }
        return null;
    }

    /** @return a copy of the audio (or MIDI) parameter, or null. */
    public IoParam restoreAudioParam() {
        // The first audio-format entry wins, the same as for video.
        for (IoParam prm : ioParams) {
            IoFormat fmt = prm.getIoFormat();
            if (fmt != null && StreamFormat.isAudioFormat(fmt)) {
                return new IoParam(prm);
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Lists compare in order, so the same parameters in another order are not equal.
        return (obj instanceof StreamInfo) && ioParams.equals(((StreamInfo) obj).ioParams);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ioParams);
    }

    @Override
    public String toString() {
        return "StreamInfo" + ioParams; //$NON-NLS-1$
    }
}
