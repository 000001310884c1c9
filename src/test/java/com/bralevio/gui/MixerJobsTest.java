package com.bralevio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.control.AudioMixerInput;
import com.bralevio.gui.control.VideoMixer;
import com.bralevio.gui.control.VideoMixerInput;
import com.bralevio.gui.dialog.stream.InputMixerPanel;
import com.bralevio.gui.dialog.stream.Messages;
import com.bralevio.gui.dialog.stream.PreviewerSelectorBox;
import com.bralevio.gui.visual.VisualPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Mixer jobs (J18, J19) from the program's start, checked on the mixed picture. */
class MixerJobsTest {

    /** Tile background and tile border drawn by the mixer. */
    private static final int TILE = 24;
    /**
     * Both are compared with pixel(), which reads the blue level.
     */
    private static final int BORDER = 64;

    @Test
    void j18SystemMixerLayoutInputsAndRestore() throws Exception {
        // a start without a saved layout
        if (AppHarness.isRunning()) {
            AppHarness.stop();
        }
        // Deleted after the stop, since the shutdown writes it; this start gets the default
        // layout.
        layoutFile().delete();
        AppHarness.start();
        StreamPerformer mixer = performer(p -> IoChecker.isSystemMixer(p.getSegmentIo()));
        VideoMixer vidMix = videoMixer(mixer);

        // New I/O: the test-pattern camera to the player "System Mixer"
        Dialog dlg = openWizard();
        click(dlg, "PnlStmInput.0"); //$NON-NLS-1$
        check(dlg, Messages.getString("CaptureDevicePanel.0"), true); //$NON-NLS-1$
        check(dlg, Messages.getString("CaptureDevicePanel.1"), false); //$NON-NLS-1$
        click(dlg, "NewStreamDialog.1"); //$NON-NLS-1$
        click(dlg, "PnlStmOutput.0"); //$NON-NLS-1$
        select(dlg, mixer.getSegmentIo().getDescription());
        click(dlg, "NewStreamDialog.2"); //$NON-NLS-1$
        StreamPerformer cam = performer(p -> IoChecker.isConnectedToSystemMixer(p.getSegmentIo()));
        // The mixer must know the camera before the box and tile steps can address input 0.
        AppHarness.waitFor(() -> vidMix.getNumInputParams() == 1);

        // it fills the free tile; put into the video box it shows at the bottom left
        waitLuma(mixer, new Rectangle(200, 100, 240, 240), true);
        AppHarness.edt(() -> vidMix.attachVideoToVideoBox(0));
        Rectangle box = new Rectangle(10, 345, 120, 90);
        waitLuma(mixer, box, true);
        // The camera has left its tile, so that part of the tile is empty again.
        waitLuma(mixer, new Rectangle(300, 100, 40, 40), false);

        // the box fades, moves and grows
        double opaque = luma(mixer, box);
        AppHarness.edt(() -> vidMix.setVideoBoxAlphaValue(0.2));
        AppHarness.waitFor(() -> luma(mixer, box) < opaque / 2);
        AppHarness.edt(() -> {
            vidMix.setVideoBoxAlphaValue(1.0);
            // One step moves the box from the bottom left to x 260.
            vidMix.rotateVideoBoxLocation(-1);
        });
        waitLuma(mixer, new Rectangle(260, 345, 120, 90), true);
        waitLuma(mixer, box, false);
        // one step smaller from the default 30 % gives 28 %, one step larger 30 % again
        AppHarness.edt(() -> AppHarness.console().setSelectionNode(mixer.getObjectIdAsString()));
        // The box-size slider is told apart by its range 20 to 99; it shows once the mixer is
        // selected in the console.
        JSlider boxSize = AppHarness.edt(() -> AppHarness.find(AppHarness.console(), JSlider.class,
            s -> s.getMinimum() == 20 && s.getMaximum() == 99));
        // Positive steps shrink the box, negative ones grow it.
        AppHarness.edt(() -> vidMix.changeVideoBoxSpaceRatio(1));
        assertEquals(28, boxSize.getValue());
        AppHarness.edt(() -> vidMix.changeVideoBoxSpaceRatio(-1));
        // Five more steps larger make the box reach into the strip at x 240 to 250.
        AppHarness.edt(() -> {
            for (int i = 0; i < 5; i++) {
                vidMix.changeVideoBoxSpaceRatio(-1);
            }
        });
        waitLuma(mixer, new Rectangle(240, 310, 10, 100), true);

        // a second row; the camera goes into the top tile and leaves the box
        assertEquals(TILE, pixel(mixer, 5, 239));
        // Before insertRow, 5,239 was tile background; after it, that point lies on the border
        // between the rows.
        AppHarness.edt(() -> {
            vidMix.insertRow();
            // The tile is picked by the point 320,120 in mixer pixels.
            vidMix.attachVideoToVideoTile(0, 320, 120);
        });
        waitLuma(mixer, new Rectangle(200, 20, 240, 200), true);
        waitLuma(mixer, new Rectangle(233, 300, 160, 120), false);
        assertEquals(BORDER, pixel(mixer, 5, 239));

        // an audio-only input joining leaves the tiled camera where it is
        AppHarness.edt(() -> AppHarness.console().setSelectionNode(mixer.getObjectIdAsString()));
        SegmentIo toneIo = new SegmentIo();
        for (DeviceInfo dev : DeviceInfoManager.getInstance().getInputAudioDeviceInfoList()) {
            if (dev.getIoName().startsWith("Tone")) { //$NON-NLS-1$
                toneIo.configureInputDevice(null, null, dev, dev.getDefaultOutputFormat());
            }
        }
        toneIo.configureMixerInput(MixerSourceManager.getInstance().getSystemMixerIoName());
        startStream(toneIo);
        AppHarness.waitFor(() -> AppHarness.find(AppHarness.console(), AudioMixerInput.class, c -> true) != null);
        // Gives the mixer time to redo its layout for the new input before the camera tile is
        // checked again.
        Thread.sleep(300);
        assertTrue(luma(mixer, new Rectangle(200, 20, 240, 200)) > 50);

        // a caption wider than the picture, set in the mixer's console panel
        VideoMixerInput vmi = AppHarness.edt(() -> AppHarness.find(AppHarness.console(), VideoMixerInput.class, c -> true));
        AppHarness.edt(() -> {
            AppHarness.find(vmi, JTextField.class, c -> true).setText("CAPTION-CAPTION-CAPTION-CAPTION-CAPTION-CAPTION"); //$NON-NLS-1$
            AppHarness.find(vmi, JCheckBox.class, c -> true).doClick();
        });
        // The caption shows as brightness above the tile grey at its place.
        AppHarness.waitFor(() -> luma(mixer, new Rectangle(45, 212, 110, 24)) > TILE + 20);

        // the console's rotation buttons move the box inputs the way the view's rotate-left cursor does
        SegmentIo camIo = new SegmentIo();
        DeviceInfo camDev = DeviceInfoManager.getInstance().getInputVideoDeviceInfoList().get(0);
        camIo.configureInputDevice(camDev, camDev.getDefaultOutputFormat(), null, null);
        camIo.configureMixerInput(MixerSourceManager.getInstance().getSystemMixerIoName());
        StreamPerformer cam2 = startStream(camIo);
        // A second camera input with the copied configuration.
        StreamPerformer cam3 = startStream(new SegmentIo(camIo));
        AppHarness.waitFor(() -> vidMix.getNumInputParams() == 3);
        AppHarness.edt(() -> {
            for (int i = 0; i < 3; i++) {
                vidMix.attachVideoToVideoBox(i);
            }
        });
        List<Integer> before = AppHarness.edt(() -> boxOrder(vidMix));
        assertEquals(3, before.size());
        AppHarness.edt(() -> consoleButton("VID_ROT_LEFT").doClick()); //$NON-NLS-1$
        List<Integer> left = AppHarness.edt(() -> boxOrder(vidMix));
        AppHarness.edt(() -> consoleButton("VID_ROT_RIGHT").doClick()); //$NON-NLS-1$
        assertEquals(before, AppHarness.edt(() -> boxOrder(vidMix)));
        // rotateVideoBoxInput(-1) must match the left button.
        AppHarness.edt(() -> vidMix.rotateVideoBoxInput(-1));
        assertEquals(left, AppHarness.edt(() -> boxOrder(vidMix)));
        // a new layout made while the mixer has inputs puts them into its tiles; it is deleted again
        AppHarness.edt(() -> consoleButton("CMD_NEW_LAYOUT").doClick()); //$NON-NLS-1$
        // The new layout makes two; the point 320,60 must then lie in a tile.
        assertEquals(2, vidMix.getNumLayouts());
        assertTrue(AppHarness.edt(() -> vidMix.getIndexAndRect(320, 60, new Rectangle())) >= 0);
        AppHarness.edt(() -> consoleButton("CMD_DELETE").doClick()); //$NON-NLS-1$
        assertEquals(1, vidMix.getNumLayouts());
        AppHarness.command(() -> {
            cam2.delete();
            cam3.delete();
        });
        AppHarness.waitFor(() -> vidMix.getNumInputParams() == 1);

        // stop, start and delete the input through the mixer
        MixerController mixCtlr = mixer.getPerformerController().getMixerController();
        String camId = cam.getObjectIdAsString();
        // stopVideoInput and startVideoInput throw checked exceptions, hence run(); the state is
        // final once the command thread is done.
        AppHarness.command(() -> run(() -> mixCtlr.stopVideoInput(camId)));
        assertEquals(PerformerState.OPENED, cam.getPerformerState());
        AppHarness.command(() -> run(() -> mixCtlr.startVideoInput(camId)));
        assertEquals(PerformerState.STARTED, cam.getPerformerState());
        AppHarness.command(() -> mixCtlr.deleteVideoInput(camId));
        // Deletion ends later, so the state is polled.
        AppHarness.waitFor(() -> cam.getPerformerState() == PerformerState.FINAL);
        waitLuma(mixer, new Rectangle(200, 20, 240, 180), false);
        // the last video input leaves the console's list too
        AppHarness.waitFor(() -> vidMix.getNumInputParams() == 0
            && AppHarness.find(AppHarness.console(), VideoMixerInput.class, c -> true) == null);

        // the layout is saved at the end and comes back at the next start
        AppHarness.restart();
        // restart() keeps the window settings; its shutdown wrote this file.
        assertTrue(layoutFile().length() > 0);
        StreamPerformer mixer2 = performer(p -> IoChecker.isSystemMixer(p.getSegmentIo()));
        // The border between rows at 5,239 shows the two-row layout was loaded.
        AppHarness.waitFor(() -> pixel(mixer2, 5, 239) == BORDER);
        assertEquals(TILE, pixel(mixer2, 5, 120));
    }

