/*
 * Provides an abstract property panel that edits a table of NodeInfo rows. It holds a
 * NodeInfoTableModel, a TableRowSorter over that model, and a JTable whose column 0 is narrow and
 * whose name and address columns share one NameEditor. The add button appends a row from the
 * subclass's newNodeInfo. The remove button cancels any edit, maps the highlighted view rows to
 * model rows, and deletes them. Subclasses supply newNodeInfo and the SystemProperty methods,
 * reach rows through the protected mdlTermInf, and may add controls below the buttons via
 * setupAdditionalControlsIn.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.util.NodeInfo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/**
 * モジュール接続における接続先情報テーブルを設定するためのプロパティ
 * パネルの抽象テーブルです．<br>
 * @param <E_TermInfo>
 *   接続先情報の実装クラス
 */
public abstract class NodeInfoTable<E_TermInfo extends NodeInfo>
		extends PropertyPanel implements ActionListener {
	/**
	 * These labels also serve as the buttons' action commands, because no command is set and a
	 * JButton then reports its text.
	 */
	private static final String STR_ADD;
	private static final String STR_REMOVE;
	static {
		STR_ADD = Messages.getString("NodeInfoTable.1");
		STR_REMOVE = Messages.getString("NodeInfoTable.2");
	}

	/** テーブル先頭列の幅 */
	private static final int COL_0_WIDTH = 24;

	/** 接続先テーブルのモデルを保持します． */
	protected NodeInfoTableModel<E_TermInfo> mdlTermInf = null;

	/** 名前欄の編集エディタを保持します．*/
	protected NameEditor nameEditor = null;

	/** 接続先情報テーブルを保持します． */
	private JTable tblTermInf = null;

	/**
	 * The sorter is kept because view row indices differ from model row indices once the user
	 * sorts by a column header.
	 */
	private RowSorter<NodeInfoTableModel<E_TermInfo>> rowSorter = null;

	/**
	 * The model and sorter are created here, so they exist before setupMainPanel and before
	 * subclass code touches mdlTermInf.
	 */
	public NodeInfoTable() {
		mdlTermInf = new NodeInfoTableModel<E_TermInfo>();
		rowSorter = new TableRowSorter<NodeInfoTableModel<E_TermInfo>>(mdlTermInf);
	}

	/**
	 * アクションハンドラ：<br>
	 * 接続先情報の追加，削除の各ボタンイベントを処理します．<br>
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		// Matching on the label text works only because setupButtons sets no separate command.
		if (cmd.equals(STR_ADD)) {
			actHn_Add();
		} else if (cmd.equals(STR_REMOVE)) {
			actHn_Remove();
		}
	}

	/**
	 * 接続先情報入力テーブルのメインパネル（情報テーブル＋ボタンコントロール）
	 * を構築して返します．<br>
	 * @return 接続先情報テーブルのメインパネル
	 */
	@Override
	protected Component setupMainPanel() {
		Box box = Box.createVerticalBox();

		JPanel table = setupTablePanel();
		box.add(table);

		Component buttons = setupButtons();
		box.add(buttons);

		// The hook runs last, so subclass controls appear below the add and remove buttons.
		setupAdditionalControlsIn(box);
		return box;
	}

	/**
	 * サブクラスで追加のコントロールを配置する場合に使用します．<br>
	 * @param box コントロールを追加するボックス
	 */
	protected void setupAdditionalControlsIn(Box box) {
		// nop
	}

	/**
	 * 接続先情報テーブルに追加される情報のインスタンスを生成して返します．<br>
	 * @return 接続先情報インスタンス
	 */
	protected abstract E_TermInfo newNodeInfo();

	/**
	 * 接続先情報を入力するテーブル本体を構築して返します．<br>
	 * @return 情報入力テーブル
	 */
	private JPanel setupTablePanel() {
		tblTermInf = new JTable(mdlTermInf);
		tblTermInf.setRowSorter(rowSorter);
		// The model reports three columns, so indices 0 to 2 used below exist.
		tblTermInf.createDefaultColumnsFromModel();
		tblTermInf.setRowHeight(28);
		DefaultTableColumnModel tcm =
			(DefaultTableColumnModel)tblTermInf.getColumnModel();
		TableColumn tc = tcm.getColumn(0); // 0 列目は選択列
		// COL_0_WIDTH caps the width, and disabling resize keeps the user from widening the
		// column.
		tc.setMaxWidth(COL_0_WIDTH);
		tc.setResizable(false);

		// エディタは，接続名とアドレスはまとめて 1 つにしておく．
		nameEditor = new NameEditor(new JTextField());
		tc = tcm.getColumn(1);
		tc.setCellEditor(nameEditor);
		tc = tcm.getColumn(2);
		tc.setCellEditor(nameEditor);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(tblTermInf), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * 接続先情報テーブルを操作するためのボタンコントロールを構築して返します．<br>
	 * @return ボタンコントロール
	 */
	private Component setupButtons() {
		JButton btnAdd = new JButton(STR_ADD);
		btnAdd.addActionListener(this);
		JButton btnRem = new JButton(STR_REMOVE);
		btnRem.addActionListener(this);

		JPanel panel = new JPanel();
		panel.add(btnAdd);
		panel.add(btnRem);
		return panel;
	}

	/**
	 * 接続先情報の追加ボタンを押下した場合に発生するイベントを処理します．<br>
	 * 新しい接続先情報インスタンスを生成してテーブルに追加します．<br>
	 */
	private void actHn_Add() {
		E_TermInfo termInf = newNodeInfo();
		// addRow appends at the end of the model and fires a data change. With sorting active, the
		// new row may appear anywhere in the view.
		mdlTermInf.addRow(termInf);
	}

	/**
	 * 選択された接続先情報を削除するためのイベントを処理します．<br>
	 */
	private void actHn_Remove() {
		// These are view indices, in the table's current sort order.
		int[] selRows = tblTermInf.getSelectedRows();
		if (selRows.length < 1) {
			return;
		}

		// セルが編集中の場合もあるので，一旦編集オペレーションをキャンセルする．
		nameEditor.cancelCellEditing();

		// 選択行を削除する．
		int[] remRows = new int[selRows.length];

		// テーブルの表示上の行インデックスをモデルの行インデックスへ変換する．
		for (int i = 0; i < selRows.length; i++) {
			// Converting to model indices matters after sorting. For example, if the view is
			// sorted by name, view row 0 may be model row 2. removeRows then sorts these indices
			// and deletes from the highest down, so earlier deletions do not shift later ones.
			remRows[i] = rowSorter.convertRowIndexToModel(selRows[i]);
		}

		// モデル側で末尾の行から削除する．
		mdlTermInf.removeRows(remRows);
		// Clearing the selection keeps old indices from pointing at rows that have moved up.
		tblTermInf.clearSelection();
	}

	/**
	 * 接続先情報テーブルの名前及びアドレスの編集エディタのクラスです．<br>
	 */
	protected class NameEditor extends DefaultCellEditor {
		/**
		 * 新しいインスタンスを生成します．<br>
		 * @param txt テキストエディタ
		 */
		public NameEditor(JTextField txt) {
			super(txt);
			// A single click starts editing, instead of DefaultCellEditor's default of two clicks
			// for a text field.
			setClickCountToStart(1);
		}
	}
}
