/*
 * Runs end-to-end GUI tests. Node A is the application in this JVM, driven through AppHarness by
 * menu items, buttons and dialogs. Node B is a separate process launched by startNodeB and driven
 * by text commands written to toB; its output lines collect in outB and are awaited by expectB.
 * setUp turns on the portal function and restarts A once for all tests, and tearDown stops B and
 * restores the two changed settings from saved. After each test, leaveAll makes both nodes leave
 * and waits until the session and the owner panel are gone, so the next test starts with no
 * session.
 */
package com.bralevio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.session.LdapDirectoryTest;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.session.SessionTestNode;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.console.MessageExchangePanel;
import com.bralevio.gui.console.SessionMemberPanel;
import com.bralevio.gui.console.SessionOwnerPanel;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioStatus;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Session jobs J20-J28 as a user does them in node A (the program in this JVM, with the portal
 * function); node B is SessionTestNode in its own JVM on another loopback address.
 */
class SessionJobsTest {

    /**
     * A's loopback address; B binds to a different loopback address so it can reuse A's port
     * numbers.
     */
    private static String addrA;
    private static Process procB = null;
    private static PrintWriter toB = null;
    /**
     * Shared between B's output lines and the tests; clearB locks the list itself before clearing
     * it.
     */
    private static final List<String> outB = new ArrayList<>();
    /**
     * A fresh SystemProperty made before the portal and relay settings change; tearDown and j26
     * restore values from it.
     */
    private static SystemProperty saved;

    /**
     * A new directory for each test, used by j24 for its settings file.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void setUp(@TempDir Path homeB) throws Exception {
        AppHarness.start();
        addrA = AppHarness.loopback();
        SystemProperty sp = SystemProperty.getCurrentProperty();
        saved = SystemProperty.newInstance();
        sp.setSesPortalServer(true);
        // A lists itself, under the name "Portal" at addrA, as the only relay server.
        sp.setRelayServerInfoArray(new RelayServerInfo[] {
            new RelayServerInfo("Portal", addrA, true, false) }); //$NON-NLS-1$
        // The updates are applied before the restart, which the portal function needs.
        SystemProperty.applyUpdates();
        AppHarness.restart(); // the portal function needs a restart
        // B gets the same message and stream port numbers as A; this only works because B binds
        // them on its own loopback address.
        procB = startNodeB(homeB, sp.getSysMessagePortNumber(), sp.getStmStreamPortNumber());
        // Autoflush is on, so each println reaches B at once.
        toB = new PrintWriter(procB.getOutputStream(), true);
    }

    @AfterAll
    static void tearDown() throws Exception {
        // toB is null when setUp failed before B was started, and then there is no process to
        // stop.
        if (toB != null) {
            // B is told to quit, then waited for until its process exits.
            toB.println("QUIT"); //$NON-NLS-1$
            procB.waitFor();
        }
        SystemProperty sp = SystemProperty.getCurrentProperty();
        sp.setSesPortalServer(saved.isSesPortalServer());
        sp.setRelayServerInfoArray(saved.getRelayServerInfoArray());
        SystemProperty.applyUpdates();
    }

    @BeforeEach
    void clearB() {
        synchronized (outB) {
            outB.clear();
        }
    }

    /** Both members leave; the session ends with its last member. */
    @AfterEach
    void leaveAll() throws Exception {
        // B leaves first and the wait for "LEFT" confirms it; A then leaves through the command
        // queue if it is still a member.
        toB.println("LEAVE"); //$NON-NLS-1$
        expectB("LEFT"); //$NON-NLS-1$
        SessionMember mfMem = SessionMember.getInstance();
        if (mfMem != null) {
            AppHarness.command(mfMem::leaveSession);
        }
        // The owner side goes only after the last member leaves, so this wait covers both leaves
        // reaching A.
        AppHarness.waitFor(() -> SessionOwner.getRegisteredSessionPropertyList().isEmpty()
            && ownerPanel() == null);
    }

