/*
 * Table model for the dialog's four columns, backed by a list of IncomingStreamInfo rows that the
 * dialog clears and refills. It also supplies each row's combo-box model to the outline cell
 * editor. After the dialog closes, it collects the sources whose rows are ticked. Only column 0
 * writes back into a row.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.gui.misc.JComboBoxModelOwner;
import com.bralevio.protocol.SourcePerformerInfo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.table.AbstractTableModel;

/**
 * 着信ストリームのテーブルモデル
 */
public class IncomingStreamTableModel extends AbstractTableModel implements JComboBoxModelOwner	{

	// テーブルの列項目
	private static final String  STR_HDR_NONE			= " ";	// 空白
	private static final String  STR_HDR_STATE			= Messages.getString("IncomingStreamTableModel.2");	// 受信状態
	private static final String  STR_HDR_MEM_NAME		= Messages.getString("IncomingStreamTableModel.0");	// 送出元環境
	private static final String  STR_HDR_OUTLINE		= Messages.getString("IncomingStreamTableModel.1");	// ストリームの概要

	//テーブルモデルで使用する列の名前配列
	private static final String[] COL_HEADER  = {
		STR_HDR_NONE,
		STR_HDR_STATE,
		STR_HDR_MEM_NAME,
		STR_HDR_OUTLINE
	};

	// フィールド
	private List<IncomingStreamInfo> lsInStmInf = null;

	/**
	 * リストの件数を返す
	 */
	public int getRowCount()
	{
		// Row indexes here are in model order, which is also insertion order; the table's sorter
		// maps view rows onto these.
		int size = lsInStmInf.size();

		return size;
	}

	/**
	 * テーブルモデルで使用する列の数を返す
	 */
	public int getColumnCount()
	{
		return COL_HEADER.length;
	}

	/**
	 * 指定した座標のオブジェクトを返す
	 */
	public Object getValueAt(int row, int col)
	{
		Object obj = null;

		IncomingStreamInfo inStmInf = lsInStmInf.get(row);
		if (col == 0) {
			// The autoboxed Boolean makes getColumnClass report Boolean for column 0, so JTable
			// renders and edits that column as a checkbox.
			obj = inStmInf.isSelected();
		} else if (col == 1) {
			obj = inStmInf.getState();
		} else if (col == 2) {
			obj = inStmInf.getMemberName();
		} else if (col == 3) {
			obj = inStmInf.getOutline();
		}
		return obj;
	}

	/**
	 * 指定した列の名前を返す
	 */
	public String getColumnName(int col)
	{
		return COL_HEADER[col];
	}

	/**
 	 * 指定した列のオブジェクトのクラスを返す
	 */
	public Class<?> getColumnClass(int col)
	{
		Class<?> cls = String.class;

		// The column class is taken from the first row's value, and with no rows every column
		// reports String. For example, once one row exists, column 0 reports Boolean.class.
		int size = lsInStmInf.size();
		if (size > 0) {
			Object obj = getValueAt(0, col);
	    	cls = obj.getClass();
		}
		return cls;
	}

	/**
	 * 指定した列が編集可能かを返す
	 */
	public boolean isCellEditable(int row, int col)
	{
		boolean editable = false;
		if ((col == 0) || (col == 3)) {	// チェックと、OUT_PRM
			editable = true;
		}
		return editable;
	}

	/**
	 * 指定したオブジェクトを指定した座標のセルに設定する
	 */
	public void setValueAt(Object value, int row, int col)
	{
		int size = lsInStmInf.size();
		// Rows beyond the list are ignored, and only column 0 updates the row; values for other
		// columns are dropped.
		if (size > row) {
			IncomingStreamInfo inStmInf = lsInStmInf.get(row);
			if (col == 0) {
				Boolean bIsSelected = (Boolean)value;
				inStmInf.setSelected(bIsSelected);
			}
		}
	}

	/**
	 * 入出力マップシートのコンボボックスモデルを返す
	 */
	public ComboBoxModel<Object> getComboBoxModel(int row)
	{
		DefaultComboBoxModel<Object> model = null;

		int size = lsInStmInf.size();
		// A row beyond the list yields a null model.
		if (size > row) {
			IncomingStreamInfo inStmInf = lsInStmInf.get(row);
			model = inStmInf.getComboBoxModel();
		}
		return model;
	}

	/**
	 * コンストラクタ
	 */
	IncomingStreamTableModel()
	{
		lsInStmInf = new ArrayList<IncomingStreamInfo>();
	}

	/**
	 * 着信ストリームのリストに1行分のデータを追加する
	 * @param srcPfmrInf ソースの演奏情報
	 */
	void addSourcePerformerInfo(SourcePerformerInfo srcPfmrInf)
	{
		IncomingStreamInfo inStmInf = new IncomingStreamInfo(srcPfmrInf);
		lsInStmInf.add(inStmInf);

		// A full data-change event fires on every add, so adding n sources sends n notifications.
		this.fireTableDataChanged();	// データ構造が変わったので画面に変化を通知
	}

	/**
	 * 着信ストリームのリストをクリアする
	 */
	void clearIncomingNodeInfoList()
	{
		lsInStmInf.clear();

		this.fireTableDataChanged();	// データ構造が変わったので画面に変化を通知
	}

	/**
	 * 対象行のチェックボックスがチェックされているかを返す。
	 * @param row 対象行
	 * @return 対象行のチェックボックスがチェックされている場合、trueを返す
	 */
	boolean isSelected(int row)
	{
		boolean isSelected = false;

		int size = lsInStmInf.size();
		if (size > row) {
			IncomingStreamInfo inStmInf = lsInStmInf.get(row);

			isSelected = inStmInf.isSelected();
		}
		return isSelected;
	}

	/**
	 * 受信対象とする着信ソースの一覧を取得する
	 * @return 受信対象とする着信ソースの一覧
	 */
	List<SourcePerformerInfo> getSelectedSourcePerformerInfoList()
	{
		List<SourcePerformerInfo> lsSrcNodeInf = new ArrayList<SourcePerformerInfo>();

		// The result follows list order, which is the insertion order rather than the table's
		// sorted view.
		for (IncomingStreamInfo inStmInf : lsInStmInf) {
			boolean selected = inStmInf.isSelected();
			if (selected) {
				SourcePerformerInfo srcPfmrInf = inStmInf.getSourcePerformerInfo();
				lsSrcNodeInf.add(srcPfmrInf);
			}
		}
		return lsSrcNodeInf;
	}
}
