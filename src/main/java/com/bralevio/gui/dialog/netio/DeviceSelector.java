/*
 * Shows one input source as a row: a use checkbox beside a device combo box, with a second row
 * holding a combo box of that device's stream formats. DeviceSourcePanel builds one of these for
 * video and one for audio. refresh fills the device combo, and selecting a device rebuilds the
 * format combo and selects the device's default format. Checkbox and format changes go through
 * updateSettings to DeviceSourcePanel.updateSettings, which needs a device and a format selected.
 * The getters report a selection only while the box is ticked and return null otherwise. Listeners
 * are detached while a model is rebuilt, so bulk edits do not fire intermediate events.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * デバイス選択パネル。<br>
 *
 */
public class DeviceSelector extends JPanel implements ActionListener {

	/** String of Input Format */
	private static final String STR_INPUT_FORMAT= Messages.getString("OutgoingSelector.0"); //$NON-NLS-1$

	// Event Command
	/** Event Command: Selection updated */
	private static final String CMD_SELECTION_UPDATED= "CMD_SELECTION_UPDATED"; //$NON-NLS-1$
	/** Event Command: Input Device updated */
	private static final String CMD_INPUT_DEVICE_UPDATED= "CMD_INPUT_DEVICE_UPDATED"; //$NON-NLS-1$
	/** Event Command: Input Foramt updated */
	private static final String CMD_INPUT_FORMAT_UPDATED= "CMD_INPUT_FORMAT_UPDATED"; //$NON-NLS-1$

	/** Preferred, Minimum size of JCheckBox */
	private static final Dimension DIM_PRE_CHECK_BOX= new Dimension(70, 0);

	// GUI
	/** Parent Panel */
	private DeviceSourcePanel devPanel= null;
	/** Checkbox */
	private JCheckBox chkUse= null;
	/** Model/list: Input devices */
	private DefaultComboBoxModel<Object> mdlInDev= null;
	/** Model/list: Input stream format */
	private DefaultComboBoxModel<Object> mdlInStmFmt= null;
	/** Combo Box: Input device */
	private JComboBox<Object> cmbInDev= null;
	/** Combo Box: Input Stream format */
	private JComboBox<Object> cmbInStmFmt= null;

	/**
	 * イベント処理部。<br>
	 *
	 * @param ev ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd= ev.getActionCommand();

		// Commands come from the checkbox, the device combo and the format combo, each wired to
		// this same listener in setupGui.
		if (cmd.equals(CMD_SELECTION_UPDATED)) {
			actHn_SelectionUpdated();

		} else if (cmd.equals(CMD_INPUT_DEVICE_UPDATED)) {
			actHn_InputDeviceUpdated();

		} else if (cmd.equals(CMD_INPUT_FORMAT_UPDATED)) {
			actHn_InputFormatUpdated();
		}
	}

	/**
	 * コンストラクタ
	 *
	 * @param devPanel	親のデバイスソースパネル
	 * @param strDevType 入力デバイス名
	 */
	DeviceSelector(DeviceSourcePanel devPanel, String strDevType) {
		super();

		this.devPanel= devPanel;

		setupGui(strDevType);
	}

	/**
	 * 入力デバイスの見直しを行います。<br>
	 *
	 * @param lsInDev DeviceInfo list
	 */
	void refresh(List<DeviceInfo> lsInDev) {

		// A ticked source whose device list is now empty is reported as unused first, while the
		// old device and format are still in the combos for updateSettings to read.
		if (chkUse.isSelected() && (lsInDev == null || lsInDev.size() <= 0)) {
			updateSettings(false);
		}

		// Calling setSelected in code does not fire an ActionEvent, so this untick does not reach
		// actHn_SelectionUpdated.
		chkUse.setSelected(false);

		// 入力デバイス選択肢の登録・編集
		cmbInDev.removeActionListener(this);
		// Detached so that clearing and refilling the model does not run actHn_InputDeviceUpdated
		// against partial contents.
		mdlInDev.removeAllElements();

		if (lsInDev == null || lsInDev.size() <= 0) {
			// デバイスなし
			mdlInStmFmt.removeAllElements();
			// With no devices both combos end up empty, so updateSettings would return early on
			// null selections.
			return;
		}

		for (DeviceInfo inDev : lsInDev) {
			mdlInDev.addElement(inDev);
		}

		// Reattached before the selection below, so the device-changed handler runs once for the
		// final list.
		cmbInDev.addActionListener(this);

		DeviceInfo inDev= lsInDev.get(0);
		// JComboBox.setSelectedItem fires an action event even when the item is already selected.
		// The first device therefore always triggers actHn_InputDeviceUpdated, which fills the
		// format combo.
		cmbInDev.setSelectedItem(inDev);
	}

	/**
	 * 使用チェックをオフにします。<br>
	 */
	void uncheck() {
		// Clears the tick without telling the parent. DeviceSourcePanel calls this while it is
		// itself handling a change.
		chkUse.removeActionListener(this);
		chkUse.setSelected(false);
		chkUse.addActionListener(this);
	}

	/**
	 * 選択された IO デバイス情報を返します。<br>
	 *
	 * @return 入力デバイス (未使用の場合は null)
	 */
	DeviceInfo getSelectedIoDevice() {
		DeviceInfo inDev= null;
		if (chkUse.isSelected()) {
			// The device model only receives DeviceInfo objects from refresh, so the cast holds.
			// The result is null if the model is empty.
			inDev= (DeviceInfo) mdlInDev.getSelectedItem();
		}

		return inDev;
	}

