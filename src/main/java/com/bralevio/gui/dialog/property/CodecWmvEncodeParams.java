/*
 * Builds a grid of text fields and two radio buttons that edit one WmvFormat, and converts between
 * the format's numeric values and the field strings. setWmvFormat fills the fields from a format,
 * and getVideoFormat parses them back into a new one. The bit rate field shows the format's value
 * divided by 1000. Choosing VBR or CBR, whether by a click or by doClick, reaches actionPerformed,
 * which changes which of the quality, bit rate and crispness fields can be edited; setInputEnabled
 * applies that rule again after it enables every field. setupField must run before setupPanel, as
 * the constructor does, because the layout adds the components that setupField creates.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.stream.WmvFormat;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * This class is used from {@link CodecWmvEncoder} exclusively.
 * 
 */
public class CodecWmvEncodeParams extends JPanel implements ActionListener
{
    // リソース文字列
    private static final boolean usesAdvancedParameters = false;
    /**
     * STR_CBR and STR_QUALITY_VBR are the radio button captions and also the action commands that
     * actionPerformed compares against, so the two must differ.
     */
    private static final String STR_CBR = Messages.getString("PnlStmWMVEncodeParams.0");
    private static final String STR_QUALITY_VBR = Messages.getString("PnlStmWMVEncodeParams.1");
    private static final String STR_VBR_QUALITY = Messages.getString("PnlStmWMVEncodeParams.4");
    private static final String STR_BIT_RATE = Messages.getString("PnlStmWMVEncodeParams.13");
    private static final String STR_CRISPNESS = Messages.getString("PnlStmWMVEncodeParams.3");
    private static final String STR_FRAME_RATE = Messages.getString("PnlStmWMVEncodeParams.12");
    private static final String STR_WIDTH = Messages.getString("PnlStmWMVEncodeParams.8");
    private static final String STR_HEIGHT = Messages.getString("PnlStmWMVEncodeParams.9");
    private static final String STR_KEY_DISTANCE = Messages.getString("PnlStmWMVEncodeParams.5");
    private static final String STR_VIDEO_WINDOW = Messages.getString("PnlStmWMVEncodeParams.2");
    private static final String STR_ENC_COMPLEXITY = Messages.getString("PnlStmWMVEncodeParams.6");
    private static final String STR_DEC_COMPLEXITY = Messages.getString("PnlStmWMVEncodeParams.7");
    private static final String STR_CLR_DEPTH = Messages.getString("PnlStmWMVEncodeParams.11");

    // WMV コーデックデフォルト値
    private static final String DEF_VBR_QUALITY = Integer.toString(90);
    /**
     * Defaults are held as strings because initWMVProperties writes them straight into the text
     * fields; the bit rate default of 0 matches what VBR mode itself writes into that field.
     */
    private static final String DEF_BIT_RATE = "0";
    private static final String DEF_CRISPNESS = Integer.toString(50);
    private static final String DEF_FRAME_RATE = "0.0"; // 入力ソースフレーム
                                                        // レートと同じ
    private static final String DEF_WIDTH = "0"; // 入力ソース幅と同じ
    private static final String DEF_HEIGHT = "0"; // 入力ソース高さと同じ
    private static final String DEF_KEY_DISTANCE = Integer.toString(2000);
    private static final String DEF_VIDEO_WINDOW = Integer.toString(120);
    private static final String DEF_ENC_COMPLEXITY = Integer.toString(0);
    private static final String DEF_DEC_COMPLEXITY = Integer.toString(1);
    private static final String DEF_CLR_DEPTH = "0"; // 入力ソースと同じ

    // フィールド
    private JRadioButton rbVBR = null;
    private JRadioButton rbCBR = null;
    private JLabel labQuality = null;
    private JLabel labBitRate = null;
    private JLabel labCrispness = null;
    private JTextField txtQuality = null;
    private JTextField txtBitRate = null;
    private JTextField txtCrispness = null;
    private JTextField txtFrameRate = null;
    private JTextField txtWidth = null;
    private JTextField txtHeight = null;
    private JTextField txtKeyDistance = null;
    private JTextField txtVideoWindow = null;
    private JTextField txtEncComplexity = null;
    private JTextField txtDecComplexity = null;
    private JTextField txtDepth = null;

