package com.bralevio.gui.misc;

import com.bralevio.api.util.LogPrinter;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A read-only text area for log and message lines (BorderLayout; the text is in the centre,
 * so callers may add a button bar at the south). println and clear may be called from any
 * thread.
 */
@SuppressWarnings("serial")
public class MessagePanel extends JPanel implements LogPrinter {

    private static final String STR_NEW_LINE = "\n"; //$NON-NLS-1$

    private final JTextArea txtArea;

    public MessagePanel() {
        super(new BorderLayout());
        txtArea = new JTextArea();
        txtArea.setEditable(false);
        txtArea.setFont(GuiConstants.FONT_TEXT_12PT);
        add(new JScrollPane(txtArea), BorderLayout.CENTER);
    }

    /** Adds the line at the end and scrolls to it. */
    @Override
    public void println(String line) {
        runOnEdt(() -> {
            // The line is captured when println is called; the newline is added here.
            txtArea.append(line + STR_NEW_LINE);
            // Moving the caret to the end makes the scroll pane follow the new line.
            txtArea.setCaretPosition(txtArea.getDocument().getLength());
        });
    }

    /** Removes all lines. */
    public void clear() {
        runOnEdt(() -> txtArea.setText("")); //$NON-NLS-1$
    }

    /** Text changes happen on the event dispatch thread, in the order they were asked for. */
    private static void runOnEdt(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            // On the event dispatch thread the task runs at once, ahead of tasks still queued from
            // other threads.
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
