package com.bralevio.gui.misc;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Modal message dialogs. They may be called from any thread (off the event dispatch thread they
 * wait until the user closes the dialog), with a null parent and a null message.
 */
public final class PopupMessage {

    /**
     * The titles are read once, when the class initialises.
     */
    private static final String STR_TITLE_MESSAGE = Messages.getString("PopupMessage.0"); //$NON-NLS-1$
    private static final String STR_TITLE_WARNING = Messages.getString("PopupMessage.1"); //$NON-NLS-1$
    private static final String STR_TITLE_ERROR = Messages.getString("PopupMessage.2"); //$NON-NLS-1$
    private static final String STR_TITLE_CONFIRMATION = Messages.getString("PopupMessage.3"); //$NON-NLS-1$

    private PopupMessage() {
    }

    /** Shows an information message. */
    public static void message(Component parent, String msg) {
        show(parent, toText(msg), STR_TITLE_MESSAGE, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Shows a warning.
     * @param msg a String, an exception (its message is shown) or null
     */
    public static void warning(Component parent, Object msg) {
        show(parent, toText(msg), STR_TITLE_WARNING, JOptionPane.WARNING_MESSAGE);
    }

    /** Shows an error message. */
    public static void error(Component parent, String msg) {
        show(parent, toText(msg), STR_TITLE_ERROR, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks a yes/no question.
     * @return true when the user answers yes
     */
    public static boolean confirmation(Component parent, String msg) {
        final String text = toText(msg);
        // An array, so the lambda can write the answer; it stays CLOSED_OPTION when the wait is
        // interrupted.
        final int[] answer = { JOptionPane.CLOSED_OPTION };
        runOnEdt(() -> answer[0] = JOptionPane.showConfirmDialog(parent, text,
                STR_TITLE_CONFIRMATION, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE));
        // Closing the dialog or an interrupted wait counts as no.
        return answer[0] == JOptionPane.YES_OPTION;
    }

    private static void show(Component parent, String text, String title, int type) {
        runOnEdt(() -> JOptionPane.showMessageDialog(parent, text, title, type));
    }

    /** A throwable shows its message, or its class name when it has none; null shows nothing. */
    private static String toText(Object msg) {
        String text = ""; //$NON-NLS-1$
        if (msg instanceof Throwable) {
            Throwable ex = (Throwable) msg;
            text = (ex.getMessage() != null) ? ex.getMessage() : ex.getClass().getName();
        } else if (msg != null) {
            text = msg.toString();
        }
        return text;
    }

    /** Runs the dialog on the event dispatch thread and waits for it to close. */
    private static void runOnEdt(Runnable dialog) {
        // invokeAndWait throws when called on the event dispatch thread, so the dialog runs
        // directly here; being modal, it still blocks until closed.
        if (SwingUtilities.isEventDispatchThread()) {
            dialog.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(dialog);
        } catch (InterruptedException ex) {
            // The interrupt flag is set again and the caller stops waiting while the dialog may
            // still show; confirmation then returns false.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException) {
                // Runtime exceptions from the dialog pass through unchanged; errors and checked
                // causes are wrapped.
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