    /**
     * コンストラクター
     * 
     */
    public CodecWmvEncodeParams()
    {
        // Order matters: setupPanel lays out the components that setupField constructs and would
        // hit null components if it ran first.
        setupField();
        setupPanel();
    }

    /**
     * プロパティ設定画面の設定をデフォルト値で初期化する。
     * 
     */
    public void initWMVProperties()
    {
        // setSelected changes the radio button without firing an action event, so actionPerformed
        // does not run here, and the enabled state of the quality, bit rate and crispness fields
        // stays as it was.
        rbVBR.setSelected(true);
        txtQuality.setText(DEF_VBR_QUALITY);
        txtBitRate.setText(DEF_BIT_RATE);
        txtCrispness.setText(DEF_CRISPNESS);
        txtFrameRate.setText(DEF_FRAME_RATE);
        txtWidth.setText(DEF_WIDTH);
        txtHeight.setText(DEF_HEIGHT);
        txtKeyDistance.setText(DEF_KEY_DISTANCE);
        txtVideoWindow.setText(DEF_VIDEO_WINDOW);
        txtEncComplexity.setText(DEF_ENC_COMPLEXITY);
        txtDecComplexity.setText(DEF_DEC_COMPLEXITY);
        txtDepth.setText(DEF_CLR_DEPTH);
    }

    /**
     * 入力項目の有効/無効を設定する。
     * 
     * @param isEnabled
     */
    public void setInputEnabled(boolean isEnabled)
    {
        rbVBR.setEnabled(isEnabled);
        rbCBR.setEnabled(isEnabled);
        txtQuality.setEnabled(isEnabled);
        txtBitRate.setEnabled(isEnabled);
        txtCrispness.setEnabled(isEnabled);
        txtFrameRate.setEnabled(isEnabled);
        txtWidth.setEnabled(isEnabled);
        txtHeight.setEnabled(isEnabled);
        txtKeyDistance.setEnabled(isEnabled);
        txtVideoWindow.setEnabled(isEnabled);
        txtEncComplexity.setEnabled(isEnabled);
        txtDecComplexity.setEnabled(isEnabled);
        txtDepth.setEnabled(isEnabled);
        // The lines above enable every field whatever the mode, so the current mode is applied
        // again to lock its fields, for example bit rate and crispness under VBR; when disabling,
        // nothing needs to be applied again.
        if (isEnabled) {
            if (rbVBR.isSelected())
                setEditModeWMV_VBR();
            else
                setEditModeWMV_CBR();
        }
    }

    /**
     * このコンポーネントの設定内容を指定した WMV フォーマットの値に設定する。
     * 
     * @param wmvFmt
     *            このコンポーネントに設定する WMV フォーマット
     */
    public void setWmvFormat(WmvFormat wmvFmt)
    {
        // ビットレートモード設定
        if (wmvFmt.isVBR())
            rbVBR.doClick();
        else
            rbCBR.doClick();

        // 設定値を各テキストボックスに設定する。
        txtQuality.setText(Integer.toString(wmvFmt.getVBRQuality()));
        // The doClick above fires actionPerformed, and in VBR mode that writes "0" into the bit
        // rate field; the texts are set only after it, so the field ends up with the format's own
        // value. The division truncates toward zero: 128000 shows as 128 and 1500 as 1.
        int bitRate = (int) (wmvFmt.getBitRate() / 1000.0);
        txtBitRate.setText(Integer.toString(bitRate));
        txtCrispness.setText(Integer.toString(wmvFmt.getCrispness()));
        // Double.toString always keeps a decimal point, for example 29.97 or 0.0, and
        // getVideoFormat reads the text back with Double.parseDouble.
        txtFrameRate.setText(Double.toString(wmvFmt.getFrameRate()));
        txtWidth.setText(Integer.toString(wmvFmt.getWidth()));
        txtHeight.setText(Integer.toString(wmvFmt.getHeight()));
        txtKeyDistance.setText(Integer.toString(wmvFmt.getKeyDistance()));
        txtVideoWindow.setText(Integer.toString(wmvFmt.getVideoWindow()));
        txtEncComplexity.setText(Integer.toString(wmvFmt.getEncComplexity()));
        txtDecComplexity.setText(Integer.toString(wmvFmt.getDecComplexity()));
        txtDepth.setText(Integer.toString(wmvFmt.getDepth()));
    }

