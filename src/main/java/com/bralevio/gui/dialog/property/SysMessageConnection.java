/*
 * Shows the local IP address, message port, timeout and keep-alive settings, and copies them
 * between the panel and a SystemProperty. setupMainPanel calls setupField, which reads the host's
 * addresses into strAddrs and builds the combo box from them; setSystemProperty and
 * updateSystemProperty both depend on that having run. On load, setLocalIPAddress selects the
 * stored address if the host has it, and otherwise asks the user through LocalIpAddressDialog.
 * Numeric fields are shown as integers and read back by parsing each one as a double and
 * truncating it.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.LocalId;
import com.bralevio.gui.dialog.LocalIpAddressDialog;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Midfieldのコアプロパティ設定の外部通信,タイムアウトパネル。<br>
 * Property panel that configures external communication, 
 * time-out of the midfield core.
 * 
 *
 */
@SuppressWarnings("serial")
public class SysMessageConnection extends PropertyPanel {

    //  コンポーネントの表示名 (Display names of components)  //
    private static final String TITLE_PANEL    = Messages.getString("SysMessageConnection.0"); //$NON-NLS-1$
    /**
     * These two labels come from the SysSystem message keys rather than this panel's own keys.
     */
    private static final String STR_LOCAL_IP_ADDRESS = Messages.getString("SysSystem.1"); //$NON-NLS-1$
    private static final String STR_MESSAGE_PORT = Messages.getString("SysSystem.2"); //$NON-NLS-1$
    private static final String STR_TIME_OUT = Messages.getString("SysMessageConnection.1"); //$NON-NLS-1$
    private static final String STR_TOUT_RES_MSG = Messages.getString("SysMessageConnection.2"); //$NON-NLS-1$
    private static final String STR_TOUT_TCP_CON = Messages.getString("SysMessageConnection.3"); //$NON-NLS-1$
    private static final String STR_TOUT_USER_INF = Messages.getString("SysMessageConnection.4"); //$NON-NLS-1$
    private static final String STR_TOUT_LDAP_RES  = Messages.getString("SysMessageConnection.5"); //$NON-NLS-1$
    private static final String STR_TOUT_STM_NODE = Messages.getString("SysMessageConnection.6"); //$NON-NLS-1$
    private static final String STR_TOUT_IDLE_CON  = Messages.getString("SysMessageConnection.7"); //$NON-NLS-1$
    private static final String STR_KEEP_ALIVE_INT = Messages.getString("SysMessageConnection.8"); //$NON-NLS-1$
    private static final String STR_INTERVAL = Messages.getString("SysMessageConnection.9"); //$NON-NLS-1$
    private static final String STR_TO_RELAY_SERVER = Messages.getString("SysMessageConnection.10"); //$NON-NLS-1$

    //  コンポーネント (Components)  //
    private String[] strAddrs = null;
    /**
     * Non-editable combo filled from strAddrs; for such a combo, setSelectedItem has no effect
     * when given an address that is not in that list.
     */
    private JComboBox<String> cmbLocalIPAddr = null;
    private JTextField txtMsgPort = null;
    private JTextField txtToutResMsg = null;
    private JTextField txtToutTCPCon = null;
    private JTextField txtToutUserInf = null;
    private JTextField txtToutLDAPRes = null;
    private JTextField txtToutStmNode = null;
    private JTextField txtToutIdleCon = null;
    /**
     * Keep-alive lower and upper bounds, shown side by side in one row with the interval label
     * between them.
     */
    private JTextField txtKAMinInt = null;
    private JTextField txtKAMaxInt = null;


    /**
     * {@inheritDoc}
     */
    public String toString() {
        return TITLE_PANEL;
    }