    @Test
    void j19StreamingMixerSentAsTcpStream() throws Exception {
        AppHarness.start();
        layoutFile().delete();

        // New I/O: input a new video mixer, output a TCP stream with a preview in the renderer
        Dialog dlg = openWizard();
        click(dlg, "SettingInputPanel.0"); //$NON-NLS-1$
        AppHarness.edt(() -> {
            InputMixerPanel pnl = AppHarness.find(dlg, InputMixerPanel.class, c -> true);
            AppHarness.find(pnl, JTextField.class, c -> true).setText("MixT"); //$NON-NLS-1$
        });
        check(dlg, Messages.getString("InputMixerPanel.1"), true); //$NON-NLS-1$
        click(dlg, "NewStreamDialog.1"); //$NON-NLS-1$
        click(dlg, "PnlStmOutput.1"); //$NON-NLS-1$
        AppHarness.edt(() -> {
            PreviewerSelectorBox psb = AppHarness.find(dlg, PreviewerSelectorBox.class, c -> c.isShowing());
            JCheckBox chk = AppHarness.find(psb, JCheckBox.class, c -> true);
            // doClick toggles, so only an unchecked box is clicked.
            if (!chk.isSelected()) {
                chk.doClick();
            }
        });
        select(dlg, "Video Renderer"); //$NON-NLS-1$
        click(dlg, "NewStreamDialog.2"); //$NON-NLS-1$
        StreamPerformer mixT = performer(p -> "MixT".equals(p.getSegmentIo().getDescription()) //$NON-NLS-1$
            && p.getPerformerState() == PerformerState.STARTED);
        VideoMixer vidMix = videoMixer(mixT);

        // a camera into it, then into its only tile
        MixerSource src = null;
        // The last source named MixT is used.
        for (MixerSource ms : StreamPerformer.getMixerSourceList()) {
            if ("MixT".equals(ms.getDescription())) { //$NON-NLS-1$
                src = ms;
            }
        }
        assertNotNull(src);
        DeviceInfo dev = DeviceInfoManager.getInstance().getInputVideoDeviceInfoList().get(0);
        SegmentIo camIo = new SegmentIo();
        camIo.configureInputDevice(dev, dev.getDefaultOutputFormat(), null, null);
        camIo.configureMixerInput(src.getIoName());
        StreamPerformer cam = startStream(camIo);
        AppHarness.waitFor(() -> vidMix.getNumInputParams() == 1);
        AppHarness.edt(() -> vidMix.attachVideoToTile(0, 0));
        Rectangle mid = new Rectangle(200, 120, 240, 240);
        waitLuma(mixT, mid, true);

        // its TCP output received like any stream shows the same layout changes
        IoParam net = null;
        for (IoParam prm : mixT.getSegmentIo().getOutputParamList()) {
            if (prm.getIoType() == IoType.NETWORK) {
                net = prm;
            }
        }
        assertNotNull(net);
        SegmentIo rcvIo = new SegmentIo();
        // A new receiver of the mixer's network output, shown in the default renderer.
        rcvIo.addIncomingStream(net);
        rcvIo.configureDefaultRenderer();
        StreamPerformer rcv = startStream(rcvIo);
        waitLuma(rcv, mid, true);
        AppHarness.edt(() -> vidMix.attachVideoToVideoBox(0));
        // Moving the camera into the box must empty the middle of the received picture too.
        waitLuma(rcv, mid, false);

        for (StreamPerformer p : new StreamPerformer[] { rcv, cam, mixT }) {
            AppHarness.command(p::delete);
        }
    }

