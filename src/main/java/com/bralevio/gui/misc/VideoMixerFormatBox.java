package com.bralevio.gui.misc;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.SystemProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Edits the video format of a mixer: the frame size (a standard resolution) and the frame rate.
 * The coding is kept from the format last set. It starts with the system mixer format of the
 * current system property.
 */
@SuppressWarnings("serial")
public class VideoMixerFormatBox extends JPanel {

    private static final String STR_RESOLUTION = Messages.getString("VideoMixerFormatBox.0"); //$NON-NLS-1$
    private static final String STR_FRAME_RATE = Messages.getString("VideoMixerFormatBox.1"); //$NON-NLS-1$

    /**
     * The rates offered; any other rate set later is added to the list by setVideoFormat.
     */
    private static final double[] FRAME_RATES = {
        5.0, 10.0, 15.0, 20.0, 24.0, 25.0, 29.97, 30.0, 50.0, 59.94, 60.0
    };

    private JComboBox<Resolution> cbResolution = null;
    private JComboBox<FrameRate> cbFrameRate = null;
    /** The coding of the format last set. */
    private IoFormat ioFormat = null;

    public VideoMixerFormatBox() {
        cbResolution = new JComboBox<Resolution>();
        // One item per standard resolution, so these show their name and aspect ratio.
        for (PixelResolution pixRes : PixelResolution.getStandardResolutionArray()) {
            cbResolution.addItem(new Resolution(pixRes.getWidth(), pixRes.getHeight(), pixRes));
        }
        cbFrameRate = new JComboBox<FrameRate>();
        for (double rate : FRAME_RATES) {
            cbFrameRate.addItem(new FrameRate(rate));
        }
        layoutComponents();

        // Called after the combo boxes are filled, because setVideoFormat selects among their
        // items.
        resetVideoFormat();
    }

    /** The format shown. */
    public VideoFormat getVideoFormat() {
        // Never null after construction: setVideoFormat always selects an item, adding one when
        // needed.
        Resolution res = (Resolution) cbResolution.getSelectedItem();
        FrameRate rate = (FrameRate) cbFrameRate.getSelectedItem();
        return new VideoFormat(ioFormat, res.width, res.height, rate.rate);
    }

    /** Shows the format; a size or rate that is not in the lists is added to them. */
    public void setVideoFormat(VideoFormat vidFmt) {
        ioFormat = vidFmt.getIoFormat();
        // A size that is not standard gets a null PixelResolution and shows as plain "WxH".
        selectOrAdd(cbResolution, new Resolution(vidFmt.getWidth(), vidFmt.getHeight(),
                findStandard(vidFmt.getWidth(), vidFmt.getHeight())));
        selectOrAdd(cbFrameRate, new FrameRate(vidFmt.getFrameRate()));
    }

    /**
     * Shows the system mixer format of the current system property again.
     * @return that format
     */
    public VideoFormat resetVideoFormat() {
        SystemProperty prop = SystemProperty.getCurrentProperty();
        // The shown format is read back, so the returned format has the size, rate and coding just
        // set.
        setVideoFormat(prop.getSysVideoMixerFormat());
        return getVideoFormat();
    }

    private void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcL.fill = GridBagConstraints.BOTH;
        gbcR.anchor = GridBagConstraints.WEST;
        // With a fixed column and a relative row, each label and its combo box share a row; the
        // next pair goes below.
        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcR.gridx = 1;
        // the value column takes the spare width, the combo boxes keep theirs
        gbcR.weightx = 1.0;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

        add(new JLabel(STR_RESOLUTION), gbcL);
        add(cbResolution, gbcR);
        add(new JLabel(STR_FRAME_RATE), gbcL);
        add(cbFrameRate, gbcR);
    }

    private static PixelResolution findStandard(int width, int height) {
        for (PixelResolution pixRes : PixelResolution.getStandardResolutionArray()) {
            if ((pixRes.getWidth() == width) && (pixRes.getHeight() == height)) {
                return pixRes;
            }
        }
        // Null means the size has no name; Resolution then shows only width and height.
        return null;
    }

    /**
     * Selects the item equal to the given one, adding it at the end when there is none
     * (also used by AudioMixerFormatPanel).
     */
    static <E> void selectOrAdd(JComboBox<E> cb, E item) {
        for (int i = 0; i < cb.getItemCount(); i++) {
            // Matching uses the items' equals: a frame rate must be exactly equal, so 29.97 and
            // 29.970001 are two items.
            if (cb.getItemAt(i).equals(item)) {
                cb.setSelectedIndex(i);
                return;
            }
        }
        // An added item stays in the list for later calls, so the list only grows.
        cb.addItem(item);
        cb.setSelectedItem(item);
    }

    /** A frame size in the list; a standard one shows its name and aspect ratio. */
    private static final class Resolution {
        private final int width;
        private final int height;
        private final PixelResolution pixRes;

        Resolution(int width, int height, PixelResolution pixRes) {
            this.width = width;
            this.height = height;
            this.pixRes = pixRes;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Resolution)) {
                return false;
            }
            Resolution o = (Resolution) obj;
            // The PixelResolution takes no part in equality; only width and height count.
            return (width == o.width) && (height == o.height);
        }

        @Override
        public int hashCode() {
            // Consistent with equals: 640x480 gives 640 * 31 + 480 = 20320.
            return width * 31 + height;
        }

        /** e.g. "VGA 640x480 (4:3)", or "720x576" for a size without a name. */
        @Override
        public String toString() {
            if (pixRes == null) {
                return String.format("%dx%d", width, height); //$NON-NLS-1$
            }
            return String.format("%s %dx%d (%d:%d)", pixRes.getName(), width, height, //$NON-NLS-1$
                    pixRes.getAspectX(), pixRes.getAspectY());
        }
    }

    /** A frame rate in the list. */
    private static final class FrameRate {
        private final double rate;

        FrameRate(double rate) {
            this.rate = rate;
        }

        @Override
        public boolean equals(Object obj) {
            // Double.compare makes NaN equal to NaN and tells 0.0 from -0.0, unlike ==.
            return (obj instanceof FrameRate) && (Double.compare(rate, ((FrameRate) obj).rate) == 0);
        }

        @Override
        public int hashCode() {
            return Double.hashCode(rate);
        }

        /** 30.0 shows "30", 29.97 shows "29.97". */
        @Override
        public String toString() {
            // A whole number is printed without ".0": 25.0 shows "25".
            if (rate == Math.rint(rate)) {
                return Long.toString((long) rate);
            }
            return Double.toString(rate);
        }
    }
}
