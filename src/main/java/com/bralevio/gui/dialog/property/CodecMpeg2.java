/*
 * Groups the MPEG-2 decoder settings into a tabbed pane with one tab, and passes loading and
 * saving of a SystemProperty to each child panel in array order.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class CodecMpeg2 extends PropertyPanel {
    private static final String TITLE_PANEL = Messages.getString("CodecMpeg2.0");

    public CodecMpeg2() {
        super(false);
    }

    public String toString() {
        return TITLE_PANEL;
    }

    public void setSystemProperty(SystemProperty sp) {
        for (PropertyPanel pnlProp : panels) {
            pnlProp.setSystemProperty(sp);
        }
    }

    public void updateSystemProperty(SystemProperty sp) throws SystemException {
        for (PropertyPanel pnlProp : panels) {
            pnlProp.updateSystemProperty(sp);
        }
    }

    /**
     * Stays null until setupMainPanel runs, so both property methods need the panel to be set up
     * first or they throw NullPointerException.
     */
    private PropertyPanel[] panels = null;

    protected Component setupMainPanel() {
        JTabbedPane tabPane = new JTabbedPane();

        panels = new PropertyPanel[]{
                new CodecMpeg2Decoder(),
        };

        boolean hasTitle = false;
        for (PropertyPanel pnlProp : panels) {
            // Each child gets setupPanel(false) before it becomes a tab; the tab label is the
            // child's toString.
            pnlProp.setupPanel(hasTitle);
            tabPane.addTab(pnlProp.toString(), pnlProp);
        }

        return tabPane;
    }
}
