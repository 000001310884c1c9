package com.bralevio.gui;

import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.console.Console;
import com.bralevio.gui.console.ConsoleMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.bralevio.gui.misc.CommandExecutor;

/**
 * Test harness: starts the program once per test JVM the way DefaultAppComponent does (MfsGui.setup
 * through AppComponent.initialize) and drives it on the EDT and the command thread. The node
 * listens on a free loopback address (127.0.0.x) so that it does not collide with other instances.
 * Modal dialogs are answered by finding the showing window and clicking its button.
 */
public final class AppHarness {

    public static final long TIMEOUT_MS = 30000;
    /**
     * Labels from the look and feel, so they match the JOptionPane buttons in any locale.
     */
    public static final String OK = UIManager.getString("OptionPane.okButtonText"); //$NON-NLS-1$
    public static final String YES = UIManager.getString("OptionPane.yesButtonText"); //$NON-NLS-1$
    public static final String NO = UIManager.getString("OptionPane.noButtonText"); //$NON-NLS-1$

    /** One permit per completed start (initialize ... startup), reboots included. */
    private static final Semaphore STARTED = new Semaphore(0);

    /**
     * null while the harness has no started program; start() then always launches.
     */
    private static String[] curArgs = null;
    /**
     * Chosen once and kept for the JVM.
     */
    private static String loopback = null;

    /** The application component of the tests: signals each finished start. */
    public static class TestApp extends DefaultAppComponent {
        public TestApp(String[] args) {
            super(args);
        }

        @Override
        public void startup() {
            super.startup();
            // Released after super.startup(), so a permit means the start has finished.
            STARTED.release();
        }
    }

    private AppHarness() {
    }

    /**
     * Starts the program (or keeps the running one when it was started with the same arguments)
     * and waits until the main window and the console are set up.
     */
    public static synchronized MfsGui start(String... args) throws Exception {
        // curArgs is null after stop(), so this is false then.
        if (isRunning() && Arrays.equals(args, curArgs)) {
            return MfsGui.getInstance();
        }
        launch(args);
        awaitStartup();
        return MfsGui.getInstance();
    }

    /**
     * Starts the program without waiting (for dialogs that show during the start); a running
     * program is shut down first. It starts with no saved window settings (main window shown,
     * console hidden). Follow with awaitStartup().
     */
    public static synchronized void launch(String... args) throws Exception {
        launch(true, args);
    }

    /** Shuts down and starts again with the same arguments, keeping the saved window settings. */
    public static synchronized MfsGui restart() throws Exception {
        String[] args = curArgs;
        launch(false, args);
        awaitStartup();
        return MfsGui.getInstance();
    }

    private static void launch(boolean fresh, String[] args) throws Exception {
        if (isRunning()) {
            stop();
        }
        // A permit left by an earlier start or reboot would otherwise let awaitStartup return at
        // once.
        STARTED.drainPermits();
        SystemProperty sp = SystemProperty.getCurrentProperty();
        // Set and applied before initialize so the node listens on this address.
        sp.setSysLocalIpAddress(loopback());
        SystemProperty.applyUpdates();
        if (fresh) {
            // Only a fresh launch drops the window settings; restart() keeps them.
            new File(SystemProperty.getUserFolderName(), "WindowSettings.json").delete(); //$NON-NLS-1$
        }
        // A copy, so a caller changing its array cannot change the comparison in start().
        curArgs = args.clone();
        new TestApp(args).initialize();
    }

