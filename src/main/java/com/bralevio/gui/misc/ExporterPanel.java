package com.bralevio.gui.misc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Settings of the external output of the mixer: the local address to send from, the video and
 * audio port numbers, and what is sent with the data.
 */
@SuppressWarnings("serial")
public class ExporterPanel extends JPanel {

    private static final String STR_LOCAL_ADDRESS = Messages.getString("ExporterPanel.0"); //$NON-NLS-1$
    private static final String STR_VIDEO_PORT = Messages.getString("ExporterPanel.1"); //$NON-NLS-1$
    private static final String STR_AUDIO_PORT = Messages.getString("ExporterPanel.2"); //$NON-NLS-1$
    private static final String STR_WITH_FORMAT_INFO = Messages.getString("ExporterPanel.3"); //$NON-NLS-1$
    private static final String STR_WITH_SAMPLE_LENGTH = Messages.getString("ExporterPanel.4"); //$NON-NLS-1$

    private JTextField txtLocalAddr = null;
    private JTextField txtVideoPort = null;
    private JTextField txtAudioPort = null;
    private JCheckBox chkWithFmtInfo = null;
    private JCheckBox chkWithSmpLen = null;

    public ExporterPanel() {
        txtLocalAddr = new JTextField();
        txtVideoPort = new JTextField();
        txtAudioPort = new JTextField();
        chkWithFmtInfo = new JCheckBox(STR_WITH_FORMAT_INFO);
        chkWithSmpLen = new JCheckBox(STR_WITH_SAMPLE_LENGTH);

        setLayout(new GridBagLayout());
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        // Labels sit in column 0; fields fill column 1, which takes the spare width.
        gbcR.fill = gbcL.fill = GridBagConstraints.BOTH;
        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;

        add(new JLabel(STR_LOCAL_ADDRESS), gbcL);
        add(txtLocalAddr, gbcR);
        add(new JLabel(STR_VIDEO_PORT), gbcL);
        add(txtVideoPort, gbcR);
        add(new JLabel(STR_AUDIO_PORT), gbcL);
        add(txtAudioPort, gbcR);

        // the check boxes take both columns
        gbcL.gridwidth = 2;
        // The extra 4 pixels at the top set the check boxes off from the fields above.
        gbcL.insets = GuiConstants.INSETS_T04_B01_LR08;
        add(chkWithFmtInfo, gbcL);
        gbcL.insets = GuiConstants.INSETS_TB01_LR08;
        add(chkWithSmpLen, gbcL);
    }

    /** The local address as typed (trimmed). */
    public String getExportLocalAddress() {
        return txtLocalAddr.getText().trim();
    }

    /** @param addr the address; null shows an empty field */
    public void setExportLocalAddress(String addr) {
        txtLocalAddr.setText(addr);
    }

    /** @throws NumberFormatException when the text is not a whole number */
    public int getExportVideoPortNumber() {
        // Spaces around the number are allowed, so " 5004 " gives 5004. The range is not checked,
        // so 70000 or -1 is returned as it is.
        return Integer.parseInt(txtVideoPort.getText().trim());
    }

    public void setExportVideoPortNumber(int port) {
        // Shows the number in decimal, so a get after a set returns the same value.
        txtVideoPort.setText(Integer.toString(port));
    }

    /** @throws NumberFormatException when the text is not a whole number */
    public int getExportAudioPortNumber() {
        // Spaces around the number are allowed. The range is not checked, so any int value is
        // returned as it is.
        return Integer.parseInt(txtAudioPort.getText().trim());
    }

    public void setExportAudioPortNumber(int port) {
        // Shows the number in decimal, so a get after a set returns the same value.
        txtAudioPort.setText(Integer.toString(port));
    }

    /** Whether the format information is sent with the data. */
    public boolean isExportWithFormatInfo() {
        return chkWithFmtInfo.isSelected();
    }

    public void setExportWithFormatInfo(boolean isWith) {
        chkWithFmtInfo.setSelected(isWith);
    }

    /** Whether each sample is sent with its length. */
    public boolean isExportWithSampleLength() {
        return chkWithSmpLen.isSelected();
    }

    public void setExportWithSampleLength(boolean isWith) {
        chkWithSmpLen.setSelected(isWith);
    }
}
