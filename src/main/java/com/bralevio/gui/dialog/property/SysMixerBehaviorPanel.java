package com.bralevio.gui.dialog.property;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Video-Mixerの動作プロパティ設定パネル。<br>
 * Property panel that configures action of the Video-Mixer.
 * 
 *
 */
@SuppressWarnings("serial")
public class SysMixerBehaviorPanel extends JPanel {

    //  コンポーネントの表示名 (Display names of components)  //
    private static final String STR_MOVING_SPEED = Messages.getString("SysMixerBehaviorPanel.0"); //$NON-NLS-1$
    private static final String STR_MAX_EOS_TIME = Messages.getString("SysMixerBehaviorPanel.1"); //$NON-NLS-1$
    private static final String STR_EOS_COUNTDOWN = Messages.getString("SysMixerBehaviorPanel.2"); //$NON-NLS-1$
    private static final String STR_AUTO_DELETE = Messages.getString("SysMixerBehaviorPanel.3"); //$NON-NLS-1$

    /** Moving Speed の最大値 (Maximum value of the Moving Speed) */
    private static double MAX_SPEED = 1.0;
    /** Moving Speed の最小値 (Minimum value of the Moving Speed) */
    private static double MIN_SPEED = 0.1;


    //  コンポーネント (Components)  //
    private JTextField txtMovingSpeed = null;
    private JTextField txtMaxEOSTime = null;
    private JCheckBox  chkEOSCountdown = null;
    private JCheckBox  chkAutoDelete = null;


    /**
     * Video-Mixerプロパティパネルを作成。<br>
     * Constructs a vid-mixer property panel.
     */
    public SysMixerBehaviorPanel() {

        setupComponents();
        layoutComponents();
    }


    /**
     * Video-MixerウィンドウのMoving Speedを取得。<br>
     * Gets Moving Speed of Video-Mixer window.
     * 
     * @return Moving Speed
     */
    public double getSysVidMixMovingSpeed() {

        // Out-of-range input is clamped, e.g. 2.5 reads as 1.0 and 0.05 as 0.1; non-numeric text
        // throws NumberFormatException, and NaN passes both comparisons unchanged.
        double speed = Double.parseDouble( txtMovingSpeed.getText() );
        if (speed < MIN_SPEED)
            speed = MIN_SPEED;
        else if (speed > MAX_SPEED)
            speed = MAX_SPEED;

        return speed;
    }


    /**
     * 最大終端時間を取得。<br>
     * Gets the max. EOS time.
     * 
     * @return 最大終端時間
     */
    public int getSysVidMixMaxEOSTime() {

        // Decimals are truncated toward zero, so "-0.5" gives 0 and "12.9" gives 12; negative
        // values are raised to 0.
        int maxTime = (int) Double.parseDouble( txtMaxEOSTime.getText() );
        if (maxTime < 0)
            maxTime = 0;

        return maxTime;
    }


    /**
     * EOSを持つソースに対してカウントダウン表示をするかの設定を取得。<br>
     * Gets the boolean value if it will display the count-down, 
     * for source having EOS.
     * 
     * @return <code>true</code> なら、カウントダウン表示をする
     * <code>false</code> なら、カウントダウン表示をしない
     */
    public boolean isSysVidMixEOSCountdown() {

        boolean isCountdown = chkEOSCountdown.isSelected();
        return isCountdown;
    }


    /**
     * 自動削除をするか、の設定を取得。<br>
     * Gets the boolean value if auto delete is enabled.
     * 
     * @return 自動削除する場合は <code>true</code>、
     * 自動削除しない場合は <code>false</code>
     */
    public boolean isSysMixAutoDelete() {

        boolean isAutoDel = chkAutoDelete.isSelected();
        return isAutoDel;
    }


    /**
     * Video-MixerウィンドウのMoving Speedを設定。<br>
     * Sets Moving Speed of Video-Mixer window.
     * 
     * @param speed Moving Speed
     */
    public void setSysVidMixMovingSpeed(double speed) {

        String strSpeed = Double.toString(speed);
        txtMovingSpeed.setText(strSpeed);
    }


    /**
     * 最大終端時間を設定。<br>
     * Sets the max. EOS time.
     * 
     * @param maxTime 最大終端時間
     */
    public void setSysVidMixMaxEOSTime(int maxTime) {

        String strMaxTime = Integer.toString(maxTime);
        txtMaxEOSTime.setText(strMaxTime);
    }


    /**
     * EOSを持つソースに対してカウントダウン表示をするかの設定を行う。<br>
     * Sets the boolean value for the count-down, for source having EOS.
     * 
     * @param isCountdown <code>true</code> なら、カウントダウン表示する
     * <code>false</code> なら、カウントダウン表示しない
     */
    public void setSysVidMixEOSCountdown(boolean isCountdown) {

        chkEOSCountdown.setSelected(isCountdown);
    }


    /**
     * 自動削除をするか、の設定を行う。<br>
     * Sets the boolean value if auto delete is enabled.
     * 
     * @param isAutoDel 自動削除する場合は <code>true</code>、
     * 自動削除しない場合は <code>false</code>
     */
    public void setSysMixAutoDelete(boolean isAutoDel) {

        chkAutoDelete.setSelected(isAutoDel);
    }


    /**
     * コンポーネント作成。<br>
     * Create components.
     */
    private void setupComponents() {

        txtMovingSpeed = new JTextField();
        txtMaxEOSTime  = new JTextField();
        chkEOSCountdown = new JCheckBox(STR_EOS_COUNTDOWN);
        chkAutoDelete = new JCheckBox(STR_AUTO_DELETE);
    }


    /**
     * コンポーネントを配置。<br>
     * Layout the components.
     */
    private void layoutComponents() {

        // The constructor calls setupComponents first, so every component exists by the time it is
        // placed here.
        setLayout(new GridBagLayout());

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
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR00;      // 間隔をあける (Insert space between)

        add(new JLabel(STR_MOVING_SPEED), gbcL);
        add(txtMovingSpeed, gbcR);
        add(new JLabel(STR_MAX_EOS_TIME), gbcL);
        add(txtMaxEOSTime, gbcR);

        // 間隔をあける (Insert space between)
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T08_B01_LR00;
        // Check boxes use the label column settings with gridwidth 1, so they occupy only column
        // 0.
        add(chkEOSCountdown, gbcL);
        add(chkAutoDelete, gbcL);
    }
}
