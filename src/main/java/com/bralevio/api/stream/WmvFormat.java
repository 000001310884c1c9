package com.bralevio.api.stream;

import java.util.Objects;

/**
 * A Windows Media Video encoding format of the WMV encoder settings.
 */
public class WmvFormat extends VideoFormat {

    private int bitRate;
    private int depth;
    private boolean vbr;
    private int videoWindow;
    private int crispness;
    private int vbrQuality;
    private int keyDistance;
    private int encComplexity;
    private int decComplexity;
    private String description;

    /** A new format with default values (640x480, 30 fps, 1 Mbps CBR). */
    public WmvFormat() {
        // The defaults in parameter order: 1,000,000 bps, 640x480, 24 bits per pixel, 30 fps, CBR,
        // a 3000 ms window, crispness 80, VBR quality 90, a key frame every 10 s, encoder
        // complexity 3, decoder complexity 0.
        this(1000000, 640, 480, 24, 30.0, false, 3000, 80, 90, 10, 3, 0);
    }

    /**
     * @param bitRate bits per second.
     * @param width frame width.
     * @param height frame height.
     * @param depth bits per pixel.
     * @param frameRate frames per second.
     * @param vbr variable bit rate (quality based) when true.
     * @param videoWindow the buffer window in ms.
     * @param crispness 0 (smooth) to 100 (crisp).
     * @param vbrQuality the quality for VBR, 0 to 100.
     * @param keyDistance seconds between key frames.
     * @param encComplexity encoder complexity.
     * @param decComplexity decoder complexity.
     */
    public WmvFormat(int bitRate, int width, int height, int depth, double frameRate,
            boolean vbr, int videoWindow, int crispness, int vbrQuality, int keyDistance,
            int encComplexity, int decComplexity) {
        super(IoFormat.WMV, width, height, frameRate);
        this.bitRate = bitRate;
        this.depth = depth;
        this.vbr = vbr;
        this.videoWindow = videoWindow;
        this.crispness = crispness;
        this.vbrQuality = vbrQuality;
        this.keyDistance = keyDistance;
        this.encComplexity = encComplexity;
        this.decComplexity = decComplexity;
    }

    /** Copy constructor. */
    public WmvFormat(WmvFormat o) {
        this(o.bitRate, o.getWidth(), o.getHeight(), o.depth, o.getFrameRate(), o.vbr,
            o.videoWindow, o.crispness, o.vbrQuality, o.keyDistance, o.encComplexity,
            o.decComplexity);
        // The description is not a constructor parameter, so it is copied here. Without this line
        // a copy would lose it and would no longer equal its source.
        this.description = o.description;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isVBR() {
        return vbr;
    }

    public int getVideoWindow() {
        return videoWindow;
    }

    public int getCrispness() {
        return crispness;
    }

    public int getVBRQuality() {
        return vbrQuality;
    }

    public int getKeyDistance() {
        return keyDistance;
    }

    public int getEncComplexity() {
        return encComplexity;
    }

    public int getDecComplexity() {
        return decComplexity;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast relies on super.equals having returned false for null and for any object that
        // is not a WmvFormat.
        WmvFormat o = (WmvFormat) obj;
        return bitRate == o.bitRate && depth == o.depth && vbr == o.vbr
            && videoWindow == o.videoWindow && crispness == o.crispness
            && vbrQuality == o.vbrQuality && keyDistance == o.keyDistance
            && encComplexity == o.encComplexity && decComplexity == o.decComplexity
            && Objects.equals(description, o.description);
    }

    @Override
    public int hashCode() {
        // Hashes only some of the fields that equals compares, so equal objects still hash alike.
        // A field added here must also be compared in equals.
        return Objects.hash(super.hashCode(), bitRate, vbr, vbrQuality, description);
    }

    /** The description when set, otherwise e.g. "WMV 640x480 30fps CBR 1000kbps". */
    @Override
    public String toString() {
        // An empty description counts as none.
        if (description != null && !description.isEmpty()) {
            return description;
        }
        // Integer division to kbps: 1,000,000 gives "1000kbps" and 1,500 gives "1kbps". In VBR
        // mode no bit rate is shown, e.g. "VBR q90".
        String mode = vbr ? "VBR q" + vbrQuality //$NON-NLS-1$
            : "CBR " + (bitRate / 1000) + "kbps"; //$NON-NLS-1$ //$NON-NLS-2$
        return super.toString() + ' ' + mode;
    }
}
