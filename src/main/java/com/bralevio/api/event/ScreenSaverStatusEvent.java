package com.bralevio.api.event;

/**
 * The host's screen saver started (active) or stopped.
 */
public class ScreenSaverStatusEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    private final boolean active;

    public ScreenSaverStatusEvent(Object source, boolean active) {
        super(source);
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Prints e.g. "ScreenSaverStatusEvent: active"; the prefix is the simple class name from
        // SystemEvent.
        return super.toString() + ": " + (active ? "active" : "inactive"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
