/*
 * Builds a filter settings page with two filter selectors side by side, one listing the internal
 * video effects and one the internal audio effects, both taken from the InternalComponentManager
 * singleton. Callers read each side back as a single string in which the selected filter names are
 * joined with DELIM_FILTER, or null when nothing is selected. The selectors exist only after
 * setupGui has run, which the constructor does.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.InternalComponentManager;
import com.bralevio.gui.dialog.property.FltFilterSelector;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SettingFilterPanel extends SettingBasePanel {

    /**
     * Separator placed between consecutive filter names in the joined chain strings.
     */
    public static final String DELIM_FILTER = "&";
    
    private static final String TITLE_FILTER = Messages.getString("DlgNewStream.5");
    private static final String STR_VIDEO = Messages.getString("PnlStmDSFilter.0");
    private static final String STR_VID_REG_LABEL = Messages.getString("PnlStmDSFilter.1");
    private static final String STR_VID_SEL_LABEL = Messages.getString("PnlStmDSFilter.2");
    private static final String STR_AUDIO = Messages.getString("PnlStmDSFilter.3");
    private static final String STR_AUD_REG_LABEL = Messages.getString("PnlStmDSFilter.4");
    private static final String STR_AUD_SEL_LABEL = Messages.getString("PnlStmDSFilter.5");

    /**
     * Vertical gap in pixels between each section label and its selector.
     */
    private static final int VGAP_UNDER_TITLE = 8;

    private FltFilterSelector pnlVidFltSelector = null;
    private FltFilterSelector pnlAudFltSelector = null;

    SettingFilterPanel() {
        setupGui();
    }


    /**
     * Joined video filter names, or null when none are selected.
     */
    String getVideoEffector() {
        String vidEff = getFilterChain(pnlVidFltSelector);
        return vidEff;
    }
    
    String getAudioEffector() {
        String audEff = getFilterChain(pnlAudFltSelector);
        return audEff;
    }

    @Override
    protected Component setupMainPanel() {
        JLabel labTitle = new JLabel(TITLE_FILTER);
        labTitle.setFont(GuiConstants.FONT_TITLE_20PT);
        Box box = Box.createHorizontalBox();
        box.add(labTitle);
        // The title box goes into the north slot of this panel, while the grid returned below
        // fills the center.
        setTitleComponent(box);

        InternalComponentManager icMgr = InternalComponentManager.getInstance();

        // create panel to select video effectors
        pnlVidFltSelector = new FltFilterSelector(STR_VID_REG_LABEL, 
                                                  STR_VID_SEL_LABEL,
                                                  icMgr.getInternalVideoEffectList());
        JPanel pnlVid = createSettingPanel(STR_VIDEO, pnlVidFltSelector);

        // create panel to select audio effectors
        pnlAudFltSelector = new FltFilterSelector(STR_AUD_REG_LABEL, 
                                                  STR_AUD_SEL_LABEL,
                                                  icMgr.getInternalAudioEffectList());
        JPanel pnlAud = createSettingPanel(STR_AUDIO, pnlAudFltSelector);
        
        // One row with two equal columns: video on the left and audio on the right, in the order
        // they are added.
        JPanel panel = new JPanel(new GridLayout(1, 2));
        panel.add(pnlVid);
        panel.add(pnlAud);
        
        return panel;
    }

    @Override
    protected String getTitleString() {
        return TITLE_FILTER;
    }

    /**
     * Wraps a selector under an 18pt section label, with an empty border on the left and right.
     */
    private JPanel createSettingPanel(String text, JComponent comp) {
        JLabel label = new JLabel(text);
        label.setFont(GuiConstants.FONT_ITEM_18PT);

        BorderLayout layout = new BorderLayout();
        layout.setVgap(VGAP_UNDER_TITLE);
        JPanel panel = new JPanel(layout);
        panel.add(label, BorderLayout.NORTH);
        panel.add(comp, BorderLayout.CENTER);
        panel.setBorder(GuiConstants.BDR_EMPTY_LR4);
        
        return panel;
    }
    
    
    /**
     * 選択されたフィルタの名称をデリミタ文字を用いて連結して 1つの文字列として返却します。
     * 
     * @param selector  フィルタを選択するパネル
     * @return   null(フィルタ未選択)、またはデリミタで連結したフィルタ名。
     */
    private String getFilterChain(FltFilterSelector selector) {
        // Returns null both when the selector reports null and when it reports an empty array,
        // because neither length branch below matches zero.
        String fltChain = null;
        
        String[] strFlts = selector.getSelectedFilterNames();
        if(strFlts == null) {
            // nothing to do
            return fltChain;
        }
    
        if(strFlts.length == 1) {
            fltChain = strFlts[0];
        } else if(strFlts.length > 1) {
            // 複数個が選択されている場合は連結して返す
            StringBuffer sb = new StringBuffer();
            // Every name but the last is followed by the delimiter, so {"a","b","c"} becomes
            // "a&b&c" with no trailing separator.
            for(int i=0; i < strFlts.length-1; i++) {
                sb.append(strFlts[i] + DELIM_FILTER);
            }
            sb.append(strFlts[strFlts.length-1]);
            fltChain = sb.toString();
        }
    
        return fltChain;
    }

}
