/*
 * Runs stream jobs end to end as a user does them: the New I/O wizard, import and export, the
 * console's stream panels, dropped files, canvas popup menus, and a second program started as
 * another node. wizard combines an input-page Consumer (camera, videoMixer or an inline one) with
 * an output-page Consumer (player) and a description. awaitNew then polls the global
 * StreamPerformer list for a new STARTED performer with that description. Console panels are found
 * by walking the console JTree, whose node user objects are the panels. Each test deletes the
 * streams it made through AppHarness.command, so later tests find only their own new streams.
 */
package com.bralevio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.console.RemoteStreamPanel;
import com.bralevio.gui.console.StreamPanel;
import com.bralevio.gui.control.AudioVolume;
import com.bralevio.gui.control.PlayoutButton;
import com.bralevio.gui.dialog.property.FltFilterSelector;
import com.bralevio.gui.dialog.stream.InputStreamInfo;
import com.bralevio.gui.dialog.stream.OutputStreamPanel;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.visual.VisualPanel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stream jobs J13-J17, J19 and J8, run from the program's start as a user does them. */
class StreamJobsTest {

    /**
     * Wizard button texts matched by AppHarness.press. Every wizard run goes input page, NEXT,
     * output page, NEXT, description, FINISH.
     */
    private static final String NEXT = "Next >"; //$NON-NLS-1$
    private static final String FINISH = "Finish"; //$NON-NLS-1$
    /**
     * The name of the renderer entry in the player list of the wizard's output page.
     */
    private static final String VIDEO_RENDERER = "Video Renderer"; //$NON-NLS-1$

    @TempDir
    Path dir;

    @Test
    void j13NewStreamWizardShowsMovingVideo() throws Exception {
        // A camera with tone to the renderer must show moving video, a frame rate and a working
        // volume slider. Filter choice must not carry over between runs. The output panel must
        // react to inputs with and without a format, and the outline must show each part's
        // connection.
        AppHarness.start();
        StreamPerformer pfmr = wizard(camera(true), player(VIDEO_RENDERER), "J13cam"); //$NON-NLS-1$
        assertNotNull(streamPanel(pfmr));
        VisualPanel vp = AppHarness.edt(() -> visualPanel(pfmr));
        assertNotNull(vp);
        // the video moves: two pictures differ
        AppHarness.waitFor(() -> pixels(pfmr).length > 0);
        int[] first = pixels(pfmr);
        AppHarness.waitFor(() -> !Arrays.equals(first, pixels(pfmr)));
        // renderer statistics: a frame rate shows in the Renderer tab; the volume slider
        StreamPanel sp = streamPanel(pfmr);
        // Matches a frame rate such as "29.97" or "30.0": a nonzero whole part, a dot and
        // decimals. "0.0" does not match, so the renderer must really be counting frames.
        AppHarness.waitFor(() -> AppHarness.findAll(sp, JTextField.class).stream()
            .anyMatch(t -> t.getText().matches("[1-9][0-9]*\\.[0-9]+"))); //$NON-NLS-1$
        // The volume slider is told apart by its maximum being AudioVolume.VOLUME_MAX. The seek
        // slider in the file test is found the opposite way.
        JSlider vol = AppHarness.edt(() -> AppHarness.find(sp, JSlider.class,
            s -> s.getMaximum() == AudioVolume.VOLUME_MAX));
        // Slider value 20 is expected to reach the controller as a volume of 0.2, within 0.01.
        AppHarness.edt(() -> vol.setValue(20));
        assertEquals(0.2, pfmr.getPerformerController().getAudioVolume(), 0.01);
        AppHarness.command(pfmr::delete);

        // a run with the Mirror filter leaves the next run at the filter page's default
        StreamPerformer mirrored = wizard(camera(false), player(VIDEO_RENDERER).andThen(dlg -> AppHarness
            .find(dlg, FltFilterSelector.class, c -> true).setSelectedFilterNames(new String[] {"Mirror"})), //$NON-NLS-1$
            "J13mirror"); //$NON-NLS-1$
        // The andThen step chose Mirror on the filter page during the output step, so the stream's
        // video effector must include it.
        assertTrue(mirrored.getSegmentIo().getVideoEffector().contains("Mirror")); //$NON-NLS-1$
        StreamPerformer plain = wizard(camera(false), player(VIDEO_RENDERER), "J13plain"); //$NON-NLS-1$
        // String.valueOf turns a null effector into "null", so a stream with no effector also
        // passes.
        assertFalse(String.valueOf(plain.getSegmentIo().getVideoEffector()).contains("Mirror")); //$NON-NLS-1$
        AppHarness.command(() -> {
            mirrored.delete();
            plain.delete();
        });

        // the network output page warns when the input gives no format to send, and offers none of
        // the formats of the input before
        StreamFormat fmt = DeviceInfoManager.getInstance().getInputVideoDeviceInfoList().get(0)
            .getDefaultOutputFormat();
        // Two network inputs: one with the first capture device's default output format, one with
        // no format at all.
        SegmentIo withFmt = new SegmentIo();
        withFmt.addIncomingStream(new IoParam(IoType.NETWORK, fmt, "J13video")); //$NON-NLS-1$
        SegmentIo noFmt = new SegmentIo();
        noFmt.addIncomingStream(new IoParam(IoType.NETWORK, null, "J13none")); //$NON-NLS-1$
        // A panel built on its own with an empty model, so only adjustToInput fills its format
        // list.
        OutputStreamPanel osp = AppHarness.edt(() -> new OutputStreamPanel(new DefaultComboBoxModel<>()));
        AppHarness.edt(() -> osp.adjustToInput(withFmt, false));
        assertNotNull(AppHarness.edt(() -> AppHarness.find(osp, JComboBox.class,
            c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof StreamFormat)));
        // invokeLater because adjustToInput shows a "No format" warning dialog, which is answered
        // on the test thread next.
        SwingUtilities.invokeLater(() -> osp.adjustToInput(noFmt, false));
        assertTrue(AppHarness.answer(AppHarness.OK).startsWith("No format")); //$NON-NLS-1$
        // After the input without a format, no combo may still offer the formats left from the
        // previous input.
        assertEquals(null, AppHarness.edt(() -> AppHarness.find(osp, JComboBox.class,
            c -> c.getItemCount() > 0 && c.getItemAt(0) instanceof StreamFormat)));

        // the outline of a two-part network input shows each part's own connection
        IoParam[] parts = {new IoParam(IoType.NETWORK, fmt, "v"), new IoParam(IoType.NETWORK, fmt, "a")}; //$NON-NLS-1$ //$NON-NLS-2$
        // Different protocols give the two parts different connection info, so each outline row
        // can be matched to its own part.
        parts[0].setString(IoParam.KEY_PROTOCOL, "TCP"); //$NON-NLS-1$
        parts[1].setString(IoParam.KEY_PROTOCOL, "UDP"); //$NON-NLS-1$
        DefaultComboBoxModel<Object> outline = new DefaultComboBoxModel<>();
        InputStreamInfo.setupOutlineComboBox("J13in", parts[0], parts[1], outline); //$NON-NLS-1$
        // The outline is expected to put the first part's connection at index 2 and the second
        // part's at index 5.
        assertTrue(String.valueOf(outline.getElementAt(2)).endsWith(parts[0].getConnectionInfo()));
        assertTrue(String.valueOf(outline.getElementAt(5)).endsWith(parts[1].getConnectionInfo()));
    }

