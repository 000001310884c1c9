/*
 * Checks that isUpdated reports only differences in settings that need a restart. A fresh instance
 * from newInstance starts equal to the current settings. Debug logging, mixing speed and an unset
 * versus loopback local address do not count as updates; a different message port does.
 */
package com.bralevio.api.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Which changes need a restart. */
class SystemPropertyTest {

    @TempDir
    static Path home;
    private static String oldHome;

    @BeforeAll
    static void useTempHome() {
        // The first load writes the settings file into the user folder.
        oldHome = System.getProperty("user.home");
        // Set once for the class, before the first settings load writes its file.
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    @Test
    void onlyRestartSettingsCountAsUpdated() {
        SystemProperty cur = SystemProperty.getCurrentProperty();
        SystemProperty tmp = SystemProperty.newInstance();
        assertFalse(cur.isUpdated(tmp));

        tmp.setSysLogDebug(!cur.isSysLogDebug());
        tmp.setSysVidMixMovingSpeed(cur.getSysVidMixMovingSpeed() / 2);
        // Debug logging and the mixing speed take effect without a restart.
        assertFalse(cur.isUpdated(tmp));

        // No address and the loopback address are the same.
        tmp.setSysLocalIpAddress(cur.getSysLocalIpAddress() == null ? "127.0.0.1" : //$NON-NLS-1$
            cur.getSysLocalIpAddress());
        assertFalse(cur.isUpdated(tmp));

        tmp.setSysMessagePortNumber(cur.getSysMessagePortNumber() + 1);
        // The message port is one of the settings that require a restart.
        assertTrue(cur.isUpdated(tmp));
    }
}
