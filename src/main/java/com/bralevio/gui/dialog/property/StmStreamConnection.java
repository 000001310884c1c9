/*
 * Property panel for stream connection settings: source description, stream port, minimum and
 * maximum receiver report interval, send timeout, socket send and receive buffer sizes, and TTL.
 * setupMainPanel must run before the two property methods, since it calls setupField to create the
 * text fields that both of them dereference. setSystemProperty writes each value as text.
 * updateSystemProperty copies the description text unchanged and parses the other seven fields
 * with Double.parseDouble followed by an int cast. The two interval fields share one grid row
 * inside a horizontal Box, separated by a label.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ストリーム接続に関するプロパティパネル．
 */
@SuppressWarnings("serial")
public class StmStreamConnection extends PropertyPanel {
  // ======================================================================
  // 定数定義部

  /** パネルのタイトル．*/
  private static final String TITLE_PANEL =
                                 Messages.getString("PnlStmStreamConnection.0");  //$NON-NLS-1$
  /** ソース記述．*/
  private static final String STR_SRC_DESCRIPTION =
                                 Messages.getString("PnlStmStream.1");  //$NON-NLS-1$
  /** ストリームポート．*/
  private static final String STR_SEG_PORT =
                                 Messages.getString("PnlStmStream.3");  //$NON-NLS-1$
  /** 受信者通知間隔．*/
  private static final String STR_RECV_REP_INTERVAL =
                           Messages.getString("PnlStmStreamConnection.4");  //$NON-NLS-1$
  /** 間隔．*/
  private static final String STR_INTERVAL =
                           Messages.getString("PnlStmStreamConnection.5");  //$NON-NLS-1$
  /** 送信タイムアウト．*/
  private static final String STR_SEND_TOUT =
                           Messages.getString("PnlStmStreamConnection.6");  //$NON-NLS-1$
  /** ソケット送信バッファサイズ．*/
  private static final String STR_SKT_SND_BUF_SIZE =
                           Messages.getString("PnlStmStreamConnection.8");  //$NON-NLS-1$
  /** ソケット受信バッファサイズ．*/
  private static final String STR_SKT_RCV_BUF_SIZE =
                           Messages.getString("PnlStmStreamConnection.9");  //$NON-NLS-1$
  /** TTL．*/
  private static final String STR_TTL =
                           Messages.getString("PnlStmStreamConnection.10"); //$NON-NLS-1$

  // ======================================================================
  // フィールド部

  /** ソース記述．*/
  private JTextField txtSrcDesc = null;
  /** ストリームポート．*/
  private JTextField txtStmPort = null;
  /** 受信者通知間隔(最小)．*/
  private JTextField txtRecvRepIntMin = null;
  /** 受信者通知間隔(最大)．*/
  private JTextField txtRecvRepIntMax = null;
  /** 送信タイムアウト．*/
  private JTextField txtSendTout = null;
  /** TTL．*/
  private JTextField txtTTL = null;
  /** ソケット送信バッファサイズ．*/
  private JTextField txtSktSndBufSize = null;
  /** ソケット受信バッファサイズ．*/
  private JTextField txtSktRcvBufSize = null;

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
    txtSrcDesc.setText(property.getStmSourceDescription());
    // Every value except the description is an int shown with Integer.toString, so a port of 5004
    // shows as "5004".
    txtStmPort.setText(Integer.toString(property.getStmStreamPortNumber()));
    txtRecvRepIntMin.setText(
       Integer.toString(property.getStmReceiverReportMinInterval()));
    txtRecvRepIntMax.setText(
       Integer.toString(property.getStmReceiverReportMaxInterval()));
    txtSendTout.setText(
       Integer.toString(property.getStmSendTimeout()));
    txtSktSndBufSize.setText(
       Integer.toString(property.getStmSocketSendBuffer()));
    txtSktRcvBufSize.setText(
       Integer.toString(property.getStmSocketReceiveBuffer()));
    txtTTL.setText(Integer.toString(property.getStmStreamTtl()));
  }

  /**
   * システムプロパティ値を更新する．
   * @param property システムプロパティ値．
   */
  @Override
  public void updateSystemProperty(SystemProperty property) {
    // 各フィールドの取得
    property.setStmSourceDescription(txtSrcDesc.getText());
    // Parsing as double and then casting accepts "5004.0" or "5e3" (stored as 5000) and truncates
    // fractions toward zero, so "1.9" stores 1. Empty or non-numeric text throws
    // NumberFormatException, and the setters before it, including the description, have already
    // been applied.
    property.setStmStreamPortNumber((int) Double.parseDouble(txtStmPort.getText()));
    property.setStmReceiverReportMinInterval(
                          (int) Double.parseDouble(txtRecvRepIntMin.getText()));
    // The minimum and maximum are read and stored separately, each from its own field in the
    // shared row.
    property.setStmReceiverReportMaxInterval(
                          (int) Double.parseDouble(txtRecvRepIntMax.getText()));
    property.setStmSendTimeout(
                          (int) Double.parseDouble(txtSendTout.getText()));
    property.setStmSocketSendBuffer(
                          (int) Double.parseDouble(txtSktSndBufSize.getText()));
    property.setStmSocketReceiveBuffer(
                          (int) Double.parseDouble(txtSktRcvBufSize.getText()));
    // The same cast rule applies: text beyond int range saturates at Integer.MAX_VALUE or
    // MIN_VALUE, and "NaN" stores 0.
    property.setStmStreamTtl((int) Double.parseDouble(txtTTL.getText()));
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
    // No insets assignment comes between the description and port rows, so both use these insets.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_SRC_DESCRIPTION), gbcL);
    pnlGrid.add(txtSrcDesc, gbcR);
    pnlGrid.add(new JLabel(STR_SEG_PORT), gbcL);
    pnlGrid.add(txtStmPort, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    // The Box places the minimum field, the separator label and the maximum field side by side in
    // one cell. With fill BOTH the Box is stretched, and the extra width goes to the two text
    // fields, because a JLabel's maximum size is its preferred size.
    Box box = Box.createHorizontalBox();
    box.add(txtRecvRepIntMin);
    box.add(new JLabel(STR_INTERVAL));
    box.add(txtRecvRepIntMax);
    // Adding the label after the Box still puts both on the same row, since each column tracks its
    // own next free row.
    pnlGrid.add(new JLabel(STR_RECV_REP_INTERVAL), gbcL);
    pnlGrid.add(box, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_SEND_TOUT), gbcL);
    pnlGrid.add(txtSendTout, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_SKT_SND_BUF_SIZE), gbcL);
    pnlGrid.add(txtSktSndBufSize, gbcR);
    // The receive buffer and TTL rows both use these insets, because assigning the same value
    // again changes nothing.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_SKT_RCV_BUF_SIZE), gbcL);
    pnlGrid.add(txtSktRcvBufSize, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
    pnlGrid.add(new JLabel(STR_TTL), gbcL);
    pnlGrid.add(txtTTL, gbcR);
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
    txtSrcDesc = new JTextField();
    txtStmPort = new JTextField();
    txtRecvRepIntMin = new JTextField();
    txtRecvRepIntMax = new JTextField();
    txtSendTout = new JTextField();
    // The creation order here does not need to match the layout; row order comes only from the add
    // calls in setupMainPanel.
    txtSktRcvBufSize = new JTextField();
    txtSktSndBufSize = new JTextField();
    txtTTL = new JTextField();
  }

}
