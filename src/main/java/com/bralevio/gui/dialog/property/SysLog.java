/*
 * Presents the system log settings as a column of check boxes plus a file-name field with a browse
 * button, and copies them between the panel and a SystemProperty. setupMainPanel builds the
 * components through setupField, and it must run before setSystemProperty or updateSystemProperty,
 * because every component field starts as null. setSystemProperty fills the widgets from the
 * property, and updateSystemProperty writes the same eight values back using the same
 * widget-to-property pairing. The browse button reaches actHn_LogFile through actionPerformed,
 * which changes only the text field; nothing reaches the property until updateSystemProperty is
 * called.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Midfieldのコアプロパティ設定のシステムログパネル。<br>
 * Property panel that configures system log of the midfield core.
 * 
 *
 */
@SuppressWarnings("serial")
public class SysLog extends PropertyPanel implements ActionListener {

    /**
     * Extension given to the chooser filter and appended to chosen names that lack it; it has no
     * leading dot, so FSTR_FILE_NAME supplies the dot.
     */
    public static final String LOG_FILE_EXT = "txt";

    //  コンポーネントの表示名 (Display names of components)  //
    private static final String TITLE_PANEL    = Messages.getString("SysLog.0"); //$NON-NLS-1$
    private static final String STR_OUTPUT_TO  = Messages.getString("SysLog.1"); //$NON-NLS-1$
    private static final String STR_PKT_SUMMARY = Messages.getString("SysLog.3"); //$NON-NLS-1$
    private static final String STR_PKT_DETAIL = Messages.getString("SysLog.11"); //$NON-NLS-1$
    private static final String STR_REP_PKT    = Messages.getString("SysLog.6"); //$NON-NLS-1$
    private static final String STR_RES_STAT    = Messages.getString("SysLog.4"); //$NON-NLS-1$
    private static final String STR_EV_QUEUE_STAT = Messages.getString("SysLog.5"); //$NON-NLS-1$
    private static final String STR_DEBUG_INFO  = Messages.getString("SysLog.7"); //$NON-NLS-1$
    private static final String STR_FILE    = Messages.getString("SysLog.8"); //$NON-NLS-1$
    private static final String STR_DESCRIPTION = Messages.getString("SysLog.10"); //$NON-NLS-1$

    //  ボタンのアクションコマンド (Action command of buttons)  //
    private static final String CMD_LOG_FILE = Messages.getString("SysLog.9"); //$NON-NLS-1$

    /** ファイル名の書式指定 (Format string to decide file name) */
    private static final String FSTR_FILE_NAME = "%s." + LOG_FILE_EXT; //$NON-NLS-1$


    //  コンポーネント (Components)  //
    private JCheckBox chkOutputTo = null;
    private JCheckBox chkPktSummary = null;
    private JCheckBox chkPktDetail = null;
    private JCheckBox chkRepPkt = null;
    private JCheckBox chkResStat = null;
    private JCheckBox chkEvQueueStat = null;
    private JCheckBox chkDbgInfo = null;
    private JButton btnLogFile = null;
    /**
     * Holds the log file path; its text is both what updateSystemProperty stores and the starting
     * location handed to the file chooser.
     */
    private JTextField txtLogFile = null;


    /**
     * {@inheritDoc}
     */
    public String toString() {
        return TITLE_PANEL;
    }


    /**
     * {@inheritDoc}
     */
    public void setSystemProperty(SystemProperty prop) {

        // Each widget is paired with one getter, and the same pairs appear in
        // updateSystemProperty, so adding a log option means adding a line in both methods plus a
        // check box in setupField and setupMainPanel.
        txtLogFile.setText( prop.getSysLogFileName() );
        chkOutputTo.setSelected( prop.isSysLogOutput() );
        chkPktSummary.setSelected( prop.isSysLogMessagePacketSummary() );
        chkPktDetail.setSelected( prop.isSysLogMessagePacketDetail() );
        chkRepPkt.setSelected( prop.isSysLogReportPacket() );
        chkResStat.setSelected( prop.isSysLogResourceStatus() );
        chkEvQueueStat.setSelected( prop.isSysLogSystemEventQueue() );
        chkDbgInfo.setSelected( prop.isSysLogDebug() );
    }


