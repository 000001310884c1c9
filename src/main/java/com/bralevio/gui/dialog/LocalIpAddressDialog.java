/*
 * Lets the user pick one local IP address, from a list supplied by the caller, in a modal option
 * pane that has a single OK button. The constructor builds a single-selection list and preselects
 * the first entry. showDialog wraps that list in a titled, scrollable panel under a message label
 * and blocks until the pane closes. getSelectedLocalIPAddress then reads whichever row is still
 * selected.
 */
package com.bralevio.gui.dialog;

import com.bralevio.api.util.Constants;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * ローカルIPアドレス選択ダイアログ
 *
 */
public class LocalIpAddressDialog {

	/** ローカルIPアドレス選択 */
	private static final String TITLE_LOCAL_IP = Messages.getString("DlgLocalIPAddress.0"); //$NON-NLS-1$
	/** メッセージ */
	private static final String STR_MESSAGE = Messages.getString("DlgLocalIPAddress.1"); //$NON-NLS-1$
	/** ローカルIPアドレス */
	private static final String STR_LOCAL_IP = Messages.getString("DlgLocalIPAddress.2"); //$NON-NLS-1$

	/** このマシンのIPアドレス */
	private JList<String> lsLocalIPAddr= null;

	/**
	 * コンストラクタ<br>
	 * <br>
	 * @param addrElems IPアドレス一覧
	 */
	public LocalIpAddressDialog(String[] addrElems) {
		super();
		lsLocalIPAddr= new JList<String>(addrElems);
		lsLocalIPAddr.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Preselecting index 0 means a non-empty array yields a selection even if the user never
		// clicks a row.
		lsLocalIPAddr.setSelectedIndex(0);
	}

	/**
	 * ダイアログを表示します。<br>
	 * <br>
	 * @return 選択されたボタンのインデックス、または JOptionPane.CLOSED_OPTION
	 */
	public int showDialog() {

		JLabel lblMsg= new JLabel(STR_MESSAGE);
		// The one-space label only adds a blank line between the message and the list panel.
		JLabel lblSpace= new JLabel(" "); //$NON-NLS-1$
		JPanel panel= new JPanel(new BorderLayout());
		panel.add(new JScrollPane(lsLocalIPAddr), BorderLayout.CENTER);
		panel.setBorder(GuiUtilities.createTitledEtchedBorder(STR_LOCAL_IP));

		Object[] objs= new Object[] { lblMsg, lblSpace, panel };
		Object[] opts= new Object[] { Constants.STR_OK };

		int res= JOptionPane.showOptionDialog(
				MfsGui.getInstance(),	// parent Window
				objs,					// JLabel + Panel
				TITLE_LOCAL_IP,			// Title
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.INFORMATION_MESSAGE,
				null,					// LnF依存アイコン
				opts,					// ボタン文字
				opts[0]					// 標準で選択されるオブション
			);

		// With OK as the only option, res is 0 for OK or JOptionPane.CLOSED_OPTION when the window
		// is closed, and the list selection survives either way.
		return res;
	}

	/**
	 * 選択した IP アドレスを取得します。<br>
	 * <br>
	 * @return IPアドレス
	 */
	public String getSelectedLocalIPAddress() {
		// Null when no row is selected, for example when the constructor was given an empty array.
		String selectedAddr= lsLocalIPAddr.getSelectedValue();
		return selectedAddr;
	}
}
