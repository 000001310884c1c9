/*
 * Lets the user pick one capture video device and one capture audio device. Each device row has a
 * check box, a device list and a format list, laid out on a shared two-column grid. refresh loads
 * the devices and sets the first checks. Every control reports to actionPerformed, which reloads a
 * row's formats when its device changes and then calls updateEnabled. updateEnabled disables audio
 * for DVSD or M2TS video and disables video for MIDI audio. updateSegmentIo clears the segment's
 * input and writes the checked devices with their formats.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Input panel for capture devices: one video and one audio device, each with its input format and
 * a check box that says whether it is used.
 */
public class CaptureDevicePanel extends JPanel implements IoListCreator, ActionListener {

    private static final String STR_VIDEO_DEVICE = Messages.getString("CaptureDevicePanel.0"); //$NON-NLS-1$
    private static final String STR_AUDIO_DEVICE = Messages.getString("CaptureDevicePanel.1"); //$NON-NLS-1$
    private static final String STR_INPUT_FORMAT = Messages.getString("CaptureDevicePanel.2"); //$NON-NLS-1$

    private DeviceRow vidRow = null;
    private DeviceRow audRow = null;

    CaptureDevicePanel() {
        JPanel pnlGrid = new JPanel(new GridBagLayout());
        pnlGrid.setBorder(GuiConstants.BDR_INNER_MAIN);
        // The video row is created first, so it takes the upper grid rows and the audio row goes
        // below it.
        vidRow = new DeviceRow(pnlGrid, STR_VIDEO_DEVICE);
        audRow = new DeviceRow(pnlGrid, STR_AUDIO_DEVICE);

        setLayout(new BorderLayout());
        add(pnlGrid, BorderLayout.NORTH);
    }

    /**
     * Reloads the device lists; the first video device is checked, or the first audio device when
     * there is no video device.
     */
    void refresh() {
        DeviceInfoManager devMgr = DeviceInfoManager.getInstance();
        // setDevices also rebuilds each row's format list for its newly selected device.
        vidRow.setDevices(devMgr.getInputVideoDeviceInfoList());
        audRow.setDevices(devMgr.getInputAudioDeviceInfoList());
        // For example, two video devices and one audio device give video checked and audio
        // unchecked; no video device and one audio device give audio checked.
        boolean hasVideo = vidRow.cbmDev.getSize() > 0;
        vidRow.chkUse.setSelected(hasVideo);
        audRow.chkUse.setSelected(!hasVideo && audRow.cbmDev.getSize() > 0);
        // Enables the controls to match the new checks and format choices.
        updateEnabled();
    }

    /**
     * An unchecked device is left out; with neither, the segment gets no input.
     */
    @Override
    public void updateSegmentIo(SegmentIo segIo) {
        // Cleared before anything else, so an earlier call's input never remains, even when
        // nothing is configured.
        segIo.removeInputParams();
        DeviceInfo vidDev = vidRow.getSelectedDevice();
        DeviceInfo audDev = audRow.getSelectedDevice();
        // Both devices are null when both rows are unchecked or have no format selected.
        if (vidDev == null && audDev == null) {
            return;
        }
        // One side may be null; its format is then null as well, because getSelectedFormat goes
        // through getSelectedDevice.
        segIo.configureInputDevice(vidDev, vidRow.getSelectedFormat(),
                                   audDev, audRow.getSelectedFormat());
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        Object src = ev.getSource();
        // Compares by identity against each row's device combo box; check-box and format events
        // skip the reload and go straight to updateEnabled.
        if (src == vidRow.cmbDev) {
            vidRow.updateFormatList();
        } else if (src == audRow.cmbDev) {
            audRow.updateFormatList();
        }
        updateEnabled();
    }

    /**
     * Same rule as the outgoing-stream dialog: DV and TS video carry their own audio, and a MIDI
     * input has no video.
     */
    private void updateEnabled() {
        boolean audEnabled = true;
        boolean vidEnabled = true;
        // Only a checked row with a format yields a value, so an unchecked video row never
        // disables audio.
        IoFormat vidFmt = vidRow.getSelectedIoFormat();
        // For example, a checked video row set to DVSD disables the audio row, which also unchecks
        // it.
        if (vidFmt == IoFormat.DVSD || vidFmt == IoFormat.M2TS) {
            audEnabled = false;
        }
        // If both rules apply, both rows end up disabled and unchecked.
        if (audRow.getSelectedIoFormat() == IoFormat.MIDI) {
            vidEnabled = false;
        }
        vidRow.setEnabled(vidEnabled);
        audRow.setEnabled(audEnabled);
    }

