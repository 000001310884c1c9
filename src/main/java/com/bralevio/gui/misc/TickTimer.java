package com.bralevio.gui.misc;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Timer;

/**
 * A timer shared by all users of the same interval. It ticks on the event dispatch thread and
 * runs only while it has listeners; a listener may remove itself while it handles a tick.
 */
public final class TickTimer {

    /**
     * One timer per interval in milliseconds, guarded by the class lock of getInstance; entries
     * are never removed.
     */
    private static final Map<Integer, TickTimer> mapTimer = new HashMap<Integer, TickTimer>();

    private final Timer timer;

    private TickTimer(int interval) {
        // Made without a listener and stopped; addActionListener starts it.
        timer = new Timer(interval, null);
    }

    /** The timer of the interval (milliseconds), made on first use. */
    public static synchronized TickTimer getInstance(int interval) {
        TickTimer tickTimer = mapTimer.get(interval);
        if (tickTimer == null) {
            tickTimer = new TickTimer(interval);
            mapTimer.put(interval, tickTimer);
        }
        return tickTimer;
    }

    /** Adds the listener and starts the timer if it was stopped. */
    public synchronized void addActionListener(ActionListener listener) {
        timer.addActionListener(listener);
        // A running timer is left alone, so the new listener joins on the next tick.
        if (!timer.isRunning()) {
            timer.start();
        }
    }

    /** Removes the listener and stops the timer when none is left. */
    public synchronized void removeActionListener(ActionListener listener) {
        timer.removeActionListener(listener);
        // Stopping when empty keeps idle timers silent; a later add starts it again.
        if (timer.getActionListeners().length == 0) {
            timer.stop();
        }
    }
}
