/*
 * Property panel that shows six MIDI stream settings of a SystemProperty as editable text rows and
 * writes them back. setupMainPanel must run first: it calls setupField to create the text fields,
 * then lays them out as label and field rows. setSystemProperty and updateSystemProperty both
 * dereference those fields, so before setupMainPanel they throw NullPointerException.
 * setSystemProperty formats each value as text, and updateSystemProperty parses every field with
 * Double.parseDouble, casting to int for the four integer settings. The text fields are the only
 * state, shared by the load and store paths.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * MIDIストリームに関するプロパティパネル．
 */
@SuppressWarnings("serial")
public class StmMidi extends PropertyPanel {
  // ======================================================================
  // 定数定義部

  /** パネルのタイトル．*/
  private static final String TITLE_PANEL =
                                         Messages.getString("PnlStmMidi.0");  //$NON-NLS-1$

  /** MIDIキャプチャレート．*/
  private static final String STR_MIDI_CAPTURE_RATE =
                                         Messages.getString("PnlStmMidi.1");  //$NON-NLS-1$
  /** MIDIバッファサイズ．*/
  private static final String STR_MIDI_BUFFER_SIZE =
                                         Messages.getString("PnlStmMidi.2");  //$NON-NLS-1$
  /** MIDIバッファ数．*/
  private static final String STR_NUM_MIDI_BUFFERS =
                                         Messages.getString("PnlStmMidi.3");  //$NON-NLS-1$
  /** MIDIペイロードサイズ．*/
  private static final String STR_MIDI_PAYLOAD_SIZE =
                                         Messages.getString("PnlStmMidi.4");  //$NON-NLS-1$
  /** MIDIパケットキュー長．*/
  private static final String STR_MIDI_PKT_QUEUE_LEN =
                                         Messages.getString("PnlStmMidi.5");  //$NON-NLS-1$
  /** プレイアウト遅延．*/
  private static final String STR_MIDI_PLAYOUT_DELAY =
                                         Messages.getString("PnlStmMidi.6");  //$NON-NLS-1$

  // ======================================================================
  // フィールド部

  /** MIDIキャプチャレート．*/
  private JTextField txtMIDICaptureRate = null;
  /** MIDIバッファサイズ．*/
  private JTextField txtMIDIBufferSize = null;
  /** MIDIバッファ数．*/
  private JTextField txtNumMIDIBuffers = null;
  /** ペイロードサイズ．*/
  private JTextField txtMIDIPayloadSize = null;
  /** パケットキュー長．*/
  private JTextField txtMIDIPktQueueLen = null;
  /** プレイアウト遅延．*/
  private JTextField txtMIDIPlayoutDelay = null;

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
    txtMIDICaptureRate.setText(
                     Double.toString(property.getStmMidiCaptureRate()));
    // Integer settings are shown with Integer.toString, so 512 appears as "512", while the capture
    // rate above is a double and shows a decimal point, as in "30.0".
    txtMIDIBufferSize.setText(
                     Integer.toString(property.getStmMidiDataBuffer()));
    txtNumMIDIBuffers.setText(
                     Integer.toString(property.getStmMidiNumDataBuffers()));
    txtMIDIPayloadSize.setText(
                     Integer.toString(property.getStmMidiPayloadSize()));
    // The queue length is a double like the capture rate, so its fraction survives the round trip
    // through the text field.
    txtMIDIPktQueueLen.setText(
                     Double.toString(property.getStmMidiPacketQueueLength()));
    txtMIDIPlayoutDelay.setText(
                     Integer.toString(property.getStmMidiPlayoutDelay()));
  }

  /**
   * システムプロパティ値を更新する．
   * @param property システムプロパティ値．
   */
  @Override
  public void updateSystemProperty(SystemProperty property) {
    // 各フィールドの取得
    property.setStmMidiCaptureRate(
                     Double.parseDouble(txtMIDICaptureRate.getText()));
    // Integer settings are parsed as double and then cast, so "512.9" stores 512, "1e3" stores
    // 1000, values beyond int range saturate at Integer.MAX_VALUE or MIN_VALUE, and "NaN" stores
    // 0. Empty or non-numeric text throws NumberFormatException out of this method, and setters
    // called before the failing field have already changed the property.
    property.setStmMidiDataBuffer(
                 (int) Double.parseDouble(txtMIDIBufferSize.getText()));
    property.setStmMidiNumDataBuffers(
                 (int) Double.parseDouble(txtNumMIDIBuffers.getText()));
    property.setStmMidiPayloadSize(
                 (int) Double.parseDouble(txtMIDIPayloadSize.getText()));
    property.setStmMidiPacketQueueLength(
                     Double.parseDouble(txtMIDIPktQueueLen.getText()));
    property.setStmMidiPlayoutDelay(
                 (int) Double.parseDouble(txtMIDIPlayoutDelay.getText()));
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
    // column 1. GridBagLayout copies the constraints on each add, so changing them afterwards
    // affects only later rows.
    GridBagConstraints gbcL = new GridBagConstraints();
    GridBagConstraints gbcR = new GridBagConstraints();
    gbcR.fill = GridBagConstraints.BOTH;
    gbcL.fill = GridBagConstraints.BOTH;
    // コンポーネント構成
    gbcR.gridy = GridBagConstraints.RELATIVE;
    // With gridx fixed and gridy RELATIVE, each component goes below the last one added in its own
    // column, so every label and field pair forms one new row.
    gbcL.gridy = GridBagConstraints.RELATIVE;
    gbcL.gridx = 0;
    gbcL.gridwidth = 1;
    gbcR.gridx = 1;
    // Only the field column takes extra width; the labels keep their preferred width.
    gbcR.weightx = 1.0;
    // Each insets assignment applies to every pair added until the next assignment, and here the
    // two GuiConstants values alternate row by row.
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_MIDI_CAPTURE_RATE), gbcL);
    pnlGrid.add(txtMIDICaptureRate, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    pnlGrid.add(new JLabel(STR_MIDI_BUFFER_SIZE), gbcL);
    pnlGrid.add(txtMIDIBufferSize, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_NUM_MIDI_BUFFERS), gbcL);
    pnlGrid.add(txtNumMIDIBuffers, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    pnlGrid.add(new JLabel(STR_MIDI_PAYLOAD_SIZE), gbcL);
    pnlGrid.add(txtMIDIPayloadSize, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
    pnlGrid.add(new JLabel(STR_MIDI_PKT_QUEUE_LEN), gbcL);
    pnlGrid.add(txtMIDIPktQueueLen, gbcR);
    gbcL.insets = gbcR.insets = GuiConstants.INSETS_T16_B01_LR08;
    pnlGrid.add(new JLabel(STR_MIDI_PLAYOUT_DELAY), gbcL);
    pnlGrid.add(txtMIDIPlayoutDelay, gbcR);
    // パネル作成，グリッドバグレイアウトのパネルは上部に配置
    JPanel panel = new JPanel(new BorderLayout());
    // NORTH keeps the grid at its preferred height at the top instead of stretching the rows over
    // the whole panel height.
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
    txtMIDICaptureRate = new JTextField();
    // Each call makes fresh fields, so running setupMainPanel again discards any text entered in
    // the earlier ones.
    txtMIDIBufferSize = new JTextField();
    txtNumMIDIBuffers = new JTextField();
    txtMIDIPayloadSize = new JTextField();
    txtMIDIPktQueueLen = new JTextField();
    txtMIDIPlayoutDelay = new JTextField();
  }

}