    /** 
     * {@inheritDoc}
     * 
     * <p>プロパティに記憶されているローカルIPアドレスの項目は、
     * 利用可能なインターフェースのアドレスと比較される。<br>
     * The item of the local IP address stored in the property is 
     * compared with a available interface address.</p>
     * 
     * <p>アドレスが <code>null</code> の場合は、ローカルホストのアドレスが使われる。<br>
     * In case the address is <code>null</code>, the local host address is used.</p>
     */
    public void setSystemProperty(SystemProperty prop) {

        // Runs first and may open a dialog, so the numeric fields are filled only after the
        // address has been settled.
        setLocalIPAddress(prop);

        // Integer.toString gives plain decimal text with no grouping, so these values parse back
        // unchanged in updateSystemProperty.
        txtMsgPort.setText( Integer.toString( prop.getSysMessagePortNumber() ) );
        txtToutResMsg.setText( Integer.toString( prop.getSysToutResponseMessage() ) );
        txtToutTCPCon.setText( Integer.toString( prop.getSysToutTcpConnection() ) );
        txtToutUserInf.setText( Integer.toString( prop.getSysToutUserInformation() ) );
        txtToutLDAPRes.setText( Integer.toString( prop.getSysToutLdapResponse() ) );
        txtToutStmNode.setText( Integer.toString( prop.getSysToutStreamPerformer() ) );
        txtToutIdleCon.setText( Integer.toString( prop.getSysToutIdleConnection() ) );
        txtKAMinInt.setText( Integer.toString( prop.getSysKeepAliveMinInterval() ) );
        txtKAMaxInt.setText( Integer.toString( prop.getSysKeepAliveMaxInterval() ) );
    }


    /**
     * {@inheritDoc}
     * 
     * <p><code>Double.parseDouble</code>() で数値化されるため、
     * 小数の入力も受け付け、整数部分が使われる。<br>
     * Because it is parsed with <code>Double.parseDouble</code>(), 
     * decimal values are accepted and truncated to integers.</p>
     */
    public void updateSystemProperty(SystemProperty prop) {

        // Stores whatever the combo box currently shows; the cast relies on its items being the
        // strings from strAddrs.
        prop.setSysLocalIpAddress( (String) cmbLocalIPAddr.getSelectedItem() );
        // Each field goes through parseDouble and then a narrowing cast, which drops the fraction
        // toward zero ("8080.9" gives 8080, "-2.7" gives -2) and clamps out-of-range values
        // ("1e12" gives 2147483647). Empty or non-numeric text throws NumberFormatException, and
        // because the setters run in order, fields copied before the bad one stay updated.
        prop.setSysMessagePortNumber( (int) Double.parseDouble( txtMsgPort.getText() ) );
        prop.setSysToutResponseMessage( (int) Double.parseDouble( txtToutResMsg.getText() ) );
        prop.setSysToutTCPConnection( (int) Double.parseDouble( txtToutTCPCon.getText() ) );
        prop.setSysToutUserInformation( (int) Double.parseDouble( txtToutUserInf.getText() ) );
        prop.setSysToutLdapResponse( (int) Double.parseDouble( txtToutLDAPRes.getText() ) );
        prop.setSysToutStreamPerformer( (int) Double.parseDouble( txtToutStmNode.getText() ) );
        prop.setSysToutIdleConnection( (int) Double.parseDouble( txtToutIdleCon.getText() ) );
        prop.setSysKeepAliveMinInterval( (int) Double.parseDouble( txtKAMinInt.getText() ) );
        prop.setSysKeepAliveMaxInterval( (int) Double.parseDouble( txtKAMaxInt.getText() ) );
    }


