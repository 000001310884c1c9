/*
 * Pairs a preview check box with a combo box over a caller-supplied model, and reads the selected
 * entry as a DeviceInfo to report its I/O type and name.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.IoType;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class PreviewerSelectorBox extends Box {

    private JCheckBox chkPreview = null;
    private JComboBox<Object> cmbName = null;
    
    /**
     * The combo box uses the given model directly, so entries the caller adds to or removes from
     * that model show up in this box.
     */
    PreviewerSelectorBox(String text, DefaultComboBoxModel<Object> cbmPlayer) {
        super(BoxLayout.X_AXIS);
        chkPreview = new JCheckBox(text);
        cmbName = new JComboBox<Object>(cbmPlayer);
        add(chkPreview);
        add(cmbName);
    }
    
    boolean isSelected() {
        boolean isSelected = chkPreview.isSelected();
        return isSelected;
    }
    

    IoType getIoType() {
        // Any selection that is not a DeviceInfo, including no selection at all, yields UNKNOWN
        // here and null from getIoName.
        IoType ioType = IoType.UNKNOWN;
        Object obj = cmbName.getSelectedItem();
        if(obj instanceof DeviceInfo) {
            DeviceInfo devInf = (DeviceInfo)obj;
            ioType = devInf.getIoType();
        }
        return ioType;
    }

    String getIoName() {
        String ioName = null;
        Object obj = cmbName.getSelectedItem();
        if(obj instanceof DeviceInfo) {
            DeviceInfo devInf = (DeviceInfo)obj;
            ioName = devInf.getIoName();
        }
        return ioName;
    }
    
    void setSelected(boolean isSelected) {
        chkPreview.setSelected(isSelected);
    }

}