    @Test
    void j20OpenAndJoinWithOutgoingStream() throws Exception {
        // No shared mixer, automatic receiving on, and the camera sent while joining.
        openSession("J20", false, true, true); //$NON-NLS-1$
        AppHarness.waitFor(() -> ownerPanel() != null && memberPanel() != null);
        // One local source performer means A's camera stream has started.
        AppHarness.waitFor(() -> SessionMember.getInstance()
            .getLocalSourcePerformerInfoArray().length == 1);
        toB.println("JOIN J20"); //$NON-NLS-1$
        // B receives the stream
        toB.println("FRAMES"); //$NON-NLS-1$
        // B answers "FRAMES n"; the second word is the count, so a reply of "FRAMES 37" passes
        // because 37 > 0.
        assertTrue(Long.parseLong(expectB("FRAMES").split(" ")[1]) > 0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void j21JoinOpenSessionWithPrivateMixer() throws Exception {
        // B opens J21 and is already a member before A joins through the dialog.
        toB.println("OPEN J21"); //$NON-NLS-1$
        expectB("JOINED"); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_JOIN_SES);
        Dialog dlg = AppHarness.waitDialog("Join Session"); //$NON-NLS-1$
        // Waits until the combo holds real sessions and not just its placeholder.
        AppHarness.waitFor(() -> combo(dlg, SessionProperty.class) != null);
        AppHarness.edt(() -> select(combo(dlg, SessionProperty.class), "J21")); //$NON-NLS-1$
        AppHarness.press(dlg, "Use a private video mixer"); //$NON-NLS-1$
        // the session picked again: the private mixer's output formats stay selectable
        AppHarness.edt(() -> combo(dlg, SessionProperty.class).setSelectedIndex(0));
        AppHarness.edt(() -> select(combo(dlg, SessionProperty.class), "J21")); //$NON-NLS-1$
        // The video format combo must still be enabled after the session was picked a second time.
        assertTrue(AppHarness.edt(() -> combo(dlg, VideoFormat.class).isEnabled()));
        AppHarness.press(dlg, "Join"); //$NON-NLS-1$
        AppHarness.waitFor(SessionMember::isInSession);
        // B reports two members once A's join reaches it.
        expectB("MEMBERS 2"); //$NON-NLS-1$
        // the private mixer is set up apart from the join
        AppHarness.waitFor(() -> StreamPerformer.getStreamPerformerList().stream()
            .anyMatch(p -> IoChecker.isVideoMixerSource(p.getSegmentIo())
                && p.getSegmentIo().getInputParamList().get(0).getStreamName()
                    .startsWith("Private video mixer"))); //$NON-NLS-1$
    }

    @Test
    void j22MessageToAllAndBellToSelected() throws Exception {
        // No shared mixer, automatic receiving on, and no camera.
        openSession("J22", false, true, false); //$NON-NLS-1$
        toB.println("JOIN J22"); //$NON-NLS-1$
        // A's id and name are used to match B's output and to pick B in the list.
        String idA = SessionMember.getInstance().getObjectIdAsString();
        String nameA = SessionMember.getInstance().getMemberName();
        AppHarness.menuItem(ConsoleMenu.STR_MI_MESSAGE_EXCHANGE);
        MessageExchangePanel pnl = AppHarness.edt(() -> AppHarness.find(memberPanel(),
            MessageExchangePanel.class, p -> true));
        @SuppressWarnings("unchecked")
        JList<JoiningMemberInfo> lst = AppHarness.edt(() -> AppHarness.find(pnl, JList.class,
            l -> true));
        // Both members appear in the recipient list.
        AppHarness.waitFor(() -> lst.getModel().getSize() == 2);
        AppHarness.edt(() -> AppHarness.find(pnl, JTextField.class, t -> true).setText("hi B"));
        // The Send and Bell buttons are looked up in the whole console, not only in the panel.
        AppHarness.press(AppHarness.console(), "Send"); //$NON-NLS-1$
        // B prints "MSG", the sender's name and the text.
        expectB("MSG " + nameA + " hi B"); //$NON-NLS-1$ //$NON-NLS-2$
        // Selects the entry that is not A: index 1 if entry 0 is A, otherwise 0, so the bell goes
        // to B only.
        AppHarness.edt(() -> lst.setSelectedIndex(lst.getModel().getElementAt(0)
            .getMemberIdAsString().equals(idA) ? 1 : 0));
        AppHarness.press(AppHarness.console(), "Bell"); //$NON-NLS-1$
        expectB("BELL " + nameA); //$NON-NLS-1$
        // B sends to A's id; the text must then show up in some text component of the panel.
        toB.println("MSG " + idA + " hi A"); //$NON-NLS-1$ //$NON-NLS-2$
        AppHarness.waitFor(() -> AppHarness.findAll(pnl, JTextComponent.class).stream()
            .anyMatch(t -> t.getText().contains("hi A"))); //$NON-NLS-1$
    }

    @Test
    void j23OutgoingAndSelectiveIncomingStreams() throws Exception {
        // Automatic receiving is off, so B's stream has to be chosen in the incoming dialog.
        openSession("J23", false, false, false); //$NON-NLS-1$
        toB.println("JOIN J23"); //$NON-NLS-1$
        toB.println("SEND"); //$NON-NLS-1$
        // The array may still be null before any source is known, hence the null check before the
        // length check.
        AppHarness.waitFor(() -> SessionMember.getInstance().getSourcePerformerInfoArray() != null
            && SessionMember.getInstance().getSourcePerformerInfoArray().length == 1);
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_INCOMING_STREAM);
        Dialog dlg = AppHarness.waitDialog("New Incoming Stream"); //$NON-NLS-1$
        // Ticks column 0 of the first row, the only source offered here.
        AppHarness.edt(() -> AppHarness.find(dlg, JTable.class, t -> true).setValueAt(true, 0, 0));
        AppHarness.press(dlg, "Receive"); //$NON-NLS-1$
        // Receiving counts as done when there is one relay point and a started performer whose
        // first input comes from the network.
        AppHarness.waitFor(() -> SessionMember.getInstance().getRelayPointInfoArray().length == 1
            && StreamPerformer.getStreamPerformerList().stream().anyMatch(p -> p.getSegmentIo()
                .getInputParamList().get(0).getIoType() == IoType.NETWORK
                && p.getPerformerState() == PerformerState.STARTED));
        // the dialog's close box stops the camera's preview as Cancel does
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_OUTGOING_STREAM);
        Dialog out = AppHarness.waitDialog("New Outgoing Stream"); //$NON-NLS-1$
        // Counted before the preview: "Video input" adds a performer, and closing the window must
        // bring the count back to this number.
        int performers = StreamPerformer.getStreamPerformerList().size();
        AppHarness.press(out, "Video input"); //$NON-NLS-1$
        AppHarness.waitFor(() -> StreamPerformer.getStreamPerformerList().size() > performers);
        AppHarness.edt(() -> out.dispatchEvent(new WindowEvent(out, WindowEvent.WINDOW_CLOSING)));
        AppHarness.waitFor(() -> StreamPerformer.getStreamPerformerList().size() == performers);
        // A's stream is received by B automatically
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_OUTGOING_STREAM);
        sendCamera(AppHarness.waitDialog("New Outgoing Stream")); //$NON-NLS-1$
        toB.println("FRAMES"); //$NON-NLS-1$
        assertTrue(Long.parseLong(expectB("FRAMES").split(" ")[1]) > 0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void j24SaveSettingsAndRestartFromHistory() throws Exception {
        // The shared mixer is set up, automatic receiving is on, and there is no camera.
        openSession("J24", true, true, false); //$NON-NLS-1$
        toB.println("JOIN J24"); //$NON-NLS-1$
        expectB("JOINED"); //$NON-NLS-1$
        File mfvc = dir.resolve("j24.mfvc").toFile(); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_SAVE_SETTINGS);
        chooseFile(mfvc);
        AppHarness.waitFor(mfvc::exists);
        // A leaves while B stays in, so the session remains open for the rejoin.
        AppHarness.command(SessionMember.getInstance()::leaveSession);
        // A joins again with its private mixer in place of the session's shared one
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_JOIN_SES);
        Dialog join = AppHarness.waitDialog("Join Session"); //$NON-NLS-1$
        AppHarness.waitFor(() -> combo(join, SessionProperty.class) != null);
        AppHarness.edt(() -> select(combo(join, SessionProperty.class), "J24")); //$NON-NLS-1$
        AppHarness.press(join, "Use a private video mixer"); //$NON-NLS-1$
        AppHarness.press(join, "Join"); //$NON-NLS-1$
        AppHarness.waitFor(SessionMember::isInSession);
        AppHarness.command(() -> { }); // until the command has joined
        AppHarness.command(SessionMember.getInstance()::leaveSession);
        // the dialogs as they were
        AppHarness.edt(() -> AppHarness.find(join, AbstractButton.class,
            b -> "Use a private video mixer".equals(b.getText())).setSelected(false)); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_OPEN_AND_JOIN);
        // Both waitDialog calls find the same Open Session dialog: the first press toggles the
        // shared mixer option turned on by openSession, and the second closes the dialog without
        // opening a session.
        AppHarness.press(AppHarness.waitDialog("Open Session"), "Set up a shared video mixer"); //$NON-NLS-1$ //$NON-NLS-2$
        AppHarness.press(AppHarness.waitDialog("Open Session"), "Cancel"); //$NON-NLS-1$ //$NON-NLS-2$

        AppHarness.menuItemLater(ConsoleMenu.STR_MI_SES_HISTORY);
        Dialog dlg = AppHarness.waitDialog("Session History"); //$NON-NLS-1$
        JTable tbl = AppHarness.edt(() -> AppHarness.find(dlg, JTable.class, t -> true));
        // Kept to check that Delete removes exactly one row.
        int rows = AppHarness.edt(() -> tbl.getRowCount());
        assertTrue(rows > 0);
        AppHarness.edt(() -> tbl.setRowSelectionInterval(0, 0));
        // A single click at (5,5) on the selected first row shows that join's details.
        AppHarness.edt(() -> tbl.dispatchEvent(new MouseEvent(tbl, MouseEvent.MOUSE_CLICKED, 0, 0,
            5, 5, 1, false)));
        // the details of the latest join tell the member's own choice: its private mixer
        assertTrue(AppHarness.edt(() -> AppHarness.find(dlg, JLabel.class,
            l -> "Private video mixer used".equals(l.getText())).isEnabled() //$NON-NLS-1$
            && !AppHarness.find(dlg, JLabel.class,
                l -> "Shared video mixer used".equals(l.getText())).isEnabled())); //$NON-NLS-1$
        AppHarness.press(dlg, "Delete"); //$NON-NLS-1$
        // Delete asks for confirmation; YES removes the row.
        AppHarness.answer(AppHarness.YES);
        AppHarness.waitFor(() -> tbl.getRowCount() == rows - 1);
        AppHarness.press(dlg, "Load from File..."); //$NON-NLS-1$
        chooseFile(mfvc); // the session is restarted from the file: A rejoins
        // A is back in the session together with B.
        AppHarness.waitFor(() -> SessionMember.isInSession()
            && SessionMember.getInstance().getJoiningMemberInfoArray().length == 2);
        // a history file that cannot be read is reported at the leave and kept as it is
        Path history = Path.of(SystemProperty.getUserFolderName(), "SessionHistories.json"); //$NON-NLS-1$
        // Overwrites the history with text that does not parse as JSON.
        Files.writeString(history, "[{"); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_CLOSE_SES);
        // YES confirms closing the session; the OK message that follows must name the history
        // file, and the file must keep its broken content.
        AppHarness.answer(AppHarness.YES);
        assertTrue(AppHarness.answer(AppHarness.OK).contains("SessionHistories.json")); //$NON-NLS-1$
        assertEquals("[{", Files.readString(history)); //$NON-NLS-1$
        // Removed so that later tests do not meet the unreadable file.
        Files.delete(history);
    }

    @Test
    void j25CloseAskedAndOwnerPanelFollowsTheSession() throws Exception {
        openSession("J25", false, true, false); //$NON-NLS-1$
        toB.println("JOIN J25"); //$NON-NLS-1$
        expectB("JOINED"); //$NON-NLS-1$
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_CLOSE_SES);
        // Answering NO keeps A in the session.
        AppHarness.answer(AppHarness.NO);
        assertTrue(SessionMember.isInSession());
        // the member panel's close button leaves without asking
        AppHarness.click(AppHarness.edt(() -> AppHarness.find(memberPanel(), CloseButton.class, b -> true)));
        AppHarness.waitFor(() -> !SessionMember.isInSession() && memberPanel() == null);
        assertNotNull(AppHarness.edt(() -> ownerPanel())); // B is still in it
        // the owner panel's close button ends the session for B too
        AppHarness.click(AppHarness.edt(() -> AppHarness.find(ownerPanel(), CloseButton.class, b -> true)));
        // B reports that it is out of the session once the owner closes it.
        expectB("STATE OUT_OF_SESSION"); //$NON-NLS-1$
        AppHarness.waitFor(() -> ownerPanel() == null);
        assertTrue(SessionOwner.getRegisteredSessionPropertyList().isEmpty());
    }

    @Test
    void j26LoginAskedByThePortal() throws Exception {
        // A directory server for this test only, with just a StartTLS listener at A's address and
        // base "dc=ex"; schema checking is off as in LdapDirectoryTest.
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=ex"); //$NON-NLS-1$
        cfg.setSchema(null);
        // Replaces the JVM's default SSLContext again, now with a certificate for addrA.
        cfg.setListenerConfigs(LdapDirectoryTest.startTlsListener(InetAddress.getByName(addrA)));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=ex", "objectClass: domain", "dc: ex"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // carol's DN is uid=carol directly under "dc=ex", the base DN for users set below.
        ldap.add("dn: uid=carol,dc=ex", "objectClass: inetOrgPerson", "uid: carol", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "cn: C", "sn: C", "userPassword: secret"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        ldap.add("dn: ou=st,dc=ex", "objectClass: organizationalUnit", "ou: st"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // s9 has no memberUid, so its StudioInfo gets null user names.
        ldap.add("dn: cn=s9,ou=st,dc=ex", "objectClass: posixGroup", "cn: s9", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "gidNumber: 9", "description: LDAP Studio"); //$NON-NLS-1$ //$NON-NLS-2$
        ldap.startListening();
        SystemProperty sp = SystemProperty.getCurrentProperty();
        try {
            sp.setSysLdapServerUsed(true);
            sp.setSysLdapServerAddress(addrA);
            sp.setSysLdapPortNumber(ldap.getListenPort());
            sp.setSysBaseDnForUsers("dc=ex"); //$NON-NLS-1$
            sp.setSysBaseDnForStudios("ou=st,dc=ex"); //$NON-NLS-1$
            // Dropping the connection and the stored credentials makes the next request ask for a
            // login.
            logOut();
            AppHarness.menuItemLater(ConsoleMenu.STR_MI_OPEN_AND_JOIN);
            Dialog auth = AppHarness.waitDialog("User Authentication"); //$NON-NLS-1$
            AppHarness.edt(() -> {
                // JPasswordField extends JTextField, so the password field is excluded to find the
                // user name field.
                AppHarness.find(auth, JTextField.class, t -> !(t instanceof JPasswordField))
                    .setText("carol"); //$NON-NLS-1$
                AppHarness.find(auth, JPasswordField.class, t -> true).setText("secret"); //$NON-NLS-1$
            });
            AppHarness.press(auth, "Connect"); //$NON-NLS-1$
            Dialog dlg = AppHarness.waitDialog("Open Session"); //$NON-NLS-1$
            AppHarness.waitFor(() -> combo(dlg, StudioStatus.class) != null);
            // Item 1 is the first entry after the placeholder; it carries the studio description
            // "LDAP Studio".
            assertTrue(AppHarness.edt(() -> combo(dlg, StudioStatus.class).getItemAt(1))
                .toString().contains("LDAP Studio")); //$NON-NLS-1$
            // A's message connection to itself now carries the user name of the login.
            assertEquals("carol", ConnectionManager.getInstance() //$NON-NLS-1$
                .getMessageConnection(addrA).getUserName());
            AppHarness.press(dlg, "Cancel"); //$NON-NLS-1$
        } finally {
            // LDAP use is set back from saved, and the login is dropped again before the server
            // stops.
            sp.setSysLdapServerUsed(saved.isSysLdapServerUsed());
            logOut();
            ldap.shutDown(true);
        }
    }

    @Test
    void j27SharedMixerControlAndArrangement() throws Exception {
        // Shared mixer, automatic receiving and the camera are all on.
        openSession("J27", true, true, true); //$NON-NLS-1$
        // Waits until the shared mixer's output canvas exists and has shown at least one frame.
        AppHarness.waitFor(() -> sharedMixerSink() != null
            && sharedMixerSink().getVideoCanvas().getNumFrames() > 0);
        StreamPerformer sink = sharedMixerSink();
        Component cvs = sink.getVideoCanvas();
        // the mixer's picture in the main window, the system mixer's (made before the join)
        Component sysCvs = StreamPerformer.getStreamPerformerList().stream().filter(
            p -> IoChecker.isSystemMixer(p.getSegmentIo())).findFirst().get().getVideoCanvas();
        // menuItem opens the popup and closes it again, so this only checks that the item exists.
        assertNotNull(menuItem(sysCvs, "Get Shared Video Mixer Control")); //$NON-NLS-1$
        // The shared mixer's canvas must move into the main window's visual panel.
        popup(cvs, "To Main View"); //$NON-NLS-1$
        AppHarness.waitFor(() -> SwingUtilities.isDescendingFrom(cvs,
            AppHarness.gui().getVisualPanelPane()));
        assertFalse(SessionMember.hasSharedMixerControl());
        popup(cvs, "Get Shared Video Mixer Control"); //$NON-NLS-1$
        AppHarness.waitFor(SessionMember::hasSharedMixerControl);
        Thread.sleep(1500); // the layout of the control is in the mixer
        // The bright area of the mixed picture before a column is inserted.
        long before = brightArea(sink.getVideoCanvas().getFrame());
        popup(cvs, "Insert Column"); //$NON-NLS-1$
        // the camera's tile is narrower: the camera is drawn smaller
        AppHarness.waitFor(() -> brightArea(sink.getVideoCanvas().getFrame()) < before * 0.8);
    }

    @Test
    void j28MemberAndOwnerPanels() throws Exception {
        openSession("J28", false, true, false); //$NON-NLS-1$
        toB.println("JOIN J28"); //$NON-NLS-1$
        expectB("JOINED"); //$NON-NLS-1$
        // Waits for a member list with both members.
        AppHarness.waitFor(() -> AppHarness.find(memberPanel(), JList.class,
            l -> l.getModel().getSize() == 2) != null);
        // The member panel must show automatic receiving and the session name, and the owner panel
        // must show the name too.
        assertTrue(AppHarness.edt(() -> hasLabel(memberPanel(), "Received automatically") //$NON-NLS-1$
            && hasLabel(memberPanel(), "J28") && hasLabel(ownerPanel(), "J28"))); //$NON-NLS-1$ //$NON-NLS-2$
    }

    // ---- the user's steps ------------------------------------------------------------

    /** Open and Join: a free studio, optionally the shared mixer and the camera sent. */
    private static void openSession(String name, boolean sharedMixer, boolean autoRecv,
            boolean camera) throws Exception {
        // A free studio, the session name, and the options in the Join dialog.
        AppHarness.menuItemLater(ConsoleMenu.STR_MI_OPEN_AND_JOIN);
        Dialog dlg = AppHarness.waitDialog("Open Session"); //$NON-NLS-1$
        AppHarness.waitFor(() -> combo(dlg, StudioStatus.class) != null);
        AppHarness.edt(() -> {
            JComboBox<?> cmb = combo(dlg, StudioStatus.class);
            // Runs from the last item down to index 1 (index 0 is the placeholder) and selects
            // each free studio, so the free studio with the lowest index ends up selected; if none
            // is free, the selection does not change.
            for (int i = cmb.getItemCount() - 1; i > 0; i--) {
                if (!((StudioStatus) cmb.getItemAt(i)).getUsageStatus().isOccupied()) {
                    cmb.setSelectedIndex(i);
                }
            }
            // The name goes into the first text field that is showing.
            AppHarness.find(dlg, JTextField.class, JTextField::isShowing).setText(name);
        });
        if (sharedMixer) {
            AppHarness.press(dlg, "Set up a shared video mixer"); //$NON-NLS-1$
        }
        AppHarness.press(dlg, "Open and Join"); //$NON-NLS-1$
        Dialog join = AppHarness.waitDialog("Join Session"); //$NON-NLS-1$
        if (!autoRecv) {
            // Pressed only when automatic receiving has to be turned off.
            AppHarness.press(join, "Receive streams from other members automatically"); //$NON-NLS-1$
        }
        if (camera) {
            // In this case Join is not pressed: the join must follow from sending in the Outgoing
            // Streams dialog, as the wait below requires.
            AppHarness.press(join, "Outgoing Streams..."); //$NON-NLS-1$
            sendCamera(AppHarness.waitDialog("New Outgoing Stream")); //$NON-NLS-1$
        } else {
            AppHarness.press(join, "Join"); //$NON-NLS-1$
        }
        AppHarness.waitFor(SessionMember::isInSession);
        AppHarness.command(() -> { }); // until the command has joined
    }

    private static void sendCamera(Dialog dlg) throws Exception {
        AppHarness.press(dlg, "Video input"); //$NON-NLS-1$
        AppHarness.press(dlg, "Send"); //$NON-NLS-1$
        // The dialog closing marks the camera stream as sent.
        AppHarness.waitFor(() -> !dlg.isShowing());
    }

    /** Logs out of the portal (this node): the next request logs in again. */
    private static void logOut() {
        ConnectionManager conMgr = ConnectionManager.getInstance();
        // Closes A's message connection to its own portal and clears the stored login.
        conMgr.closeMessageConnection(conMgr.getMessageConnection(addrA));
        AuthenticationData.resetLatestData();
    }

    private static void chooseFile(File file) throws Exception {
        // Waits until a file chooser is showing, then selects the file and approves it on the EDT.
        AppHarness.waitFor(() -> AppHarness.chooser() != null);
        AppHarness.edt(() -> {
            JFileChooser fc = AppHarness.chooser();
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
    }

    /** Chooses the item of the canvas' popup menu, opened as a right click does. */
    private static void popup(Component cvs, String item) throws Exception {
        JMenuItem mi = menuItem(cvs, item);
        assertNotNull(mi, item);
        // doClick runs later on the EDT, so this returns without waiting for the item's action.
        SwingUtilities.invokeLater(mi::doClick);
    }

    /** The item of the canvas' popup menu, or null (the menu is closed again). */
    private static JMenuItem menuItem(Component cvs, String item) throws Exception {
        return AppHarness.edt(() -> {
            // A right-button press with the popup trigger flag set opens the canvas' popup; the
            // first element of the selected path is taken as that menu.
            cvs.dispatchEvent(new MouseEvent(cvs, MouseEvent.MOUSE_PRESSED, 0,
                MouseEvent.BUTTON3_DOWN_MASK, 10, 10, 1, true, MouseEvent.BUTTON3));
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            JPopupMenu pm = (JPopupMenu) path[0];
            // The menu is hidden before its items are searched, and the item is still found in the
            // hidden menu.
            pm.setVisible(false);
            return AppHarness.find(pm, JMenuItem.class, m -> item.equals(m.getText()));
        });
    }

    // ---- what the user sees (call on the EDT) --------------------------------------------

    /** The combo box whose items are of the type and that has more than its placeholder. */
    private static JComboBox<?> combo(Component root, Class<?> type) {
        // The item at index 1 is tested because index 0 is the placeholder, so the combo must hold
        // more than one item.
        return AppHarness.find(root, JComboBox.class,
            c -> c.getItemCount() > 1 && type.isInstance(c.getItemAt(1)));
    }

    private static void select(JComboBox<?> cmb, String text) {
        for (int i = 0; i < cmb.getItemCount(); i++) {
            // There is no break, so when several items match, the last one stays selected.
            if (text.equals(cmb.getItemAt(i).toString())) {
                cmb.setSelectedIndex(i);
            }
        }
    }

    private static Object treeObject(Class<?> type) {
        // Walks the first JTree in the console depth first and returns the first user object of
        // the type, or null.
        JTree tree = AppHarness.find(AppHarness.console(), JTree.class, t -> true);
        Enumeration<?> en =
            ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration();
        while (en.hasMoreElements()) {
            Object obj = ((DefaultMutableTreeNode) en.nextElement()).getUserObject();
            if (type.isInstance(obj)) {
                return obj;
            }
        }
        return null;
    }

    private static SessionOwnerPanel ownerPanel() {
        return (SessionOwnerPanel) treeObject(SessionOwnerPanel.class);
    }

    private static SessionMemberPanel memberPanel() {
        return (SessionMemberPanel) treeObject(SessionMemberPanel.class);
    }

    private static boolean hasLabel(Component root, String text) {
        return AppHarness.findAll(root, JLabel.class).stream()
            .anyMatch(l -> text.equals(l.getText()));
    }

    /** The receiver of the shared mixer's output. */
    private static StreamPerformer sharedMixerSink() {
        // null until a remote video mixer sink with a canvas exists.
        return StreamPerformer.getStreamPerformerList().stream()
            .filter(p -> IoChecker.isSinkOfRemoteVideoMixer(p.getSegmentIo())
                && p.getVideoCanvas() != null)
            .findFirst().orElse(null);
    }

    /** The number of bright pixels (the camera; the empty tiles are dark). */
    private static long brightArea(BufferedImage img) {
        long num = 0;
        // Samples every second pixel in each direction; a pixel counts as bright when any channel
        // exceeds 128, so 0xC01010 counts because its red channel is 192.
        for (int x = 0; x < img.getWidth(); x += 2) {
            for (int y = 0; y < img.getHeight(); y += 2) {
                int rgb = img.getRGB(x, y);
                if (Math.max(Math.max((rgb >> 16) & 0xff, (rgb >> 8) & 0xff), rgb & 0xff) > 128) {
                    num++;
                }
            }
        }
        return num;
    }

    // ---- node B ------------------------------------------------------------------------

    private static Process startNodeB(Path home, int msgPort, int stmPort) throws Exception {
        String addrB = null;
        for (int i = 254; addrB == null; i--) {
            String addr = "127.0.0." + i; //$NON-NLS-1$
            try (ServerSocket s1 = new ServerSocket(); ServerSocket s2 = new ServerSocket()) {
                s1.bind(new InetSocketAddress(InetAddress.getByName(addr), msgPort));
                s2.bind(new InetSocketAddress(InetAddress.getByName(addr), stmPort));
                addrB = addr;
            } catch (Exception ex) {
                // in use
            }
        }
        return SessionTestNode.launch(home, addrB, msgPort, stmPort, addrA, outB);
    }

    /** Waits for a line of B that starts with the prefix. */
    private static String expectB(String prefix) throws InterruptedException {
        // Fails after AppHarness.TIMEOUT_MS when no matching line arrives.
        return SessionTestNode.expect(outB, prefix, AppHarness.TIMEOUT_MS);
    }
}
