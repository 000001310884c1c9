/*
 * Gives two side-by-side lists for choosing and ordering names. The left list holds the registered
 * names, sorted and without duplicates. The right list holds the chosen names in the order they
 * will run. Selecting, by button or double-click, appends the highlighted left entry to the right
 * list without checking whether it is already there. The up and down buttons move the highlighted
 * right entry one place. Removing deletes it and highlights a neighbour. The panel is its own
 * action and mouse listener, and the command strings set on the buttons route each event to its
 * handler. Callers fill the right list with setSelectedFilterNames and read it back in order with
 * getSelectedFilterNames.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.TriangleButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

/**
 * システムプロパティを設定する際に，拡張モジュールのフィルタ構成を選択する
 * フィルタセレクタパネルです．<br>
 *
 */
public
class FltFilterSelector extends JPanel
	implements ActionListener, MouseListener {
	/** 選択ボタンの表示文字列を保持します． */
	private static final String STR_SELECT;
	/** 選択解除ボタンの表示文字列を保持します． */
	private static final String STR_REMOVE;
	static {
		// The labels are looked up once, when the class loads.
		STR_SELECT = Messages.getString("PnlExtFilterSelector.0");
		STR_REMOVE = Messages.getString("PnlExtFilterSelector.1");
	}
	/** 「選択」ボタンコマンドを保持します． */
	private static final String CMD_SELECT = "SELECT";
	/** 「上矢印」ボタンコマンドを保持します． */
	private static final String CMD_UP_ARROW = "UP";
	/** 「下矢印」ボタンコマンドを保持します． */
	private static final String CMD_DOWN_ARROW = "DOWN";
	/** 「選択解除」ボタンコマンドを保持します． */
	private static final String CMD_REMOVE = "REMOVE";

	/** 登録されているフィルタのリストモデルを保持します． */
	private DefaultListModel<String> mdlRegFlt = null;
	/** 登録されているフィルタのリストを保持します．*/
	private JList<String> lstRegFlt = null;
	/** 選択ボタンを保持します． */
	private JButton btnSelect = null;

	/**
	 * フィルタセレクタに追加されたフィルタのリストモデルを保持します．
	 * このリストモデルの順序がフィルタの実行順序になります．
	 */
	private DefaultListModel<String> mdlSelFlt = null;
	/** 選択されたフィルタのリストを保持します． */
	private JList<String> lstSelFlt = null;
	/**
	 * フィルタセレクタに追加されたフィルタの実行順序を変更する
	 * 「上矢印」ボタンを保持します．
	 */
	private TriangleButton btnUp = null;
	/**
	 * フィルタセレクタに追加されたフィルタの実行順序を変更する
	 * 「下矢印」ボタンを保持します．
	 */
	private TriangleButton btnDown = null;
	/** 「選択解除」ボタンを保持します． */
	private JButton btnRemove = null;

	/**
	 * システムに登録されているフィルタ名のセットを引数に指定して
	 * 新しいフィルタセレクタを構築します．<br>
	 * @param regFltTitle
	 *   登録されているフィルタのフレームタイトル
	 * @param selFltTitle
	 *   選択されたフィルタのフレームタイトル
	 * @param lsFltName
	 *   登録されているフィルタ名のリスト
	 */
	public FltFilterSelector(
			String regFltTitle, String selFltTitle, List<String> lsFltName) {
		// A null list is treated as empty, which gives an empty left list.
		if (lsFltName == null) {
			lsFltName = new ArrayList<String>();
		}

		// フィルタ名をソートする．
		SortedSet<String> tsFltName = new TreeSet<String>(lsFltName);

		// 登録されているフィルタ名を登録する．
		mdlRegFlt = new DefaultListModel<String>();
		// The TreeSet sorts in natural String order and drops repeats, so ["b", "a", "b"] shows as
		// a, then b.
		for (String flt : tsFltName) {
			mdlRegFlt.addElement(flt);
		}

		// このパネルはフィルタ実行順序があるので，ソートしない．
		mdlSelFlt = new DefaultListModel<String>();

		// フィルタセレクタは，登録されているフィルタと選択されたフィルタ
		// に分割する．
		setLayout(new GridLayout(1, 2));
		// GridLayout(1, 2) fills the left cell first, so the registered list sits left and the
		// chosen list right. These calls also create the list and button fields that
		// setInputEnabled and the handlers use, so those methods work only after construction.
		add(createRegisteredFiltersPanel(regFltTitle, mdlRegFlt));
		add(createSelectedFiltersPanel(selFltTitle, mdlSelFlt));
	}

	/**
	 * このフィルタセレクタ内のコンポーネントの入力制御を行います．<br>
	 * @param isEnabled
	 *   このコンポーネントの入力制御状態
	 */
	public void setInputEnabled(boolean isEnabled) {
		// All six controls are switched together, so both lists and all four buttons are always in
		// the same state.
		lstRegFlt.setEnabled(isEnabled);
		btnSelect.setEnabled(isEnabled);
		lstSelFlt.setEnabled(isEnabled);
		btnUp.setEnabled(isEnabled);
		btnDown.setEnabled(isEnabled);
		btnRemove.setEnabled(isEnabled);
	}

	/**
	 * 引数に指定されたフィルタ名の配列を，選択されたフィルタとしてセットします．<br>
	 * @param fltNames
	 *   フィルタ名の配列
	 */
	public void setSelectedFilterNames(String[] fltNames) {
		// Clearing first makes this a replace rather than an append. A null array leaves the
		// chosen list empty.
		mdlSelFlt.clear();

		if (fltNames != null) {
			for (int i = 0; i < fltNames.length; i++) {
				mdlSelFlt.addElement(fltNames[i]);
			}
		}
	}

	/**
	 * 選択されたフィルタ名を配列で返します．<br>
	 * 選択されたフィルタが存在しない場合には，空の配列を返します．
	 * 返された配列の順序は，実行順序に従います．<br>
	 * @return 選択されたフィルタ名の配列
	 */
	public String[] getSelectedFilterNames() {
		String[] fltNames = null;
		int size = mdlSelFlt.getSize();
		// getSize is never negative, so an empty list yields a zero-length array rather than null.
		if (0 <= size) {
			fltNames = new String[size];
			for (int i = 0; i < size; i++) {
				// Names are copied in model order, which is the run order the arrows set.
				fltNames[i] = mdlSelFlt.get(i);
			}
			return fltNames;
		}
		return fltNames;
	}

	/**
	 * このフィルタセレクタで発生したボタンイベントを処理します．<br>
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		// Each button has one of these commands. Any other command falls through and is ignored.
		if (command.equals(CMD_SELECT)) {
			actHn_CmdSelect();
		} else if (command.equals(CMD_UP_ARROW)) {
			actHn_CmdUpArrow();
		} else if (command.equals(CMD_DOWN_ARROW)) {
			actHn_CmdDownArrow();
		} else if (command.equals(CMD_REMOVE)) {
			actHn_CmdRemove();
		}
	}

	/**
	 * このフィルタセレクタ内のリストをダブルクリック（マウスクリックイベント）
	 * した場合に対する処理を行います．<br>
	 */
	@Override
	public void mouseClicked(MouseEvent ev) {
		Object srcObj = ev.getSource();
		// Only double clicks act. A double click on the left list adds, like the select button,
		// and one on the right list removes, like the remove button.
		if (ev.getClickCount() == 2) {
			if (srcObj == lstRegFlt) {
				actHn_CmdSelect();
			} else if (srcObj == lstSelFlt) {
				actHn_CmdRemove();
			}
		}
	}

	// マウスイベントで発生した以下のメソッドは，このフィルタセレクタは使用しない．
	@Override public void mouseEntered(MouseEvent ev) {}
	/**
	 * These empty bodies exist only to satisfy MouseListener.
	 */
	@Override public void mouseExited(MouseEvent ev) {}
	@Override public void mousePressed(MouseEvent ev) {}
	@Override public void mouseReleased(MouseEvent ev) {}

	/**
	 * 「登録されているフィルタ」フレームのインスタンスを生成して返します．<br>
	 * @param regFltTitle
	 *   登録されているフィルタのフレームタイトル
	 * @param lm
	 *   登録されているフィルタ名のリストモデル
	 * @return 登録されているフィルタのフレーム
	 */
	private JPanel createRegisteredFiltersPanel(
			String regFltTitle, ListModel<String> lm) {
		// リストを生成
		lstRegFlt = new JList<String>(lm);
		// Registers this panel so a double click on the list reaches mouseClicked.
		lstRegFlt.addMouseListener(this);

		// 「選択」ボタンを押下して，登録されているフィルタを
		// フィルタセレクタに登録する．
		btnSelect = new JButton(STR_SELECT);
		// The command is what actionPerformed compares against to route the press.
		btnSelect.setActionCommand(CMD_SELECT);
		btnSelect.addActionListener(this);

		// Glue on both sides centres the single button.
		Box box = Box.createHorizontalBox();
		box.setBorder(GuiConstants.BDR_EMPTY_8);
		box.add(Box.createHorizontalGlue());
		box.add(btnSelect);
		box.add(Box.createHorizontalGlue());

		// 登録されているフィルタ（リスト）
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(GuiUtilities.createTitledEtchedBorder(regFltTitle));
		panel.add(new JScrollPane(lstRegFlt), BorderLayout.CENTER);
		panel.add(box, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * 「選択されたフィルタ」フレームのインスタンスを生成して返します．<br>
	 * @param selFltTitle
	 *   選択されたフィルタのフレームタイトル
	 * @param lm
	 *   選択されたフィルタのリストモデル
	 * @return 選択されたフィルタのフレーム
	 */
	private JPanel createSelectedFiltersPanel(
			String selFltTitle, ListModel<String> lm) {
		// リストを生成
		lstSelFlt = new JList<String>(lm);
		lstSelFlt.addMouseListener(this);

		// 「上」「下」ボタン
		btnUp = new TriangleButton(TriangleButton.Direction.UP);
		// Box layouts stretch a component up to its maximum size, so setting the maximum as well
		// as the preferred size keeps the arrow buttons at a fixed size.
		btnUp.setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		btnUp.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		btnUp.setActionCommand(CMD_UP_ARROW);
		btnUp.addActionListener(this);
		btnDown = new TriangleButton(TriangleButton.Direction.DOWN);
		btnDown.setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		btnDown.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		btnDown.setActionCommand(CMD_DOWN_ARROW);
		btnDown.addActionListener(this);

		// 選択されたフィルタを，フィルタセレクタ（リスト）から
		// 除去する．
		btnRemove = new JButton(STR_REMOVE);
		btnRemove.setActionCommand(CMD_REMOVE);
		btnRemove.addActionListener(this);

		Box box = Box.createHorizontalBox();
		box.setBorder(GuiConstants.BDR_EMPTY_8);
		// The arrows sit together, followed by the remove button, with glue spreading the three
		// groups of space evenly.
		box.add(Box.createHorizontalGlue());
		box.add(btnUp);
		box.add(btnDown);
		box.add(Box.createHorizontalGlue());
		box.add(btnRemove);
		box.add(Box.createHorizontalGlue());

		// 選択されたフィルタ（リスト）
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(GuiUtilities.createTitledEtchedBorder(selFltTitle));
		panel.add(new JScrollPane(lstSelFlt), BorderLayout.CENTER);
		panel.add(box, BorderLayout.SOUTH);
		return panel;
	}

	/**
	 * 「選択」ボタンを押下した場合に発生するイベントを処理します．<br>
	 */
	private void actHn_CmdSelect() {
		// getSelectedIndex returns -1 when nothing is highlighted, and the lowest index when
		// several are. So only one name is added per action.
		int index = lstRegFlt.getSelectedIndex();
		if (index < 0) {
			return;
		}
		String strFlt = mdlRegFlt.get(index);
		mdlSelFlt.addElement(strFlt);
	}

	/**
	 * 「上」ボタンを押下した場合に発生するイベントを処理します．<br>
	 */
	private void actHn_CmdUpArrow() {
		int index = lstSelFlt.getSelectedIndex();
		// This one test covers both no selection (-1) and the top row, which cannot move up.
		if (index <= 0) {
			return;
		}
		// Removing and reinserting one place earlier swaps the entry with its upper neighbour. For
		// example, with [A, B, C] and index 2, removal gives [A, B], and insertion at 1 gives [A,
		// C, B]. Reselecting index 1 lets repeated presses keep moving C.
		String elem = mdlSelFlt.remove(index);
		--index;
		mdlSelFlt.add(index, elem);
		lstSelFlt.setSelectedIndex(index);
	}

	/**
	 * 「下」ボタンを押下した場合に発生するイベントを処理します．<br>
	 */
	private void actHn_CmdDownArrow() {
		int index = lstSelFlt.getSelectedIndex();
		int size = mdlSelFlt.size();
		// Nothing happens with no selection or on the last row. For example, with [A, B, C], index
		// 0 becomes [B, A, C] with A reselected at index 1.
		if (index == -1 || index == (size - 1)) {
			return;
		}
		String elem = mdlSelFlt.remove(index);
		++index;
		mdlSelFlt.add(index, elem);
		lstSelFlt.setSelectedIndex(index);
	}

	/**
	 * 「選択解除」ボタンを押下した場合に発生するイベントを処理します．<br>
	 */
	private void actHn_CmdRemove() {
		int index = lstSelFlt.getSelectedIndex();
		if (index == -1) {
			return;
		}

		// After removal, the same index points at the entry that followed.
		mdlSelFlt.remove(index);

		// 削除後のリストインデックスを調整する．
		int nextIndex = index;
		// Example: for [A, B, C], removing index 2 leaves size 2, so index equals size and B at
		// index 1 is highlighted. Removing index 0 keeps index 0, which now shows B.
		int size = mdlSelFlt.getSize();
		if (size == 0) {
			// 要素がないので選択しない
			return;
		} else if (index == size) {
			// 最下行を削除したので，位置を一行上に調整して選択する．
			nextIndex = index - 1;
		}
		lstSelFlt.setSelectedIndex(nextIndex);
	}
}
