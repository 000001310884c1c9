/*
 * Shows every mixer source in a sortable table and writes the chosen one into a SegmentIo as
 * mixer-output wiring. Selection happens through a radio-button column. The constructor builds the
 * table, which creates the model and both cell editors, before the refresh button, so the editors
 * exist before any refresh runs. A refresh comes from the button or from adjustToInput: it cancels
 * open edits, empties the model and refills it from StreamPerformer.getMixerSourceList().
 * updateSegmentIo always strips existing output parameters first and then wires the first selected
 * row, so with no selection the segment ends up with no outputs.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.JComboBoxCellEditor;
import com.bralevio.gui.misc.JRadioButtonCellEditor;
import com.bralevio.gui.misc.JRadioButtonCellRenderer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

//******************************************************************
//
//	外部出力アイテム選択パネルクラス
//		出力選択時のミキサー出力選択
//
//******************************************************************

public class OutputMixerPanel
	extends JPanel
	implements IoListCreator,
			   ActionListener	// 更新ボタン押下時


{
	/**
	 * The button label is also its action command, and actionPerformed compares against this same
	 * string, so label and command cannot drift apart.
	 */
	private static final String	STR_REFRESH	= Messages.getString("PnlInStream.0");                 //$NON-NLS-1$


	//------------------------------------------------------------------------
	//
	//	定数
	//
	//------------------------------------------------------------------------

	/** 選択用ラジオボタンの最大幅	*/
	private static final int	SELECTION_MAX_WIDTH	= 24;

	/**
	 * Row height in pixels, applied to every row of the table.
	 */
	private static final int	DEF_ROW_HEIGHT	= 20;	// テーブル高さ


	//------------------------------------------------------------------------
	//
	//	メンバ変数
	//
	//------------------------------------------------------------------------

	/** 出力ミキサソース用テーブル	*/
	private JTable	tblOutMixer = null;

	/** 出力ミキサソース用テーブルのデータモデル	*/
	private OutputMixerTableModel	tmOutMixer = null;

	/** 選択用ラジオボタンのセルエディタ	*/
	private JRadioButtonCellEditor	ceSelection = null;

	/** 名前用コンボボックスのセルエディタ	*/
	private JComboBoxCellEditor		ceOutline = null;


	//------------------------------------------------------------------
	//
	//	メソッド
	//
	//------------------------------------------------------------------

	//----------------------------------------------------------
	//
	//	IoListCreatorの実装
	//
	//----------------------------------------------------------

	//**********************************************************
	//	updateSegmentIo - SegmentIo設定更新
	//**********************************************************

	@Override
	public void updateSegmentIo(
		SegmentIo	segIo)
	{	// 出力パラメータ削除
		// Clearing first means repeated calls replace the output wiring instead of adding to it.
		segIo.removeOutputParams();

		// 選択ミキサソース取得
		MixerSource mixSrc = null;

		// Rows are walked by model index, not view index, so sorting the table does not change
		// which source is found.
		int rowCnt = tmOutMixer.getRowCount();
		for(int row = 0; row < rowCnt; row++)
		{
			// The first selected row in model order wins and the loop stops there.
			if(tmOutMixer.isSelected(row) == true)
			{	// 選択済み
				mixSrc = tmOutMixer.getMixerSource(row);
				break;
			}
		}
		// mixSrc stays null when the list is empty or no row is selected; the segment then keeps
		// only the cleared output state.
		if(mixSrc != null)
		{	// 選択あり→ミキサ出力配線
			// Only the source's IO name is handed to the segment, not the MixerSource object.
			segIo.configureMixerInput(mixSrc.getIoName());
		}
	}


	//----------------------------------------------------------
	//
	//	ActionListenerの実装
	//
	//----------------------------------------------------------

	//**********************************************************
	//	actionPerformed - アクション受信
	//**********************************************************

	@Override
	public void actionPerformed(
		ActionEvent	ev)
	{
		String command = ev.getActionCommand();

		// The refresh button is the only component that registers this panel as its listener.
		if(command.equals(STR_REFRESH) == true)
		{	// 更新ボタン
			actHn_Refresh();
		}
	}


	//************************************************************
	//*
	//*	Package メソッド
	//*
	//************************************************************

	//**********************************************************
	//	コンストラクタ
	//**********************************************************

	OutputMixerPanel()
	{	// BorderLayout（南北に部品配置）
		// The constructor leaves the table empty; rows appear only after adjustToInput or the
		// refresh button runs actHn_Refresh.
		setLayout(new BorderLayout());

		// 部品生成（CENTER）
		add(createTablePanel(), BorderLayout.CENTER);

		// 部品生成（SOUTH）
		add(createSouthBox(), BorderLayout.SOUTH);
	}


	//**********************************************************
	//	adjustToInput - 入力状態に合わせる
	//**********************************************************

	void adjustToInput(
		SegmentIo	segIo,	// SegmentIo
		boolean		hasPrv)	// true/  プレビューあり
							// false/ プレビューなし
	{	// リスト更新
		// Both arguments are ignored; the list is simply reloaded, which also drops any earlier
		// selection because the model is cleared.
		actHn_Refresh();
	}


	//************************************************************
	//*
	//*	Private メソッド
	//*
	//************************************************************

	//**********************************************************
	//	createTablePanel - テーブルパネル生成
	//**********************************************************

	private JPanel createTablePanel()
	{
		// テーブルモデル
		tmOutMixer = new OutputMixerTableModel();

		// ソーター
		RowSorter<OutputMixerTableModel> rowSorter =
							new TableRowSorter<OutputMixerTableModel>(tmOutMixer);

		// The sorter set on the next line lets view order differ from model order; the renderer
		// and editor built below receive that sorter along with the model.
		tblOutMixer = new JTable(tmOutMixer);
		tblOutMixer.setRowSorter(rowSorter);	// ソーター追加
		// Columns come from the model's three headers; with no rows yet, getColumnClass reports
		// String for each of them.
		tblOutMixer.createDefaultColumnsFromModel();
		// Row selection is off, so a click picks a source only through the radio-button column.
		tblOutMixer.setRowSelectionAllowed(false);
		tblOutMixer.setRowHeight(DEF_ROW_HEIGHT);

		// 選択列
		DefaultTableColumnModel tcm = null;		// 列モデル
		tcm = (DefaultTableColumnModel)tblOutMixer.getColumnModel();

		// Column 0 is the selection column, fixed and capped at SELECTION_MAX_WIDTH (24 px).
		TableColumn tc0 = tcm.getColumn(0);		// 選択列のカラム
		tc0.setResizable(false);
		tc0.setMaxWidth(SELECTION_MAX_WIDTH);

		// The renderer and the editor share the model, and through it the per-row radio buttons
		// that it hands out.
		JRadioButtonCellRenderer crSelection =
								new JRadioButtonCellRenderer(tmOutMixer, rowSorter);
		ceSelection = new JRadioButtonCellEditor(tmOutMixer, rowSorter);
		tc0.setCellRenderer(crSelection);
		tc0.setCellEditor(ceSelection);

		// 名前列
		ceOutline = new JComboBoxCellEditor(tmOutMixer, rowSorter, false);
		// Column 1 gets the combo-box editor; the model marks columns 0 and 1 editable and column
		// 2 read-only.
		TableColumn tc1 = tcm.getColumn(1);
		tc1.setCellEditor(ceOutline);

		// 全体のパネル生成
		JPanel panel = new JPanel(new BorderLayout());
		// The scroll pane also shows the table header.
		panel.add(new JScrollPane(tblOutMixer), BorderLayout.CENTER);
		panel.setBorder(GuiConstants.BDR_INNER_MAIN);

		return panel;
	}


	//**********************************************************
	//	createSouthBox - 南部品生成
	//**********************************************************

	private Box createSouthBox()
	{
		JButton	btnRefresh = new JButton(STR_REFRESH);
		btnRefresh.setActionCommand(STR_REFRESH);
		btnRefresh.addActionListener(this);

		// ボタンボックス生成
		Box box = Box.createHorizontalBox();
		box.add(btnRefresh);
		box.setBorder(GuiConstants.BDR_INNER_FUNC);

		return box;
	}


	//**********************************************************
	//	actHn_Refresh - 更新実行
	//**********************************************************

	private void actHn_Refresh()
	{
		// セルエディタの編集キャンセル
		ceSelection.cancelCellEditing();
		// Both editors are cancelled before clearMixerSourceList so that no open editor stays
		// bound to a row that is about to be removed.
		ceOutline.cancelCellEditing();

		// テーブルモデルのクリア
		tmOutMixer.clearMixerSourceList();

		// 全ミキサソースのリストアップ
		List<MixerSource> lsMixSrc = StreamPerformer.getMixerSourceList();

		// Each addMixerSource call fires a full data-changed event, so the table redraws once per
		// source.
		for(MixerSource mixSrc : lsMixSrc)
		{
			tmOutMixer.addMixerSource(mixSrc);
		}
	}

}
