/*
 * Tests that three property pages (SysLog, SysResourceMonitor, SesRelayServerTable) carry values
 * to and from SystemProperty objects. Each test builds a page with setupPanel(true), fills it with
 * setSystemProperty, edits its Swing fields or table model, then writes the page back with
 * updateSystemProperty. The tests share one temporary user.home, set before any test runs and
 * restored after all of them. The first and third tests change the shared object from
 * SystemProperty.getCurrentProperty(), and the second writes a new monitor bitrate into it. The
 * find helper reaches the page's fields by searching the component tree depth first.
 */
package com.bralevio.gui.dialog.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.ObjectIo;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Property pages against the settings: apply and save, reset, refused rows. */
class PropertyPagesTest {

    @TempDir
    static Path home;
    private static String oldHome;

    @BeforeAll
    static void useTempHome() {
        // Saving goes to the user folder under user.home, read at each save.
        oldHome = System.getProperty("user.home");
        System.setProperty("user.home", home.toString());
    }

    @AfterAll
    static void restoreHome() {
        // Restoring the old value keeps later code in the same JVM from writing into the temporary
        // folder, which is removed after the class.
        System.setProperty("user.home", oldHome);
    }

    @Test
    void logPageValuesAppliedComeBackFromTheSavedFile() throws Exception {
        SysLog page = new SysLog();
        page.setupPanel(true);
        SystemProperty cur = SystemProperty.getCurrentProperty();
        page.setSystemProperty(cur);

        String logFile = home.resolve("node.txt").toString();
        // With no text given, this takes the first text field in depth-first order, which this
        // test uses as the log file name.
        find(page, JTextField.class, null).setText(logFile);
        // The checkbox is matched by its label; the isSysLogReportPacket assertion below shows
        // that this label belongs to the report-packet option.
        find(page, JCheckBox.class, Messages.getString("SysLog.6")).setSelected(true); //$NON-NLS-1$
        page.updateSystemProperty(cur);
        // updateSystemProperty only copies the page into cur; applyUpdates is the step that writes
        // the file checked below.
        SystemProperty.applyUpdates();

        File saved = new File(SystemProperty.getUserFolderName(), "SystemProperty.json"); //$NON-NLS-1$
        SystemProperty read = (SystemProperty) ObjectIo.loadAsJson(saved.getPath(),
            SystemProperty.class);
        assertEquals(logFile, read.getSysLogFileName());
        assertTrue(read.isSysLogReportPacket());
        // The node id is not on this page, so this checks that the save keeps fields the page does
        // not edit.
        assertEquals(cur.getNodeId(), read.getNodeId());
    }

    @Test
    void resetFillsThePageWithTheDefaultsNotTheCurrentValues() throws Exception {
        SysResourceMonitor page = new SysResourceMonitor();
        page.setupPanel(true);
        SystemProperty cur = SystemProperty.getCurrentProperty();
        SystemProperty edit = SystemProperty.newInstance();
        edit.setSysMaxBitrateOnMonitor(3500000);
        page.setSystemProperty(edit);
        page.updateSystemProperty(cur);
        assertEquals(3500000, cur.getSysMaxBitrateOnMonitor());

        // What the page's reset button does once confirmed.
        page.setSystemProperty(SystemProperty.getDefaultProperty());
        SystemProperty tmp = SystemProperty.newInstance();
        // A fresh target instead of cur, so the result shows only what the page now holds. The
        // assertNotEquals works only while the default bitrate is not 3500000.
        page.updateSystemProperty(tmp);
        assertNotEquals(3500000, tmp.getSysMaxBitrateOnMonitor());
        assertEquals(SystemProperty.getDefaultProperty().getSysMaxBitrateOnMonitor(),
            tmp.getSysMaxBitrateOnMonitor());
    }

    @Test
    void relayTableRefusesBadRowsAndEditsStayOffTheSettingsUntilApplied() throws Exception {
        SystemProperty cur = SystemProperty.getCurrentProperty();
        // A single known row, so that row 0 is the "relay" entry.
        cur.setRelayServerInfoArray(new RelayServerInfo[] {
            new RelayServerInfo("relay", "127.0.0.1", true, true)}); //$NON-NLS-1$ //$NON-NLS-2$
        SesRelayServerTable page = new SesRelayServerTable();
        page.setupPanel(true);
        page.setSystemProperty(cur);

        page.mdlTermInf.setValueAt("changed", 0, 1); //$NON-NLS-1$
        // A model edit does not reach cur until updateSystemProperty runs.
        assertEquals("relay", cur.getRelayServerInfoArray()[0].getNodeName()); //$NON-NLS-1$

        page.mdlTermInf.addRow(new RelayServerInfo("empty", "", true, true)); //$NON-NLS-1$ //$NON-NLS-2$
        SystemProperty tmp = SystemProperty.newInstance();
        assertThrows(SystemException.class, () -> page.updateSystemProperty(tmp));
        // A new instance holds one row, and that count is unchanged, so a refused update writes no
        // rows.
        assertEquals(1, tmp.getRelayServerInfoArray().length);

        // Column 2 is the address and column 1 is the node name, so only the empty name in row 0
        // is left to refuse.
        page.mdlTermInf.setValueAt("127.0.0.1", 1, 2); //$NON-NLS-1$
        page.mdlTermInf.setValueAt("", 0, 1); //$NON-NLS-1$
        assertThrows(SystemException.class, () -> page.updateSystemProperty(tmp));

        page.mdlTermInf.setValueAt("b", 0, 1); //$NON-NLS-1$
        page.mdlTermInf.setValueAt("a", 1, 1); //$NON-NLS-1$
        // Rows entered as "b","a" come back as "a","b", so the page orders the rows by node name
        // when it writes them.
        page.updateSystemProperty(tmp);
        RelayServerInfo[] rows = tmp.getRelayServerInfoArray();
        assertEquals("a", rows[0].getNodeName()); //$NON-NLS-1$
        assertEquals("b", rows[1].getNodeName()); //$NON-NLS-1$
    }

    /** The first component of the class (with the text, when given) under the container. */
    private static <T extends Component> T find(Container cont, Class<T> cls, String text) {
        for (Component comp : cont.getComponents()) {
            if (cls.isInstance(comp) && (text == null
                || text.equals(((javax.swing.AbstractButton) comp).getText()))) {
                return cls.cast(comp);
            }
            if (comp instanceof Container) {
                T found = find((Container) comp, cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
