/*
 * Edits the default user credentials and the LDAP server settings of a SystemProperty. The
 * property keeps the user name and password as one string: setSystemProperty splits it into the
 * two fields through AuthenticationData, and updateSystemProperty builds it again from them.
 * setupMainPanel must run before either method, because it creates the components through
 * setupField.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.StringCheck;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.InetAddress;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class is for the panel which is dedicated to the 'User and LDAP' tab in the 'System Property' window.
 *
 */
public class SysUserAndLdap extends PropertyPanel {

  private static final String TITLE_PANEL = Messages.getString("SysUserAndLdap.0"); //$NON-NLS-1$
  private static final String STR_USE_LDAP_SERVER = Messages.getString("SysUserAndLdap.1"); //$NON-NLS-1$
  private static final String STR_LDAP_SERVER_ADDR = Messages.getString("SysUserAndLdap.2"); //$NON-NLS-1$
  private static final String STR_LDAP_PORT_NUM = Messages.getString("SysUserAndLdap.3"); //$NON-NLS-1$
  private static final String STR_BASE_DN_FOR_USERS = Messages.getString("SysUserAndLdap.4"); //$NON-NLS-1$
  private static final String STR_BASE_DN_FOR_STUDIOS = Messages.getString("SysUserAndLdap.5"); //$NON-NLS-1$
  private static final String STR_DEFAULT_USER_INFO = Messages.getString("SysUserAndLdap.6"); //$NON-NLS-1$
  private static final String STR_USER_NAME = Messages.getString("SysUserAndLdap.7"); //$NON-NLS-1$
  private static final String STR_PASSWORD = Messages.getString("SysUserAndLdap.8"); //$NON-NLS-1$

  /** result of LDAP Used */
  private JCheckBox chkLDAPUsed = null;

  /** result of LDAP Address */
  private JTextField txtLDAPAddr = null;
  /** result of LDAP Port Number */
  private JTextField txtLDAPPort = null;
  /** result of LDAP DN Name for Users */
  private JTextField txtDNforUsers = null;
  /** result of LDAP DN Name for Studios */
  private JTextField txtDNforStudios = null;
  /** result of user name */
  private JTextField txtUserName = null;
  /** result of password */
  private JPasswordField pasPassword = null;

  @Override
  public String toString() {
    return TITLE_PANEL;
  }

  @Override
  public void setSystemProperty(SystemProperty prop) {
    chkLDAPUsed.setSelected(prop.isSysLdapServerUsed());
    txtLDAPAddr.setText(prop.getSysLdapServerAddress());
    txtLDAPPort.setText(Integer.toString(prop.getSysLdapPortNumber()));
    txtDNforUsers.setText(prop.getSysBaseDnForUsers());
    txtDNforStudios.setText(prop.getSysBaseDnForStudios());
    // The property holds the credentials as a single string; an AuthenticationData built from it
    // yields the separate user name and password shown in the fields.
    String encDat = prop.getSysAuthenticationData();
    AuthenticationData authDat = new AuthenticationData(encDat);
    String userName = authDat.getUserName();
    String password = authDat.getPassword();
    txtUserName.setText(userName);
    pasPassword.setText(password);
  }


  @Override
  public void updateSystemProperty(SystemProperty prop) {
    boolean isLDAPUsed = chkLDAPUsed.isSelected();
    String strLDAPAddr = txtLDAPAddr.getText();
    // The address is checked only when LDAP is selected. A null result from
    // StringCheck.getValidAddress raises a RuntimeException carrying the entered text before any
    // setter runs, so the property is left untouched. With LDAP off, any text, even empty, is
    // stored as is.
    if (isLDAPUsed) {
      InetAddress validAddr = StringCheck.getValidAddress(strLDAPAddr);
      if (validAddr == null) {
        throw new RuntimeException(strLDAPAddr);
      }
    }
    prop.setSysLdapServerUsed(isLDAPUsed);
    prop.setSysLdapServerAddress(strLDAPAddr);
    // The port is parsed through Double and truncated, so "389.5" stores 389. Non-numeric text
    // throws NumberFormatException after the LDAP flag and address are already written, leaving
    // the DN fields and the credentials unchanged.
    prop.setSysLdapPortNumber((int) Double.parseDouble(txtLDAPPort.getText()));
    prop.setSysBaseDnForUsers(txtDNforUsers.getText());
    prop.setSysBaseDnForStudios(txtDNforStudios.getText());

    String userName = txtUserName.getText();
    // getPassword returns a char array, which is turned into a String here so AuthenticationData
    // can combine it with the user name into the one string stored back in the property.
    String password = new String(pasPassword.getPassword());

    AuthenticationData authDat = new AuthenticationData(userName, password);
    String encDat = authDat.getAuthenticationData();

    prop.setSysAuthenticationData(encDat);
  }


  @Override
  protected Component setupMainPanel() {
    setupField();

    JPanel pnlGrid = new JPanel(new GridBagLayout());
    GridBagConstraints gbcL = new GridBagConstraints();
    GridBagConstraints gbcR = new GridBagConstraints();
    gbcR.fill = GridBagConstraints.BOTH;
    gbcL.fill = GridBagConstraints.BOTH;
    gbcR.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridx = 0; gbcL.gridwidth = 1;
    gbcR.gridx = 1; gbcR.weightx = 1.0;
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

    // The default user heading spans both columns; the width then drops back to one so the user
    // name and password labels pair up with their fields.
    gbcL.gridwidth = 2;
    pnlGrid.add(new JLabel(STR_DEFAULT_USER_INFO), gbcL);
    gbcL.gridwidth = 1;
    pnlGrid.add(new JLabel(STR_USER_NAME), gbcL);
    pnlGrid.add(txtUserName, gbcR);
    pnlGrid.add(new JLabel(STR_PASSWORD), gbcL);
    pnlGrid.add(pasPassword, gbcR);

    // The LDAP checkbox gets the largest top inset to set the LDAP block apart from the user
    // block. The address row and the users base-DN row then get a medium top inset to start their
    // groups, and the rows after them get the normal one.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T48_B01_LR08;
    gbcL.gridwidth = 2;
    pnlGrid.add(chkLDAPUsed, gbcL);
    gbcL.gridwidth = 1;

    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    pnlGrid.add(new JLabel(STR_LDAP_SERVER_ADDR), gbcL);
    pnlGrid.add(txtLDAPAddr, gbcR);

    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_LDAP_PORT_NUM), gbcL);
    pnlGrid.add(txtLDAPPort, gbcR);

    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    pnlGrid.add(new JLabel(STR_BASE_DN_FOR_USERS), gbcL);
    pnlGrid.add(txtDNforUsers, gbcR);

    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_BASE_DN_FOR_STUDIOS), gbcL);
    pnlGrid.add(txtDNforStudios, gbcR);

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(pnlGrid, BorderLayout.NORTH);
    return panel;
  }

  /**
   * Creates fresh components on each call, replacing any from an earlier call; setupMainPanel
   * calls it before laying them out.
   */
  private void setupField() {
    chkLDAPUsed = new JCheckBox(STR_USE_LDAP_SERVER);
    txtLDAPAddr = new JTextField();
    txtLDAPPort = new JTextField();
    txtDNforUsers = new JTextField();
    txtDNforStudios = new JTextField();
    txtUserName = new JTextField();
    pasPassword = new JPasswordField();
  }
}
