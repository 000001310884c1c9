/*
 * Backs the mixer-source table: each row is an OutputMixerInfo built from one MixerSource, shown
 * in three columns (selection, description, mixer output). Besides the AbstractTableModel methods,
 * it gives the cell renderer and editors a per-row radio button and combo model, looked up by
 * model row index. Every row added between two clears is tied to one ButtonGroup. That group is
 * created lazily on the first add and dropped on clear, so each refill starts with a fresh group.
 * Only column 0 edits are stored by setValueAt; the panel reads the result back through isSelected
 * and getMixerSource.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.MixerSource;
import com.bralevio.gui.misc.JComboBoxModelOwner;
import com.bralevio.gui.misc.JRadioButtonOwner;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JRadioButton;
import javax.swing.table.AbstractTableModel;

//******************************************************************
//
//	出力ミキサソース用テーブルデータモデルクラス
//
//******************************************************************

public class OutputMixerTableModel
	extends AbstractTableModel
	implements JRadioButtonOwner,
			   JComboBoxModelOwner	// コンボボックスデータモデルの提供


{
	//------------------------------------------------------------------------
	//
	//	定数
	//
	//------------------------------------------------------------------------

	/** 列ヘッダー名	*/
	private static final String	STR_HDR_NONE		= " ";							//$NON-NLS-1$
	/**
	 * Header texts come from the message bundle; column 0 uses a single space so the narrow
	 * selection column has an empty-looking header.
	 */
	private static final String	STR_HDR_DESCRIPTION	= Messages.getString("TMOutMixer.0");		//$NON-NLS-1$
	private static final String	STR_HDR_MIXER_OUT	= Messages.getString("TMOutMixer.1");	//$NON-NLS-1$

	/** 列ヘッダー名の一覧	*/
	private static final String[]	COL_HEADER =
		{
			STR_HDR_NONE, STR_HDR_DESCRIPTION, STR_HDR_MIXER_OUT
		};


	//------------------------------------------------------------------------
	//
	//	メンバ変数
	//
	//------------------------------------------------------------------------

	/** 出力ミキサプロパティ情報リスト	*/
	private List<OutputMixerInfo>	lsOutMixInf = null;

	/** ボタングループ	*/
	private ButtonGroup		btnGrp	= null;


	//------------------------------------------------------------------
	//
	//	メソッド
	//
	//------------------------------------------------------------------

	//----------------------------------------------------------
	//
	//	AbstractTableModelの実装
	//
	//----------------------------------------------------------

	//**********************************************************
	//	getRowCount - 行数取得
	//**********************************************************

	@Override
	public int getRowCount()
	{
		// The list is created in the constructor, so it is never null here.
		int size = lsOutMixInf.size();
		return size;
	}


	//**********************************************************
	//	getColumnCount - 列数取得
	//**********************************************************

	@Override
	public int getColumnCount()
	{
		// Three columns, matching the three branches in getValueAt.
		return COL_HEADER.length;
	}


	//**********************************************************
	//	getValueAt - データ取得
	//**********************************************************

	@Override
	public Object getValueAt(
		int	row,	// 行番号
		int	col)	// 列番号
	{
		Object obj = null;

		int size = lsOutMixInf.size();
		// A row at or past the end returns null instead of throwing, which covers a table asking
		// for rows just after a clear.
		if(size <= row)
		{	// 例外（リストと合わない）
			return obj;
		}
		OutputMixerInfo outMixInf = lsOutMixInf.get(row);

		// Any column other than 0, 1 or 2 falls through and returns null.
		if(col == 0)
		{	// 選択状態（Boolean）
			obj = outMixInf.isSelected();
		}
		else if(col == 1)
		{	// 説明（String）
			obj = outMixInf.getDescription();
		}
		else if(col == 2)
		{	// ミキサ出力（String）
			obj = outMixInf.getMixerOutput();
		}

		return obj;
	}


	//**********************************************************
	//	getColumnName - 列名取得
	//**********************************************************

	@Override
	public String getColumnName(
		int	col)	// 列番号
	{
		// There is no range check; only column indices 0 to 2 are valid.
		return COL_HEADER[col];
	}


	//**********************************************************
	//	getColumnClass - 列クラス取得
	//**********************************************************

	@Override
	public Class<?> getColumnClass(
		int	col)	// 列番号
	{
		// With no rows, every column reports String.
		Class<?> cls = String.class;

		int size = lsOutMixInf.size();
		if(size > 0)
		{	// クラスあり→最初の行のオブジェクトのクラスを返す
			// Otherwise the class is taken from row 0's value, so it follows whatever type
			// OutputMixerInfo returns for that column.
			Object obj = getValueAt(0, col);
			cls = obj.getClass();
		}

		return cls;
	}


	//**********************************************************
	//	isCellEditable - セルのデータ編集可否確認
	//**********************************************************

	@Override
	public boolean isCellEditable(
		int	row,	// 行番号
		int	col)	// 列番号
	{
		boolean	editable = false;
		// Columns 0 and 1 are editable and column 2 is not; setValueAt below stores only column 0,
		// so a column 1 edit is not written back through this method.
		if(col == 0 || col ==1)
		{	// 選択/説明列
			editable = true;
		}

		return editable;
	}


	//**********************************************************
	//	setValueAt - データ設定
	//**********************************************************

	@Override
	public void setValueAt(
		Object	value,	// データ
		int		row,	// 行番号
		int		col)	// 列番号
	{
		// Writes to rows past the end are silently ignored.
		int size = lsOutMixInf.size();
		if(size > row)
		{
			OutputMixerInfo outMixInf = lsOutMixInf.get(row);

			if(col == 0)
			{	// 選択状態設定
				// The cast expects a Boolean from the radio-button editor; any other value type
				// throws ClassCastException.
				Boolean bIsSelected = (Boolean)value;
				outMixInf.setSelected(bIsSelected);
			}
		}
	}


	//----------------------------------------------------------
	//
	//	JRadioButtonOwnerの実装
	//
	//----------------------------------------------------------

	//**********************************************************
	//	getJRadioButton - JRadioButton取得
	//**********************************************************

	@Override
	public JRadioButton getJRadioButton(
		int	row)	// 行番号
	{
		// 出力ミキサ情報取得
		OutputMixerInfo outMixInf = lsOutMixInf.get(row);

		// ラジオボタン取得
		JRadioButton rb = outMixInf.getSelectionButton();

		// Unlike getValueAt, there is no range check, so the row must be a valid model index.
		return rb;
	}


	//----------------------------------------------------------
	//
	//	JComboBoxModelOwnerの実装
	//
	//----------------------------------------------------------

	//**********************************************************
	//	getComboBoxModel - JComboBoxModel取得
	//**********************************************************

	@Override
	public ComboBoxModel<Object> getComboBoxModel(
		int	row)	// 行番号
	{
		// コンボボックスのデータモデル
		DefaultComboBoxModel<Object> model = null;

		int size = lsOutMixInf.size();
		// Rows past the end yield a null model.
		if(size > row)
		{
			OutputMixerInfo outMixInf = lsOutMixInf.get(row);
			// Each row keeps its own combo model inside its OutputMixerInfo.
			model = outMixInf.getComboBoxModel();
		}

		return model;
	}


	//************************************************************
	//*
	//*	Package メソッド
	//*
	//************************************************************

	//**********************************************************
	//	コンストラクタ
	//**********************************************************

	OutputMixerTableModel()
	{	// リスト（の実装クラス）生成
		// Creating the list here lets every accessor call size() without a null check.
		lsOutMixInf = new ArrayList<OutputMixerInfo>();
	}


	//**********************************************************
	//	addMixerSource - ミキサソース追加
	//**********************************************************

	void addMixerSource(
		MixerSource	mixSrc)
	{	// ボタングループ生成
		// The group is created only when the first source arrives after construction or after a
		// clear; every row added until the next clear joins this same group.
		if(btnGrp == null)
		{
			btnGrp = new ButtonGroup();
		}

		// OutputMixerInfo生成/リストに追加
		OutputMixerInfo outMixInf = new OutputMixerInfo(mixSrc, btnGrp);
		// Rows are appended in call order with no duplicate check, so adding the same source twice
		// gives two rows.
		lsOutMixInf.add(outMixInf);

		// テーブルのデータ変更を通知
		fireTableDataChanged();
	}


	//**********************************************************
	//	clearMixerSourceList - ミキサソースリストのクリア
	//**********************************************************

	void clearMixerSourceList()
	{
		// リストクリア
		lsOutMixInf.clear();

		// ボタングループクリア
		btnGrp = null;

		// テーブルのデータ変更を通知
		fireTableDataChanged();
	}


	//**********************************************************
	//	isSelected - 選択状態確認
	//**********************************************************

	boolean isSelected(
		int	row)
	{
		boolean isSelected = false;

		int size = lsOutMixInf.size();
		// A row at or past the end counts as not selected.
		if(size <= row)
		{	// 例外（リストと合わない）
			return isSelected;
		}
		OutputMixerInfo outMixInf = lsOutMixInf.get(row);
		isSelected = outMixInf.isSelected();

		return isSelected;
	}


	//**********************************************************
	//	getMixerSource - MixerSource取得
	//**********************************************************

	MixerSource getMixerSource(
		int	row)
	{
		// No range check; updateSegmentIo calls this only with a row below getRowCount() that was
		// just found selected.
		OutputMixerInfo outMixInf = lsOutMixInf.get(row);
		MixerSource mixSrc = outMixInf.getMixerSource();
		return mixSrc;
	}

}