    /**
     * 現在このコンポーネントで設定された値を表す WMV フォーマットオブジェクトを返す。
     * 
     * @return
     */
    public WmvFormat getVideoFormat()
    {
        // ビットレート [kbps]
        String strBitRate = txtBitRate.getText();
        // The field holds thousands of the format's unit and may be fractional: "1.5" gives 1500
        // and "128" gives 128000, and values beyond int range clamp to Integer.MAX_VALUE through
        // the cast. A blank or non-numeric entry here or in any field below throws
        // NumberFormatException out of this method, which CodecWmvEncoder.actHn_Update shows as a
        // warning.
        int bitRate = (int) (Double.parseDouble(strBitRate) * 1000.0);
        // 映像幅
        int width = Integer.parseInt(txtWidth.getText());
        // 映像高さ
        int height = Integer.parseInt(txtHeight.getText());
        // 表示深度
        int depth = Integer.parseInt(txtDepth.getText());
        // フレームレート
        double frameRate = Double.parseDouble(txtFrameRate.getText());
        // VBR/CBR モード
        boolean isVBR = rbVBR.isSelected();
        // ビットレート平滑化バッファ長
        int rateBuf = Integer.parseInt(txtVideoWindow.getText());
        // Crispness 値
        int crisp = Integer.parseInt(txtCrispness.getText());
        // VBR Quality 値
        int vbrQual = Integer.parseInt(txtQuality.getText());
        // キーフレーム間隔
        int keyDist = Integer.parseInt(txtKeyDistance.getText());
        // エンコード複雑度
        int encComp = Integer.parseInt(txtEncComplexity.getText());
        // デコード複雑度
        int decComp = Integer.parseInt(txtDecComplexity.getText());

        // 新しい WMV フォーマットオブジェクトを作成して、戻り値を返す。
        WmvFormat wmvFmt = new WmvFormat(bitRate, width, height, depth,
                frameRate, isVBR, rateBuf, crisp, vbrQual, keyDist, encComp,
                decComp);
        // Each call returns a new object built only from the field contents; the format passed
        // earlier to setWmvFormat is not modified here.
        return wmvFmt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        // Neither radio button has an explicit action command, so Swing reports its caption text,
        // which is why the command is compared with the label strings; any other command is
        // ignored.
        String command = ev.getActionCommand();
        if (command.equals(STR_CBR)) {
            setEditModeWMV_CBR();
        } else if (command.equals(STR_QUALITY_VBR)) {
            setEditModeWMV_VBR();
        }
    }

    /*
     * Set up field.
     */
    private void setupField()
    {
        // ビットモード指定ラジオボタン
        rbVBR = new JRadioButton(STR_QUALITY_VBR);
        // This panel listens to its own radio buttons, so a click or a doClick switches the edit
        // mode; the ButtonGroup below keeps at most one of the two selected.
        rbVBR.addActionListener(this);
        rbCBR = new JRadioButton(STR_CBR);
        rbCBR.addActionListener(this);
        ButtonGroup btnGrp = new ButtonGroup();
        btnGrp.add(rbVBR);
        btnGrp.add(rbCBR);

        // Unlike the other labels, these three are kept as fields because the edit-mode methods
        // enable and disable them together with their text fields.
        labQuality = new JLabel(STR_VBR_QUALITY);
        labBitRate = new JLabel(STR_BIT_RATE);
        labCrispness = new JLabel(STR_CRISPNESS);

        txtQuality = new JTextField();
        txtBitRate = new JTextField();
        txtCrispness = new JTextField();
        txtFrameRate = new JTextField();
        txtWidth = new JTextField();
        txtHeight = new JTextField();
        txtKeyDistance = new JTextField();
        txtVideoWindow = new JTextField();
        txtEncComplexity = new JTextField();
        txtDecComplexity = new JTextField();
        txtDepth = new JTextField();
    }

    /*
     * Put components on panel.
     */
    private void setupPanel()
    {
        // NORTH keeps the grid at its preferred height at the top, instead of stretching it over
        // the whole panel.
        setLayout(new BorderLayout());
        add(createParamPanel(), BorderLayout.NORTH);
    }

