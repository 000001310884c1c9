package com.bralevio.api.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.RingBellEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionOwnerStateEvent;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioStatus;

import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Node A (this JVM, 127.0.0.1) has the portal function, opens a session and joins it; node B
 * (SessionTestNode in its own JVM, 127.0.0.2) joins, messages, receives A's stream, leaves and
 * rejoins from its history; A closes the session.
 */
class SessionTest {

    /**
     * Each await and expectB call fails with an AssertionError after this many seconds.
     */
    private static final long TIMEOUT_S = 20;

    /**
     * Passed to node B as its user.home, so every run starts B with a fresh home directory.
     */
    @TempDir
    Path tmp;

    /**
     * Events of A's owner and A's member land in this one queue. await drops every event that does
     * not match, so an event passed over while waiting for another one is gone.
     */
    private final BlockingQueue<SessionEvent> evA = new LinkedBlockingQueue<>();
    /** The lines of B not expected yet. */
    private final List<String> outB = new ArrayList<>();
    /**
     * Set from the console callback when the node hands over the session owner; volatile because
     * that callback may run on a thread other than the test's.
     */
    private volatile SessionOwner owner = null;

    @Test
    void twoNodesShareASession() throws Exception {
        // Both ports are also passed to B, so the two nodes use the same message and stream ports,
        // each on its own loopback address.
        int msgPort = freePort();
        int stmPort = freePort();
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // Its getters supply the values that finally writes back into the current property.
        SystemProperty saved = SystemProperty.newInstance();
        sp.setSysLocalIpAddress("127.0.0.1");
        sp.setSysMessagePortNumber(msgPort);
        sp.setStmStreamPortNumber(stmPort);
        // A acts as the portal that B later queries at 127.0.0.1.
        sp.setSesPortalServer(true);
        sp.setSysLdapServerUsed(false);
        sp.setSysAuthenticationData(new AuthenticationData("alice", "pw").getAuthenticationData());
        MfsNode node = MfsNode.initialize(false);
        // The node hands over its session owner through this console, and the owner's events go
        // into the same queue as the member's.
        node.setExternalConsole(new ExternalConsole() {
            public void addNewStreamPerformer(StreamPerformer pfmr) { }
            public void addNewSessionMember(SessionMember mfMem) { }
            public void addSessionOwner(SessionOwner mfOwn) {
                owner = mfOwn;
                mfOwn.addSessionEventListener(evA::add);
            }
        });
        // The node must be active before the portal is asked for studios below.
        node.activate();
        Process procB = null;
        PrintWriter toB = null;
        try {
            // A opens a session in a free studio and joins it
            StudioStatus studio = SessionMember.getStudioStatusList("127.0.0.1").stream()
                .filter(st -> !st.getUsageStatus().isOccupied()).findFirst().get();
            // The first free studio supplies the relay address, the studio id and the name; get()
            // fails the test when every studio is occupied.
            SessionProperty sesProp = new SessionProperty();
            sesProp.setPortalServerAddress("127.0.0.1");
            sesProp.setRelayServerAddress(studio.getUsageStatus().getServerAddress());
            sesProp.setStudioID(studio.getStudioInfo().getStudioId());
            sesProp.setStudioName(studio.getStudioInfo().getStudioName());
            sesProp.setSessionName("jam");
            // Registers the session at the portal and fills the owner id into sesProp, which the
            // next line checks.
            SessionMember.setupNewSession(sesProp);
            assertNotNull(sesProp.getOwnerIdAsString());
            assertEquals(1, SessionOwner.getRegisteredSessionPropertyList().size());
            // Setting up the same session again, from a copy with the same values, must throw
            // SessionException and must not add a second registration.
            assertThrows(SessionException.class,
                () -> SessionMember.setupNewSession(new SessionProperty(sesProp)));

            // Built from the registered session property, so A joins that same session.
            MemberProperty memProp = new MemberProperty(sesProp);
            memProp.setMemberName("alice");
            SessionMember memA = SessionMember.newInstance(memProp);
            memA.addSessionEventListener(evA::add);
            memA.joinSession();
            // B needs A's member id as the target of its MSG and BELL commands.
            String idA = memA.getObjectIdAsString();

            // B lists the session and joins; both get the member report
            procB = startNodeB(msgPort, stmPort);
            // Autoflush sends each command to B as soon as it is written.
            toB = new PrintWriter(procB.getOutputStream(), true);
            toB.println("JOIN");
            expectB("JOINED");
            // A waits for a join report that lists two members. expectB runs afterwards, but it
            // searches every line collected so far, so a "MEMBERS 2" that B printed earlier still
            // matches.
            awaitMembers(MemberUpdateReport.ReportType.JOIN_MEMBER_INFO, 2);
            expectB("MEMBERS 2");

            // a message and a bell from B reach A
            toB.println("MSG " + idA + " hello");
            // Takes the first message event; any other events queued ahead of it are discarded.
            InterMemberMessageEvent msg = await(InterMemberMessageEvent.class, ev -> true);
            assertEquals("bob", msg.getSourceMemberName());
            assertEquals("hello", msg.getInterMemberMessage());
            toB.println("BELL " + idA);
            assertEquals("bob", await(RingBellEvent.class, ev -> true).getSourceMemberName());

            // A's outgoing stream shows in B's source list; B receives its frames
            memA.addSourceStream(SessionTestNode.newCameraStream());
            // B prints the number of source performers in the report, so 1 means A's camera stream
            // is listed.
            expectB("SOURCES 1");
            toB.println("FRAMES");
            // B answers "FRAMES n"; n must be above zero, which shows B actually rendered frames
            // from A's stream.
            assertTrue(Long.parseLong(expectB("FRAMES").split(" ")[1]) > 0);

            // B leaves (history written) and rejoins from it
            toB.println("LEAVE");
            // B replies with the number of saved histories, so "LEFT 1" shows that leaving wrote
            // exactly one.
            assertEquals("LEFT 1", expectB("LEFT"));
            expectB("STATE OUT_OF_SESSION");
            // A's member now sees a report that lists only itself.
            awaitMembers(MemberUpdateReport.ReportType.LEAVE_MEMBER_INFO, 1);
            toB.println("REJOIN");
            expectB("JOINED");
            awaitMembers(MemberUpdateReport.ReportType.JOIN_MEMBER_INFO, 2);

            // A closes the session: the owner is CLOSED, both members are out
            owner.closeSession();
            await(SessionOwnerStateEvent.class,
                ev -> ev.getCurrentState() == SessionOwnerState.CLOSED);
            expectB("STATE OUT_OF_SESSION");
            // Polls at most 100 times at 100 ms, about 10 s, until A's member is out of the
            // session.
            for (int i = 0; i < 100 && SessionMember.isInSession(); i++) {
                Thread.sleep(100);
            }
            assertFalse(SessionMember.isInSession());
            // Closing also removes the registration that setupNewSession made.
            assertTrue(SessionOwner.getRegisteredSessionPropertyList().isEmpty());
        } finally {
            if (toB != null) {
                // QUIT falls into B's default branch, which shuts B's node down and exits; if B
                // has not ended within 5 s it is killed.
                toB.println("QUIT");
            }
            if (procB != null && !procB.waitFor(5, TimeUnit.SECONDS)) {
                procB.destroyForcibly();
            }
            node.shutdown();
            sp.setSysLocalIpAddress(saved.getSysLocalIpAddress());
            sp.setSysMessagePortNumber(saved.getSysMessagePortNumber());
            sp.setStmStreamPortNumber(saved.getStmStreamPortNumber());
            sp.setSesPortalServer(saved.isSesPortalServer());
            sp.setSysLdapServerUsed(saved.isSysLdapServerUsed());
            sp.setSysAuthenticationData(saved.getSysAuthenticationData());
        }
    }

