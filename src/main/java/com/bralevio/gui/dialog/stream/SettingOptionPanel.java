/*
 * Builds the options page of the stream dialog, which holds an editable description combo box, a
 * check box labelled from STR_NO_SYNC_SOURCE that callers read through isLiveSource, and a
 * renderer type selector that starts on RendererType.DEFAULT. The description list is refilled
 * from the input parameters of a SegmentIo, with duplicates removed. The getters turn the state of
 * these widgets into values for the caller.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.RendererType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.LinkedHashSet;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SettingOptionPanel extends SettingBasePanel {

    private static final String TITLE_OPTION = Messages.getString("DlgNewStream.4");
    private static final String STR_DESCRIPTION = Messages.getString("PnlStmOption.0");
    private static final String STR_NO_SYNC_SOURCE = Messages.getString("PnlStmOption.2");
    private static final String STR_RENDERER_TYPE = Messages.getString("PnlStmOption.6");
    
    private JComboBox<String> cbDesc = null;
    private DefaultComboBoxModel<String> cbmDesc = null;
    private JCheckBox chkLiveSource = null;
    private JComboBox<RendererType> cmbRenderer = null;

    SettingOptionPanel() {
        setupGui();
    }

    /**
     * 指定された Segment で使用される Input ソースに於ける重複を除いた description の
     * 一覧を保持するコンボボックスのモデルを更新します。
     * 
     * @param segIo  description の取得元となる SegmentIo(null の場合は一覧を空にする)
     */
    void updateDescription(SegmentIo segIo) {
        // Clearing first also drops the initial empty entry, so a null segIo leaves the list
        // completely empty.
        cbmDesc.removeAllElements();
        if(segIo == null) {
            return;  // nothing to do
        } else {
            // リストとして保持された description を取り出して、重複を削除する
            LinkedHashSet<String> lhsDesc = new LinkedHashSet<String>();
            for(IoParam inPrm : segIo.getInputParamList()) {
                lhsDesc.add(inPrm.getDescription());
            }
    
            for(String desc : lhsDesc) {
                cbmDesc.addElement(desc);
            }
        }
    }

    /**
     * description コンボボックスの選択アイテムを返却します。
     * 入力された文字列長が 0 の場合は null を返します。
     * 
     * @return 選択された description、または null
     */
    String getDescription() {
        String desc = (String)cbmDesc.getSelectedItem();
        // An empty string, such as the initial blank entry, is reported as null, and any other
        // text is returned as it is.
        if(desc != null && desc.length() < 1) {
           desc = null; 
        }
        return desc;
    }
    
    /**
     * ライブソース指定のチェックボックスの選択状態を返却します。
     * 
     * @return チェックボックスが選択されている場合は true
     */
    boolean isLiveSource() {
        boolean isSet = chkLiveSource.isSelected();
        return isSet;
    }
    
    RendererType getRendererType() {
        // Returns the chosen RendererType. The combo lists only RendererType values and starts on
        // DEFAULT.
        RendererType type = (RendererType)cmbRenderer.getSelectedItem();
        return type;
    }


    @Override
    protected Component setupMainPanel() {
        JLabel labTitle = new JLabel(TITLE_OPTION);
        labTitle.setFont(GuiConstants.FONT_TITLE_20PT);
        Box box = Box.createHorizontalBox();
        box.add(labTitle);
        setTitleComponent(box);
    
        // Create a content panel for inside
        JPanel panel = new JPanel(new BorderLayout());
        // Placing the grid in the north slot keeps the rows at their preferred height at the top,
        // instead of stretching them to fill the page.
        panel.add(createNorthOptionPanel(), BorderLayout.NORTH);
        panel.setBorder(GuiConstants.BDR_INNER_MAIN);
    
        return panel;
    }

    @Override
    protected String getTitleString() {
        return TITLE_OPTION;
    }

    /**
     * Create a JPanel to display the description, live source
     * and renderer type settings.
     * 
     * @return the created option panel
     */
    private JPanel createNorthOptionPanel() {
        JPanel pnlGrid = new JPanel(new GridBagLayout());
    
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        
        // Column 0 holds labels at their natural width, and column 1 takes all extra horizontal
        // space through weightx 1.0.
        gbcL.fill = GridBagConstraints.BOTH;
        gbcL.gridx = 0;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;
        gbcR.fill = GridBagConstraints.BOTH;
    
        // description row create.
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TBLR01;
        gbcR.gridy = gbcL.gridy = 0;
        pnlGrid.add(new JLabel(STR_DESCRIPTION), gbcL);
        pnlGrid.add(createDescComponent(), gbcR);

        // Create CheckBox
        gbcL.insets = GuiConstants.INSETS_T96_BLR01;
        // The check box spans both columns on its own row, and RELATIVE places it just below the
        // previously added description combo, at row 1.
        gbcL.gridwidth = 2;
        gbcL.gridy = GridBagConstraints.RELATIVE;
        chkLiveSource = new JCheckBox(STR_NO_SYNC_SOURCE, false);
        pnlGrid.add(chkLiveSource, gbcL);
    
        // Create renderer type row
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR01;
        gbcL.gridwidth = 1;
        // Row 2 is set explicitly for the right cell, while the left label keeps gridy RELATIVE
        // and lands below the check box, so both cells share row 2.
        gbcR.gridy = 2;
        pnlGrid.add(new JLabel(STR_RENDERER_TYPE), gbcL);
        pnlGrid.add(createRendererTypeComponent(), gbcR);

        return pnlGrid;
    }

    /**
     * 使用されるストリームを説明する概要情報を提示するコンボボックスを生成します。
     * コンボボックス内のテキストはユーザによる編集が可能です。
     * 
     * @return 実際に動的入力が可能なコンボボックスの Component を返却。
     */
    private JComponent createDescComponent() {
        cbmDesc = new DefaultComboBoxModel<String>();
        // The model selects its first added element, so this blank entry gives an empty initial
        // selection that getDescription reports as null.
        cbmDesc.addElement("");  //$NON-NLS-1$
        cbDesc = new JComboBox<String>(cbmDesc);
        cbDesc.setEditable(true);
        
        return cbDesc;
    }

    private Box createRendererTypeComponent() {
        cmbRenderer = new JComboBox<RendererType>(RendererType.values());
        cmbRenderer.setSelectedItem(RendererType.DEFAULT);

        Box box = Box.createHorizontalBox();
        box.add(cmbRenderer);
        
        return box;
    }
    
}
