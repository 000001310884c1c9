package com.bralevio.api.stream;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** Test settings folder and waiting. */
final class StreamTestSupport {

    /**
     * Null until useTempHome runs, so cleanup then leaves user.home alone.
     */
    private static String oldHome = null;

    private StreamTestSupport() {
    }

    /** Reads the settings from a fresh folder (so the defaults apply). */
    static void useTempHome() throws Exception {
        Path home = Files.createTempDirectory("stream-home"); //$NON-NLS-1$
        oldHome = System.getProperty("user.home"); //$NON-NLS-1$
        System.setProperty("user.home", home.toString()); //$NON-NLS-1$
    }

    /** Deletes every performer and puts user.home back. */
    static void cleanup() {
        // Deleting every performer lets the next test start with an empty performer list.
        for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
            pfmr.delete();
        }
        if (oldHome != null) {
            System.setProperty("user.home", oldHome); //$NON-NLS-1$
        }
    }

    /** Waits up to 5 s for the condition. */
    static void await(String what, BooleanSupplier cond) throws InterruptedException {
        // Fails the test by assertion after 5 s. The condition is polled every 20 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out: " + what); //$NON-NLS-1$
            Thread.sleep(20);
        }
    }

    /** @return a free port below the ephemeral range (so no outgoing socket takes it meanwhile). */
    static int freePort() {
        // Starts at a random port in 20000..28999 and moves up one port on each failed bind. The
        // probe socket is closed on return, so the port is only known free at that moment.
        for (int port = 20000 + (int) (Math.random() * 9000); ; port++) {
            try (ServerSocket ss = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
                return port;
            } catch (IOException ex) {
                continue;
            }
        }
    }

    static DeviceInfo camera() {
        // Needs at least one video input device, otherwise get(0) throws.
        return DeviceInfoManager.getInstance().getInputVideoDeviceInfoList().get(0);
    }
}
