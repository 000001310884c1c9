/*
 * Builds a form for choosing an output media file, a video and an audio format, and an optional
 * previewer, then writes those choices into a SegmentIo. adjustToInput fills both format lists
 * from the segment, and choosing a video format can disable the audio list. updateSegmentIo reads
 * only the enabled lists, checks the path and that at least one format is set, then configures the
 * output file and previewer. The enabled state of each list therefore decides whether that format
 * is used.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.system.SystemException;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Output panel for writing the stream to a media file, in formats the input can be sent as, with
 * an optional previewer (as OutputStreamPanel).
 */
public class OutputMediaFilePanel extends JPanel implements IoListCreator, ActionListener {

    private static final String STR_FILE_NAME = Messages.getString("OutputMediaFilePanel.0"); //$NON-NLS-1$
    private static final String STR_BROWSE = Messages.getString("InputMediaFilePanel.1"); //$NON-NLS-1$
    private static final String STR_NO_FILE = Messages.getString("OutputMediaFilePanel.1"); //$NON-NLS-1$
    private static final String STR_VID_FMT = Messages.getString("PnlOutStream.0"); //$NON-NLS-1$
    private static final String STR_AUD_FMT = Messages.getString("PnlOutStream.1"); //$NON-NLS-1$
    private static final String STR_NO_AVAILABLE_FMT = Messages.getString("PnlOutStream.7"); //$NON-NLS-1$
    private static final String STR_PREVIEW = Messages.getString("OutputStreamPanel.0"); //$NON-NLS-1$

    /**
     * The browse button is recognised by this command, while the video list is recognised by its
     * event source.
     */
    private static final String CMD_BROWSE = "CMD_BROWSE"; //$NON-NLS-1$

    /** Shared, so the chooser keeps the last directory. */
    private static JFileChooser fileChooser = null;

    private JTextField txtFile = null;
    private JLabel labVidFmt = null;
    private JLabel labAudFmt = null;
    private JComboBox<Object> cmbVidFmt = null;
    private JComboBox<Object> cmbAudFmt = null;
    /**
     * The models are kept apart from the combo boxes so that updateFormatList can clear and refill
     * them.
     */
    private DefaultComboBoxModel<Object> cbmVidFmt = null;
    private DefaultComboBoxModel<Object> cbmAudFmt = null;
    private PreviewerSelectorBox previewerSelector = null;

    /**
     * Labels go in column 0 and controls in column 1, which takes the spare width. With gridy
     * RELATIVE, each add goes below the last one in its column, so the label and control pairs
     * line up in rows.
     */
    public OutputMediaFilePanel(DefaultComboBoxModel<Object> cbmPlayer) {
        JPanel pnlGrid = new JPanel(new GridBagLayout());
        pnlGrid.setBorder(GuiConstants.BDR_INNER_MAIN);

        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcL.fill = gbcR.fill = GridBagConstraints.BOTH;
        gbcL.gridy = gbcR.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR01;

        txtFile = new JTextField();
        JButton btnBrowse = new JButton(STR_BROWSE);
        btnBrowse.setActionCommand(CMD_BROWSE);
        btnBrowse.addActionListener(this);
        Box boxFile = Box.createHorizontalBox();
        boxFile.add(txtFile);
        boxFile.add(btnBrowse);
        pnlGrid.add(new JLabel(STR_FILE_NAME), gbcL);
        pnlGrid.add(boxFile, gbcR);

        // The video row gets tight insets, so it sits next to the audio row, which keeps the
        // 16-pixel bottom gap.
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TBLR01;
        cbmVidFmt = new DefaultComboBoxModel<Object>();
        cmbVidFmt = new JComboBox<Object>(cbmVidFmt);
        // Only the video list has a listener; the audio choice is read only in updateSegmentIo.
        cmbVidFmt.addActionListener(this);
        labVidFmt = new JLabel(STR_VID_FMT);
        pnlGrid.add(labVidFmt, gbcL);
        pnlGrid.add(cmbVidFmt, gbcR);

        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR01;
        cbmAudFmt = new DefaultComboBoxModel<Object>();
        cmbAudFmt = new JComboBox<Object>(cbmAudFmt);
        labAudFmt = new JLabel(STR_AUD_FMT);
        pnlGrid.add(labAudFmt, gbcL);
        pnlGrid.add(cmbAudFmt, gbcR);

        GridBagConstraints gbcC = new GridBagConstraints();
        gbcC.fill = GridBagConstraints.BOTH;
        gbcC.gridy = GridBagConstraints.RELATIVE;
        gbcC.gridx = 0;
        // The previewer row spans both columns, 48 pixels below the format rows.
        gbcC.gridwidth = 2;
        gbcC.insets = GuiConstants.INSETS_T48_BLR01;
        previewerSelector = new PreviewerSelectorBox(STR_PREVIEW, cbmPlayer);
        pnlGrid.add(previewerSelector, gbcC);

        // NORTH keeps the grid at its preferred height rather than stretching it.
        setLayout(new BorderLayout());
        add(pnlGrid, BorderLayout.NORTH);
    }

