/*
 * Property panel for video stream settings: payload size, packet queue length and sample count for
 * video, packet queue length and sample count for M2TS, and a checkbox for M2TS packet buffer auto
 * flush. setupMainPanel calls setupField to create the controls, so it must run before
 * setSystemProperty or updateSystemProperty, which dereference them. Values travel as text: ints
 * go out through Integer.toString, queue lengths through Double.toString, and both come back
 * through Double.parseDouble, with an int cast for the integer settings. The checkbox maps
 * directly to a boolean.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ビデオストリームに関するプロパティパネル．
 */
@SuppressWarnings("serial")
public class StmVideo extends PropertyPanel {
  // ======================================================================
  // 定数定義部

  /** パネルのタイトル．*/
  private static final String TITLE_PANEL =
                                 Messages.getString("PnlStmVideo.0");  //$NON-NLS-1$
  /** ペイロードサイズ．*/
  private static final String STR_PAYLOAD_SIZE =
                                 Messages.getString("PnlStmVideo.1");  //$NON-NLS-1$
  /** パケットキュー長．*/
  private static final String STR_PKT_QUEUE_LEN =
                                 Messages.getString("PnlStmVideo.2");  //$NON-NLS-1$
  /** サンプル数．*/
  private static final String STR_NUM_SAMPLES =
                                 Messages.getString("PnlStmVideo.3");  //$NON-NLS-1$
  /** M2TSパケットキュー長．*/
  private static final String STR_M2TS_PKT_QUEUE_LEN =
                                 Messages.getString("PnlStmVideo.4");  //$NON-NLS-1$
  /** M2TSサンプル数．*/
  private static final String STR_M2TS_NUM_SAMPLES =
                                 Messages.getString("PnlStmVideo.5");  //$NON-NLS-1$
  /** パケットバッファ自動フラッシュ使用．*/
  private static final String STR_PKT_BUF_AUTO_FLUSH =
                                 Messages.getString("PnlStmVideo.6");  //$NON-NLS-1$

  // ======================================================================
  // フィールド部

  /** ペイロードサイズ．*/
  private JTextField txtVidPayloadSize = null;
  /** パケットキュー長．*/
  private JTextField txtVidPktQueueLen = null;
  /** サンプル数．*/
  private JTextField txtVidNumSamples = null;
  /** M2TSパケットキュー長．*/
  private JTextField txtM2TSPktQueueLen = null;
  /** M2TSサンプル数．*/
  private JTextField txtM2TSNumSamples = null;
  /** パケットバッファ自動フラッシュ使用．*/
  private JCheckBox chkM2TSAutoFlush = null;

  // ======================================================================
  // パブリックメソッド部

  /**
   * このインスタンスを表す文字列を返す．
   * @return 文字列．
   */
  @Override
  public String toString() {
    // Returns the localized title, looked up through Messages once when the class is initialized.
    return TITLE_PANEL;
  }

  // ======================================================================
  // 基底クラスのメソッドのオーバライド部

  /**
   * システムプロパティ値を設定する．
   * @param property システムプロパティ値．
   */
  @Override
  public void setSystemProperty(SystemProperty property) {
    // 各フィールドの設定
    txtVidPayloadSize.setText(
                   Integer.toString(property.getStmVidPayloadSize()));
    // Queue lengths are doubles, so a value such as 2.5 shows as "2.5" and is stored back
    // unchanged.
    txtVidPktQueueLen.setText(
                   Double.toString(property.getStmVidPacketQueueLength()));
    txtVidNumSamples.setText(
                   Integer.toString(property.getStmVidNumSamples()));
    txtM2TSPktQueueLen.setText(
                   Double.toString(property.getStmM2tsPacketQueueLength()));
    txtM2TSNumSamples.setText(
                   Integer.toString(property.getStmM2tsNumSamples()));
    // The checkbox state copies the boolean directly, with no text conversion.
    chkM2TSAutoFlush.setSelected(property.isStmM2tsAutoFlushUsed());
  }

