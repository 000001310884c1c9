/*
 * Contributes a tab with an empty settings body: both property methods leave the SystemProperty
 * untouched, and setupMainPanel returns a BorderLayout container holding an empty grid at the top.
 * toString supplies the localized title that a tabbed container can use as the tab label.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class CodecH264 extends PropertyPanel {
    private static final String TITLE_PANEL = Messages.getString("CodecH264.0");

    public CodecH264() {
        super();
    }

    public String toString() {
        return TITLE_PANEL;
    }

    public void setSystemProperty(SystemProperty sp) {
        // now, no items to set.
    }

    public void updateSystemProperty(SystemProperty sp) {
        // now, no items to set.
    }

    /**
     * Builds only an empty GridBagLayout panel and puts it in the NORTH slot of a BorderLayout
     * wrapper, so the area keeps its preferred height rather than stretching.
     */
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

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlGrid, BorderLayout.NORTH);

        return panel;
    }

    private void setupField() {
        // no field to set up.
    }
}