    /** Waits for the next finished start (first start or reboot). */
    public static void awaitStartup() throws Exception {
        if (!STARTED.tryAcquire(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("the program did not start: " + diagnosis()); //$NON-NLS-1$
        }
        // The permit alone does not mean the console exists and the node runs.
        waitFor(() -> Console.getInstance() != null && MfsNode.isRunning());
        // An empty task on the EDT returns only after the events queued before it have run.
        edt(() -> { });
    }

    /** The showing windows and what the command thread and the EDT are doing. */
    private static String diagnosis() {
        StringBuilder sb = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                sb.append("\nshowing: ").append(w.getClass().getName()).append(' ') //$NON-NLS-1$
                    .append(w instanceof Dialog ? ((Dialog) w).getTitle() : "") //$NON-NLS-1$
                    .append(find(w, JOptionPane.class, p -> true) != null
                        ? " " + find(w, JOptionPane.class, p -> true).getMessage() : ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        Thread.getAllStackTraces().forEach((t, st) -> {
            // Only these threads; the EDT's names start with "AWT-EventQueue". 25 frames each keep
            // the message readable.
            if (t.getName().equals("command thread") || t.getName().startsWith("AWT-EventQueue")) { //$NON-NLS-1$ //$NON-NLS-2$
                sb.append("\n").append(t.getName()); //$NON-NLS-1$
                for (int i = 0; i < Math.min(st.length, 25); i++) {
                    sb.append("\n  at ").append(st[i]); //$NON-NLS-1$
                }
            }
        });
        return sb.toString();
    }

    /** Shuts the program down as the main window's close does, and waits until it is down. */
    public static synchronized void stop() throws Exception {
        MfsGui gui = MfsGui.getInstance();
        // shutdown() runs on the EDT as a window close would; the wait follows outside it.
        edt(() -> gui.shutdown());
        awaitShutdown(gui);
        curArgs = null;
    }

    /** Waits until a shutdown of the program with this main window has finished. */
    public static void awaitShutdown(MfsGui gui) throws Exception {
        // Down means the node stopped, the main window disposed and no thread ending in "Shutdown
        // Controller" still alive.
        waitFor(() -> !MfsNode.isRunning() && !gui.isDisplayable()
            && Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.isAlive() && t.getName().endsWith("Shutdown Controller"))); //$NON-NLS-1$
    }

    public static boolean isRunning() {
        MfsGui gui = MfsGui.getInstance();
        return gui != null && gui.isDisplayable() && MfsNode.isRunning();
    }

    public static MfsGui gui() {
        return MfsGui.getInstance();
    }

    public static Console console() {
        return Console.getInstance();
    }

    public static ConsoleMenu menu() {
        return Console.getInstance().getConsoleMenu();
    }

    /** The loopback address the node listens on. */
    public static synchronized String loopback() throws Exception {
        if (loopback == null) {
            SystemProperty sp = SystemProperty.getCurrentProperty();
            int[] ports = { sp.getSysMessagePortNumber(), sp.getStmStreamPortNumber() };
            for (int i = 2; i < 255 && loopback == null; i++) {
                String addr = "127.0.0." + i; //$NON-NLS-1$
                boolean free = true;
                for (int port : ports) {
                    try (ServerSocket ss = new ServerSocket()) {
                        ss.bind(new InetSocketAddress(InetAddress.getByName(addr), port));
                    } catch (Exception ex) {
                        free = false;
                    }
                }
                if (free) {
                    loopback = addr;
                }
            }
        }
        return loopback;
    }

    // ---- threads -------------------------------------------------------------------

    /** Runs on the EDT and waits. */
    public static void edt(Runnable task) throws Exception {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            // invokeAndWait wraps an exception thrown by the task in InvocationTargetException.
            SwingUtilities.invokeAndWait(task);
        }
    }

    /** Computes on the EDT. */
    public static <T> T edt(Callable<T> task) throws Exception {
        AtomicReference<T> res = new AtomicReference<T>();
        AtomicReference<Exception> err = new AtomicReference<Exception>();
        // Checked exceptions cannot leave the Runnable, so they are carried out and rethrown on
        // the calling thread.
        edt(() -> {
            try {
                res.set(task.call());
            } catch (Exception ex) {
                err.set(ex);
            }
        });
        if (err.get() != null) {
            throw err.get();
        }
        return res.get();
    }