    /**
     * An export of running streams, re-imported with one input whose device is missing and one
     * whose file is missing, must report both and still start the good stream. A mixer and the
     * stream that feeds it must both come back from an export.
     */
    @Test
    void j14ExportAndImportReportsUnavailableInputs() throws Exception {
        AppHarness.start();
        StreamPerformer cam = wizard(camera(false), player(VIDEO_RENDERER), "J14cam"); //$NON-NLS-1$
        File saved = dir.resolve("all.mfio").toFile(); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_EXPORT_IO);
        chooseFile(saved);
        AppHarness.waitFor(saved::exists);
        // The export holds every running stream; the element whose text contains J14cam is kept as
        // the good one.
        JsonArray arr = JsonParser.parseString(Files.readString(saved.toPath())).getAsJsonArray();
        JsonObject good = null;
        for (JsonElement el : arr) {
            if (el.toString().contains("J14cam")) { //$NON-NLS-1$
                good = el.getAsJsonObject();
            }
        }
        assertNotNull(good);
        // the good stream, one with a missing device and one with a missing file
        JsonObject noDev = good.deepCopy();
        firstInputParams(noDev).addProperty("streamName", "No Such Camera"); //$NON-NLS-1$ //$NON-NLS-2$
        JsonObject noFile = good.deepCopy();
        noFile.getAsJsonArray("inParams").get(0).getAsJsonObject() //$NON-NLS-1$
            .addProperty("ioType", "FILE"); //$NON-NLS-1$ //$NON-NLS-2$
        firstInputParams(noFile).addProperty("streamName", dir.resolve("gone.png").toString()); //$NON-NLS-1$ //$NON-NLS-2$
        // The order is bad device, good, bad file, so the two messages come in that order and are
        // answered in that order below.
        JsonArray imp = new JsonArray();
        imp.add(noDev);
        imp.add(good);
        imp.add(noFile);
        File impFile = dir.resolve("imp.mfio").toFile(); //$NON-NLS-1$
        Files.writeString(impFile.toPath(), imp.toString());

