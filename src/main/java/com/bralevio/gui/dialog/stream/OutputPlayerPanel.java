/*
 * Lets the user pick where playout goes from a combo box whose model is supplied by the caller,
 * and turns that pick into output wiring on a SegmentIo. Because the model is shared, its entries
 * are filled and changed outside this panel. updateSegmentIo always removes existing output
 * parameters first. A MixerSource pick is wired as mixer input by IO name, and a DeviceInfo pick
 * is added as an output device. Anything else, including no selection, leaves the segment with its
 * outputs cleared.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.MixerSource;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//******************************************************************
//
//	出力選択パネルクラス
//		出力選択時のプレイヤー選択
//
//******************************************************************

public class OutputPlayerPanel
	extends JPanel
	implements IoListCreator


{
	//------------------------------------------------------------------------
	//
	//	定数
	//
	//------------------------------------------------------------------------

	/** 出力選択ラベル名	*/
	private static final String	STR_OUTPUT_TO	= Messages.getString("PnlOutPlayout.0");	//$NON-NLS-1$


	//------------------------------------------------------------------------
	//
	//	メンバ変数
	//
	//------------------------------------------------------------------------

	/** プレイヤー選択用コンボボックス	*/
	private JComboBox<Object>		cmbPlayout	= null;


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
	{
		// 出力パラメータ削除
		segIo.removeOutputParams();

		// コンボボックスの選択取得
		Object obj = cmbPlayout.getSelectedItem();

		// instanceof is false for null, so an empty selection matches neither branch.
		if(obj instanceof MixerSource == true)
		{	// MixerSource→ミキサ出力配線
			MixerSource mixSrc = (MixerSource)obj;
			// Same mixer wiring as the mixer-output panel: only the IO name is passed.
			segIo.configureMixerInput(mixSrc.getIoName());
		}
		else if(obj instanceof DeviceInfo == true)
		{	// DeviceInfo→外部出力配線
			DeviceInfo devInf = (DeviceInfo)obj;
			segIo.addOutputDevice(devInf, null);
		}
	}


	//************************************************************
	//*
	//*	Public メソッド
	//*
	//************************************************************

	//**********************************************************
	//	コンストラクタ
	//**********************************************************

	public OutputPlayerPanel(
		DefaultComboBoxModel<Object>	cbmPlayer)	// プレイヤーコンボボックスモデル
	{
		// BorderLayout（北に選択ボックス）
		setLayout(new BorderLayout());

		// 部品生成（NORTH）
		add(createSelectionBox(cbmPlayer), BorderLayout.NORTH);
	}


	//************************************************************
	//*
	//*	Private メソッド
	//*
	//************************************************************

	//**********************************************************
	//	createSelectionBox - 選択ボックス生成
	//**********************************************************

	private Box createSelectionBox(
		DefaultComboBoxModel<Object>	cbmPlayer)	// プレイヤーコンボボックスモデル
	{
		// コンポーネント生成
		cmbPlayout = new JComboBox<Object>(cbmPlayer);

		// ボックス生成
		Box box = Box.createHorizontalBox();

		// The label sits to the left of the combo in one horizontal row.
		box.add(new JLabel(STR_OUTPUT_TO));
		box.add(cmbPlayout);
		// The box is placed NORTH, so BorderLayout keeps it at its preferred height instead of
		// stretching it.
		box.setBorder(GuiConstants.BDR_INNER_FUNC);

		return box;
	}

}
