/*
 * Lets the user pick the MPEG-2 decoder filter from a list read through JniNativeModule and toggle
 * deinterlacing, mapping both to a SystemProperty. setupMainPanel must run first, since it creates
 * the combo box and the checkbox. Choosing a decoder fires actionPerformed, which enables the
 * deinterlace box only when the choice equals the decoder name in the default property.
 * updateSystemProperty writes the deinterlace mode only while that box is enabled.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.system.jni.JniNativeModule;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class CodecMpeg2Decoder extends PropertyPanel implements ActionListener {
    private static final String TITLE_PANEL = Messages.getString("PnlExtDecoder.0"); //$NON-NLS-1$

    private static final String STR_CODEC_MPEG2_DECODER = Messages.getString("PnlExtDecoder.2"); //$NON-NLS-1$
    /**
     * The only list entry when the native module returns no list, so the combo box is never built
     * from a null list.
     */
    private static final String STR_CODEC_UNSELECTED = "________________";
    private static final String STR_DEINTERLACE = Messages.getString("CodecMpeg2Decoder.0");
    private static final String STR_DEINT_MODE_0  = "0";
    private static final String STR_DEINT_MODE_1  = "1";

    public String toString() {
        return TITLE_PANEL;
    }

    public void setSystemProperty(SystemProperty sp) {
        // Selecting an item fires this panel's action listener, so the deinterlace box's enabled
        // state is worked out again here as well; a name absent from the list leaves the selection
        // unchanged.
        cmbDecName.setSelectedItem(sp.getDecMpeg2FilterName());

        // Any mode other than "0", for example "1" or "2", checks the box; a null mode throws
        // NullPointerException.
        String mode = sp.getDecMpeg2DeintMode();
        if( mode.equals(STR_DEINT_MODE_0)) {
            chkDeintMode.setSelected(false);
        } else {
            chkDeintMode.setSelected(true);
        }
    }

    public void updateSystemProperty(SystemProperty sp) {
        String decName = (String) cmbDecName.getSelectedItem();
        sp.setDecMpeg2FilterName(decName);

        // When another decoder is chosen the box is disabled and the stored deinterlace mode is
        // left as it was, so only the default decoder's mode is changed here.
        boolean isEnabled = chkDeintMode.isEnabled();
        if( isEnabled ) {
            boolean isSelected = chkDeintMode.isSelected();
            if( isSelected ) {
                sp.setDecMpeg2DeintMode(STR_DEINT_MODE_1);
            } else {
                sp.setDecMpeg2DeintMode(STR_DEINT_MODE_0);
            }
        }
    }

    private JComboBox<String> cmbDecName = null;
    private JCheckBox chkDeintMode = null;

    public void actionPerformed(ActionEvent ev) {
        Object srcObj = ev.getSource();
        if (srcObj == cmbDecName) {
            actHn_DecoderNameSelected();
        }
    }

    protected Component setupMainPanel() {
        setupField();

        JPanel pnlGrid = new JPanel(new GridBagLayout());
        GridBagConstraints gbcL = new GridBagConstraints(); // column Left
        GridBagConstraints gbcC = new GridBagConstraints(); // column Center
        GridBagConstraints gbcR = new GridBagConstraints(); // column Right
        gbcL.fill = gbcC.fill = gbcR.fill = GridBagConstraints.BOTH;
        gbcL.gridy = gbcC.gridy = gbcR.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcL.gridwidth = 1;
        gbcC.gridx = 1;
        gbcC.weightx = 1.0;
        gbcR.gridx = 2;
        gbcR.gridwidth = 2;

        gbcL.insets = gbcC.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
        pnlGrid.add(new JLabel(STR_CODEC_MPEG2_DECODER), gbcL);
        pnlGrid.add(cmbDecName, gbcC);

        gbcL.insets = gbcC.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
        // The checkbox gets its own row spanning three columns, with its own insets.
        gbcL.gridwidth = 3;
        pnlGrid.add(chkDeintMode, gbcL);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(GuiConstants.BDR_SP_TABBED_INNER);
        panel.add(pnlGrid, BorderLayout.NORTH);
        return panel;
    }

    private void setupField() {
        cmbDecName = getCbCodec(4865);
        cmbDecName.addActionListener(this);
        chkDeintMode = new JCheckBox(STR_DEINTERLACE);
    }

    private void actHn_DecoderNameSelected() {
        String decName = (String) cmbDecName.getSelectedItem();
        SystemProperty defProp = SystemProperty.getDefaultProperty();
        String defDecName = defProp.getDecMpeg2FilterName();

        // Compares against the name from SystemProperty.getDefaultProperty(), not against the
        // property that was loaded into the panel.
        if( decName.equals(defDecName ) ) {
            chkDeintMode.setEnabled(true);
        } else {
            chkDeintMode.setEnabled(false);
        }
    }

    /**
     * Ties a component ID to the combo box and model built lazily for it; the entries are static,
     * so they live as long as the class.
     */
    private static class TableDSFIDtoCBM {
        public JComboBox<String> cmbCodec = null;
        public DefaultComboBoxModel<String> mdlCodec = null;
        public int dsfID = 0;
        public TableDSFIDtoCBM(int dsfID) {
            this.dsfID = dsfID;
        }
    }

    private static TableDSFIDtoCBM[] codecLists = {
        new TableDSFIDtoCBM(4865),
    };

    /**
     * Returns the cached combo box for dsfID, building it on first request from the native
     * component list; an ID missing from codecLists yields null. Because the cache is static,
     * every CodecMpeg2Decoder instance receives the same JComboBox object, and Swing lets a
     * component sit in only one container at a time.
     */
    private static JComboBox<String> getCbCodec(int dsfID) {
        JComboBox<String> cmbCodec = null;
        for (int i = 0; i < codecLists.length; i++) {
            TableDSFIDtoCBM table = codecLists[i];
            if (dsfID == table.dsfID) {
                if (table.cmbCodec == null) {
                    JniNativeModule jniMfsSub = JniNativeModule.getInstance();
                    List<String> lsCodec = jniMfsSub.getInternalComponentInfoList(dsfID);
                    if (lsCodec == null) {
                        lsCodec = new ArrayList<String>();
                        lsCodec.add(0, STR_CODEC_UNSELECTED);
                    }
                    table.mdlCodec = new DefaultComboBoxModel<String>(lsCodec.toArray(new String[0]));
                    table.cmbCodec = new JComboBox<String>(table.mdlCodec);
                }
                cmbCodec = table.cmbCodec;
                break;
            }
        }
        return cmbCodec;
    }
}
