/*
 * Closing the full-screen window returns to the normal main frame, then shuts the application
 * down.
 */
package com.bralevio.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class FullScreenWindowAdaptor extends WindowAdapter {

    @Override
    public void windowClosing(WindowEvent ev) {
        MfsGui mf = MfsGui.getInstance();
        mf.switchScreenMode();
        mf.shutdown();
    }

}
