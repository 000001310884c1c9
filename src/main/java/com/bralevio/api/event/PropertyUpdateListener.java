package com.bralevio.api.event;

import com.bralevio.api.system.SystemProperty;

/**
 * Told when the settings have been applied.
 */
public interface PropertyUpdateListener {

    /**
     * Called after {@link SystemProperty#applyUpdates()}, on the thread that applied them.
     * @param prop the live settings.
     */
    void propertyUpdate(SystemProperty prop);
}
