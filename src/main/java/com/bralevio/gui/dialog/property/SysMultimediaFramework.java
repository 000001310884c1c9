/*
 * Lets the user choose between two multimedia frameworks with a pair of radio buttons, and maps
 * that choice to and from the property's framework string. setupMainPanel creates the buttons
 * through setupField, so it must run before either property method. Loading selects Media
 * Foundation only for that exact string and DirectShow for any other value, null included. Saving
 * writes one of the same two strings back.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Midfieldのコアプロパティ設定のマルチメディアフレームワークパネル。<br>
 * Property panel that configures multimedia framework of the midfield core.
 * 
 *
 */
@SuppressWarnings("serial")
public class SysMultimediaFramework extends PropertyPanel {

    //  コンポーネントの表示名 (Display names of components)  //
    private static final String TITLE_PANEL = Messages.getString("SysMultimediaFramework.0"); //$NON-NLS-1$

    //  コンポーネント (Component)  //
    private JRadioButton btnDirectShow = null;
    private JRadioButton btnMediaFoundation = null;
    /**
     * Grouping the buttons means selecting one clears the other, so the two choices stay mutually
     * exclusive.
     */
    private ButtonGroup bgFramework = null;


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

        String framework = prop.getSysMultimediaFramework();
        if (framework == null) {
            //  未設定の場合は DirectShow ( DirectShow when not set )
            btnDirectShow.setSelected(true);
            return;
        }

        // The string switch is case-sensitive, so for example "media foundation" falls through to
        // default and selects DirectShow.
        switch (framework) {

        case "DirectShow":
            btnDirectShow.setSelected(true);
            return;

        case "Media Foundation":
            btnMediaFoundation.setSelected(true);
            return;

        default:
            btnDirectShow.setSelected(true);
            return;
        }
    }


    /**
     * {@inheritDoc}
     */
    public void updateSystemProperty(SystemProperty prop) {

        // Only the Media Foundation button is checked here, so a property that held an
        // unrecognised value is rewritten as "DirectShow" once saved.
        if (btnMediaFoundation.isSelected())
            prop.setSysMultimediaFramework( "Media Foundation" );
        else
            prop.setSysMultimediaFramework( "DirectShow" );
    }


    /**
     * コンポーネント作成。<br>
     * Create components.
     */
    private void setupField() {

        btnDirectShow  = new JRadioButton( "DirectShow" );
        btnMediaFoundation = new JRadioButton( "Media Foundation" );
        bgFramework = new ButtonGroup();

        bgFramework.add(btnDirectShow);
        bgFramework.add(btnMediaFoundation);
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

        // 間隔をあける (Insert space between)
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;

        gbcL.gridwidth = 1;
        // Each button sits in column 0 at its natural width, while glue in column 1, carrying
        // weightx 1.0, takes up the spare width.
        pnlGrid.add(btnDirectShow, gbcL);
        pnlGrid.add(Box.createGlue(), gbcR);
        pnlGrid.add(btnMediaFoundation, gbcL);
        pnlGrid.add(Box.createGlue(), gbcR);

        //  パネル内にレイアウト (Layout in the panel)  //
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(pnlGrid, BorderLayout.NORTH);

        return panel;
    }
}
