package com.bralevio.api.stream;

import java.util.ArrayList;
import java.util.List;

/**
 * A mixer of this node that other streams can feed (the system mixer or a streaming mixer).
 */
public class MixerSource extends DeviceInfo {

    private String desc = null;

    /**
     * @param ioName the mixer's IO name.
     * @param desc its description, or null.
     * @param vidFmt its video format, or null.
     * @param audFmt its audio format, or null.
     */
    public MixerSource(String ioName, String desc, StreamFormat vidFmt, StreamFormat audFmt) {
        // The default format is video when given, otherwise audio, and null when neither is given;
        // the list keeps video first.
        super(ioName, IoType.MIXER, true, toList(vidFmt, audFmt), vidFmt != null ? vidFmt : audFmt);
        this.desc = desc;
    }

    private static List<StreamFormat> toList(StreamFormat vidFmt, StreamFormat audFmt) {
        List<StreamFormat> ls = new ArrayList<>();
        if (vidFmt != null) {
            ls.add(vidFmt);
        }
        if (audFmt != null) {
            ls.add(audFmt);
        }
        return ls;
    }

    /** @return the description of the mixer, or null. */
    public String getDescription() {
        return desc;
    }

    /** @return the mixer's output as text, e.g. "640x480 ... / PCM ...". */
    public String getMixerOutput() {
        StringBuilder sb = new StringBuilder();
        for (StreamFormat fmt : getOutputFormatList()) {
            // The separator goes only between formats, so a single format has none and no formats
            // give empty text.
            if (sb.length() > 0) {
                sb.append(" / "); //$NON-NLS-1$
            }
            sb.append(fmt.toString());
        }
        return sb.toString();
    }
}