    /** The canvas draws the mixed frame where VisualPanel.getMixingVideoRect maps the mouse. */
    @Test
    void canvasDrawsTheMixFittedAndCentred() {
        // The frame is 640x480, a 4:3 picture.
        VideoCanvas cvs = new VideoCanvas(new Dimension(640, 480));
        BufferedImage white = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = white.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 640, 480);
        g.dispose();
        cvs.setFrame(white);
        // 400x400: width 400, height 300, y 50
        BufferedImage img = paint(cvs, 400, 400);
        // Fitting 4:3 into 400x400 gives 400x300, centred at (400 - 300) / 2 = 50; rows 49 and 350
        // lie outside it.
        assertEquals(0, img.getRGB(200, 49) & 0xFF);
        assertEquals(255, img.getRGB(200, 50) & 0xFF);
        assertEquals(255, img.getRGB(200, 349) & 0xFF);
        assertEquals(0, img.getRGB(200, 350) & 0xFF);
        // 640x360: height 360, width 480, x 80
        img = paint(cvs, 640, 360);
        // Into 640x360 it fits as 360 * 4 / 3 = 480 wide at (640 - 480) / 2 = 80.
        assertEquals(0, img.getRGB(79, 180) & 0xFF);
        assertEquals(255, img.getRGB(80, 180) & 0xFF);
        assertEquals(255, img.getRGB(559, 180) & 0xFF);
        assertEquals(0, img.getRGB(560, 180) & 0xFF);
    }

    // ---- helpers ----------------------------------------------------------------------

    private interface StreamTask {
        void run() throws Exception;
    }

    /**
     * Turns checked exceptions into IllegalStateException so the task fits a Runnable.
     */
    private static void run(StreamTask task) {
        try {
            task.run();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The video numbers shown in the box, in display order (along the strip). Call on the EDT. */
    private static List<Integer> boxOrder(VideoMixer vidMix) {
        // Keyed by x * 10000 + y, so slots sort by x, then y, while y stays under 10000.
        TreeMap<Integer, Integer> order = new TreeMap<>();
        Dimension size = vidMix.getMixingVideoSize();
        // Every 4th pixel is sampled; a slot narrower than that may be missed.
        for (int y = 0; y < size.height; y += 4) {
            for (int x = 0; x < size.width; x += 4) {
                Rectangle rect = new Rectangle();
                // Only points on the box count, so tile inputs are left out.
                int idx = vidMix.isOnVideoBox(x, y) ? vidMix.getIndexAndRect(x, y, rect) : -1;
                if (idx >= 0) {
                    order.put(rect.x * 10000 + rect.y, idx);
                }
            }
        }
        return new ArrayList<>(order.values());
    }

    /** The last of the console's buttons with that command. Call on the EDT. */
    private static AbstractButton consoleButton(String cmd) {
        List<AbstractButton> all = AppHarness.findAll(AppHarness.console(), AbstractButton.class);
        all.removeIf(b -> !cmd.equals(b.getActionCommand()));
        // Several buttons carry the same command; the last one found depth first is used, and none
        // found throws.
        return all.get(all.size() - 1);
    }

    private static File layoutFile() {
        return new File(SystemProperty.getUserFolderName(), "VideoMixerData.json"); //$NON-NLS-1$
    }

    private static BufferedImage paint(VideoCanvas cvs, int w, int h) {
        cvs.setSize(w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        cvs.paint(g);
        g.dispose();
        return img;
    }

    /** Waits for a performer of this node that matches. */
    private static StreamPerformer performer(Predicate<StreamPerformer> match) throws Exception {
        // One-element arrays hold the result because lambdas cannot assign locals.
        StreamPerformer[] found = new StreamPerformer[1];
        AppHarness.waitFor(() -> {
            for (StreamPerformer p : StreamPerformer.getStreamPerformerList()) {
                if (match.test(p)) {
                    found[0] = p;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The video mixer GUI of the performer's visual panel. */
    private static VideoMixer videoMixer(StreamPerformer pfmr) throws Exception {
        VideoMixer[] found = new VideoMixer[1];
        AppHarness.waitFor(() -> {
            // Matched by identity with the performer.
            VisualPanel vp = AppHarness.find(AppHarness.gui(), VisualPanel.class, c -> c.getPerformer() == pfmr);
            found[0] = (vp == null) ? null : vp.getVideoMixer();
            return found[0] != null;
        });
        return found[0];
    }

    /** Creates, opens and starts a performer the way the New I/O wizard's Finish does. */
    private static StreamPerformer startStream(SegmentIo segIo) throws Exception {
        StreamPerformer[] pfmr = new StreamPerformer[1];
        // If the task throws, command() still returns and the result stays null.
        AppHarness.command(() -> run(() -> {
            pfmr[0] = StreamPerformer.newInstance(segIo);
            MfsNode.getInstance().getExternalConsole().addNewStreamPerformer(pfmr[0]);
            pfmr[0].open();
            pfmr[0].start();
        }));
        return pfmr[0];
    }

    private static Dialog openWizard() throws Exception {
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_SETUP_NEW_IO);
        return AppHarness.waitDialog(Messages.getString("DlgNewStream.0")); //$NON-NLS-1$
    }

    /** Clicks the showing button (or radio button) with the bundle text. */
    private static void click(Container root, String key) throws Exception {
        String text = Messages.getString(key);
        AppHarness.waitFor(() -> {
            AbstractButton btn = AppHarness.find(root, AbstractButton.class,
                b -> b.isShowing() && b.isEnabled() && text.equals(b.getText()));
            if (btn != null) {
                btn.doClick();
            }
            return btn != null;
        });
    }

    private static void check(Container root, String text, boolean on) throws Exception {
        AppHarness.edt(() -> {
            JCheckBox chk = AppHarness.find(root, JCheckBox.class, b -> b.isShowing() && text.equals(b.getText()));
            if (chk.isSelected() != on) {
                chk.doClick();
            }
        });
    }

    /** Selects the item with the text in the showing combo box that has it. */
    private static void select(Container root, String item) throws Exception {
        AppHarness.waitFor(() -> {
            for (JComboBox<?> cmb : AppHarness.findAll(root, JComboBox.class)) {
                // Hidden combo boxes are skipped by the isShowing() test in the loop condition.
                for (int i = 0; cmb.isShowing() && i < cmb.getItemCount(); i++) {
                    if (item.equals(String.valueOf(cmb.getItemAt(i)))) {
                        cmb.setSelectedIndex(i);
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** Mean brightness of the performer's latest frame in the rectangle (mixer pixels). */
    private static double luma(StreamPerformer pfmr, Rectangle r) {
        BufferedImage img = pfmr.getVideoCanvas().getFrame();
        // No frame yet counts as dark.
        if (img == null) {
            return 0;
        }
        long sum = 0;
        for (int y = r.y; y < r.y + r.height; y++) {
            for (int x = r.x; x < r.x + r.width; x++) {
                int rgb = img.getRGB(x, y);
                sum += ((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF);
            }
        }
        // Mean of R, G and B over the rectangle, 0 to 255; the plain tile grey gives 24.
        return sum / (3.0 * r.width * r.height);
    }

    /** Waits until the rectangle shows a picture (or only the empty tile). */
    private static void waitLuma(StreamPerformer pfmr, Rectangle r, boolean picture) throws Exception {
        // Above 50 counts as picture, below TILE + 12 = 36 as empty tile; in between the wait goes
        // on.
        AppHarness.waitFor(() -> picture ? luma(pfmr, r) > 50 : luma(pfmr, r) < TILE + 12);
    }

    /** The blue level of one pixel of the performer's latest frame (the mixer's greys). */
    private static int pixel(StreamPerformer pfmr, int x, int y) {
        BufferedImage img = pfmr.getVideoCanvas().getFrame();
        // -1 when there is no frame, so it never equals TILE or BORDER.
        return (img == null) ? -1 : img.getRGB(x, y) & 0xFF;
    }
}
