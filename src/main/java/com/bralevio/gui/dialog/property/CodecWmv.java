/*
 * Groups the WMV encoder and decoder settings as two tabs of one tabbed pane, and passes
 * SystemProperty loading and saving to both, encoder first.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.awt.Component;

import javax.swing.JTabbedPane;

public class CodecWmv extends PropertyPanel {
    private static final String TITLE_PANEL = Messages.getString("CodecWmv.0");

    public CodecWmv() {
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
     * Null until setupMainPanel fills it, so setSystemProperty and updateSystemProperty must not
     * be called before setup. If the encoder's update throws SystemException, the decoder is not
     * updated.
     */
    private PropertyPanel[] panels = null;

    protected Component setupMainPanel() {
        JTabbedPane tabPane = new JTabbedPane();

        panels = new PropertyPanel[]{
                new CodecWmvEncoder(),
                new CodecWmvDecoder(),
        };

        boolean hasTitle = false;
        for (PropertyPanel pnlProp : panels) {
            pnlProp.setupPanel(hasTitle);
            tabPane.addTab(pnlProp.toString(), pnlProp);
        }

        return tabPane;
    }
}