    /**
     * Offers the formats the input can be written as; without inputs both lists are empty.
     */
    public void adjustToInput(SegmentIo segIo, boolean useViewer) {
        previewerSelector.setSelected(useViewer);

        List<IoParam> lsInPrm = segIo.getInputParamList();
        List<StreamFormat> lsVidFmt = null;
        List<StreamFormat> lsAudFmt = null;
        // With no input params both lists stay null, so updateFormatList empties and disables
        // them.
        if (lsInPrm != null && lsInPrm.size() > 0) {
            lsVidFmt = segIo.getOutputVideoFormatList();
            lsAudFmt = segIo.getOutputAudioFormatList();
        }
        // Audio must be filled first. Filling video selects its first item, which fires
        // actHn_VideoFormatChanged. That handler does nothing while the audio model is empty, and
        // a later audio update would re-enable audio after a DV or TS video.
        updateFormatList(lsAudFmt, labAudFmt, cmbAudFmt, cbmAudFmt);
        updateFormatList(lsVidFmt, labVidFmt, cmbVidFmt, cbmVidFmt);
    }

    @Override
    public void updateSegmentIo(SegmentIo segIo) throws SystemException {
        // Output params are cleared before validation, so a thrown exception leaves the segment
        // with no output.
        segIo.removeOutputParams();

        String path = txtFile.getText().trim();
        // A blank or all-space path fails here.
        if (path.length() < 1) {
            throw new SystemException(STR_NO_FILE);
        }
        // A disabled list yields null. For example, with M2TS video the audio list is disabled, so
        // audFmt is null and only the video format is passed.
        StreamFormat vidFmt = getFormatSetting(cmbVidFmt);
        StreamFormat audFmt = getFormatSetting(cmbAudFmt);
        if (vidFmt == null && audFmt == null) {
            throw new SystemException(STR_NO_AVAILABLE_FMT);
        }
        segIo.configureOutputFile(path, vidFmt, audFmt);

        // The previewer is set only when its box is checked; otherwise it is left as it is.
        if (previewerSelector.isSelected()) {
            IoType ioType = previewerSelector.getIoType();
            String ioName = previewerSelector.getIoName();
            segIo.setPreviewer(ioType, ioName);
        }
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == cmbVidFmt) {
            actHn_VideoFormatChanged();
        } else if (CMD_BROWSE.equals(ev.getActionCommand())) {
            actHn_Browse();
        }
    }

    private void actHn_Browse() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
        }
        // showSaveDialog blocks until the dialog closes; on cancel the text field keeps its value.
        int res = fileChooser.showSaveDialog(this);
        if (res == JFileChooser.APPROVE_OPTION) {
            txtFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
        }
    }

    /**
     * DV and TS video carry their own audio, so the audio format is not offered with them.
     */
    private void actHn_VideoFormatChanged() {
        StreamFormat vidFmt = (StreamFormat)cmbVidFmt.getSelectedItem();
        // This returns when nothing is selected or the audio list is empty, so an audio list that
        // updateFormatList disabled stays disabled.
        if (vidFmt == null || cbmAudFmt.getSize() < 1) {
            return;
        }
        IoFormat ioFmt = vidFmt.getIoFormat();
        // For example, M2TS gives false, so the audio list and label are disabled, and DVSD does
        // the same. Any other format re-enables them.
        boolean isAudEnabled = (ioFmt != IoFormat.DVSD && ioFmt != IoFormat.M2TS);
        cmbAudFmt.setEnabled(isAudEnabled);
        labAudFmt.setEnabled(isAudEnabled);
    }

    private void updateFormatList(List<StreamFormat> lsFmt, JLabel label,
                                  JComboBox<Object> cmb, DefaultComboBoxModel<Object> mdl) {
        // Clearing the model also clears its selection, so an empty list has no selected item.
        mdl.removeAllElements();
        boolean hasFmt = (lsFmt != null && lsFmt.size() > 0);
        if (hasFmt) {
            for (StreamFormat fmt : lsFmt) {
                mdl.addElement(fmt);
            }
            // Selecting index 0 means a non-empty list always has a format chosen. On the video
            // list this also fires actionPerformed.
            cmb.setSelectedIndex(0);
        }
        label.setEnabled(hasFmt);
        cmb.setEnabled(hasFmt);
    }

    /** A disabled list counts as no format. */
    private StreamFormat getFormatSetting(JComboBox<Object> cmb) {
        StreamFormat fmt = null;
        // getSelectedItem may still return a stale value while the list is disabled, so only an
        // enabled list is read.
        if (cmb.isEnabled()) {
            fmt = (StreamFormat)cmb.getSelectedItem();
        }
        return fmt;
    }

}
