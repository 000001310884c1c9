/*
 * Starts the whole program through AppHarness and checks its start-up and window jobs the way a
 * user does them: menu items, close boxes, popup commands and dialogs. Swing state is read and
 * changed inside AppHarness.edt. Results that arrive later are polled with AppHarness.waitFor, and
 * message dialogs are answered with AppHarness.answer, which returns their text. The tests share
 * the program's global state (the current SystemProperty, SessionMember and the StreamPerformer
 * list), so a test that turns on the portal-server flag turns it off again before it ends. The
 * @TempDir folder holds the setting and session files a test writes.
 */
package com.bralevio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.PreferredPlayoutModule.PlayoutModule;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.console.ResourceMonitor;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.gui.menu.MotionMenu;
import com.bralevio.gui.misc.TextButton;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioStatus;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs of the start and the windows (J1-J7, J9), run from the program's start. */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class StartJobsTest {

    /**
     * Description of the test-pattern capture device. It is built into CAMERA_MFIO, so the stream
     * loaded from that file carries it, and camera() finds the stream by it.
     */
    private static final String CAMERA = "Test Pattern Camera"; //$NON-NLS-1$
    /** What Export I/O wrote for a camera shown by the renderer. */
    private static final String CAMERA_MFIO = "[{\"inParams\":[{\"ioType\":\"DEVICE\",\"format\":" //$NON-NLS-1$
        + "{\"width\":640,\"height\":480,\"frameRate\":30.0,\"ioFormat\":\"RGB24\",\"formatClass\":" //$NON-NLS-1$
        + "\"com.bralevio.api.stream.VideoFormat\"},\"params\":{\"streamName\":\"" + CAMERA //$NON-NLS-1$
        + "\",\"description\":\"" + CAMERA + "\",\"mediaIndex\":\"0\"}}],\"outParams\":[{\"ioType\":" //$NON-NLS-1$ //$NON-NLS-2$
        + "\"DEVICE\",\"format\":{\"width\":640,\"height\":480,\"frameRate\":30.0,\"ioFormat\":\"RGB24\"," //$NON-NLS-1$
        + "\"formatClass\":\"com.bralevio.api.stream.VideoFormat\"},\"params\":{\"streamName\":" //$NON-NLS-1$
        + "\"Video Renderer\",\"mediaIndex\":\"0\"}}],\"description\":\"" + CAMERA //$NON-NLS-1$
        + "\",\"liveSource\":false,\"rendererType\":\"DEFAULT\"}]"; //$NON-NLS-1$

    /**
     * JUnit gives each test a fresh folder here and deletes it afterwards, so exported and
     * hand-written .mfio and .mfvc files never leak between tests.
     */
    @TempDir
    Path dir;

    /**
     * The main window must show with its mixer switch box and visual panel selector, and the
     * console must have its four menus and its tree.
     */
    @Test
    void j1StartShowsMainWindowAndConsole() throws Exception {
        MfsGui gui = AppHarness.start();
        Console cons = AppHarness.console();
        assertTrue(AppHarness.edt(() -> gui.isShowing()));
        assertNotNull(AppHarness.edt(() -> AppHarness.find(gui, MixerSwitchBox.class, c -> true)));
        assertNotNull(AppHarness.edt(() -> AppHarness.find(gui, VisualPanelSelector.class, c -> true)));
        JMenuBar bar = AppHarness.edt(() -> cons.getJMenuBar());
        // The console's menu bar is expected to hold exactly four menus, so adding or removing a
        // console menu changes this number.
        assertEquals(4, bar.getMenuCount());
        assertNotNull(AppHarness.edt(() -> AppHarness.find(cons, JTree.class, c -> true)));
        // The console menu item must bring the console window up so that it is showing.
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        assertTrue(AppHarness.edt(() -> cons.isShowing()));
    }

    /**
     * An empty address and an address that can't be resolved must both warn at start and leave the
     * stored local address at loopback.
     */
    @Test
    void j2LocalAddressOnTheCommandLine() throws Exception {
        // empty: warning, the stored address stays
        AppHarness.launch("-localIPAddress:"); //$NON-NLS-1$
        // The warning is the first dialog after launch. Start-up goes on only after it is
        // answered, which is why awaitStartup comes after answer.
        assertEquals(Messages.getString("MidField.2"), AppHarness.answer(AppHarness.OK)); //$NON-NLS-1$
        AppHarness.awaitStartup();
        assertEquals(AppHarness.loopback(), SystemProperty.getCurrentProperty().getSysLocalIpAddress());

        // unresolvable (a bracketed name is refused without any name lookup): warning
        AppHarness.launch("-localIPAddress:[nonexistent.invalid]"); //$NON-NLS-1$
        // The warning text begins with the MidField.3 message and has more text after it, so only
        // the prefix is compared. The full text is passed as the failure message.
        String msg = AppHarness.answer(AppHarness.OK);
        assertTrue(msg.startsWith(Messages.getString("MidField.3")), msg); //$NON-NLS-1$
        AppHarness.awaitStartup();
        assertEquals(AppHarness.loopback(), SystemProperty.getCurrentProperty().getSysLocalIpAddress());
    }

    /**
     * Loads a camera stream from a -settingFile, exports it again, then reopens a session from a
     * .mfvc file: first with no such session open, then with one open on this node's portal.
     */
    @Test
    void j3SettingFileRestartsStreamsAndSession() throws Exception {
        Path mfio = dir.resolve("cam.mfio"); //$NON-NLS-1$
        Files.writeString(mfio, CAMERA_MFIO);
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // The node must run the portal server so that the session in the .mfvc can be found on
        // loopback. The finally block turns the flag off again.
        sp.setSesPortalServer(true);
        try {
            MfsGui gui = AppHarness.start("-settingFile:" + mfio); //$NON-NLS-1$
            // The stream from the setting file starts after the window does, so this polls until a
            // performer with the CAMERA description exists.
            AppHarness.waitFor(() -> camera() != null);

            // Export I/O saves it again
            File out = dir.resolve("out.mfio").toFile(); //$NON-NLS-1$
            // The Later form is used because the menu item opens a file dialog. waitDialog then
            // picks that dialog up so it can be answered.
            AppHarness.menuItemLater(ConsoleMenu.STR_MI_EXPORT_IO);
            Dialog dlg = AppHarness.waitDialog(null);
            AppHarness.edt(() -> {
                JFileChooser fc = AppHarness.find(dlg, JFileChooser.class, c -> true);
                fc.setSelectedFile(out);
                fc.approveSelection();
            });
            // The export is written after the chooser is approved, so this polls until the file
            // has content before reading it.
            AppHarness.waitFor(() -> out.length() > 0);
            assertTrue(Files.readString(out.toPath()).contains(CAMERA));

            // a .mfvc rejoins its session: none open yet, then one on this node's own portal
            String portal = AppHarness.loopback();
            // Copies the first studio listed by this node's own portal: its relay address, id and
            // name go into the session property saved in the .mfvc.
            StudioStatus studio = SessionMember.getStudioStatusList(portal).get(0);
            SessionProperty sesProp = new SessionProperty();
            sesProp.setPortalServerAddress(portal);
            sesProp.setRelayServerAddress(studio.getUsageStatus().getServerAddress());
            sesProp.setStudioId(studio.getStudioInfo().getStudioId());
            sesProp.setStudioName(studio.getStudioInfo().getStudioName());
            sesProp.setSessionName("jam"); //$NON-NLS-1$
            MemberProperty memProp = new MemberProperty(sesProp);
            memProp.setMemberName("alice"); //$NON-NLS-1$
            // A session history with the member property and an empty segment list is the whole
            // content of the .mfvc saved below.
            SesHistory sesHis = new SesHistory();
            sesHis.setMemberProperty(memProp);
            sesHis.setSegmentIoList(new ArrayList<>());
            String mfvc = dir.resolve("jam.mfvc").toString(); //$NON-NLS-1$
            ObjectIo.saveAsJson(mfvc, sesHis);

            // No session named "jam" exists yet, so the restart must fail with a message that
            // names it.
            AppHarness.edt(() -> gui.restartSession(mfvc));
            assertTrue(AppHarness.answer(AppHarness.OK).contains("jam")); //$NON-NLS-1$
            // Once the session exists on the portal, the same file must rejoin it under the member
            // name stored in the .mfvc.
            SessionMember.setupNewSession(new SessionProperty(sesProp));
            AppHarness.edt(() -> gui.restartSession(mfvc));
            AppHarness.waitFor(SessionMember::isInSession);
            assertEquals("alice", SessionMember.getInstance().getMemberName()); //$NON-NLS-1$
            // Leaves the session and waits until this node is out of it, so that later tests start
            // without a session.
            AppHarness.command(() -> AppHarness.console().leaveAndCloseSession());
            AppHarness.waitFor(() -> !SessionMember.isInSession());
        } finally {
            sp.setSesPortalServer(false);
        }
    }

    /**
     * Bounds, console visibility and the mixer switch set before a restart must come back after
     * it.
     */
    @Test
    void j4WindowSettingsAreRestored() throws Exception {
        MfsGui gui = AppHarness.start();
        // Odd, fixed values (40, 50, 900 by 520) make it easy to tell restored bounds from default
        // bounds.
        Rectangle bounds = new Rectangle(40, 50, 900, 520);
        AppHarness.edt(() -> gui.setBounds(bounds));
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        // The resource-monitor item toggles, so it is pressed only when the monitor is hidden,
        // leaving it shown before the restart.
        if (!AppHarness.edt(() -> resMonVisible())) {
            AppHarness.menuItem(ConsoleMenu.STR_MI_RESOURCE_MONITOR);
        }
        // OFF makes the visual pane use the STREAM_VIEWER module. The restart must keep this, and
        // pressing ON afterwards sets SYSTEM_MIXER back for the tests that follow.
        pressMixer(gui, "MixerSwitchBox.1"); // OFF //$NON-NLS-1$
        MfsGui next = AppHarness.restart();
        assertNotSame(gui, next);
        assertEquals(bounds, AppHarness.edt(() -> next.getBounds()));
        assertTrue(AppHarness.edt(() -> AppHarness.console().isVisible()));
        assertEquals(PlayoutModule.STREAM_VIEWER, next.getVisualPanelPane().getPlayoutModule());
        pressMixer(next, "MixerSwitchBox.2"); // ON again //$NON-NLS-1$
        assertEquals(PlayoutModule.SYSTEM_MIXER, next.getVisualPanelPane().getPlayoutModule());
    }

    /**
     * Shutdown from the main window's close box, from the console's close box and from full
     * screen, then a reboot caused by a setting change.
     */
    @Test
    void j5ShutdownAndReboot() throws Exception {
        // the main window's close box: saved settings, node down, no thread left to keep the JVM
        MfsGui gui = AppHarness.start();
        // The settings file is deleted first, so its existence after closing proves that this
        // shutdown saved it.
        File settings = new File(SystemProperty.getUserFolderName(), "WindowSettings.json"); //$NON-NLS-1$
        settings.delete();
        // A synthetic WINDOW_CLOSING event acts like a click on the close box.
        AppHarness.edt(() -> gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING)));
        AppHarness.awaitShutdown(gui);
        assertTrue(settings.exists());
        // If polling times out, the assertion below fails with the names of the threads still
        // alive, which a bare AssertionError would not show.
        try {
            AppHarness.waitFor(() -> programThreads().isEmpty());
        } catch (AssertionError ex) {
            assertEquals(List.of(), programThreads());
        }

        // the console's close box only hides it while the main window shows, else shuts down
        MfsGui gui2 = AppHarness.start("-dbg"); //$NON-NLS-1$
        // The console is shown first; closing it must only hide it while the main window is
        // visible.
        Console cons = AppHarness.console();
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        AppHarness.edt(() -> cons.dispatchEvent(new WindowEvent(cons, WindowEvent.WINDOW_CLOSING)));
        assertFalse(AppHarness.edt(() -> cons.isVisible()));
        // The main-window item toggles, so this hides the main window. Closing the shown console
        // must then shut the program down.
        AppHarness.menuItem(ConsoleMenu.STR_MI_MAIN_WINDOW);
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        AppHarness.edt(() -> cons.dispatchEvent(new WindowEvent(cons, WindowEvent.WINDOW_CLOSING)));
        AppHarness.awaitShutdown(gui2);
        // the same with the main window in full screen: its full-screen frame goes too
        MfsGui gui4 = AppHarness.start();
        Console cons4 = AppHarness.console();
        // Switching to full screen hides the main window, as in the test for screen mode. The
        // shutdown must then also dispose the full-screen frame.
        AppHarness.edt(gui4::switchScreenMode);
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        AppHarness.edt(() -> cons4.dispatchEvent(new WindowEvent(cons4, WindowEvent.WINDOW_CLOSING)));
        AppHarness.awaitShutdown(gui4);
        AppHarness.waitFor(() -> Arrays.stream(Window.getWindows())
            .noneMatch(w -> w instanceof FullScreenFrame && w.isDisplayable()));

        // a change that needs a restart asks and reboots
        MfsGui gui3 = AppHarness.start();
        // Remembers the portal-server flag. The checkbox below flips it, and the last two lines
        // put it back and apply it.
        boolean portal = SystemProperty.getCurrentProperty().isSesPortalServer();
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_SYSTEM_PROPERTY);
        Dialog dlg = AppHarness.waitDialog(null);
        String label = com.bralevio.gui.dialog.property.Messages.getString("SesNodeFunctions.1"); //$NON-NLS-1$
        // Opens the SesNodeFunctions.0 page and clicks the checkbox labelled SesNodeFunctions.1.
        // The SystemPropertyPanel.1 button then asks whether to restart, and YES reboots the
        // program.
        selectPage(dlg, com.bralevio.gui.dialog.property.Messages.getString("SesNodeFunctions.0")); //$NON-NLS-1$
        AppHarness.edt(() -> AppHarness.find(dlg, JCheckBox.class, c -> label.equals(c.getText())).doClick());
        AppHarness.press(dlg, com.bralevio.gui.dialog.property.Messages.getString("SystemPropertyPanel.1")); //$NON-NLS-1$
        AppHarness.answer(AppHarness.YES);
        AppHarness.awaitStartup();
        // A reboot makes a new main window instance, and the flipped flag must survive it.
        assertNotSame(gui3, MfsGui.getInstance());
        assertEquals(!portal, SystemProperty.getCurrentProperty().isSesPortalServer());
        SystemProperty.getCurrentProperty().setSesPortalServer(portal);
        SystemProperty.applyUpdates();
    }

    /**
     * Every toggle item of the View menu is checked, and the version dialog must contain the
     * window title.
     */
    @Test
    void j6ViewMenu() throws Exception {
        MfsGui gui = AppHarness.start();
        Console cons = AppHarness.console();
        AppHarness.menuItem(ConsoleMenu.STR_MI_MAIN_WINDOW);
        assertFalse(AppHarness.edt(() -> gui.isVisible()));
        AppHarness.menuItem(ConsoleMenu.STR_MI_MAIN_WINDOW);
        assertTrue(AppHarness.edt(() -> gui.isVisible()));
        // The monitor's state before the click is read first, so the check holds whether it
        // started shown or hidden.
        boolean resMon = AppHarness.edt(() -> resMonVisible());
        AppHarness.menuItem(ConsoleMenu.STR_MI_RESOURCE_MONITOR);
        assertEquals(!resMon, AppHarness.edt(() -> resMonVisible()));
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        assertTrue(AppHarness.edt(() -> cons.isVisible()));
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_VERSION_INFO);
        assertTrue(AppHarness.answer(AppHarness.OK).contains(gui.getTitle()));
    }

    /**
     * Full screen on and off through the menu and the popup, then fitting the window to the video.
     */
    @Test
    void j7ScreenModeAndWindowSize() throws Exception {
        MfsGui gui = AppHarness.start();
        AppHarness.menuItem(ConsoleMenu.STR_MI_SCREEN_MODE);
        assertTrue(gui.isFullScreenMode());
        // The bounds of the default screen. A FullScreenFrame must come to cover exactly these
        // bounds before the mode counts as shown.
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
            .getDefaultConfiguration().getBounds();
        AppHarness.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof FullScreenFrame && w.isShowing() && w.getBounds().equals(screen)) {
                    return true;
                }
            }
            return false;
        });
        // While in full screen the main window itself is hidden; the popup command must bring it
        // back.
        assertFalse(AppHarness.edt(() -> gui.isVisible()));
        PopupMenuOfVisPnlPane popup = gui.getVisualPanelPane().getPopupMenuOfVisPnlPane();
        AppHarness.edt(() -> popup.actionPerformed(
            new ActionEvent(popup, ActionEvent.ACTION_PERFORMED, "CMD_SWITCH_SCREEN_MODE"))); //$NON-NLS-1$
        assertFalse(gui.isFullScreenMode());
        assertTrue(AppHarness.edt(() -> gui.isVisible()));

        // Adjust window size: the pane fits the video in it (or the mixer format)
        AppHarness.edt(() -> {
            // An oversized window gives the adjust command something to shrink. validate lays it
            // out at that size first.
            gui.setSize(1200, 800);
            gui.validate();
        });
        AppHarness.edt(() -> popup.actionPerformed(
            new ActionEvent(popup, ActionEvent.ACTION_PERFORMED, "CMD_ADJUST_WINDOW_SIZE"))); //$NON-NLS-1$
        // The target is the default video size of the panel in the main pane. If there is none, it
        // is the mixer format's width and height.
        VisualPanelWrapper wrp = gui.getVisuslPanelWrapperInMainPane();
        Dimension fit = wrp != null ? wrp.getVisualPanel().getDefaultVideoSize()
            : new Dimension(SystemProperty.getCurrentProperty().getSysVideoMixerFormat().getWidth(),
                SystemProperty.getCurrentProperty().getSysVideoMixerFormat().getHeight());
        // the selector, when shown, then takes a quarter of the new width: the height is exact
        // (the window system may first report the size set above)
        AppHarness.waitFor(() -> gui.getVisualPanelPane().getHeight() == fit.height);
    }

    /**
     * Clicking a motion menu's title opens it and closes the other; clicking again closes it; an
     * item runs its console command.
     */
    @Test
    void j9MotionMenuOpensClosesAndRuns() throws Exception {
        MfsGui gui = AppHarness.start();
        List<MotionMenu> menus = AppHarness.edt(() -> AppHarness.findAll(gui, MotionMenu.class));
        // Exactly two motion menus are expected; the second holds the audio-and-video title and
        // the Source nodes item.
        assertEquals(2, menus.size());
        TextButton av = AppHarness.edt(() -> AppHarness.find(menus.get(1), TextButton.class,
            b -> ConsoleMenu.STR_MT_AUDIO_AND_VIDEO.equals(b.getText())));
        AppHarness.edt(() -> av.doClick());
        // the clicked title opens, the other closes
        AppHarness.waitFor(() -> paneHeight(menus.get(1)) > 0 && paneHeight(menus.get(0)) == 0);
        AppHarness.edt(() -> av.doClick());
        AppHarness.waitFor(() -> paneHeight(menus.get(1)) == 0);

        // an item runs its console command: Source nodes opens the property dialog
        TextButton item = AppHarness.edt(() -> AppHarness.find(menus.get(1), TextButton.class,
            b -> ConsoleMenu.STR_MI_SOURCE_NODE.equals(b.getText())));
        // invokeLater because the item opens a modal dialog. A synchronous call on the event
        // thread would not return until that dialog closed.
        SwingUtilities.invokeLater(() -> item.doClick());
        Dialog dlg = AppHarness.waitDialog(null);
        // Cancel closes the dialog without keeping changes, so the next test sees the same
        // property state.
        AppHarness.press(dlg, Constants.STR_CANCEL);
        AppHarness.waitFor(() -> !dlg.isShowing());
    }

    // ---------------------------------------------------------------------------------

    private static StreamPerformer camera() {
        // Linear search of the live performers by description. It returns null until the stream
        // exists, which is what the waitFor at start-up polls for.
        for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
            if (CAMERA.equals(pfmr.getSegmentIo().getDescription())) {
                return pfmr;
            }
        }
        return null;
    }

    private static void pressMixer(MfsGui gui, String key) throws Exception {
        // Buttons are found by their localized text, so the key must be the one the mixer switch
        // box shows.
        String text = Messages.getString(key);
        AppHarness.edt(() -> AppHarness.find(gui, TextButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** Selects a page of the system property dialog in its tree, as a click does. */
    static void selectPage(Dialog dlg, String name) throws Exception {
        AppHarness.edt(() -> {
            JTree tree = AppHarness.find(dlg, JTree.class, t -> true);
            // getRowCount counts only the rows that are shown, so the page must be in an expanded
            // part of the tree to be found.
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (name.equals(tree.getPathForRow(i).getLastPathComponent().toString())) {
                    tree.setSelectionRow(i);
                }
            }
        });
    }

    /** Call on the EDT. */
    private static boolean resMonVisible() {
        // The first ResourceMonitor found in the console; its visibility is what the
        // resource-monitor menu item toggles.
        return AppHarness.find(AppHarness.console(), ResourceMonitor.class, c -> true).isVisible();
    }

    /** Height of the item pane of a motion menu (0 when closed). */
    private static int paneHeight(MotionMenu mm) {
        // The item pane is the menu's last child; its preferred height is 0 while closed and grows
        // when it opens.
        return mm.getComponent(mm.getComponentCount() - 1).getPreferredSize().height;
    }

    /** Live non-daemon threads other than the JVM's, AWT's and the test runner's. */
    private static List<String> programThreads() {
        // Keeps live non-daemon threads, which would keep the JVM running. It then drops by name
        // the main thread, AWT threads, DestroyJavaVM and the test runner's threads. Names are
        // returned so that a failure can list them.
        return Thread.getAllStackTraces().keySet().stream()
            .filter(t -> t.isAlive() && !t.isDaemon())
            .map(Thread::getName)
            .filter(n -> !n.equals("main") && !n.startsWith("AWT-") //$NON-NLS-1$ //$NON-NLS-2$
                && !n.equals("DestroyJavaVM") && !n.startsWith("surefire") //$NON-NLS-1$ //$NON-NLS-2$
                && !n.startsWith("junit")) //$NON-NLS-1$
            .collect(Collectors.toList());
    }
}
