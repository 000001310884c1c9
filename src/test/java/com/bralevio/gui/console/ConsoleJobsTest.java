/*
 * Drives the open console window through the shared AppHarness and checks what the user sees. The
 * tree picks between a stream panel and the message log, and the log follows the chosen time
 * format and its Clear button. The resource monitor repaints when the node reports resource
 * status. Each console key stroke prints its list into the log. Every Swing read or action goes
 * through AppHarness.edt, and waits poll with AppHarness.waitFor.
 */
package com.bralevio.gui.console;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.event.SystemEventListener;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.util.Log;
import com.bralevio.gui.AppHarness;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The console window (J29-J31). */
@Timeout(value = 3, unit = TimeUnit.MINUTES)
class ConsoleJobsTest {

    @Test
    void j29TreeNavigationAndMessageLog() throws Exception {
        AppHarness.start();
        Console cons = AppHarness.console();
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);

        // a stream's node shows its panel; the root shows the message log
        JTree tree = AppHarness.edt(() -> AppHarness.find(cons, JTree.class, t -> true));
        // Row 1 is the first node under the root, which the test takes to be a stream; row 0 is
        // the root.
        AppHarness.edt(() -> tree.setSelectionRow(1));
        assertTrue(AppHarness.edt(() -> AppHarness.find(cons, StreamPanel.class, p -> p.isShowing()) != null));
        AppHarness.edt(() -> tree.setSelectionRow(0));
        JTextArea log = AppHarness.edt(() -> AppHarness.find(cons, JTextArea.class, t -> t.isShowing()));
        assertTrue(log != null);

        // time format: relative seconds, or the clock time; Clear empties the log
        try {
            // The relative format is chosen first, so the timestamp on the next line must not look
            // like a clock time.
            radio(cons, "ConsoleMessagePanel.1"); //$NON-NLS-1$
            Log.message("relative-line"); //$NON-NLS-1$
            // The pattern matches any hh:mm:ss run in the line, so under relative seconds the line
            // must hold none.
            assertFalse(line(log, "relative-line").matches(".*\\d\\d:\\d\\d:\\d\\d.*")); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            // The finally block switches back to clock time even when the assertion fails, because
            // the checks after it need the clock format.
            radio(cons, "ConsoleMessagePanel.2"); //$NON-NLS-1$
        }
        Log.message("clock-line"); //$NON-NLS-1$
        assertTrue(line(log, "clock-line").matches(".*\\d\\d:\\d\\d:\\d\\d.*")); //$NON-NLS-1$ //$NON-NLS-2$
        // The Clear button is found by its localized text, so a changed message string would make
        // the lookup come back empty.
        AppHarness.edt(() -> AppHarness.find(cons, javax.swing.JButton.class,
            b -> Messages.getString("ConsoleMessagePanel.3").equals(b.getText())).doClick()); //$NON-NLS-1$
        AppHarness.waitFor(() -> log.getText().isEmpty());
    }

    @Test
    void j30ResourceMonitorUpdatesByItself() throws Exception {
        AppHarness.start();
        Console cons = AppHarness.console();
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        ResourceMonitor mon = AppHarness.edt(() -> AppHarness.find(cons, ResourceMonitor.class, m -> true));
        if (!AppHarness.edt(() -> mon.isVisible())) {
            AppHarness.menuItem(ConsoleMenu.STR_MI_RESOURCE_MONITOR);
        }
        MonitorPanel cpu = AppHarness.edt(() -> AppHarness.find(mon, MonitorPanel.class, m -> true));
        // Takes a snapshot before any new status event arrives, so the later comparison shows a
        // repaint driven by the events alone.
        int[] before = pixels(cpu);
        Semaphore events = new Semaphore(0);
        SystemEventListener lsnr = ev -> {
            if (ev instanceof ResourceStatusEvent) {
                events.release();
            }
        };
        MfsNode.getInstance().addSystemEventListener(lsnr);
        try {
            // The listener releases one permit per ResourceStatusEvent, so this waits up to 20
            // seconds for two such events.
            assertTrue(events.tryAcquire(2, 20, TimeUnit.SECONDS));
        } finally {
            // The listener is removed even on failure, so it does not stay registered on the node.
            MfsNode.getInstance().removeSystemEventListener(lsnr);
        }
        // The empty task runs after the work already queued ahead of it, so the monitor has taken
        // in the events before its pixels are read again.
        AppHarness.edt(() -> { });
        assertFalse(Arrays.equals(before, pixels(cpu)));
    }

    @Test
    void j31ConsoleKeysPrintTheirLists() throws Exception {
        AppHarness.start();
        Console cons = AppHarness.console();
        AppHarness.menuItem(ConsoleMenu.STR_MI_CONSOLE);
        JTextArea log = AppHarness.edt(() -> AppHarness.find(cons, JTextArea.class, t -> true));
        // Each pair is a key stroke and the message key of the list title it should print.
        String[][] keys = {
            { "ctrl R", "ConsoleKeyAction.7" }, { "ctrl L", "ConsoleKeyAction.8" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            { "ctrl M", "ConsoleKeyAction.9" }, { "ctrl S", "ConsoleKeyAction.10" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            { "alt T", "ConsoleKeyAction.11" }, { "alt G", "ConsoleKeyAction.12" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            { "alt H", "ConsoleKeyAction.13" } }; //$NON-NLS-1$ //$NON-NLS-2$
        for (String[] key : keys) {
            // what a key press in the console window runs (bound WHEN_IN_FOCUSED_WINDOW)
            AppHarness.edt(() -> {
                JComponent cp = (JComponent) cons.getContentPane();
                // The binding is read from the content pane's window-wide input map and run
                // directly, so the test needs no keyboard focus.
                Object name = cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                    .get(KeyStroke.getKeyStroke(key[0]));
                cp.getActionMap().get(name).actionPerformed(
                    new ActionEvent(cp, ActionEvent.ACTION_PERFORMED, null));
            });
            String title = Messages.getString(key[1]);
            AppHarness.waitFor(() -> log.getText().contains(title));
        }
        // After all seven keys, the log must also hold the ConsoleKeyAction.0 text.
        assertTrue(log.getText().contains(Messages.getString("ConsoleKeyAction.0"))); //$NON-NLS-1$
    }

    // ---------------------------------------------------------------------------------

    private static void radio(Console cons, String key) throws Exception {
        String text = Messages.getString(key);
        AppHarness.edt(() -> AppHarness.find(cons, JRadioButton.class, b -> text.equals(b.getText())).doClick());
    }

    /** The log line holding the text, once it is there. */
    private static String line(JTextArea log, String text) throws Exception {
        AppHarness.waitFor(() -> log.getText().contains(text));
        // waitFor has already seen the text, so the stream finds a line and get() does not fail;
        // the first matching line wins.
        return AppHarness.edt(() -> Arrays.stream(log.getText().split("\n")) //$NON-NLS-1$
            .filter(l -> l.contains(text)).findFirst().get());
    }

    private static int[] pixels(JComponent comp) throws Exception {
        return AppHarness.edt(() -> {
            // The image matches the component's current size; BufferedImage refuses a zero width
            // or height, so the component must already be laid out.
            BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(),
                BufferedImage.TYPE_INT_RGB);
            comp.paint(img.getGraphics());
            // getRGB returns one packed int per pixel, row by row with a stride of the image
            // width, so two arrays are equal only if every pixel matches.
            return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        });
    }
}
