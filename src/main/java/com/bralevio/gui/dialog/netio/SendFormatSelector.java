/*
 * Offers two combo boxes, one for the video format and one for the audio format to send, filled
 * from lists passed to updateSendFormatList. A selection in one box can disable the other. A video
 * format with IoFormat DVSD or M2TS disables the audio box, and an audio format with IoFormat MIDI
 * disables the video box. A disabled box makes its getter return null, which is how the dialog
 * learns that only one kind of stream is sent.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SendFormatSelector
extends JPanel
implements ActionListener {

    private static final String STR_SEND_FORMAT   = Messages.getString("SendFormatSelector.0");
    private static final String STR_VIDEO_FORMAT  = Messages.getString("SendFormatSelector.1");
    private static final String STR_AUDIO_FORMAT  = Messages.getString("SendFormatSelector.2");

    private static final String CMD_VIDEO_FORMAT_UPDATED = "CMD_VIDEO_FORMAT_UPDATED";
    private static final String CMD_AUDIO_FORMAT_UPDATED = "CMD_AUDIO_FORMAT_UPDATED";

    /**
     * The getters cast the selected items to VideoFormat and AudioFormat, so each list must hold
     * items of that type.
     */
    private DefaultComboBoxModel<StreamFormat> mdlVidFmt = null;
    private DefaultComboBoxModel<StreamFormat> mdlAudFmt = null;
    private JComboBox<StreamFormat> cmbVidFmt = null;
    private JComboBox<StreamFormat> cmbAudFmt = null;

    // ---------------------------------------------------------------- //

    @Override
    public void
    actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if (cmd.equals(CMD_VIDEO_FORMAT_UPDATED)) {
            actHn_VideoFormatUpdated();
        } else if (cmd.equals(CMD_AUDIO_FORMAT_UPDATED)) {
            actHn_AudioFormatUpdated();
        }
    }

    SendFormatSelector() {
        setupGui();
    }

    // ---------------------------------------------------------------- //

    void
    removeSendFormatList() {
        // Emptying a model clears its selection, and the combo box fires its action with a null
        // item, which the handlers skip.
        mdlVidFmt.removeAllElements();
        // Both boxes are re-enabled, so no disabling left over from the last selection carries
        // into a new list.
        cmbVidFmt.setEnabled(true);

        mdlAudFmt.removeAllElements();
        cmbAudFmt.setEnabled(true);
    }

    void
    updateSendFormatList(List<StreamFormat> lsVidFmt, List<StreamFormat> lsAudFmt) {
        removeSendFormatList();
        // Audio is filled first. Adding the first item to an empty model selects it, so each box
        // fires its handler here, and the video handler, running last, decides whether the audio
        // box stays enabled. For example, a first video format of M2TS leaves the audio box
        // disabled.
        for (StreamFormat audFmt : lsAudFmt) {
            mdlAudFmt.addElement(audFmt);
        }
        for (StreamFormat vidFmt : lsVidFmt) {
            mdlVidFmt.addElement(vidFmt);
        }
    }

    VideoFormat
    getSendVideoFormat() {
        VideoFormat vidFmt = null;
        // A disabled box yields null, whatever it shows.
        if (cmbVidFmt.isEnabled()) {
            vidFmt = (VideoFormat) cmbVidFmt.getSelectedItem();
        }
        return vidFmt;
    }

    AudioFormat
    getSendAudioFormat() {
        AudioFormat audFmt = null;
        if (cmbAudFmt.isEnabled()) {
            audFmt = (AudioFormat) cmbAudFmt.getSelectedItem();
        }
        return audFmt;
    }

    // ---------------------------------------------------------------- //
    // private methods

    private void
    setupGui() {
        mdlVidFmt = new DefaultComboBoxModel<StreamFormat>();
        mdlAudFmt = new DefaultComboBoxModel<StreamFormat>();
        cmbVidFmt = new JComboBox<StreamFormat>(mdlVidFmt);
        cmbVidFmt.addActionListener(this);
        cmbVidFmt.setActionCommand(CMD_VIDEO_FORMAT_UPDATED);
        cmbAudFmt = new JComboBox<StreamFormat>(mdlAudFmt);
        cmbAudFmt.addActionListener(this);
        cmbAudFmt.setActionCommand(CMD_AUDIO_FORMAT_UPDATED);

        setLayout(new GridBagLayout());
        setBorder(GuiUtilities.createTitledEmptyBorder(STR_SEND_FORMAT));

        GridBagConstraints col0 = new GridBagConstraints();
        GridBagConstraints col1 = new GridBagConstraints();
        // Labels go in column 0 and combo boxes in column 1. With gridy RELATIVE each component
        // goes to the next free row of its column, giving one label and box per row.
        col1.fill = GridBagConstraints.HORIZONTAL;
        col0.fill = GridBagConstraints.HORIZONTAL;
        col1.gridy = GridBagConstraints.RELATIVE;
        col0.gridy = GridBagConstraints.RELATIVE;
        col0.gridx = 0;
        col0.gridwidth = 1;
        col1.gridx = 1;
        // Only column 1 takes extra width.
        col1.weightx = 1.0;
        // Both constraint objects share one Insets instance.
        col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR08;

        add(new JLabel(STR_VIDEO_FORMAT), col0);
        add(cmbVidFmt, col1);
        add(new JLabel(STR_AUDIO_FORMAT), col0);
        add(cmbAudFmt, col1);
    }

    void
    actHn_VideoFormatUpdated() {
        StreamFormat stmFmt = (StreamFormat) cmbVidFmt.getSelectedItem();
        // Null when the list has just been emptied.
        if (stmFmt == null) {
            return;
        }
        IoFormat ioFmt = stmFmt.getIoFormat();
        if ((ioFmt != IoFormat.DVSD) && (ioFmt != IoFormat.M2TS)) {
            cmbAudFmt.setEnabled(true);
        } else {
            cmbAudFmt.setEnabled(false);
        }
    }

    void
    actHn_AudioFormatUpdated() {
        StreamFormat stmFmt = (StreamFormat) cmbAudFmt.getSelectedItem();
        if (stmFmt == null) {
            return;
        }
        IoFormat ioFmt = stmFmt.getIoFormat();
        // Only MIDI disables the video box; any other audio format enables it again.
        if (ioFmt == IoFormat.MIDI) {
            cmbVidFmt.setEnabled(false);
        } else {
            cmbVidFmt.setEnabled(true);
        }
    }

    // ---------------------------------------------------------------- //
}