  /**
   * システムプロパティ値を更新する．
   * @param property システムプロパティ値．
   */
  @Override
  public void updateSystemProperty(SystemProperty property) {
    // 各フィールドの取得
    property.setStmVidPayloadSize(
                 (int) Double.parseDouble(txtVidPayloadSize.getText()));
    // The payload size above is cast to int, so "1400.7" stores 1400, while the queue length keeps
    // its fraction. Empty or non-numeric text throws NumberFormatException; setters before it stay
    // applied, and the checkbox value is not stored.
    property.setStmVidPacketQueueLength(
                   Double.parseDouble(txtVidPktQueueLen.getText()));
    property.setStmVidNumSamples(
                 (int) Double.parseDouble(txtVidNumSamples.getText()));
    property.setStmM2tsPacketQueueLength(
                   Double.parseDouble(txtM2TSPktQueueLen.getText()));
    // The sample count uses the same cast, so "1e2" stores 100, and text beyond int range
    // saturates at Integer.MAX_VALUE or MIN_VALUE.
    property.setStmM2tsNumSamples(
                 (int) Double.parseDouble(txtM2TSNumSamples.getText()));
    // Runs only after all five text fields have parsed.
    property.setStmM2tsAutoFlushUsed(chkM2TSAutoFlush.isSelected());
  }

  /**
   * メインパネルを設定する．
   * @return このパネルに設定するパネル．
   */
  @Override
  protected Component setupMainPanel() {
    // フィールド設定
    setupField();
    // グリッドバッグレイアウトのパネル作成
    JPanel pnlGrid = new JPanel(new GridBagLayout());
    // Two constraint objects serve every row: gbcL for the label column 0 and gbcR for the field
    // column 1. GridBagLayout copies them on each add, so later changes affect only later rows.
    GridBagConstraints gbcL = new GridBagConstraints();
    GridBagConstraints gbcR = new GridBagConstraints();
    gbcR.fill = GridBagConstraints.BOTH;
    gbcL.fill = GridBagConstraints.BOTH;
    // コンポーネント構成
    gbcR.gridy = GridBagConstraints.RELATIVE;
    // With gridx fixed and gridy RELATIVE, each component goes below the last one added in its own
    // column, which pairs each label with its field on a new row.
    gbcL.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridx = 0;
    gbcL.gridwidth = 1;
    gbcR.gridx = 1;
    // Only the field column takes extra width; the labels keep their preferred width.
    gbcR.weightx = 1.0;
    // No insets assignment comes between the payload size and queue length rows, so both use these
    // insets.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_PAYLOAD_SIZE), gbcL);
    pnlGrid.add(txtVidPayloadSize, gbcR);
    pnlGrid.add(new JLabel(STR_PKT_QUEUE_LEN), gbcL);
    pnlGrid.add(txtVidPktQueueLen, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_NUM_SAMPLES), gbcL);
    pnlGrid.add(txtVidNumSamples, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_M2TS_PKT_QUEUE_LEN), gbcL);
    pnlGrid.add(txtM2TSPktQueueLen, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_M2TS_NUM_SAMPLES), gbcL);
    pnlGrid.add(txtM2TSNumSamples, gbcR);
    // The checkbox uses gbcL, so it sits in column 0 on its own row below the last label, with
    // column 1 empty on that row. It keeps the insets assigned for the sample count row above.
    pnlGrid.add(chkM2TSAutoFlush, gbcL);
    // パネル作成，グリッドバグレイアウトのパネルは上部に配置
    JPanel panel = new JPanel(new BorderLayout());
    // NORTH keeps the grid at its preferred height at the top instead of stretching the rows over
    // the panel height.
    panel.add(pnlGrid, BorderLayout.NORTH);
    // このパネルを返す
    return panel;
  }

  // ======================================================================
  // プライベートメソッド部

  /**
   * フィールドを設定する．
   */
  private void setupField() {
    // 各フィールドの作成
    txtVidPayloadSize = new JTextField();
    txtVidPktQueueLen = new JTextField();
    txtVidNumSamples = new JTextField();
    txtM2TSPktQueueLen = new JTextField();
    txtM2TSNumSamples = new JTextField();
    // The checkbox carries its own label text, so no separate JLabel is added for it in the
    // layout.
    chkM2TSAutoFlush = new JCheckBox(STR_PKT_BUF_AUTO_FLUSH);
  }

}