    /*
     * Create parameter input panel.
     */
    private JPanel createParamPanel()
    {
        JPanel pnlGrid = new JPanel(new GridBagLayout());
        pnlGrid.setBorder(GuiConstants.BDR_WMV_ENC_PARAMS);

        // gbcL places components in label column 0 and gbcR in field column 1; only gbcR has a
        // weight, so the text fields take any extra width.
        GridBagConstraints gbcL = new GridBagConstraints();
        GridBagConstraints gbcR = new GridBagConstraints();
        gbcR.fill = gbcL.fill = GridBagConstraints.BOTH;
        // With gridy RELATIVE and a fixed gridx, GridBagLayout places each component below the
        // last one in its own column, so each label and the field added after it share a row.
        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        gbcL.gridx = 0;
        gbcL.gridwidth = 1;
        gbcR.gridx = 1;
        gbcR.weightx = 1.0;
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TBLR01;

        pnlGrid.add(new JLabel(STR_WIDTH), gbcL);
        pnlGrid.add(txtWidth, gbcR);
        pnlGrid.add(new JLabel(STR_HEIGHT), gbcL);
        pnlGrid.add(txtHeight, gbcR);
        pnlGrid.add(new JLabel(STR_FRAME_RATE), gbcL);
        pnlGrid.add(txtFrameRate, gbcR);

        // The radio-button row gets different insets, which are set back to INSETS_TBLR01 right
        // after it.
        gbcL.insets = gbcR.insets = GuiConstants.INSETS_T08_BLR01;

        // Simple mode radio button panel.
        Box box = Box.createHorizontalBox();
        box.add(rbVBR);
        box.add(rbCBR);
        // REMAINDER makes the box span both columns; gridwidth goes back to 1 so that the
        // following labels take only column 0.
        gbcL.gridwidth = GridBagConstraints.REMAINDER;
        pnlGrid.add(box, gbcL);
        gbcL.gridwidth = 1;

        gbcL.insets = gbcR.insets = GuiConstants.INSETS_TBLR01;
        // Row 4 is the next free row: width, height and frame rate use rows 0 to 2, and the radio
        // box uses row 3. gridy then returns to RELATIVE so the following pairs stack below it.
        gbcR.gridy = gbcL.gridy = 4;
        pnlGrid.add(labQuality, gbcL);
        pnlGrid.add(txtQuality, gbcR);

        gbcR.gridy = gbcL.gridy = GridBagConstraints.RELATIVE;
        pnlGrid.add(labBitRate, gbcL);
        pnlGrid.add(txtBitRate, gbcR);
        pnlGrid.add(labCrispness, gbcL);
        pnlGrid.add(txtCrispness, gbcR);

        pnlGrid.add(new JLabel(STR_KEY_DISTANCE), gbcL);
        pnlGrid.add(txtKeyDistance, gbcR);

        pnlGrid.add(new JLabel(STR_VIDEO_WINDOW), gbcL);
        pnlGrid.add(txtVideoWindow, gbcR);

        pnlGrid.add(new JLabel(STR_ENC_COMPLEXITY), gbcL);
        pnlGrid.add(txtEncComplexity, gbcR);

        pnlGrid.add(new JLabel(STR_DEC_COMPLEXITY), gbcL);
        pnlGrid.add(txtDecComplexity, gbcR);

        return pnlGrid;
    }

    /**
     * 設定領域に対して、CBR モード時のエディットモードに設定する
     */
    private void setEditModeWMV_CBR()
    {
        // 固定ビットレートなので圧縮品質は指定できない。
        labQuality.setEnabled(false);
        txtQuality.setEnabled(false);
        // 指定可能項目
        labBitRate.setEnabled(true);
        // Switching to CBR leaves the field contents as they are, so the bit rate still shows 0 if
        // VBR mode wrote it earlier.
        txtBitRate.setEnabled(true);
        labCrispness.setEnabled(true);
        txtCrispness.setEnabled(true);
    }

    /**
     * 設定領域に対して、VBR モード時のエディットモードに設定する
     */
    private void setEditModeWMV_VBR()
    {
        // 圧縮品質は指定可能。
        labQuality.setEnabled(true);
        txtQuality.setEnabled(true);
        // 可変ビットレートが設定されるので、ビットレートは 0 を指定する。
        txtBitRate.setText("0");
        // ビットレートとクリスプネスは指定できない。
        labBitRate.setEnabled(false);
        // The field is disabled only after its text is set, and getText still works on a disabled
        // field, so getVideoFormat reads "0" for the bit rate in VBR mode.
        txtBitRate.setEnabled(false);
        labCrispness.setEnabled(false);
        txtCrispness.setEnabled(false);
    }
}