    /** Runs on the command thread and waits until it and what it queued before is done. */
    public static void command(Runnable task) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        CommandExecutor.useCommandThread(() -> {
            try {
                task.run();
            } finally {
                // In finally so a task that throws does not turn into a timeout; its exception is
                // not passed back.
                done.countDown();
            }
        });
        if (!done.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("command thread busy"); //$NON-NLS-1$
        }
    }

    /** Chooses a console menu item by its label and waits (items that open no modal dialog). */
    public static void menuItem(String label) throws Exception {
        edt(() -> menu().doActionOnEdt(label, console()));
    }

    /** Chooses a console menu item by its label without waiting (items that open a dialog). */
    public static void menuItemLater(String label) {
        // invokeLater, because waiting would block the test until the dialog closed.
        SwingUtilities.invokeLater(() -> menu().doActionOnEdt(label, console()));
    }

    // ---- windows and dialogs ----------------------------------------------------------

    /** Polls until the condition holds (evaluated on the EDT). */
    public static void waitFor(BooleanSupplier cond) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        // The condition runs on the EDT every 50 ms; the deadline is checked only after it was
        // false, so it is tried at least once.
        while (!edt(() -> cond.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out"); //$NON-NLS-1$
            }
            Thread.sleep(50);
        }
    }

    /** Waits for a showing dialog whose title contains the text (null: any showing dialog). */
    public static Dialog waitDialog(String title) throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<Dialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()
                    && (title == null || String.valueOf(((Dialog) w).getTitle()).contains(title))) {
                    found.set((Dialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** The message of a JOptionPane dialog, as text. */
    public static String message(Window w) throws Exception {
        return edt(() -> {
            JOptionPane pane = find(w, JOptionPane.class, p -> true);
            return String.valueOf(pane.getMessage());
        });
    }

    /** Clicks the button with the text in the window (see click). */
    public static void press(Window w, String text) throws Exception {
        AbstractButton btn = edt(() -> find(w, AbstractButton.class, b -> text.equals(b.getText())));
        if (btn == null) {
            throw new AssertionError("no button " + text); //$NON-NLS-1$
        }
        click(btn);
    }

    /**
     * Clicks the button on the EDT and lets the EDT run what it queued; returns also when the
     * click opens a modal dialog (answer it with press/answer).
     */
    public static void click(AbstractButton btn) throws Exception {
        // A modal dialog's own event loop still runs the empty task below, so this returns while
        // the dialog shows; doClick inside invokeAndWait would block until it closed.
        SwingUtilities.invokeLater(() -> btn.doClick());
        edt(() -> { });
    }

    /** Waits for a showing dialog that holds a JOptionPane (a PopupMessage or a confirmation). */
    public static Dialog waitOptionPane() throws Exception {
        AtomicReference<Dialog> found = new AtomicReference<Dialog>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()
                    && find(w, JOptionPane.class, p -> true) != null) {
                    found.set((Dialog) w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Waits for a JOptionPane dialog, clicks its button (e.g. OK, YES, NO) and waits until it has
     * closed. @return the dialog's message
     */
    public static String answer(String button) throws Exception {
        Dialog dlg = waitOptionPane();
        String msg = message(dlg);
        press(dlg, button);
        // Waiting for the close keeps the next waitOptionPane from finding this dialog again.
        waitFor(() -> !dlg.isShowing());
        return msg;
    }

    /** First component of the type in the tree that matches, or null. Call on the EDT. */
    public static <T> T find(Component root, Class<T> type, Predicate<T> match) {
        List<T> all = findAll(root, type);
        for (T comp : all) {
            if (match.test(comp)) {
                return comp;
            }
        }
        return null;
    }

    /** All components of the type in the tree, depth first. Call on the EDT. */
    public static <T> List<T> findAll(Component root, Class<T> type) {
        List<T> res = new ArrayList<T>();
        collect(root, type, res);
        return res;
    }

    private static <T> void collect(Component comp, Class<T> type, List<T> res) {
        if (type.isInstance(comp)) {
            res.add(type.cast(comp));
        }
        if (comp instanceof Container) {
            for (Component child : ((Container) comp).getComponents()) {
                collect(child, type, res);
            }
        }
        // A JMenu's items live in its popup menu, not among its children.
        if (comp instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) comp).getMenuComponents()) {
                collect(child, type, res);
            }
        }
    }

    /** @return the file chooser of a showing dialog, or null. Call on the EDT. */
    static JFileChooser chooser() {
        for (Window w : Window.getWindows()) {
            // Only showing dialogs count; the first one holding a file chooser wins.
            JFileChooser fc = (w instanceof Dialog && w.isShowing())
                ? find(w, JFileChooser.class, c -> true) : null;
            if (fc != null) {
                return fc;
            }
        }
        return null;
    }
}
