/*
 * Shows a live preview of the chosen source in a fixed 320x240 view and lets the user set or mute
 * its audio volume. Each preview kind (video device, audio device, file) gets its own
 * StreamPerformer, built on a fresh SegmentIo with the default renderer. A start method does
 * nothing if that kind is already running, and a stop method does nothing if it is not. The volume
 * controls act on pfmrCtlr, the controller of the latest started performer with audio, and a stop
 * clears it only when it belongs to the performer being stopped.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.gui.control.AudioVolume;
import com.bralevio.gui.control.VolumeButton;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Previewer
extends JPanel
implements ChangeListener, ActionListener {

    private static final String STR_PREVIEW = Messages.getString("Previewer.0");
    private static final String STR_COLOR_SPACE_CONVERTER = "Color Space Converter";

    /**
     * Preferred, minimum and maximum sizes are all set to this, so the view stays exactly 320x240
     * inside the BoxLayout.
     */
    private static final Dimension DIM_VIDEO_SIZE = new Dimension(320, 240);

    /**
     * Parent component for the warning popups.
     */
    private Component owner = null;
    private JPanel viewPane = null;
    private VideoCanvas vidCvs = null;
    private StreamPerformer vidPfmr = null;  // current performer
    private StreamPerformer audPfmr = null;  // current performer
    private StreamPerformer filePfmr = null; // current performer
    /**
     * Target of the volume slider and mute button. When it is null, volume changes only update the
     * button.
     */
    private PerformerController pfmrCtlr = null;

    private VolumeButton btnVol = null;
    private JSlider sldVol = null;

    @Override
    public void
    stateChanged(ChangeEvent ev) {
        Object objSrc = ev.getSource();
        // Only the volume slider is listened to.
        if (objSrc == sldVol) {
            evHn_SetVolumeBySliderPosition();
        }
    }

    @Override
    public void
    actionPerformed(ActionEvent ev) {
        Object objSrc = ev.getSource();
        if (objSrc == btnVol) {
            actHn_ToggleMute();
        }
    }

    // ---------------------------------------------------------------- //

    Previewer(Component owner) {
        this.owner = owner;
        setupGui();
    }

    void
    startVideoPreview(DeviceInfo inDev, StreamFormat inStmFmt) {
        if (vidPfmr != null) {
            return;  // already started
        }
        // Only the video arguments are passed; the audio device and format are null.
        vidPfmr = startPreview(inDev, inStmFmt, null, null);
        if (vidPfmr != null) {
            PerformerController ctlr = vidPfmr.getPerformerController();
            // The controller is taken over only when the video source also carries audio;
            // otherwise the volume controls keep their current target.
            if (ctlr.hasRenderableAudio()) {
                pfmrCtlr = vidPfmr.getPerformerController();
                // Toggling twice leaves the button as it was but pushes the current state to the
                // new controller. With the button on and the slider at 50, the first call sets 0.0
                // and the second 0.5; with it off, the result is 0.0.
                actHn_ToggleMute();
                actHn_ToggleMute();
            }
        }
    }

    void
    startAudioPreview(DeviceInfo inDev, StreamFormat inStmFmt) {
        if (audPfmr != null) {
            return;  // already started
        }
        audPfmr = startPreview(null, null, inDev, inStmFmt);
        if (audPfmr != null) {
            // An audio preview always takes over the volume controls, with no hasRenderableAudio
            // check.
            pfmrCtlr = audPfmr.getPerformerController();
            // Same double toggle as in startVideoPreview, applying the current mute state and
            // slider volume.
            actHn_ToggleMute();
            actHn_ToggleMute();
        }
    }

    void
    startFilePreview(String fileName) {
        if (filePfmr != null) {
            return;  // already started
        }
        filePfmr = startPreview(fileName);
        if (filePfmr != null) {
            PerformerController ctlr = filePfmr.getPerformerController();
            // As for video, only a file with audio takes over the volume controls.
            if (ctlr.hasRenderableAudio()) {
                pfmrCtlr = filePfmr.getPerformerController();
                actHn_ToggleMute();
                actHn_ToggleMute();
            }
        }
    }

    void
    stopVideoPreview() {
        if (vidPfmr == null) {
            return;  // not started
        }
        PerformerController ctlr = vidPfmr.getPerformerController();
        // Clears pfmrCtlr only if this performer's controller is the one holding it.
        if (pfmrCtlr == ctlr) {
            pfmrCtlr = null;
        }
        // The view is emptied before stopping. This removes the video canvas and any other
        // component in viewPane.
        viewPane.removeAll();
        viewPane.revalidate();
        viewPane.repaint();
        stopPreview(vidPfmr);
        vidPfmr = null;
    }

    void
    stopAudioPreview() {
        if (audPfmr == null) {
            return;  // not started
        }
        // Clears pfmrCtlr only if this performer's controller is still the one holding it.
        if (pfmrCtlr == audPfmr.getPerformerController()) {
            pfmrCtlr = null;
        }
        // No canvas was added for audio, so the view is left alone.
        stopPreview(audPfmr);
        audPfmr = null;
    }

    void
    stopFilePreview() {
        if (filePfmr == null) {
            return;  // not started
        }
        PerformerController ctlr = filePfmr.getPerformerController();
        if (pfmrCtlr == ctlr) {
            pfmrCtlr = null;
        }
        viewPane.removeAll();
        viewPane.revalidate();
        viewPane.repaint();
        stopPreview(filePfmr);
        filePfmr = null;
    }

    void
    stopPreview() {
        // Each stop returns early when its performer is null, so with nothing running this call
        // does nothing.
        stopVideoPreview();
        stopAudioPreview();
        stopFilePreview();
    }

    // ---------------------------------------------------------------- //
    // private methods

    private void
    setupGui() {
        viewPane = new JPanel(new BorderLayout());
        viewPane.setBackground(Color.BLACK);
        viewPane.setPreferredSize(DIM_VIDEO_SIZE);
        viewPane.setMaximumSize(DIM_VIDEO_SIZE);
        viewPane.setMinimumSize(DIM_VIDEO_SIZE);

        Box videoBox = Box.createHorizontalBox();
        videoBox.setBorder(GuiConstants.BDR_LOWERED_BEVEL);
        videoBox.add(viewPane);

        btnVol = new VolumeButton(true);
        btnVol.addActionListener(this);
        // Range 0 to 100, starting at 50; the value is read as a volume of pos/100.
        sldVol = new JSlider(0, 100, 50);
        sldVol.setPreferredSize(AudioVolume.DIM_VOLUME_SLIDER_FULL);
        sldVol.setMaximumSize(AudioVolume.DIM_VOLUME_SLIDER_FULL);
        // Not focusable, so it does not take keyboard focus from other controls.
        sldVol.setFocusable(false);
        sldVol.addChangeListener(this);

        Box volumeBox = Box.createHorizontalBox();
        volumeBox.add(Box.createHorizontalGlue());
        volumeBox.add(btnVol);
        volumeBox.add(sldVol);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(videoBox);
        add(volumeBox);
        setBorder(GuiUtilities.createTitledEmptyBorder(STR_PREVIEW));
    }

    private StreamPerformer
    startPreview(DeviceInfo vidDev, StreamFormat vidFmt, DeviceInfo audDev, StreamFormat audFmt) {
        StreamPerformer pfmr = null;
        try {
            // Each preview uses its own SegmentIo, separate from the one the dialog configures for
            // sending.
            SegmentIo segIo = new SegmentIo();
            segIo.configureInputDevice(vidDev, vidFmt, audDev, audFmt);
            segIo.configureDefaultRenderer();

            // Every video format other than M2TS gets the color space converter effect, set before
            // the performer is created.
            if (vidFmt != null) {
                IoFormat inFmt = vidFmt.getIoFormat();
                if (inFmt != IoFormat.M2TS) {
                    segIo.setVideoEffector(STR_COLOR_SPACE_CONVERTER);
                }
            }
            pfmr = StreamPerformer.newInstance(segIo);

            if (vidFmt != null) {
                VideoCanvas vidCvs = pfmr.getVideoCanvas();
                if (vidCvs != null) {
                    // The tiny initial size does not last: BorderLayout.CENTER stretches the
                    // canvas to fill viewPane on revalidate.
                    vidCvs.setSize(1, 1);
                    viewPane.add(vidCvs, BorderLayout.CENTER);
                }
            }
            pfmr.open();
            pfmr.start();
            viewPane.revalidate();
        } catch (StreamException ex) {
            PopupMessage.warning(owner, ex.getMessage());
            if (pfmr != null) {
                pfmr.delete();
                pfmr = null;
            }
        } catch (SystemException ex) {
            PopupMessage.warning(owner, ex.getMessage());
        }
        // Null if the performer was never created or was deleted above.
        return pfmr;
    }

    private StreamPerformer
    startPreview(String fileName) {
        StreamPerformer pfmr = null;
        try {
            SegmentIo segIo = new SegmentIo();
            // Follows the device version's steps, but the source is a file and no effector is set.
            // A canvas is added whenever the performer offers one.
            segIo.configureSourceFile(fileName);
            segIo.configureDefaultRenderer();
            pfmr = StreamPerformer.newInstance(segIo);

            VideoCanvas vidCvs = pfmr.getVideoCanvas();
            if (vidCvs != null) {
                vidCvs.setSize(1, 1);
                viewPane.add(vidCvs, BorderLayout.CENTER);
            }
            pfmr.open();
            pfmr.start();
            viewPane.revalidate();
        } catch (StreamException ex) {
            PopupMessage.warning(owner, ex.getMessage());
            if (pfmr != null) {
                pfmr.delete();
                pfmr = null;
            }
        } catch (SystemException ex) {
            PopupMessage.warning(owner, ex.getMessage());
        }
        return pfmr;
    }

    private void
    stopPreview(StreamPerformer pfmr) {
        try {
            pfmr.stop();
            pfmr.close();
        } catch (StreamException ex) {
            PopupMessage.warning(owner, ex.getMessage());
        } finally {
            // delete runs even when stop or close throws, so the performer is released in every
            // case.
            pfmr.delete();
        }
    }

    private void
    evHn_SetVolumeBySliderPosition() {
        if (pfmrCtlr != null) {
            int pos = sldVol.getValue();
            // Maps slider position to volume; for example, 75 becomes 0.75.
            double vol = pos / 100.0;

            // While muted the slider only moves; its value is applied when mute is switched off.
            if (btnVol.isVolumeOn()) {
                pfmrCtlr.setAudioVolume(vol);
            }
        }
    }

    private void
    actHn_ToggleMute() {
        if (btnVol.isVolumeOn()) {
            // Muting sets the volume to 0.0 but leaves the slider where it is.
            btnVol.setVolumeOn(false);
            if (pfmrCtlr != null) {
                pfmrCtlr.setAudioVolume(0.0);
            }
        } else {
            btnVol.setVolumeOn(true);
            // Unmuting restores the volume from the slider.
            evHn_SetVolumeBySliderPosition();
        }
    }

    // ---------------------------------------------------------------- //
}