        // A snapshot of the performers before import, so awaitNew counts only streams the import
        // starts.
        List<StreamPerformer> before = StreamPerformer.getStreamPerformerList();
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_IMPORT_IO);
        chooseFile(impFile);
        assertTrue(AppHarness.answer(AppHarness.OK).contains("No Such Camera")); //$NON-NLS-1$
        assertTrue(AppHarness.answer(AppHarness.OK).contains("gone.png")); //$NON-NLS-1$
        StreamPerformer again = awaitNew(before,
            p -> "J14cam".equals(p.getSegmentIo().getDescription())); //$NON-NLS-1$
        AppHarness.command(() -> {
            cam.delete();
            again.delete();
        });

        // a streaming mixer comes back before the stream that feeds it
        StreamPerformer mix = wizard(videoMixer("J14mix"), player(VIDEO_RENDERER), "J14mix"); //$NON-NLS-1$
        // The feed's player is the mixer, picked by its name J14mix, which the mixer's own wizard
        // run made available.
        StreamPerformer feed = wizard(camera(false), player("J14mix"), "J14feed"); //$NON-NLS-1$ //$NON-NLS-2$
        File mixFile = dir.resolve("mix.mfio").toFile(); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_EXPORT_IO);
        chooseFile(mixFile);
        AppHarness.waitFor(mixFile::exists);
        AppHarness.command(() -> {
            feed.delete();
            mix.delete();
        });
        // Snapshot after the deletes; every performer not in it afterwards came from this import
        // and is deleted at the end.
        List<StreamPerformer> running = StreamPerformer.getStreamPerformerList();
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_IMPORT_IO);
        chooseFile(mixFile);
        awaitNew(running, p -> "J14mix".equals(p.getSegmentIo().getDescription())); //$NON-NLS-1$
        awaitNew(running, p -> "J14feed".equals(p.getSegmentIo().getDescription())); //$NON-NLS-1$
        AppHarness.command(() -> StreamPerformer.getStreamPerformerList().stream()
            .filter(p -> !running.contains(p)).forEach(StreamPerformer::delete));
    }

    @Test
    void j15StreamPanelControlsAFile() throws Exception {
        AppHarness.start();
        // A 1.5-second WAV of a 440 Hz tone, made in the temp folder.
        File wav = tone(dir.resolve("j15.wav").toFile(), 1.5); //$NON-NLS-1$
        // The chooser answer is started before Browse is clicked, because Browse opens a modal
        // chooser that blocks the event thread until it is answered.
        StreamPerformer pfmr = wizard(dlg -> {
            click(dlg, JRadioButton.class, "Media file"); //$NON-NLS-1$
            chooseFileLater(wav);
            click(dlg, AbstractButton.class, "Browse..."); //$NON-NLS-1$
        }, player("System Mixer"), "J15wav"); //$NON-NLS-1$
        StreamPanel sp = streamPanel(pfmr);
        // State events can arrive on other threads while the test thread reads the list, so a
        // copy-on-write list is used.
        List<PerformerState> states = new CopyOnWriteArrayList<>();
        pfmr.addStreamEventListener(ev -> {
            if (ev instanceof PerformerStateEvent) {
                states.add(((PerformerStateEvent) ev).getCurrentState());
            }
        });
        // pause and play
        PlayoutButton play = AppHarness.edt(() -> AppHarness.find(sp, PlayoutButton.class, b -> true));
        AppHarness.edt(() -> play.doClick());
        AppHarness.waitFor(() -> pfmr.getPerformerState() == PerformerState.OPENED);
        AppHarness.edt(() -> play.doClick());
        AppHarness.waitFor(() -> pfmr.getPerformerState() == PerformerState.STARTED);
        // seek to the middle by the seek bar; at the end it repeats from the start
        JSlider seek = AppHarness.edt(() -> AppHarness.find(sp, JSlider.class,
            s -> s.getMaximum() != AudioVolume.VOLUME_MAX));
        // Total media time, used for the position bounds below.
        long total = pfmr.getPerformerController().getMediaTotalTime();
        // The slider must be laid out before a click position can be worked out from its width.
        AppHarness.waitFor(() -> seek.isShowing() && seek.getWidth() > 0);
        AppHarness.edt(() -> {
            // A press and release at two thirds of the width, as a mouse click does. For a
            // 300-pixel slider x is 200, which should land past half of the total time.
            int x = seek.getWidth() * 2 / 3;
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                seek.dispatchEvent(new MouseEvent(seek, id, System.currentTimeMillis(), 0, x, 5,
                    1, false, MouseEvent.BUTTON1));
            }
        });
        assertTrue(pfmr.getPerformerController().getMediaPosition() > total / 2);
        // The file is short and repeats, so the position soon falls below a third of the total
        // again while the state stays STARTED.
        AppHarness.waitFor(() -> pfmr.getPerformerController().getMediaPosition() < total / 3);
        assertEquals(PerformerState.STARTED, pfmr.getPerformerState());
        // I/O parameters, all of them
        AppHarness.edt(() -> click(sp, JRadioButton.class, "All")); //$NON-NLS-1$
        assertTrue(AppHarness.edt(() -> AppHarness.findAll(sp, JTextComponent.class).stream()
            .anyMatch(t -> t.getText().contains("streamName = " + wav.getPath())))); //$NON-NLS-1$
        // a reset from the engine closes, opens and starts the stream again
        states.clear();
        // The list is cleared just before, so only states caused by this reset count. It must pass
        // through IDLE and end at STARTED.
        sp.update(new SegmentEvent(pfmr, SegmentEvent.EC_RESET_STREAM, "reset")); //$NON-NLS-1$
        AppHarness.waitFor(() -> states.contains(PerformerState.IDLE)
            && states.get(states.size() - 1) == PerformerState.STARTED);
        // close
        CloseButton close = AppHarness.edt(() -> AppHarness.find(sp, CloseButton.class, b -> true));
        // Closing removes the panel from the console tree and leaves the performer FINAL.
        AppHarness.edt(() -> close.doClick());
        AppHarness.waitFor(() -> streamPanelOrNull(pfmr) == null);
        assertEquals(PerformerState.FINAL, pfmr.getPerformerState());
    }

    /**
     * A second node receiving this node's TCP stream must appear under the sender's panel with its
     * address. Closing its row must remove it, and it must stay removed.
     */
    @Test
    void j16ReceiverIsListedAndCutOff() throws Exception {
        AppHarness.start();
        StreamPerformer snd = wizard(camera(false), dlg -> {
            click(dlg, JRadioButton.class, "Network stream"); //$NON-NLS-1$
            click(dlg, JRadioButton.class, "TCP/IP"); //$NON-NLS-1$
        }, "J16cam"); //$NON-NLS-1$
        // node B: the program started with a setting file that receives J16cam from this node
        SegmentIo rcv = new SegmentIo();
        // The receiver's inputs are the sender's network outputs, with the default renderer added.
        // It is saved as a one-element array, the form that -settingFile reads.
        for (IoParam p : snd.getSegmentIo().getOutputParamList()) {
            if (p.getIoType() == IoType.NETWORK) {
                rcv.addIncomingStream(p);
            }
        }
        rcv.configureDefaultRenderer();
        File mfio = dir.resolve("recv.mfio").toFile(); //$NON-NLS-1$
        ObjectIo.saveAsJson(mfio.getPath(), new SegmentIo[] {rcv});
        String addrB = freeLoopback();
        // Node B gets its own loopback address, so its default ports don't clash with this node's.
        Process procB = startNode(addrB, "-settingFile:" + mfio); //$NON-NLS-1$
        try {
            StreamPanel sp = streamPanel(snd);
            // Up to three waits, each of which may time out and is caught. If the panel is still
            // missing after three tries, the lookup below returns null and the test fails there.
            for (int i = 0; i < 3 && AppHarness.edt(() -> remotePanel(sp)) == null; i++) {
                try {
                    AppHarness.waitFor(() -> remotePanel(sp) != null); // node B starts slowly
                } catch (AssertionError ex) {
                    // wait once more
                }
            }
            RemoteStreamPanel rp = AppHarness.edt(() -> remotePanel(sp));
            // The remote panel must name node B's address as the node of the receiving performer.
            assertEquals(addrB, rp.getPerformerInfo().getPerformerId().getNodeName());
            assertFalse(rp.toString().contains("relay")); //$NON-NLS-1$
            JTable table = AppHarness.edt(() -> AppHarness.find(rp, JTable.class, t -> true));
            // The table lists the receiver's rows once it has reported in.
            AppHarness.waitFor(() -> table.getRowCount() > 0);
            // closing the receiver's row cuts it off for good
            CloseButton close = AppHarness.edt(() -> AppHarness.find(rp, CloseButton.class, b -> true));
            AppHarness.edt(() -> close.doClick());
            AppHarness.waitFor(() -> remotePanel(sp) == null);
            // A fixed pause and a second check: a receiver that came back within three seconds
            // would fail the test.
            Thread.sleep(3000);
            assertEquals(null, AppHarness.edt(() -> remotePanel(sp)));
        } finally {
            // The second process is killed and awaited before the stream is deleted, whether or
            // not the test passed.
            procB.destroy();
            procB.waitFor();
            AppHarness.command(snd::delete);
        }
    }

    @Test
    void j17VisualPanelMovesBetweenViews() throws Exception {
        MfsGui gui = AppHarness.start();
        StreamPerformer pfmr = wizard(camera(true), player(VIDEO_RENDERER), "J17cam"); //$NON-NLS-1$
        VisualPanel vp = AppHarness.edt(() -> visualPanel(pfmr));
        // The canvas stays the same while the panel moves between windows, so all popups are
        // opened on it.
        Component cvs = pfmr.getVideoCanvas();
        popup(cvs, "To Main View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.isDescendingFrom(vp, gui.getVisualPanelPane()));
        popup(cvs, "To Another Window"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp) instanceof VisualPanelFrame);
        VisualPanelFrame frame = (VisualPanelFrame) AppHarness.edt(() -> SwingUtilities.getWindowAncestor(vp));
        popup(cvs, "Full Screen View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp) instanceof FullScreenFrame
            && SwingUtilities.getWindowAncestor(vp).getWidth() > 100);
        popup(cvs, "Window View"); //$NON-NLS-1$
        // Leaving full screen must return the panel to the same frame it came from.
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp) == frame);
        popup(cvs, "To Main View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp) == gui);
        popup(cvs, "To List View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> AppHarness.find(gui, VisualPanelSelector.class,
            s -> SwingUtilities.isDescendingFrom(vp, s)) != null);
        // per-stream popup in the main view: volume, stop, start, close
        popup(cvs, "To Main View"); //$NON-NLS-1$
        // The per-stream popup items are checked while the panel is in the main view.
        AppHarness.waitFor(() -> SwingUtilities.isDescendingFrom(vp, gui.getVisualPanelPane()));
        assertNotNull(menuItem(cvs, "Volume")); //$NON-NLS-1$
        popup(cvs, "Stop"); //$NON-NLS-1$
        AppHarness.waitFor(() -> pfmr.getPerformerState() == PerformerState.OPENED);
        popup(cvs, "Start"); //$NON-NLS-1$
        AppHarness.waitFor(() -> pfmr.getPerformerState() == PerformerState.STARTED);
        popup(cvs, "Close"); //$NON-NLS-1$
        AppHarness.waitFor(() -> visualPanel(pfmr) == null);
        // a stream that ends while its window is full screen disposes the full-screen frame too
        StreamPerformer pfmr2 = wizard(camera(true), player(VIDEO_RENDERER), "J17cam2"); //$NON-NLS-1$
        // The second stream is moved to a window and then to full screen before it is deleted.
        VisualPanel vp2 = AppHarness.edt(() -> visualPanel(pfmr2));
        popup(pfmr2.getVideoCanvas(), "To Another Window"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp2) instanceof VisualPanelFrame);
        popup(pfmr2.getVideoCanvas(), "Full Screen View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.getWindowAncestor(vp2) instanceof FullScreenFrame);
        Window full = AppHarness.edt(() -> SwingUtilities.getWindowAncestor(vp2));
        AppHarness.command(pfmr2::delete);
        AppHarness.waitFor(() -> !full.isDisplayable());
    }

    @Test
    void j8DroppedFilesStartStreams() throws Exception {
        // Dropping a PNG opens the New I/O wizard for it. Dropping an .mfio starts its stream with
        // no wizard. Dropping an unreadable .mfvc shows an error.
        AppHarness.start();
        File png = dir.resolve("j8.png").toFile(); //$NON-NLS-1$
        // A 64 by 48 image that is all zero pixels; only the file's path matters to the test.
        ImageIO.write(new java.awt.image.BufferedImage(64, 48,
            java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png); //$NON-NLS-1$
        List<StreamPerformer> before = StreamPerformer.getStreamPerformerList();
        drop(png);
        Dialog dlg = AppHarness.waitDialog("New I/O"); //$NON-NLS-1$
        AppHarness.press(dlg, NEXT);
        AppHarness.press(dlg, FINISH);
        // Any new STARTED performer counts, because the drop leaves no description to match.
        StreamPerformer file = awaitNew(before, p -> true);
        assertEquals(png.getPath(), file.getSegmentIo().getInputParamList().get(0).getStreamName());

        // A copy of the running stream's SegmentIo, saved in the array form that dropped .mfio
        // files are read in.
        SegmentIo cam = new SegmentIo(file.getSegmentIo());
        File mfio = dir.resolve("j8.mfio").toFile(); //$NON-NLS-1$
        ObjectIo.saveAsJson(mfio.getPath(), new SegmentIo[] {cam});
        before = StreamPerformer.getStreamPerformerList();
        drop(mfio);
        StreamPerformer again = awaitNew(before, p -> true);
        assertEquals(png.getPath(), again.getSegmentIo().getInputParamList().get(0).getStreamName());

        File mfvc = dir.resolve("j8.mfvc").toFile(); //$NON-NLS-1$
        // Text that is not JSON must bring a message dialog instead of starting anything.
        Files.writeString(mfvc.toPath(), "not json"); //$NON-NLS-1$
        drop(mfvc);
        assertTrue(AppHarness.answer(AppHarness.OK).length() > 0);
        AppHarness.command(() -> {
            file.delete();
            again.delete();
        });
    }

    @Test
    void j19StreamingMixerMixesAStream() throws Exception {
        AppHarness.start();
        StreamPerformer mix = wizard(videoMixer("J19mix"), player(VIDEO_RENDERER), "J19mix"); //$NON-NLS-1$
        StreamPerformer cam = wizard(camera(false), player("J19mix"), "J19cam"); //$NON-NLS-1$ //$NON-NLS-2$
        // the mixer's panel lists the camera, and the mixed picture moves with it
        StreamPanel sp = streamPanel(mix);
        AppHarness.waitFor(() -> AppHarness.findAll(sp, JTextField.class).stream()
            .anyMatch(t -> "J19cam".equals(t.getText()))); //$NON-NLS-1$
        AppHarness.waitFor(() -> pixels(mix).length > 0);
        int[] first = pixels(mix);
        AppHarness.waitFor(() -> !Arrays.equals(first, pixels(mix)));
        AppHarness.command(() -> {
            cam.delete();
            mix.delete();
        });
    }

    // ---- helpers ------------------------------------------------------------------

    /** Runs the New I/O wizard from the console menu and returns the started stream. */
    private static StreamPerformer wizard(Consumer<Dialog> input, Consumer<Dialog> output,
            String desc) throws Exception {
        // A snapshot before the wizard, so that only the stream this run starts can match.
        List<StreamPerformer> before = StreamPerformer.getStreamPerformerList();
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_SETUP_NEW_IO);
        Dialog dlg = AppHarness.waitDialog("New I/O"); //$NON-NLS-1$
        // The page Consumers run on the event thread because they click buttons and read component
        // state.
        AppHarness.edt(() -> input.accept(dlg));
        AppHarness.press(dlg, NEXT);
        AppHarness.edt(() -> output.accept(dlg));
        AppHarness.press(dlg, NEXT);
        // The description goes into the combo box on the last page that is both shown and
        // editable.
        AppHarness.edt(() -> AppHarness.find(dlg, JComboBox.class,
            c -> c.isShowing() && c.isEditable()).setSelectedItem(desc));
        AppHarness.press(dlg, FINISH);
        return awaitNew(before, p -> desc.equals(p.getSegmentIo().getDescription()));
    }

    /** Input page: the test-pattern camera, with the tone generator when asked. */
    private static Consumer<Dialog> camera(boolean withTone) {
        // Selects Capture device, then clicks each shown checkbox whose state differs from whether
        // its text starts with "Video". An unticked "Video …" box gets ticked and a ticked "Audio
        // …" box gets unticked. So only video stays on, and the tone case then ticks Audio device
        // again.
        return dlg -> {
            click(dlg, JRadioButton.class, "Capture device"); //$NON-NLS-1$
            for (JCheckBox chk : AppHarness.findAll(dlg, JCheckBox.class)) {
                if (chk.isShowing() && chk.getText().startsWith("Video") != chk.isSelected()) { //$NON-NLS-1$
                    chk.doClick();
                }
            }
            if (withTone) {
                click(dlg, JCheckBox.class, "Audio device"); //$NON-NLS-1$
            }
        };
    }

    /** Input page: a new video mixer of that name. */
    private static Consumer<Dialog> videoMixer(String name) {
        return dlg -> {
            click(dlg, JRadioButton.class, "Mixer"); //$NON-NLS-1$
            // The first text field shown on the mixer page takes the mixer's name.
            AppHarness.find(dlg, JTextField.class, JTextField::isShowing).setText(name);
            JCheckBox chk = AppHarness.find(dlg, JCheckBox.class,
                c -> c.isShowing() && c.getText().equals("Use a video mixer")); //$NON-NLS-1$
            if (!chk.isSelected()) {
                chk.doClick();
            }
        };
    }

    /** Output page: the player with the given name. */
    private static Consumer<Dialog> player(String name) {
        // Chooses Player, then selects the entry of the shown combo whose text equals the name.
        // Without such an entry the selection stays as it was.
        return dlg -> {
            click(dlg, JRadioButton.class, "Player"); //$NON-NLS-1$
            JComboBox<?> cmb = AppHarness.find(dlg, JComboBox.class, JComboBox::isShowing);
            for (int i = 0; i < cmb.getItemCount(); i++) {
                if (String.valueOf(cmb.getItemAt(i)).equals(name)) {
                    cmb.setSelectedIndex(i);
                }
            }
        };
    }

    /**
     * Clicks the button of that type whose trimmed text matches; it throws an AssertionError
     * naming the text when none is found.
     */
    private static <T extends AbstractButton> void click(Component root, Class<T> type,
            String text) {
        // in a dialog only the page shown counts; console panels may be on hidden tabs
        T btn = AppHarness.find(root, type, b -> (b.isShowing() || !(root instanceof Window))
            && text.equals(b.getText().trim()));
        if (btn == null) {
            throw new AssertionError("no " + text); //$NON-NLS-1$
        }
        btn.doClick();
    }

    private static StreamPerformer awaitNew(List<StreamPerformer> before,
            Predicate<StreamPerformer> match) throws Exception {
        // The lambda can't assign a local, so the match is handed out through a list. The first
        // new, matching and STARTED performer wins, so callers get a stream that is already
        // running.
        List<StreamPerformer> found = new ArrayList<>();
        AppHarness.waitFor(() -> {
            for (StreamPerformer p : StreamPerformer.getStreamPerformerList()) {
                if (!before.contains(p) && match.test(p)
                        && p.getPerformerState() == PerformerState.STARTED) {
                    found.add(p);
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    private static int[] pixels(StreamPerformer pfmr) {
        // A canvas without a frame yields an empty array. Otherwise every pixel is read row by
        // row, so a 640 by 480 frame gives 307200 ints.
        java.awt.image.BufferedImage img = pfmr.getVideoCanvas().getFrame();
        return (img == null) ? new int[0]
            : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    private static JsonObject firstInputParams(JsonObject segIo) {
        // The params object of the first input. Edits on it change the given JSON object itself.
        return segIo.getAsJsonArray("inParams").get(0).getAsJsonObject() //$NON-NLS-1$
            .getAsJsonObject("params"); //$NON-NLS-1$
    }

    /** Answers the next file chooser dialog with the file. */
    private static void chooseFile(File file) throws Exception {
        // The chooser appears after the menu item runs, so it is polled for before the file is set
        // and approved on the event thread.
        AppHarness.waitFor(() -> AppHarness.chooser() != null);
        AppHarness.edt(() -> {
            JFileChooser fc = AppHarness.chooser();
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** As chooseFile, from the EDT while the chooser is about to show. */
    private static void chooseFileLater(File file) {
        // A separate thread, because the caller's next step opens the modal chooser and blocks the
        // event thread. An exception here ends only this thread.
        new Thread(() -> {
            try {
                chooseFile(file);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }).start();
    }

    /** The console tree's root. Call on the EDT. */
    private static DefaultMutableTreeNode treeRoot() {
        // The console's single tree; its root's user-object nodes hold the panels.
        JTree tree = AppHarness.find(AppHarness.console(), JTree.class, t -> true);
        return (DefaultMutableTreeNode) tree.getModel().getRoot();
    }

    /** Call on the EDT. */
    private static StreamPanel streamPanelOrNull(StreamPerformer pfmr) {
        // Matches a panel by its associated object id against the performer's id string. It
        // returns null while the panel is missing or after it is removed.
        Enumeration<?> en = treeRoot().depthFirstEnumeration();
        while (en.hasMoreElements()) {
            Object obj = ((DefaultMutableTreeNode) en.nextElement()).getUserObject();
            if (obj instanceof StreamPanel && ((StreamPanel) obj).getAssociatedObjectId()
                    .equals(pfmr.getObjectIdAsString())) {
                return (StreamPanel) obj;
            }
        }
        return null;
    }

    /** The stream's panel, chosen in the console tree so that it shows. */
    private static StreamPanel streamPanel(StreamPerformer pfmr) throws Exception {
        // The panel appears in the tree after the stream starts. Selecting its node makes it
        // shown, which checks such as isShowing on its sliders depend on.
        AppHarness.waitFor(() -> streamPanelOrNull(pfmr) != null);
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        return AppHarness.edt(() -> {
            StreamPanel sp = streamPanelOrNull(pfmr);
            Enumeration<?> en = treeRoot().depthFirstEnumeration();
            while (en.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
                if (node.getUserObject() == sp) {
                    JTree tree = AppHarness.find(AppHarness.console(), JTree.class, t -> true);
                    tree.setSelectionPath(new TreePath(node.getPath()));
                }
            }
            return sp;
        });
    }

    /** Call on the EDT. */
    private static RemoteStreamPanel remotePanel(StreamPanel sp) {
        // A remote panel counts only as a direct child of the given stream panel's node.
        Enumeration<?> en = treeRoot().depthFirstEnumeration();
        while (en.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) en.nextElement();
            if (node.getUserObject() instanceof RemoteStreamPanel
                    && ((DefaultMutableTreeNode) node.getParent()).getUserObject() == sp) {
                return (RemoteStreamPanel) node.getUserObject();
            }
        }
        return null;
    }

    /** The visual panel of the performer wherever it is shown. Call on the EDT. */
    private static VisualPanel visualPanel(StreamPerformer pfmr) {
        // Searches every window, since the panel may be in the main window, a separate frame or a
        // full-screen frame.
        for (Window w : Window.getWindows()) {
            VisualPanel vp = AppHarness.find(w, VisualPanel.class, v -> v.getPerformer() == pfmr);
            if (vp != null) {
                return vp;
            }
        }
        return null;
    }

    /** Opens the canvas' popup menu as a right click does. Call on the EDT. */
    private static JPopupMenu popupMenu(Component cvs) {
        // A synthetic right-button press at (10, 10) with the popup-trigger flag set, so the
        // canvas opens its popup as for a real right click. The open popup is the first element of
        // the selected menu path; with no path the result is null.
        cvs.dispatchEvent(new MouseEvent(cvs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
            MouseEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return (path.length > 0) ? (JPopupMenu) path[0] : null;
    }

    /** Chooses the item of the canvas' popup menu. */
    private static void popup(Component cvs, String item) throws Exception {
        // The click is queued on the event thread after menuItem has closed the menu; callers then
        // wait for its effect.
        JMenuItem mi = menuItem(cvs, item);
        assertNotNull(mi, item);
        SwingUtilities.invokeLater(mi::doClick);
    }

    /** The item of the canvas' popup menu, or null (the menu is closed again). */
    private static JMenuItem menuItem(Component cvs, String item) throws Exception {
        // The menu is opened, its direct children are scanned for the item and the menu is hidden
        // again. The item is returned for a later click.
        return AppHarness.edt(() -> {
            JPopupMenu pm = popupMenu(cvs);
            JMenuItem found = null;
            for (Component c : pm.getComponents()) {
                if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
                    found = (JMenuItem) c;
                }
            }
            pm.setVisible(false);
            return found;
        });
    }

    private static void drop(File file) {
        // Offers the file as a one-element list in FileDropHandler.FILE_FLAVOR, the only flavor
        // this transfer supports.
        Transferable trans = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {FileDropHandler.FILE_FLAVOR};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return FileDropHandler.FILE_FLAVOR.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Arrays.asList(file);
            }
        };
        // Handled later on the event thread, because the drop may open the New I/O wizard or a
        // message dialog.
        SwingUtilities.invokeLater(() -> {
            try {
                new FileDropHandler().acceptDroppedFileFlavor(trans);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
    }

    private static File tone(File wav, double sec) throws Exception {
        // 8000 samples per second, 16-bit, so 1.5 seconds gives 12000 samples and 24000 bytes.
        // Each sample is a 440 Hz sine of amplitude 6000, stored low byte first to match the
        // little-endian format below.
        int rate = 8000;
        byte[] pcm = new byte[(int) (rate * sec) * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            short v = (short) (6000 * Math.sin(i * 2 * Math.PI * 440 / rate));
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        AudioFormat fmt = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(pcm), fmt,
            pcm.length / 2), AudioFileFormat.Type.WAVE, wav);
        return wav;
    }

    /** A loopback address other than this node's where a node's default ports are free. */
    private static String freeLoopback() throws Exception {
        // The default message and stream port numbers, which a second node started without its own
        // settings binds.
        SystemProperty def = SystemProperty.getDefaultProperty();
        int[] ports = {def.getSysMessagePortNumber(), def.getStmStreamPortNumber()};
        for (int i = 254; i > 2; i--) {
            String addr = "127.0.0." + i; //$NON-NLS-1$
            boolean free = !addr.equals(AppHarness.loopback());
            for (int port : ports) {
                try (ServerSocket ss = new ServerSocket()) {
                    ss.bind(new InetSocketAddress(InetAddress.getByName(addr), port));
                } catch (Exception ex) {
                    free = false;
                }
            }
            if (free) {
                return addr;
            }
        }
        throw new AssertionError("no free loopback address"); //$NON-NLS-1$
    }

    /** Starts the program as a second node in its own process and user folder. */
    private Process startNode(String addr, String... args) throws Exception {
        // Runs the same classpath with this JVM, with a user.home inside the temp folder so node B
        // has its own user folder. Its main class is DefaultAppComponent with its own
        // -localIPAddress, and its output and errors go to nodeB.log.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", //$NON-NLS-1$ //$NON-NLS-2$
            "-Duser.home=" + dir.resolve("nodeB"), //$NON-NLS-1$ //$NON-NLS-2$
            "-cp", System.getProperty("java.class.path"), //$NON-NLS-1$ //$NON-NLS-2$
            DefaultAppComponent.class.getName(), "-localIPAddress:" + addr)); //$NON-NLS-1$
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd);
        pb.redirectErrorStream(true);
        pb.redirectOutput(dir.resolve("nodeB.log").toFile()); //$NON-NLS-1$
        return pb.start();
    }
}
