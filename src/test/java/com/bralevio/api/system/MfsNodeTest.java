/*
 * Brings the node runtime up and down twice in one JVM to check that it starts again after a
 * shutdown. setUp points user.home at a fresh temporary folder and gives the message and stream
 * ports free loopback ports. tearDown shuts down any node that is still there and restores
 * user.home. Each round checks that activation hands over exactly one performer, the system mixer,
 * that resource status events arrive, and that shutdown removes all performers.
 */
package com.bralevio.api.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.protocol.ResourceStatus;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The node runtime starts, reports its load, stops, and starts again (a reboot). */
class MfsNodeTest {

    /**
     * The user.home value before the test, restored in tearDown.
     */
    private String oldHome;

    @BeforeEach
    void setUp() throws Exception {
        oldHome = System.getProperty("user.home"); //$NON-NLS-1$
        System.setProperty("user.home", //$NON-NLS-1$
            Files.createTempDirectory("node-home").toString()); //$NON-NLS-1$
        // Free ports: the program may run beside the tests.
        SystemProperty prop = SystemProperty.getCurrentProperty();
        prop.setSysMessagePortNumber(freePort());
        prop.setStmStreamPortNumber(freePort());
    }

    /** @return a free port below the ephemeral range (so no outgoing socket takes it meanwhile). */
    static int freePort() throws Exception {
        // Starts at a random port from 20000 to 28999 and steps upward until a bind on loopback
        // succeeds; the socket is closed before returning, so the port is only likely to stay
        // free.
        for (int port = 20000 + (int) (Math.random() * 9000); ; port++) {
            try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException ex) {
                continue;
            }
        }
    }

    @AfterEach
    void tearDown() {
        MfsNode node = MfsNode.getInstance();
        // getInstance gives null when no node was initialised.
        if (node != null) {
            node.shutdown();
        }
        System.setProperty("user.home", oldHome); //$NON-NLS-1$
    }

    @Test
    void nodeRunsTheSystemMixerAndRestarts() throws Exception {
        List<StreamPerformer> handed = new CopyOnWriteArrayList<>();
        for (int round = 0; round < 2; round++) {
            // initialize creates the node without running it; only activate starts it.
            MfsNode node = MfsNode.initialize(false);
            node.setExternalConsole(new ExternalConsole() {
                @Override
                public void addNewStreamPerformer(StreamPerformer pfmr) {
                    handed.add(pfmr);
                }

                @Override
                public void addNewSessionMember(SessionMember mfMem) {
                }

                @Override
                public void addSessionOwner(SessionOwner mfOwn) {
                }
            });
            List<ResourceStatus> stats = new CopyOnWriteArrayList<>();
            node.addSystemEventListener(ev -> {
                if (ev instanceof ResourceStatusEvent) {
                    stats.add(((ResourceStatusEvent) ev).getResourceStatus());
                }
            });
            assertFalse(MfsNode.isRunning());
            node.activate();
            assertTrue(MfsNode.isRunning());

            // Each activation hands exactly one new performer to the external console, so the
            // count after round r is r + 1.
            assertEquals(round + 1, handed.size());
            List<StreamPerformer> ls = StreamPerformer.getStreamPerformerList();
            assertEquals(1, ls.size());
            assertTrue(IoChecker.isSystemMixer(ls.get(0).getSegmentIo()));
            // The system mixer is the only performer, and the first name in the communication
            // object list contains "System Mixer".
            assertTrue(node.getCommObjectNameList().get(0).contains("System Mixer")); //$NON-NLS-1$

            long end = System.currentTimeMillis() + 5000;
            // Polls every 50 ms for up to 5 s for the first ResourceStatusEvent.
            while (stats.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertFalse(stats.isEmpty());
            assertTrue(stats.get(0).getOutgoingBitRate() >= 0);

            node.shutdown();
            // After shutdown the node reports not running and no performer is left, so the next
            // round starts from nothing.
            assertFalse(MfsNode.isRunning());
            assertTrue(StreamPerformer.getStreamPerformerList().isEmpty());
        }
    }
}
