/*
 * Edits the remote command settings of a SystemProperty through one checkbox and two numeric text
 * fields. setupMainPanel must run first, because it creates the components that setSystemProperty
 * fills from a property and updateSystemProperty parses back into it; until then every field is
 * null.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is for the panel which is dedicated to the remote control tab in the 'System Property' window.
 *
 */
public class SysRemocon extends PropertyPanel {

  private static final String TITLE_PANEL = Messages.getString("PnlOptRemocon.0"); //$NON-NLS-1$

  private static final String STR_ACCEPT_COMMAND = Messages.getString("PnlOptRemocon.2");
  private static final String STR_COMMAND_PORT = Messages.getString("PnlOptRemocon.3");
  private static final String STR_COMMAND_IDLE_TIME = Messages.getString("PnlOptRemocon.1");

  /** result of commandEnabled */
  private JCheckBox chkCommandEnabled = null;

  /** result of Remocon Port Number */
  private JTextField txtCommandPort = null;

  /** result of Command Idle Time */
  private JTextField txtIdleTime = null;

  @Override
  public String toString() {
    return TITLE_PANEL;
  }

  @Override
  public void setSystemProperty(SystemProperty prop) {
    chkCommandEnabled.setSelected(prop.isSysRpcEnabled());
    int portNum = prop.getSysRpcPortNumber();
    txtCommandPort.setText(Integer.toString(portNum));
    int idleTime = prop.getSysRpcIdleTime();
    txtIdleTime.setText(Integer.toString(idleTime));
  }


  @Override
  public void updateSystemProperty(SystemProperty prop) {
    prop.setSysRpcEnabled(chkCommandEnabled.isSelected());
    String strPortNum = txtCommandPort.getText();
    // The text goes through Double and is truncated toward zero, so "8080.9" stores 8080 and "1e3"
    // stores 1000. Non-numeric text throws NumberFormatException after the enabled flag has
    // already been written, and the idle time is then left unchanged.
    prop.setSysRpcPortNumber((int) Double.parseDouble(strPortNum));
    String strIdleTime = txtIdleTime.getText();
    prop.setSysRpcIdleTime((int) Double.parseDouble(strIdleTime));
  }


  @Override
  protected Component setupMainPanel() {
    setupField();

    JPanel pnlGrid = new JPanel(new GridBagLayout());
    GridBagConstraints gbcL = new GridBagConstraints();
    GridBagConstraints gbcR = new GridBagConstraints();
    gbcR.fill = GridBagConstraints.BOTH;
    gbcL.fill = GridBagConstraints.BOTH;
    // With gridx fixed and gridy RELATIVE, each add goes to the next free row of the columns it
    // covers, so a label in column 0 and the field added after it in column 1 land on the same
    // row.
    gbcR.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridx = 0; gbcL.gridwidth = 1;
    gbcR.gridx = 1; gbcR.weightx = 1.0;
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    // The checkbox row gets the larger top inset and spans both columns; afterwards the normal
    // insets and a one-column width are restored for the label and field rows.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    gbcL.gridwidth = 2;
    pnlGrid.add(chkCommandEnabled, gbcL);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    gbcL.gridwidth = 1;
    pnlGrid.add(new JLabel(STR_COMMAND_PORT), gbcL);
    pnlGrid.add(txtCommandPort, gbcR);
    pnlGrid.add(new JLabel(STR_COMMAND_IDLE_TIME), gbcL);
    pnlGrid.add(txtIdleTime, gbcR);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pnlGrid, BorderLayout.NORTH);
    return panel;
  }

  private void setupField() {
    chkCommandEnabled = new JCheckBox(STR_ACCEPT_COMMAND);
    txtCommandPort = new JTextField();
    txtIdleTime = new JTextField();
  }
}
