/*
 * Runs node B in its own JVM and gives the parent test two helpers, launch and expect, for talking
 * to it. launch starts this class's main with the address, ports and portal as arguments, and
 * copies every "@@" line that B prints, without the prefix, into a shared list; expect takes
 * matching lines out of that list. main sets up and activates a node, then handles one command per
 * stdin line and answers through out. join adds a listener that prints state, member, source,
 * message and bell events, and saves a history when the member leaves a running session, which
 * REJOIN later reads.
 */
package com.bralevio.api.session;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.RingBellEvent;
import com.bralevio.api.event.SessionMemberStateEvent;
import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.dialog.session.SesHistory;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StudioInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Node B of SessionTest and SessionJobsTest, run as its own process (a node is one per process): it follows the
 * commands on stdin and answers with lines starting with "@@" on stdout.
 */
public class SessionTestNode {

    /**
     * Starts node B as its own process on addrB with the portal at portal; the lines it says
     * ("@@" taken off) are added to out, which is notified.
     */
    public static Process launch(Path home, String addrB, int msgPort, int stmPort, String portal,
            List<String> out) throws IOException {
        // Uses the same java binary and classpath as the test JVM. Headless mode needs no display,
        // and user.home points at the given directory.
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") //$NON-NLS-1$
            + File.separator + "bin" + File.separator + "java", //$NON-NLS-1$ //$NON-NLS-2$
            "-Djava.awt.headless=true", "-Duser.home=" + home, //$NON-NLS-1$ //$NON-NLS-2$
            "-cp", System.getProperty("java.class.path"), //$NON-NLS-1$ //$NON-NLS-2$
            SessionTestNode.class.getName(), addrB, Integer.toString(msgPort),
            Integer.toString(stmPort), portal);
        // Merges stderr into stdout so one reader drains both streams; lines without "@@", such as
        // log output, are dropped.
        pb.redirectErrorStream(true);
        Process proc = pb.start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in =
                    new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.startsWith("@@")) { //$NON-NLS-1$
                        // out is both the lock and the monitor that expect waits on, so notifyAll
                        // wakes a waiting expect at once.
                        synchronized (out) {
                            out.add(line.substring(2));
                            out.notifyAll();
                        }
                    }
                }
            } catch (Exception ex) {
                // process ended
            }
        });
        // As a daemon, the reader does not keep the test JVM alive; it ends when the child's
        // output reaches end of stream.
        reader.setDaemon(true);
        reader.start();
        return proc;
    }

    /** Waits for a line of B starting with the prefix and takes it (lines are taken in order). */
    public static String expect(List<String> out, String prefix, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // Scans every line collected so far and takes the first one that matches, leaving earlier
        // non-matching lines in place. Example: with ["MEMBERS 2", "JOINED 7"], expect "JOINED"
        // returns "JOINED 7" and keeps "MEMBERS 2". It returns right after remove, so the loop
        // does not continue over the changed list.
        synchronized (out) {
            while (System.currentTimeMillis() < end) {
                for (String line : out) {
                    if (line.startsWith(prefix)) {
                        out.remove(line);
                        return line;
                    }
                }
                // wait releases the lock so the reader can add lines, and the check repeats at
                // least every 100 ms until the deadline.
                out.wait(100);
            }
        }
        throw new AssertionError("B did not say " + prefix); //$NON-NLS-1$
    }

    public static void main(String[] args) throws Exception {
        // The arguments are B's address, the message port, the stream port and the portal address,
        // in the order launch passes them.
        SystemProperty sp = SystemProperty.getCurrentProperty();
        sp.setSysLocalIpAddress(args[0]);
        sp.setSysMessagePortNumber(Integer.parseInt(args[1]));
        sp.setStmStreamPortNumber(Integer.parseInt(args[2]));
        sp.setSysAuthenticationData(new AuthenticationData("bob", "pw").getAuthenticationData());
        String portal = args[3];
        MfsNode.initialize(false).activate();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 3 keeps the text of a MSG, spaces included, whole in cmd[2].
            String[] cmd = line.split(" ", 3);
            SessionMember mfMem = SessionMember.getInstance();
            switch (cmd[0]) {
            case "JOIN": // the first session, or the one named
                // Joins the first listed session, or the first one with the given name. When none
                // matches, B prints nothing and the parent's expect times out.
                for (SessionProperty sesProp : SessionMember.getSessionPropertyList(portal)) {
                    if (cmd.length == 1 || sesProp.getSessionName().equals(cmd[1])) {
                        join(new MemberProperty(sesProp));
                        break;
                    }
                }
                break;
            case "OPEN": // a session in the open space, joined at once
                // The portal also serves as the relay, and the session goes into the open space's
                // id, where several sessions may run side by side.
                SessionProperty sesProp = new SessionProperty();
                sesProp.setPortalServerAddress(portal);
                sesProp.setRelayServerAddress(portal);
                sesProp.setStudioID(StudioInfo.getOpenStudioInfo().getStudioId());
                sesProp.setSessionName(cmd[1]);
                SessionMember.setupNewSession(sesProp);
                join(new MemberProperty(sesProp));
                break;
            case "SEND":
                mfMem.addSourceStream(newCameraStream());
                break;
            case "REJOIN": // as ActHnSession does from a history
                // Takes the first saved history. If the portal still lists a session with the same
                // studio id and name, that current property replaces the stored one; otherwise the
                // stored one is used as it is.
                MemberProperty memProp = SesHistory.loadSessionHistoryArray()[0].getMemberProperty();
                SessionProperty old = memProp.getSessionProperty();
                for (SessionProperty cur
                        : SessionMember.getSessionPropertyList(old.getPortalServerAddress())) {
                    if (cur.getStudioId().equals(old.getStudioId())
                            && cur.getSessionName().equals(old.getSessionName())) {
                        memProp.setSessionProperty(cur);
                    }
                }
                join(memProp);
                break;
            case "MSG":
                mfMem.dispatchInterMemberMessage(cmd[1], cmd[2]);
                break;
            case "BELL":
                mfMem.ringRemoteBell(cmd[1]);
                break;
            case "FRAMES":
                long frames = 0;
                // Checks up to 100 times at 100 ms and stops at the first nonzero total. Only
                // performers whose first input is a network stream and that have a canvas are
                // counted, so B's own camera stream is left out.
                for (int i = 0; i < 100 && frames == 0; i++) {
                    Thread.sleep(100);
                    for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
                        if (pfmr.getSegmentIo().getInputParamList().get(0).getIoType()
                                == IoType.NETWORK && pfmr.getVideoCanvas() != null) {
                            frames += pfmr.getVideoCanvas().getNumFrames();
                        }
                    }
                }
                out("FRAMES " + frames);
                break;
            case "LEAVE":
                // LEAVE still reports the history count when there is no member.
                if (mfMem != null) {
                    mfMem.leaveSession();
                }
                out("LEFT " + SesHistory.loadSessionHistoryArray().length);
                break;
            // Any other command, such as QUIT, shuts the node down and ends the process.
            default:
                MfsNode.getInstance().shutdown();
                System.exit(0);
            }
        }
    }

    private static void join(MemberProperty memProp) throws Exception {
        memProp.setMemberName("bob");
        // FRAMES relies on this, since no command tells B to receive A's stream explicitly.
        memProp.setAutoReceive(true);
        SessionMember mfMem = SessionMember.newInstance(memProp);
        mfMem.addSessionEventListener(ev -> {
            if (ev instanceof SessionMemberStateEvent) {
                SessionMemberStateEvent stEv = (SessionMemberStateEvent) ev;
                // The history is saved only when the member leaves a running session, and this
                // happens before its state is printed, so the history exists by the time the
                // parent reads the STATE line.
                if (stEv.getPreviousState() == SessionMemberState.IN_SESSION
                        && stEv.getCurrentState() == SessionMemberState.REMOVING_ALL) {
                    saveHistory(SessionMember.getInstance());
                }
                // Every state change is printed, which lets the parent wait for "STATE
                // OUT_OF_SESSION".
                out("STATE " + stEv.getCurrentState());
            } else if (ev instanceof MemberUpdateReportEvent) {
                out("MEMBERS " + ((MemberUpdateReportEvent) ev).getMemberUpdateReport()
                    .getJoiningMemberInfoArray().length);
            } else if (ev instanceof PerformerUpdateReportEvent) {
                out("SOURCES " + ((PerformerUpdateReportEvent) ev).getPerformerUpdateReport()
                    .getSourcePerformerInfoArray().length);
            } else if (ev instanceof InterMemberMessageEvent) {
                InterMemberMessageEvent msgEv = (InterMemberMessageEvent) ev;
                out("MSG " + msgEv.getSourceMemberName() + " " + msgEv.getInterMemberMessage());
            } else if (ev instanceof RingBellEvent) {
                out("BELL " + ((RingBellEvent) ev).getSourceMemberName());
            }
        });
        mfMem.joinSession();
        // Printed only after joinSession returns, together with the member id.
        out("JOINED " + mfMem.getObjectIdAsString());
    }

    /** A stream of the test camera sent to the session. */
    static SegmentIo newCameraStream() {
        // Takes the first video input device; get(0) throws when none is present.
        DeviceInfo cam = DeviceInfoManager.getInstance().getInputVideoDeviceInfoList().get(0);
        SegmentIo segIo = new SegmentIo();
        // The device's default format is used for both capture and the outgoing stream, sent over
        // TCP in active mode.
        segIo.configureInputDevice(cam, cam.getDefaultOutputFormat(), null, null);
        segIo.configureOutgoingStream(cam.getDefaultOutputFormat(), null);
        segIo.setTransportProtocol(ProtocolType.TCP, ConnectionMode.ACTIVE);
        return segIo;
    }

    /** As SessionMemberPanel saves the history on leaving. */
    private static void saveHistory(SessionMember mfMem) {
        List<SegmentIo> lsSegIo = new ArrayList<>();
        // Turns each local source back into a SegmentIo and stores the list with the member
        // property, which REJOIN later reloads.
        for (SourcePerformerInfo src : mfMem.getLocalSourcePerformerInfoArray()) {
            lsSegIo.add(src.getPerformerIo().restoreSegmentIo());
        }
        SesHistory.addSesHistoryToArray(new SesHistory(mfMem.getMemberProperty(), lsSegIo));
    }

    /**
     * Synchronized because the listener and the main thread both print. Flushing makes each line
     * reach the parent's reader at once.
     */
    private static synchronized void out(String text) {
        System.out.println("@@" + text);
        System.out.flush();
    }
}
