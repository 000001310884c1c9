/*
 * Holds the data for one row of the live input table. A StreamInfo is wrapped together with a
 * radio button that joins a ButtonGroup shared with the other rows. The constructor works out the
 * description, a combo box model that outlines the stream's inputs, and the source host name from
 * the stream's IoParams, so each getter only returns a stored value. The static
 * setupOutlineComboBox fills that model with the first line and then, for each input, a heading,
 * its connection info and its format, each indented.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.protocol.StreamInfo;

import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;

/**
 * 映像と音声の入力ストリームの情報です。
 */
public class InputStreamInfo {

    /** 記述がない場合 */
    private static final String STR_NO_DESCRIPTION = Messages
            .getString("InNodeInfo.0"); //$NON-NLS-1$

    /** インデント文字列 */
    private static final String STR_INDENT = "  "; //$NON-NLS-1$

    /** 入力情報 */
    private static final String STR_INPUT = Messages.getString("InNodeInfo.2"); //$NON-NLS-1$

    /** 入力情報0 */
    private static final String STR_INPUT_0 = Messages
            .getString("InNodeInfo.3"); //$NON-NLS-1$

    /** 入力情報1 */
    private static final String STR_INPUT_1 = Messages
            .getString("InNodeInfo.4"); //$NON-NLS-1$

    /**
     * 概要表示用のコンボボックスモデルに項目を設定します。
     * 
     * @param firstLine 出力ストリーム記述の先頭行
     * @param first I/Oパラメータ1
     * @param second I/Oパラメータ2
     * @param cbm コンボボックスモデル
     */
    public static void setupOutlineComboBox(
            String firstLine,
            IoParam first,
            IoParam second,
            DefaultComboBoxModel<Object> cbm) {

        // 先頭行
        cbm.addElement(firstLine);

        // The first IoParam's connection info is used in both branches below.
        String strProt = first.getConnectionInfo();

        // With one input the model gets four entries: the first line, STR_INPUT, and two indented
        // lines. With two inputs it gets seven entries, and numbered headings tell the inputs
        // apart.
        if (second == null) {

            String strFmt = first.getStreamFormat().toString();

            cbm.addElement(STR_INPUT);
            cbm.addElement(STR_INDENT + strProt);
            cbm.addElement(STR_INDENT + strFmt);

        } else {

            String strFmt1 = first.getStreamFormat().toString();
            String strFmt2 = second.getStreamFormat().toString();

            cbm.addElement(STR_INPUT_0);
            cbm.addElement(STR_INDENT + strProt);
            cbm.addElement(STR_INDENT + strFmt1);

            cbm.addElement(STR_INPUT_1);
            cbm.addElement(STR_INDENT + second.getConnectionInfo());
            cbm.addElement(STR_INDENT + strFmt2);

        }

    }

    /** ストリーム情報 */
    private StreamInfo outInf = null;

    /** ラジオボタン */
    private JRadioButton rbSelection = null;

    /** コンボボックスモデル */
    private DefaultComboBoxModel<Object> cbm = null;

    /** 記述 */
    private String desc = null;

    /** 送信元ホスト */
    private String srcHost = null;

    /**
     * コンストラクタ
     * 
     * @param outInf ストリーム情報
     * @param btnGrp ラジオボタングループ
     */
    InputStreamInfo(StreamInfo outInf, ButtonGroup btnGrp) {

        this.outInf = outInf;

        rbSelection = new JRadioButton();
        // The button starts unselected; adding it to the shared group means that selecting it
        // later deselects the other rows' buttons.
        rbSelection.setSelected(false);
        btnGrp.add(rbSelection);

        // The list needs at least one entry or get(0) throws. Only a size of exactly 2 fills
        // second, so a list of three or more is outlined as if it held only its first IoParam.
        List<IoParam> lsIoPrm = outInf.restoreIoParamList();
        IoParam first = lsIoPrm.get(0);
        IoParam second = null;
        if (lsIoPrm.size() == 2) {
            second = lsIoPrm.get(1);
        }

        desc = first.getDescription();
        // A null description is replaced with a placeholder, so the table cell and the combo box's
        // first line always have text. An empty string is kept as it is.
        if (desc == null) {
            desc = STR_NO_DESCRIPTION;
        }
        cbm = new DefaultComboBoxModel<Object>();
        setupOutlineComboBox(desc, first, second, cbm);

        // 送信元名称を取得
        String srcAddr = first.getSourceAddress();
        // The host name is looked up once, here. Later changes to the source node names appear
        // only in rows built after a refresh.
        srcHost = SourceNodeInfo.getSourceNodeName(srcAddr);

    }

    /**
     * 選択されているかどうか
     * 
     * @return 選択されているかどうかを返します。
     */
    boolean isSelected() {

        return rbSelection.isSelected();

    }

    /**
     * ラジオボタンを返します。
     * 
     * @return ラジオボタンを返します。
     */
    JRadioButton getSelectionButton() {

        return rbSelection;

    }

    /**
     * ストリーム情報を返します。
     * 
     * @return ストリーム情報を返します。
     */
    StreamInfo getOutputInformation() {

        return outInf;

    }

    /**
     * ストリームの記述を返します。
     * 
     * @return ストリームの記述を返します。
     */
    String getDescription() {

        return desc;

    }

    /**
     * 概要表示用のコンボボックスモデルを返します。
     * 
     * @return 概要表示用のコンボボックスモデルを返します。
     */
    DefaultComboBoxModel<Object> getComboBoxModel() {

        return cbm;

    }

    /**
     * 送信元のホストを返します。
     * 
     * @return 送信元のホストを返します。
     */
    String getSourceHost() {

        return srcHost;

    }

    /**
     * 選択状態を設定します。
     * 
     * @param isSelected 選択されていたら true 、そうでないなら false
     */
    void setSelected(boolean isSelected) {

        // Because the button belongs to a ButtonGroup, passing true also clears the selection of
        // every other button in the group.
        rbSelection.setSelected(isSelected);

    }

}
