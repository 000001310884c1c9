/*
 * Modal dialog that shows the system property panel supplied by the application component and
 * reports whether the user confirmed it. The panel gets a reference to this dialog so it can call
 * setResult, and showDialog returns that value once the modal display ends.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * This class represents the 'System Property' window which is a modal dialog window.
 */
public class SystemPropertyDialog extends JDialog {

  private static final String STR_SYSTEM_PROPERTY = Messages.getString("DlgSystemProperty.0"); //$NON-NLS-1$

  private SystemPropertyPanel pnlSysProp = null;
  private boolean isOk = false;

  public SystemPropertyDialog(Frame owner) {
    super(owner, STR_SYSTEM_PROPERTY, true);

    AppComponent appComp = MfsGui.getAppComponent();
    pnlSysProp = appComp.newSystemPropertyPanel();

    pnlSysProp.setSystemPropertyDialog(this);

    setIconImages(GuiUtilities.createIconList());

    setContentPane(pnlSysProp);

    setSize(GuiConstants.DEF_SYSPROP_WINDOW_SIZE);
    setMinimumSize(GuiConstants.DEF_SYSPROP_WINDOW_SIZE);
  }

  public void setCurrentSystemProperty() {
    pnlSysProp.setCurrentSystemProperty();
  }

  public boolean showDialog(Component comp) {
    setLocationRelativeTo(comp);
    // setVisible blocks on a modal dialog until it is hidden, so isOk is read only after the panel
    // could set it. It starts false and is not reset between calls.
    setVisible(true);

    return isOk;
  }

  public void setSelectedNode(String nodeName) {
    pnlSysProp.setSelectionNode(nodeName);
  }

  void setResult(boolean isOk) {
    this.isOk = isOk;
  }
}
