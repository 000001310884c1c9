package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.StreamFormat;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;

/**
 * One row of the output mixer table: a mixer that the new stream can feed.
 */
public class OutputMixerInfo {

    private static final String STR_NO_DESCRIPTION = Messages.getString("InNodeInfo.0"); //$NON-NLS-1$
    private static final String STR_INDENT = "  "; //$NON-NLS-1$

    private MixerSource mixSrc = null;
    private JRadioButton rbSelection = null;
    private DefaultComboBoxModel<Object> cbm = null;
    private String desc = null;
    private String mixOut = null;

    /**
     * All rows share btnGrp, so at most one mixer is selected.
     */
    OutputMixerInfo(MixerSource mixSrc, ButtonGroup btnGrp) {
        this.mixSrc = mixSrc;

        rbSelection = new JRadioButton();
        rbSelection.setSelected(false);
        // Adding to the shared group makes selecting this row clear the others.
        btnGrp.add(rbSelection);

        // never null: the table takes the column classes from row 0
        desc = mixSrc.getDescription();
        if (desc == null) {
            desc = STR_NO_DESCRIPTION;
        }
        mixOut = mixSrc.getMixerOutput();

        // outline: description, IO name, then one line per format
        cbm = new DefaultComboBoxModel<Object>();
        // The first element added becomes the model's selection, so the combo shows the
        // description until opened.
        cbm.addElement(desc);
        cbm.addElement(STR_INDENT + mixSrc.getIoName());
        // The format list must not be null. The lines are indented under the description, as in "
        // " plus the format text.
        for (StreamFormat fmt : mixSrc.getOutputFormatList()) {
            cbm.addElement(STR_INDENT + fmt);
        }
    }

    boolean isSelected() {
        return rbSelection.isSelected();
    }

    /**
     * A null Boolean throws on unboxing.
     */
    void setSelected(Boolean isSelected) {
        rbSelection.setSelected(isSelected);
    }

    JRadioButton getSelectionButton() {
        return rbSelection;
    }

    String getDescription() {
        return desc;
    }

    String getMixerOutput() {
        return mixOut;
    }

    DefaultComboBoxModel<Object> getComboBoxModel() {
        return cbm;
    }

    MixerSource getMixerSource() {
        return mixSrc;
    }

}
