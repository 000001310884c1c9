/*
 * Lays out a settings page in a BorderLayout, with the component a subclass builds in
 * setupMainPanel in the center and an optional title component in the north.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class SettingBasePanel extends JPanel {

    public void setupGui() {
        setLayout(new BorderLayout());
        setBorder(GuiConstants.BDR_MAIN_PANE);
        // setupMainPanel runs here, so any subclass field it reads must be set before setupGui is
        // called.
        add(setupMainPanel(), BorderLayout.CENTER);
    }
    
    protected void setTitleComponent(JComponent comp) {
        comp.setBorder(GuiConstants.BDR_NORTH_PANE);
        add(comp, BorderLayout.NORTH);
    }
    
    protected abstract Component setupMainPanel();
    
    protected abstract String getTitleString();

}