    /**
     * {@inheritDoc}
     */
    public void updateSystemProperty(SystemProperty prop) {

        // Copies the file name exactly as typed, without the extension step that actHn_LogFile
        // applies, so a hand-edited name is stored unchanged.
        prop.setSysLogFileName( txtLogFile.getText() );
        prop.setSysLogOutput( chkOutputTo.isSelected() );
        prop.setSysLogMessagePacketSummary( chkPktSummary.isSelected() );
        prop.setSysLogMessagePacketDetail( chkPktDetail.isSelected() );
        prop.setSysLogReportPacket( chkRepPkt.isSelected() );
        prop.setSysLogResourceStatus( chkResStat.isSelected() );
        prop.setSysLogSystemEventQueue( chkEvQueueStat.isSelected() );
        prop.setSysLogDebug( chkDbgInfo.isSelected() );
    }


    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent ev) {

        // Only btnLogFile registers this listener, and its command is the localized CMD_LOG_FILE
        // set in setupField; equals is used, so both sides must come from the same message key.
        String command = ev.getActionCommand();
        if (command.equals(CMD_LOG_FILE))
            actHn_LogFile();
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

        // Switching gbcL to span both columns with full weight makes every component below take a
        // whole row, and RELATIVE gridy stacks each one under the previous, so the grid becomes a
        // single stretched column.
        gbcL.weightx = 1.0;
        gbcL.gridwidth = 2;

        pnlGrid.add(chkOutputTo, gbcL);
        // The file box shares the output check box's tight insets so the two read as one group.
        pnlGrid.add(createLogFileBox(), gbcL);

        // A larger top inset opens a gap before the detail options; the remaining boxes use the
        // medium inset set next.
        gbcL.insets = GuiConstants.INSETS_T16_B01_LR08;
        pnlGrid.add(chkPktSummary, gbcL);

        gbcL.insets = GuiConstants.INSETS_T08_B01_LR08;
        pnlGrid.add(chkPktDetail, gbcL);
        pnlGrid.add(chkRepPkt, gbcL);
        pnlGrid.add(chkResStat, gbcL);
        pnlGrid.add(chkEvQueueStat, gbcL);
        pnlGrid.add(chkDbgInfo, gbcL);

        //  パネル内にレイアウト (Layout in the panel)  //
        JPanel panel = new JPanel(new BorderLayout());
        // Placing the grid at NORTH keeps rows at their preferred height when the panel is taller
        // than needed, instead of spreading them out.
        panel.add(pnlGrid, BorderLayout.NORTH);

        return panel;
    }


    /** コンポーネント作成 (Create components) */
    private void setupField() {

        chkOutputTo    = new JCheckBox(STR_OUTPUT_TO);
        chkPktSummary   = new JCheckBox(STR_PKT_SUMMARY);
        chkPktDetail    = new JCheckBox(STR_PKT_DETAIL);
        chkRepPkt    = new JCheckBox(STR_REP_PKT);
        chkResStat    = new JCheckBox(STR_RES_STAT);
        chkEvQueueStat    = new JCheckBox(STR_EV_QUEUE_STAT);
        chkDbgInfo     = new JCheckBox(STR_DEBUG_INFO);
        btnLogFile = new JButton(STR_FILE);
        txtLogFile = new JTextField();

        // actionPerformed dispatches on this command, so it must be set before the button can be
        // clicked.
        btnLogFile.setActionCommand(CMD_LOG_FILE);
        btnLogFile.addActionListener(this);
    }


    /**
     * ボタンとテキストフィールドが水平に並ぶ Box を作成。<br>
     * Create Box to arrange a button and a text field horizontally.
     * 
     * @return 作成した Box
     * */
    private Box createLogFileBox() {

        Box box = Box.createHorizontalBox();
        box.add(btnLogFile);
        box.add(txtLogFile);

        return box;
    }


    /** ファイル選択ボタンを押した時の処理 (Procedure when select-file button is pushed) */
    private void actHn_LogFile() {

        //  ファイルチューザの作成 (Create a file chooser)  //
        FileNameExtensionFilter extFilter
                = new FileNameExtensionFilter(STR_DESCRIPTION, LOG_FILE_EXT);

        // The current text, possibly empty, is given to the chooser as its starting location.
        String currentName = txtLogFile.getText();
        JFileChooser chooser = new JFileChooser(currentName);
        chooser.setFileFilter(extFilter);


        //  ダイアログを表示する (Show the dialog)  //
        Component parent = GuiUtilities.getFocusedWindow();
        int res = chooser.showDialog(parent, STR_FILE);
        // Cancel, close or error leaves the text field as it was.
        if (res != JFileChooser.APPROVE_OPTION)
            return;


        //  選択されたファイル名の設定 (Set selected file name)  //
        String fileName = chooser.getSelectedFile().getAbsolutePath();
        // A name not ending in the extension gets it appended, e.g. /var/log/run becomes
        // /var/log/run.txt, while /var/log/run.txt is kept as is.
        boolean isOk = fileName.endsWith(LOG_FILE_EXT);
        if (!isOk)
            fileName = String.format(FSTR_FILE_NAME, fileName);

        txtLogFile.setText(fileName);
    }
}
