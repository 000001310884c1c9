/*
 * Shows a single checkbox that mirrors the WMV decoder's DXVA flag in a SystemProperty:
 * setSystemProperty copies the flag into the box and updateSystemProperty writes the box state
 * back. The checkbox only exists after setupMainPanel calls setupField, so that must happen before
 * either property method.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CodecWmvDecoder extends PropertyPanel {
    private static final String TITLE_PANEL = Messages.getString("CodecWmvDecoder.0");
    private static final String STR_DXVA_ENABLED = Messages.getString("CodecWmvDecoder.1");

    public CodecWmvDecoder() {
        super();
    }

    public String toString() {
        return TITLE_PANEL;
    }

    public void setSystemProperty(SystemProperty sp) {
        chkDXVAEnabled.setSelected(sp.getDecWmvDxvaEnabled());
    }

    public void updateSystemProperty(SystemProperty sp) {
        sp.setDecWmvDxvaEnabled(chkDXVAEnabled.isSelected());
    }

    private JCheckBox chkDXVAEnabled = null;

    protected Component setupMainPanel() {
        setupField();

        JPanel pnlGrid = new JPanel(new GridBagLayout());

        // Column constraints
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcL.fill = gbcR.fill = GridBagConstraints.BOTH;
        gbcL.gridy = gbcR.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcL.gridwidth = 1;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;

        // add items.
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
        // The checkbox spans both grid columns and takes the extra width itself, since this row
        // has no label in the left column.
        gbcL.gridwidth = 2;
        gbcL.weightx = 1.0;
        pnlGrid.add(chkDXVAEnabled, gbcL);

        // Putting the grid in NORTH keeps the checkbox at the top of the tab instead of centring
        // it vertically when the tab is taller.
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(GuiConstants.BDR_SP_TABBED_INNER);
        panel.add(pnlGrid, BorderLayout.NORTH);

        return panel;
    }

    private void setupField() {
        chkDXVAEnabled = new JCheckBox(STR_DXVA_ENABLED);
    }
}
