/*
 * Builds one row of the mixer's input list: a MixInLabel for a video, a check box, and a text
 * field whose text starts as the video name. Toggling the check box or pressing Enter in the field
 * sends a telop for this row's performer ID to the MixerController: the field's text when the box
 * is checked, null when it is not. resetVideoIndex changes the index later and relabels the
 * MixInLabel with the same name.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 * ミキサー入力動画のラベルとテロップ設定を並べるクラス.<br>
 */
public class VideoMixerInput extends Box implements ActionListener
{

	private MixerController mixCtlr = null;
	private String pfmrId = null;
	private String vidName = null;
	private int index = -1;
	private MixInLabel mixLab = null;
	private JCheckBox chkTelop = null;
	private JTextField txtTelop = null;

	/**
	 * [shared]
	 * アクションリスナとしての仕事をするメソッド.
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		final Object objSrc = ev.getSource();
		// Both sources share one handler, so pressing Enter while the box is unchecked sends null
		// again, and checking the box sends whatever text the field holds at that moment.
		if ((objSrc == this.chkTelop) || (objSrc == this.txtTelop)) {
			this.actHn_UpdateTelop();
		}
	}//actionPerformed()

	/**
	 * ミキサー入力動画のラベルとテロップ設定を生成する.<br>
	 */
	VideoMixerInput(MixerController mixCtlr, int index, String vidName, String pfmrId)
	{
		super(BoxLayout.X_AXIS);
		//! フィールド変数に値を最初にセット.
		this.mixCtlr = mixCtlr;
		// All four fields are assigned before setupGui, which reads them to build the label and
		// the text field.
		this.index = index;
		this.vidName = vidName;
		this.pfmrId = pfmrId;

		//! GUIをセットアップする.
		this.setupGui();
	}

	String getPerformerId()
	{
		return this.pfmrId;
	}

	/**
	 * 動画ラベル(MixInLabelクラス)のインデックスと表示文字列とを変更する.
	 * @param index    リセット後のインデックス.
	 */
	void resetVideoIndex(int index)
	{
		//! インデックスと表示文字列を設定.
		this.index = index;
		this.mixLab.resetIndexAndLabel(this.index, this.vidName);
	}

	/**
	 * GUIをセットアップする.
	 */
	private void setupGui()
	{
		// 動画ラベル.
		final boolean isVidIn = true;
		this.mixLab = new MixInLabel(this.mixCtlr, this.pfmrId, this.vidName, isVidIn, this.index);
		// Telopチェックボックスと、Telop文字列編集
		this.chkTelop = new JCheckBox();
		this.chkTelop.addActionListener(this);
		this.txtTelop = new JTextField(this.vidName);
		this.txtTelop.addActionListener(this);
		GuiUtilities.setFixedHeightByPreferredSize(this.txtTelop);
		this.add(this.mixLab);
		this.add(this.chkTelop);
		this.add(this.txtTelop);
		this.add(Box.createHorizontalGlue());
	}//setupGui()

	/**
	 * Telopの状態を制御側へ送る.
	 */
	private void actHn_UpdateTelop()
	{
		final boolean isTelopOn = this.chkTelop.isSelected();
		if (isTelopOn) {
			//! Telop文字列を送信.
			final String telop = this.txtTelop.getText();
			this.mixCtlr.setTelopString(this.pfmrId, telop);
		} else {
			//! Telop非表示としてnullを送信.
			this.mixCtlr.setTelopString(this.pfmrId, null);
		}
	}

}