	/**
	 * 選択された入力デバイスのストリームフォーマットを返します。<br>
	 *
	 * @return 入力フォーマット
	 */
	StreamFormat getSelectedInputFormat() {
		StreamFormat inStmFmt= null;
		if (chkUse.isSelected()) {
			inStmFmt= (StreamFormat) mdlInStmFmt.getSelectedItem();
		}

		return inStmFmt;
	}

	/**
	 * GUI のセットアップを行います。<br>
	 *
	 * @param strDevType 入力デバイス名
	 */
	private void setupGui(String strDevType) {
		// サブコンポーネントのセットアップ.
		chkUse= new JCheckBox(strDevType);
		// A fixed width of 70 in both preferred and minimum size gives every selector the same
		// first-column width, whatever the label length.
		chkUse.setPreferredSize(DIM_PRE_CHECK_BOX);
		chkUse.setMinimumSize(DIM_PRE_CHECK_BOX);
		chkUse.setActionCommand(CMD_SELECTION_UPDATED);
		chkUse.addActionListener(this);

		mdlInDev= new DefaultComboBoxModel<Object>();			// List of Input Devices
		mdlInStmFmt= new DefaultComboBoxModel<Object>();		// List of Input Stream Formats.

		cmbInDev= new JComboBox<Object>(mdlInDev);
		cmbInDev.addActionListener(this);
		cmbInDev.setActionCommand(CMD_INPUT_DEVICE_UPDATED);

		cmbInStmFmt= new JComboBox<Object>(mdlInStmFmt);
		cmbInStmFmt.addActionListener(this);
		cmbInStmFmt.setActionCommand(CMD_INPUT_FORMAT_UPDATED);

		// パネルのレイアウト.
		setLayout(new GridBagLayout());

		GridBagConstraints col0= new GridBagConstraints();
		GridBagConstraints col1= new GridBagConstraints();

		col1.fill= col0.fill= GridBagConstraints.BOTH;
		// RELATIVE places each added pair on a new row: row 0 holds the checkbox and device combo,
		// row 1 holds the format label and format combo.
		col1.gridy= col0.gridy= GridBagConstraints.RELATIVE;	// 次の行へ

		col0.gridx= 0;
		col0.gridwidth= 1;

		col1.gridx= 1;
		// Only the combo column takes extra horizontal space.
		col1.weightx= 1.0;

		col0.insets= col1.insets= GuiConstants.INSETS_TB01_LR08;

		add(chkUse, col0);
		add(cmbInDev, col1);

		col0.insets= col1.insets= GuiConstants.INSETS_T01_B16_LR08;

		JLabel label= new JLabel(STR_INPUT_FORMAT);
		add(label, col0);
		add(cmbInStmFmt, col1);
	}

	/**
	 * 「対象」チェックの状態が変更された場合の処理を行います。<br>
	 */
	private void actHn_SelectionUpdated() {
		// チェックボックス有効化時にも呼ばれる.
		boolean isSelected= chkUse.isSelected();
		updateSettings(isSelected);
	}

	/**
	 * 入力デバイス選択セレクタの選択が変更された場合の処理。<br>
	 *
	 * コンボボックスの選択肢を編集し、設定変更処理を行う.
	 */
	private void actHn_InputDeviceUpdated() {
		DeviceInfo inDev= (DeviceInfo) cmbInDev.getSelectedItem();
		List<StreamFormat> lsInFmt= inDev.getOutputFormatList();
		// A device with no formats leaves the previous format list and selection untouched, and no
		// update goes upstream.
		if (lsInFmt == null || lsInFmt.size() <= 0) { return; }

		// 入力フォーマット選択肢の再登録
		cmbInStmFmt.removeActionListener(this);
		// Detached so that rebuilding the format model does not call actHn_InputFormatUpdated for
		// each intermediate state.
		mdlInStmFmt.removeAllElements();

		for (StreamFormat inFmt : lsInFmt) {
			mdlInStmFmt.addElement(inFmt);
		}

		cmbInStmFmt.addActionListener(this);

		StreamFormat prefFmt= inDev.getDefaultOutputFormat();
		if (prefFmt == null) {
			// For example, with formats [A, B] and no default, A is selected.
			prefFmt= lsInFmt.get(0);
		}
		// This fires CMD_INPUT_FORMAT_UPDATED, which passes the new device and format upstream
		// with the current checkbox state.
		cmbInStmFmt.setSelectedItem(prefFmt);
	}

	/**
	 * 入力デバイスのストリームフォーマット選択が変更された場合の処理を行います。<br>
	 */
	void actHn_InputFormatUpdated() {
		StreamFormat inStmFmt= (StreamFormat) cmbInStmFmt.getSelectedItem();
		// Null only when the format model is empty.
		if (inStmFmt == null) { return; }

		boolean isSelected= chkUse.isSelected();
		updateSettings(isSelected);
	}

	/**
	 * 設定状況の変更を上流に伝えます。<br>
	 * VideoフォーマットやAudioフォーマットの更新処理は、上位パネルで行う。
	 *
	 * @param isSelected true: 使用する / false: 使用しない
	 */
	private void updateSettings(boolean isSelected) {
		DeviceInfo inDev= (DeviceInfo) cmbInDev.getSelectedItem();
		StreamFormat inStmFmt= (StreamFormat) cmbInStmFmt.getSelectedItem();
		// Both must be present because the parent reads the format's IoFormat to choose between
		// its video and audio handling.
		if (inDev == null || inStmFmt == null) { return; }

		devPanel.updateSettings(isSelected, inDev, inStmFmt);
	}
}