    /**
     * One device: check box with device list, and the format list under it.
     */
    private class DeviceRow {
        private JCheckBox chkUse = null;
        private JLabel labFmt = null;
        private DefaultComboBoxModel<Object> cbmDev = new DefaultComboBoxModel<Object>();
        private DefaultComboBoxModel<Object> cbmFmt = new DefaultComboBoxModel<Object>();
        private JComboBox<Object> cmbDev = new JComboBox<Object>(cbmDev);
        private JComboBox<Object> cmbFmt = new JComboBox<Object>(cbmFmt);

        /**
         * Adds four components on two grid rows: the check box and device list, then the format
         * label and format list.
         */
        DeviceRow(JPanel pnlGrid, String text) {
            chkUse = new JCheckBox(text);
            chkUse.addActionListener(CaptureDevicePanel.this);
            cmbDev.addActionListener(CaptureDevicePanel.this);
            cmbFmt.addActionListener(CaptureDevicePanel.this);
            labFmt = new JLabel(STR_INPUT_FORMAT);

            GridBagConstraints gbcL = new GridBagConstraints();
            GridBagConstraints gbcR = new GridBagConstraints();
            gbcL.fill = gbcR.fill = GridBagConstraints.BOTH;
            // With gridx fixed and gridy set to RELATIVE, each column fills downward, so a left
            // cell and its right cell share a grid row.
            gbcL.gridy = gbcR.gridy = GridBagConstraints.RELATIVE;
            gbcL.gridx = 0;
            gbcR.gridx = 1;
            // Only the right column stretches when the panel widens.
            gbcR.weightx = 1.0;
            gbcL.insets = gbcR.insets = GuiConstants.INSETS_TBLR01;
            pnlGrid.add(chkUse, gbcL);
            pnlGrid.add(cmbDev, gbcR);
            gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR01;
            pnlGrid.add(labFmt, gbcL);
            pnlGrid.add(cmbFmt, gbcR);
        }

        void setDevices(List<DeviceInfo> lsDev) {
            // A null list leaves the model empty, and the format list then empties too.
            cbmDev.removeAllElements();
            if (lsDev != null) {
                for (DeviceInfo dev : lsDev) {
                    cbmDev.addElement(dev);
                }
            }
            // Adding to an empty DefaultComboBoxModel selects the first element, so the formats
            // loaded here belong to the first device.
            updateFormatList();
        }

        /** The device's default format is selected, otherwise the first one. */
        void updateFormatList() {
            // Cleared first, so a device without formats leaves an empty list, and
            // getSelectedDevice then treats the row as unused.
            cbmFmt.removeAllElements();
            DeviceInfo dev = (DeviceInfo)cbmDev.getSelectedItem();
            if (dev == null) {
                return;
            }
            List<StreamFormat> lsFmt = dev.getOutputFormatList();
            if (lsFmt == null || lsFmt.isEmpty()) {
                return;
            }
            for (StreamFormat fmt : lsFmt) {
                cbmFmt.addElement(fmt);
            }
            StreamFormat defFmt = dev.getDefaultOutputFormat();
            if (defFmt != null) {
                // Done after the list is filled; without a default, the first format stays
                // selected because it was added first.
                cbmFmt.setSelectedItem(defFmt);
            }
        }

        void setEnabled(boolean isEnabled) {
            // A disabled row is also unchecked, so it stops counting in updateSegmentIo and in
            // updateEnabled.
            if (!isEnabled) {
                chkUse.setSelected(false);
            }
            boolean hasDevice = cbmDev.getSize() > 0;
            // With no devices the check box cannot be ticked even when the row is allowed.
            chkUse.setEnabled(isEnabled && hasDevice);
            boolean isUsed = chkUse.isSelected();
            // The lists follow the check box, so a disabled row, which is forced unchecked, also
            // has its lists turned off.
            cmbDev.setEnabled(isUsed);
            cmbFmt.setEnabled(isUsed);
            labFmt.setEnabled(isUsed);
        }

        /** null when unchecked or without a format. */
        DeviceInfo getSelectedDevice() {
            // A checked device without any format is treated the same as an unchecked one.
            if (!chkUse.isSelected() || cbmFmt.getSelectedItem() == null) {
                return null;
            }
            return (DeviceInfo)cbmDev.getSelectedItem();
        }

        StreamFormat getSelectedFormat() {
            if (getSelectedDevice() == null) {
                return null;
            }
            return (StreamFormat)cbmFmt.getSelectedItem();
        }

        /** The format the row would give, counted only when checked. */
        IoFormat getSelectedIoFormat() {
            // For example, an unchecked audio row returns null here even if MIDI is selected in
            // its list.
            StreamFormat fmt = getSelectedFormat();
            return (fmt == null) ? null : fmt.getIoFormat();
        }
    }

}