    private Process startNodeB(int msgPort, int stmPort) throws Exception {
        return SessionTestNode.launch(tmp, "127.0.0.2", msgPort, stmPort, "127.0.0.1", outB);
    }

    /** Waits for a line from B starting with the prefix (lines are taken in order). */
    private String expectB(String prefix) throws InterruptedException {
        return SessionTestNode.expect(outB, prefix, TIMEOUT_S * 1000);
    }

    /** Waits for an event of A (member or owner). */
    private <T extends SessionEvent> T await(Class<T> cls, Predicate<T> cond)
            throws InterruptedException {
        // Example: with TIMEOUT_S 20, the deadline is the current time plus 20000 ms.
        long end = System.currentTimeMillis() + TIMEOUT_S * 1000;
        while (System.currentTimeMillis() < end) {
            // Waits only for the time still left. poll returns null on timeout, isInstance(null)
            // is false, and the loop then ends once the deadline has passed.
            SessionEvent ev = evA.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (cls.isInstance(ev) && cond.test(cls.cast(ev))) {
                return cls.cast(ev);
            }
        }
        throw new AssertionError("A got no " + cls.getSimpleName());
    }

    /** Waits until A's member (not the owner) gets a member report. */
    private void awaitMembers(MemberUpdateReport.ReportType type, int num)
            throws InterruptedException {
        // The owner receives member reports too, so only events whose source is a SessionMember
        // count. The length of the joining-member array is taken as the member count.
        await(MemberUpdateReportEvent.class, ev -> ev.getSource() instanceof SessionMember
            && ev.getMemberUpdateReport().getReportType() == type
            && ev.getMemberUpdateReport().getJoiningMemberInfoArray().length == num);
    }

    /**
     * Port 0 lets the OS choose a port. The socket is closed on return, so the port is free but
     * not reserved.
     */
    private static int freePort() throws Exception {
        try (ServerSocket ss = new ServerSocket(0)) {
            return ss.getLocalPort();
        }
    }
}
