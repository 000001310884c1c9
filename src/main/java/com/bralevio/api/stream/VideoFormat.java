package com.bralevio.api.stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A video format: coding, frame size and frame rate.
 */
public class VideoFormat extends StreamFormat {

    private int width;
    private int height;
    private double frameRate;

    /**
     * @param ioFormat the coding, e.g. {@link IoFormat#RGB24}.
     * @param width the frame width in pixels.
     * @param height the frame height in pixels.
     * @param frameRate frames per second.
     */
    public VideoFormat(IoFormat ioFormat, int width, int height, double frameRate) {
        super(ioFormat);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    /** Copy constructor. */
    public VideoFormat(VideoFormat other) {
        // The coding comes through the getter because the field is private to StreamFormat.
        this(other.getIoFormat(), other.width, other.height, other.frameRate);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFrameRate() {
        return frameRate;
    }

    /**
     * Returns the formats a video of the given format can be sent as: the same size and frame
     * rate as Motion JPEG and as uncompressed RGB.
     * @param vidFmt the format of the video.
     * @return the formats (VideoFormat), the given one's coding first when it is one of them.
     */
    public static List<StreamFormat> getTranscodableVideo(VideoFormat vidFmt) {
        List<StreamFormat> lsFmt = new ArrayList<StreamFormat>();
        IoFormat[] codings = {IoFormat.MJPG, IoFormat.RGB24};
        // RGB24 keeps its own coding first; any other coding gets MJPG first. For example, H264
        // 640x480 30fps gives MJPG and then RGB24, both 640x480 30fps.
        if (vidFmt.getIoFormat() == IoFormat.RGB24) {
            codings = new IoFormat[] {IoFormat.RGB24, IoFormat.MJPG};
        }
        for (IoFormat ioFmt : codings) {
            lsFmt.add(new VideoFormat(ioFmt, vidFmt.width, vidFmt.height, vidFmt.frameRate));
        }
        return lsFmt;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the exact class, so a subclass with the same fields is not equal.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        VideoFormat o = (VideoFormat) obj;
        return getIoFormat() == o.getIoFormat() && width == o.width && height == o.height
            && Double.compare(frameRate, o.frameRate) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getIoFormat(), width, height, frameRate);
    }

    /** e.g. "MJPG 640x480 30fps". */
    @Override
    public String toString() {
        return String.format("%s %dx%d %sfps", getIoFormat(), width, height, //$NON-NLS-1$
            formatRate(frameRate));
    }

    /** 30.0 gives "30", 29.97 gives "29.97". */
    static String formatRate(double rate) {
        // A whole rate prints without a decimal, e.g. 25.0 gives "25". NaN fails the test and
        // prints as "NaN".
        if (rate == Math.rint(rate)) {
            return Long.toString((long) rate);
        }
        return Double.toString(rate);
    }
}