    /* (非 Javadoc)
     * @see com.bralevio.gui.dialog.property.PropertyPanel#setupMainPanel()
     */
    protected Component setupMainPanel() {

        //  コンポーネント作成 (Create components)  //
        setupField();


        //  1列目のレイアウト (Layout of 1st column)  //
        JPanel pnlGrid = new JPanel(new GridBagLayout());

        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcR.fill = GridBagConstraints.BOTH;
        gbcL.fill = GridBagConstraints.BOTH;
        gbcR.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcL.gridwidth = 1;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

        pnlGrid.add(new JLabel(STR_LOCAL_IP_ADDRESS), gbcL);
        pnlGrid.add(cmbLocalIPAddr, gbcR);
        pnlGrid.add(new JLabel(STR_MESSAGE_PORT), gbcL);
        pnlGrid.add(txtMsgPort, gbcR);

        // 間隔をあける (Insert space between)
        gbcL.insets = GuiConstants.INSETS_T32_B01_LR08;
        // The timeout heading occupies only column 0 of row 2, leaving column 1 one row behind.
        pnlGrid.add(new JLabel(STR_TIME_OUT), gbcL);


        //  2列目のレイアウト (Layout of second column)  //
        gbcR.gridy = gbcL.gridy = 3;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T08_B01_LR08;

        pnlGrid.add(new JLabel(STR_TOUT_RES_MSG), gbcL);
        pnlGrid.add(txtToutResMsg, gbcR);

        // Both columns now end at row 3, so relative placement keeps labels and fields paired
        // again.
        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

        pnlGrid.add(new JLabel(STR_TOUT_TCP_CON), gbcL);
        pnlGrid.add(txtToutTCPCon, gbcR);
        pnlGrid.add(new JLabel(STR_TOUT_USER_INF), gbcL);
        pnlGrid.add(txtToutUserInf, gbcR);
        pnlGrid.add(new JLabel(STR_TOUT_LDAP_RES), gbcL);
        pnlGrid.add(txtToutLDAPRes, gbcR);
        pnlGrid.add(new JLabel(STR_TOUT_STM_NODE), gbcL);
        pnlGrid.add(txtToutStmNode, gbcR);
        pnlGrid.add(new JLabel(STR_TOUT_IDLE_CON), gbcL);
        pnlGrid.add(txtToutIdleCon, gbcR);

        // 間隔をあける (Insert space between)
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T32_B01_LR08;
        // The min field, the interval label and the max field share the right-hand cell of one
        // row.
        Box box = Box.createHorizontalBox();
        box.add(txtKAMinInt);
        box.add(new JLabel(STR_INTERVAL));
        box.add(txtKAMaxInt);
        pnlGrid.add(new JLabel(STR_KEEP_ALIVE_INT), gbcL);
        pnlGrid.add(box, gbcR);

        // 間隔をあける (Insert space between)
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
        // The closing note spans both columns; with RELATIVE gridy it lands below the lower of the
        // two, which is the keep-alive row.
        gbcL.gridwidth = 2;
        pnlGrid.add(new JLabel(STR_TO_RELAY_SERVER), gbcL);

        //  パネル内にレイアウト (Layout in the panel)  //
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlGrid, BorderLayout.NORTH);

        return panel;
    }


    /** コンポーネント作成 (Create components) */
    private void setupField() {

        // The host's address list is read once here; every later load of a property is matched
        // against this same snapshot.
        strAddrs = LocalId.getIpAddresses();

        cmbLocalIPAddr = new JComboBox<String>(strAddrs);
        txtMsgPort           = new JTextField();
        txtToutResMsg       = new JTextField();
        txtToutTCPCon    = new JTextField();
        txtToutUserInf    = new JTextField();
        txtToutLDAPRes    = new JTextField();
        txtToutStmNode   = new JTextField();
        txtToutIdleCon    = new JTextField();
        txtKAMinInt   = new JTextField();
        txtKAMaxInt   = new JTextField();
    }


    /**
     * ローカルIPアドレスを設定コンボボックスに設定。<br>
     * Set the local IP address to the combo box.
     * 
     * @param prop 設定されたプロパティ
     */
    private void setLocalIPAddress(SystemProperty prop) {

        //  対象アドレスが使用可能か調べる (Does the target address can be used?)  //
        boolean isAvailable = false;
        String  strAddr     = prop.getSysLocalIpAddress();
        // A missing stored address falls back to the loopback address, which must also appear in
        // strAddrs to be selected directly.
        if (strAddr == null)
            strAddr = "127.0.0.1";

        // Exact string comparison: the stored text must match an entry character for character.
        for (String strLocalAddr : strAddrs) {

            if ( strAddr.equals(strLocalAddr) ) {
                isAvailable = true;
                break;
            }
        }


        //  アドレス設定 (Set address)  //
        if (isAvailable) {
            cmbLocalIPAddr.setSelectedItem(strAddr);
        }
        else {

            //  IPアドレス選択ダイアログの表示 (Display the dialog to select IP address)  //
            LocalIpAddressDialog dialog = new LocalIpAddressDialog(strAddrs);
            // The dialog gets the same address list; whatever getSelectedLocalIPAddress returns is
            // passed to setSelectedItem, which leaves the current selection unchanged if that
            // value is not among the combo's items.
            dialog.showDialog();
            String selectedAddr = dialog.getSelectedLocalIPAddress();

            cmbLocalIPAddr.setSelectedItem(selectedAddr);
        }
    }
}
