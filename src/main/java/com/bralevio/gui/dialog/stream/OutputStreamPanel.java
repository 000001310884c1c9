/*
 * Collects settings for an outgoing stream, namely video and audio formats, TCP or UDP transport,
 * and a preview choice, and applies them to a SegmentIo. TCP adds a connection direction and UDP
 * an optional multicast address. adjustToInput fills the format combos from the segment's input
 * state. Until it runs, both combos are empty, and updateSegmentIo does nothing beyond clearing
 * outputs. actionPerformed links the controls: a video format change turns audio on or off, and
 * each protocol button enables its own controls and disables the other's. updateSegmentIo reads a
 * format only from an enabled combo, so a combo disabled by these handlers contributes nothing.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.IoType;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.system.SystemException;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

//******************************************************************
//
//	出力アイテム選択パネルクラス
//		外部出力パラメータ設定
//
//******************************************************************

public class OutputStreamPanel
	extends JPanel
	implements IoListCreator,
			   ActionListener


{
	//------------------------------------------------------------------------
	//
	//	定数
	//
	//------------------------------------------------------------------------

	/** 映像フォーマットコンポーネント名	*/
	private static final String	STR_VID_FMT			= Messages.getString("PnlOutStream.0");		//$NON-NLS-1$

	/** 音声フォーマットコンポーネント名	*/
	private static final String	STR_AUD_FMT			= Messages.getString("PnlOutStream.1");		//$NON-NLS-1$

	/** プロトコルコンポーネント名	*/
	private static final String	STR_PROTOCOL		= Messages.getString("PnlOutStream.8");		//$NON-NLS-1$
	/**
	 * These labels double as the buttons' action commands, because a JRadioButton with no command
	 * set reports its text; actionPerformed matches on them, trailing spaces included.
	 */
	private static final String	STR_TCP_IP			= "TCP/IP  ";													//$NON-NLS-1$
	private static final String	STR_UDP_IP			= "UDP/IP  ";													//$NON-NLS-1$

	/** 方向コンポーネント関係名	*/
	private static final String	STR_DIRECTION		= Messages.getString("PnlOutStream.2");		//$NON-NLS-1$
	/**
	 * Text of the checkbox that enables the multicast address field.
	 */
	private static final String	STR_USES_MULTICAST	= Messages.getString("OutputStreamPanel.1");	//$NON-NLS-1$
	/**
	 * The order in STR_CON_DIRECTIONS matters: updateSegmentIo maps index 0 to PASSIVE and any
	 * other index to ACTIVE.
	 */
	private static final String	STR_CON_RECV_TO_SEND= Messages.getString("PnlOutStream.5");	//$NON-NLS-1$
	private static final String	STR_CON_SEND_TO_RECV= Messages.getString("PnlOutStream.6");	//$NON-NLS-1$

	/** 方向選択肢	*/
	private static final String[]	STR_CON_DIRECTIONS	=
	{
		STR_CON_RECV_TO_SEND,
		STR_CON_SEND_TO_RECV,
	};

	/** エラーメッセージ	*/
	private static final String	STR_NO_AVAILABLE_FMT	= Messages.getString("PnlOutStream.7");		//$NON-NLS-1$
	/**
	 * Message of the SystemException thrown when multicast is ticked but the address is not a
	 * multicast address.
	 */
	private static final String	STR_INVALID_MC_ADDR		= Messages.getString("OutputStreamPanel.2");		//$NON-NLS-1$

	/** プレビューアー	*/
	private static final String	STR_PREVIEW				= Messages.getString("OutputStreamPanel.0");		//$NON-NLS-1$

	/** プロトコル上下段の間のスペース	*/
	private static final int	PROTO_STRUT			= 6;


	//------------------------------------------------------------------------
	//
	//	メンバ変数
	//
	//------------------------------------------------------------------------

	private JLabel					labVidFmt			= null;		// ラベル
	private JLabel					labAudFmt			= null;
	/**
	 * Each label, combo and model triple for video and audio is passed together to
	 * updateFormatList.
	 */
	private JComboBox<Object>				cmbVidFmt			= null;		// コンボボックス
	private JComboBox<Object>				cmbAudFmt			= null;
	private DefaultComboBoxModel<Object>	cbmVidFmt			= null;		// データモデル
	private DefaultComboBoxModel<Object>	cbmAudFmt			= null;
	private JRadioButton			rbUDP				= null;		// UDP
	private JRadioButton			rbTCP				= null;		// TCP
	/**
	 * The multicast checkbox and address field are enabled only in UDP mode.
	 */
	private JCheckBox				cbUseMcast			= null;		// チェックボックス
	private JTextField				txtMcAddr			= null;		// テキストフィールド
	/**
	 * The direction label and combo are enabled only in TCP mode.
	 */
	private JLabel					labDir				= null;		// 方向ラベル
	private JComboBox<String>				cmbCon				= null;		// 方向コンボボックス
	private PreviewerSelectorBox	previewerSelector	= null;		// プレビューアーセレクタ


	//------------------------------------------------------------------
	//
	//	メソッド
	//
	//------------------------------------------------------------------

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
		// The video combo is matched by identity and the radio buttons by command; only these
		// three components register this listener.
		Object srcObj = ev.getSource();
		String cmd = ev.getActionCommand();

		// This branch also runs when updateFormatList calls setSelectedIndex on the video combo,
		// because a JComboBox fires an action event when its selection is set.
		if(srcObj == cmbVidFmt)
		{	// 映像フォーマット選択
			actHn_VideoFormatChanged();
		}
		else if(cmd.equals(STR_UDP_IP) == true)
		{	// UDP選択
			actHn_UDP();
		}
		else if(cmd.equals(STR_TCP_IP) == true)
		{	// TCP選択
			actHn_TCP();
		}
	}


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
		SegmentIo	segIo) throws SystemException
	{
		// 出力パラメータ削除
		segIo.removeOutputParams();

		// コンボボックスの選択取得
		StreamFormat vidFmt = getVideoFormatSetting();
		// A combo that is disabled or empty reads as null here.
		StreamFormat audFmt = getAudioFormatSetting();
		// With neither format available, the method returns after clearing outputs, so protocol,
		// multicast and previewer are not set.
		if(vidFmt == null && audFmt == null)
		{
			return;
		}

		// プロトコルの設定
		ProtocolType type = ProtocolType.UDP;
		// Transport is UDP unless the TCP button is selected.
		if(rbTCP.isSelected() == true)
		{
			type = ProtocolType.TCP;
		}

		// モード設定
		ConnectionMode mode = ConnectionMode.PASSIVE;
		if(type == ProtocolType.TCP)
		{
			int index = cmbCon.getSelectedIndex();
			// Index 0 keeps PASSIVE and index 1 gives ACTIVE; UDP always stays PASSIVE.
			if(index != 0)
			{
				mode = ConnectionMode.ACTIVE;
			}
		}

		// コンフィグ
		segIo.configureOutgoingStream(vidFmt, audFmt);
		// Stream formats are configured before the transport is set.
		segIo.setTransportProtocol(type, mode);

		if(type == ProtocolType.UDP)
		{	// UDPが指定された→マルチキャストを設定
			if(cbUseMcast.isSelected() == true)
			{
				// A multicast address is read only when UDP is chosen and the checkbox is ticked.
				String mcAddr = getMulticastAddress();
				if(mcAddr == null)
				{	// 無効なマルチキャストアドレスが指定された
					// The throw happens after stream and transport are already set on segIo, and
					// the previewer step is not reached.
					throw new SystemException(STR_INVALID_MC_ADDR);
				}

				// マルチキャストアドレス設定
				segIo.setMulticastAddress(mcAddr);
			}
		}

		// プレビューアー設定
		boolean useViewer = previewerSelector.isSelected();
		// The previewer is set only when the selector is ticked.
		if(useViewer == true)
		{
			IoType ioType = previewerSelector.getIoType();
			String ioName = previewerSelector.getIoName();
			segIo.setPreviewer(ioType, ioName);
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

	public OutputStreamPanel(
		DefaultComboBoxModel<Object>	cbmPlayer)	// プレビューアコンボボックスモデル
	{
		// 主部品生成
		JPanel pnlGrid = createMainPanel(cbmPlayer);

		// BorderLayout（北に主部品を配置）
		setLayout(new BorderLayout());
		// Placed NORTH, the grid keeps its preferred height and extra space stays below it.
		add(pnlGrid, BorderLayout.NORTH);
	}


	//**********************************************************
	//	adjustToInput - 入力選択状態に合わせる
	//**********************************************************

	public void adjustToInput(
		SegmentIo	segIo,			// SegmentIo
		boolean		useViewer)		// true/  プレビューあり
									// false/ プレビューなし
	{
		// プレビューアー選択状態設定
		previewerSelector.setSelected(useViewer);

		// リストの更新
		List<IoParam> lsInPrm = segIo.getInputParamList();
		// A null or empty input list empties and disables both format combos without any warning.
		if(lsInPrm == null)
		{	// リストなし→空フォーマットリスト
			updateAVFormatList(null, null);
			return;
		}
		if(lsInPrm.size() <= 0)
		{	// リスト↑要素なし→空フォーマットリスト
			updateAVFormatList(null, null);
			return;
		}

		// 映像/音声フォーマットリスト更新
		List<StreamFormat> lsVidFmt = segIo.getOutputVideoFormatList();
		List<StreamFormat> lsAudFmt = segIo.getOutputAudioFormatList();

		// The lists are copied into arrays for updateFormatList.
		StreamFormat[] vidFmts = lsVidFmt.toArray(new StreamFormat[0]);
		StreamFormat[] audFmts = lsAudFmt.toArray(new StreamFormat[0]);

		// The warning appears only when inputs exist but neither video nor audio offers an output
		// format.
		if(vidFmts.length == 0 && audFmts.length == 0)
		{
			PopupMessage.warning(this, STR_NO_AVAILABLE_FMT);
			updateAVFormatList(null, null);
			return;
		}

		updateAVFormatList(vidFmts, audFmts);
	}



	//************************************************************
	//*
	//*	Private メソッド
	//*
	//************************************************************

	//**********************************************************
	//	createMainPanel - 主部品生成
	//**********************************************************

	private JPanel createMainPanel(
		DefaultComboBoxModel<Object>	cbmPlayer)	// プレビューアコンボボックスモデル
	{	// GridBagLayout
		// Two-column grid: labels in column 0, fields in column 1.
		JPanel pnlGrid = new JPanel(new GridBagLayout());
		pnlGrid.setBorder(GuiConstants.BDR_INNER_MAIN);

		// レイアウト制約
		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();

		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;
		// A RELATIVE gridy puts each added component on the row after the previous one.
		gbcR.gridy = GridBagConstraints.RELATIVE;	// 列はリストアップ順
		gbcL.gridy = GridBagConstraints.RELATIVE;

		gbcL.gridx = 0;
		gbcL.gridwidth = 1;
		gbcR.gridx = 1;
		// Only the right column takes extra width (weightx 1.0), so fields widen and labels stay
		// at preferred size.
		gbcR.weightx = 1.0;

		// 映像フォーマット部品登録
		gbcL.insets = GuiConstants.INSETS_TBLR01;
		gbcR.insets = GuiConstants.INSETS_TBLR01;

		cbmVidFmt = new DefaultComboBoxModel<Object>();
		cmbVidFmt = new JComboBox<Object>(cbmVidFmt);
		// Only the video combo gets this listener; audio changes need no reaction.
		cmbVidFmt.addActionListener(this);

		labVidFmt = new JLabel(STR_VID_FMT);
		pnlGrid.add(labVidFmt, gbcL);
		pnlGrid.add(cmbVidFmt, gbcR);

		// 音声フォーマット
		gbcL.insets = GuiConstants.INSETS_T01_B16_LR01;
		gbcR.insets = GuiConstants.INSETS_T01_B16_LR01;

		cbmAudFmt = new DefaultComboBoxModel<Object>();
		cmbAudFmt = new JComboBox<Object>(cbmAudFmt);

		labAudFmt = new JLabel(STR_AUD_FMT);
		pnlGrid.add(labAudFmt, gbcL);
		pnlGrid.add(cmbAudFmt, gbcR);

		// プロトコル部品
		gbcL.insets = GuiConstants.INSETS_TBLR01;
		gbcR.insets = GuiConstants.INSETS_TBLR01;

		pnlGrid.add(new JLabel(STR_PROTOCOL), gbcL);
		pnlGrid.add(createProtocolComponents(), gbcR);

		// プレビュー用セレクタ
		GridBagConstraints gbcC = new GridBagConstraints();
		gbcC.fill = GridBagConstraints.BOTH;
		gbcC.gridy = GridBagConstraints.RELATIVE;
		gbcC.gridx = 0;
		// The previewer selector spans both columns on its own row.
		gbcC.gridwidth = 2;
		gbcC.insets = GuiConstants.INSETS_T48_BLR01;

		// The previewer draws its choices from the same shared player model given to the
		// constructor.
		previewerSelector = new PreviewerSelectorBox(STR_PREVIEW, cbmPlayer);
		pnlGrid.add(previewerSelector, gbcC);

		return pnlGrid;
	}


	//**********************************************************
	//	createProtocolComponents - コンポーネント生成
	//**********************************************************

	private JComponent createProtocolComponents()
	{	// コンポーネント生成
		rbTCP = new JRadioButton(STR_TCP_IP);
		// Both protocol buttons report to actionPerformed, which routes them by their text.
		rbTCP.addActionListener(this);
		rbUDP = new JRadioButton(STR_UDP_IP);
		rbUDP.addActionListener(this);

		// ボタングループ
		ButtonGroup btnGrp = new ButtonGroup();
		btnGrp.add(rbTCP);
		btnGrp.add(rbUDP);

		// その他コンポーネント
		labDir		= new JLabel(STR_DIRECTION);
		cmbCon	= new JComboBox<String>(STR_CON_DIRECTIONS);
		// Direction starts at index 0, which updateSegmentIo maps to PASSIVE.
		cmbCon.setSelectedIndex(0);
		cbUseMcast	= new JCheckBox(STR_USES_MULTICAST);
		txtMcAddr	= new JTextField();

		// 上部品ボックス
		Box upper = Box.createHorizontalBox();
		upper.add(rbTCP);
		upper.add(labDir);
		upper.add(cmbCon);

		// 下部品ボックス
		Box lower = Box.createHorizontalBox();
		lower.add(rbUDP);
		lower.add(cbUseMcast);
		lower.add(txtMcAddr);

		// Box（上下に部品配置）
		Box box = Box.createVerticalBox();
		box.add(upper);
		box.add(Box.createVerticalStrut(PROTO_STRUT));
		// The TCP button is clicked after every protocol control exists, because its handler
		// touches the multicast and direction controls; the panel therefore starts in TCP mode
		// with the multicast controls disabled.
		box.add(lower);

		// 初期選択
		rbTCP.doClick();

		return box;
	}


	//**********************************************************
	//	updateAVFormatList - フォーマットリスト更新
	//**********************************************************

	private void updateAVFormatList(
		StreamFormat[]	vidFmts,	// 映像フォーマットリスト
		StreamFormat[]	audFmts)	// 音声フォーマットリスト
	{
		// 音声フォーマット更新
		updateFormatList(audFmts,
							labAudFmt, cmbAudFmt, cbmAudFmt);

		// 映像フォーマット更新
		updateFormatList(vidFmts,
							labVidFmt, cmbVidFmt, cbmVidFmt);
	}


	//**********************************************************
	//	updateFormatList - フォーマットリスト更新
	//**********************************************************

	private void updateFormatList(
		StreamFormat[]					fmts,		// フォーマットリスト
		JLabel							label,		// ラベル
		JComboBox<Object>					cmb,		// コンボボックス
		DefaultComboBoxModel<Object>	mdl)		// データモデル
	{
		// The model is always emptied first, so null or empty input leaves the combo blank and
		// disabled.
		mdl.removeAllElements();	// データモデルクリア
		if((fmts != null) && (fmts.length > 0))
		{	// フォーマット情報あり→リストにセット
			for(StreamFormat fmt : fmts)
			{
				mdl.addElement(fmt);
			}
			// Selecting index 0 fires an action event; for the video combo this re-runs audio
			// enablement. Audio is filled before video in updateAVFormatList, so that check sees
			// the new audio list.
			cmb.setSelectedIndex(0);
			label.setEnabled(true);
			cmb.setEnabled(true);
		}
		else
		{	// フォーマット情報なし→無効化
			cmb.setEnabled(false);
			label.setEnabled(false);
		}
	}


	//**********************************************************
	//	actHn_VideoFormatChanged - 映像フォーマットの選択変更イベントハンドラ
	//**********************************************************

	private void actHn_VideoFormatChanged()
	{
		// フォーマットのIoFormat調査
		VideoFormat vidFmt = (VideoFormat)cmbVidFmt.getSelectedItem();

		// The selected item is null when the video list is empty, and audio is then left as
		// updateFormatList set it.
		if(vidFmt != null)
		{	// フォーマット情報あり
			boolean isAudEnabled = true;
			IoFormat ioFmt = vidFmt.getIoFormat();
			//	DV と TSでは音声を選択禁止とする
			if(ioFmt == IoFormat.DVSD || ioFmt == IoFormat.M2TS)
			{
				// With DVSD or M2TS video, audio is disabled, so getAudioFormatSetting returns
				// null and the stream is configured with video only.
				isAudEnabled = false;
			}
			setAudioEnabled(isAudEnabled);
		}
	}


	//**********************************************************
	//	setAudioEnabled - 音声の選択可否切替
	//**********************************************************

	private void setAudioEnabled(
		boolean	isEnabled)	// true/  選択可
								// false/ 選択不可
	{
		// An empty audio list is never re-enabled here, so it stays disabled after
		// updateFormatList.
		if(cbmAudFmt.getSize() > 0)
		{	// コンポーネント有効・無効設定
			cmbAudFmt.setEnabled(isEnabled);
			labAudFmt.setEnabled(isEnabled);
		}
	}


	//**********************************************************
	//	actHn_UDP - プロトコルUDP選択イベントハンドラ
	//**********************************************************

	private void actHn_UDP()
	{
		// UDP用コンポーネント有効化/TCP用コンポーネント無効化
		cbUseMcast.setEnabled(true);
		txtMcAddr.setEnabled(true);

		// UDP mode: multicast controls on, direction controls off.
		labDir.setEnabled(false);
		cmbCon.setEnabled(false);
	}


	//**********************************************************
	//	actHn_TCP - プロトコルTCP選択イベントハンドラ
	//**********************************************************

	private void actHn_TCP()
	{
		// UDP用コンポーネント無効化/TCP用コンポーネント有効化
		cbUseMcast.setEnabled(false);
		txtMcAddr.setEnabled(false);

		// TCP mode: direction controls on, multicast controls off.
		labDir.setEnabled(true);
		cmbCon.setEnabled(true);
	}


	//**********************************************************
	//	getVideoFormatSetting - 映像フォーマット設定値取得
	//**********************************************************

	private StreamFormat getVideoFormatSetting()
	{
		StreamFormat vidFmt = null;
		if(cmbVidFmt != null)
		{
			// A disabled combo yields null even if it still holds a selected item.
			if(cmbVidFmt.isEnabled() == true)
			{	// 有効→設定を取得
				vidFmt = (StreamFormat)cmbVidFmt.getSelectedItem();
			}
		}

		return vidFmt;
	}


	//**********************************************************
	//	getAudioFormatSetting - 音声フォーマット設定値取得
	//**********************************************************
	private StreamFormat getAudioFormatSetting()
	{	StreamFormat audFmt = null;
		// Same rule as the video setting: only an enabled combo contributes its selection.
		if ( cmbAudFmt != null )
		{	if ( cmbAudFmt.isEnabled() == true )
			{	audFmt = (StreamFormat) cmbAudFmt.getSelectedItem();
			}
		}
		return audFmt;
	}

	//**********************************************************
	//	getMulticastAddress - マルチキャストアドレス取得
	//**********************************************************

	private String getMulticastAddress()
	{
		String mcAddr = null;

		try
		{
			mcAddr = txtMcAddr.getText();
			InetAddress inetAddr = InetAddress.getByName(mcAddr);
			if(inetAddr.isMulticastAddress() == false)
			{	// マルチキャストアドレスではない
				mcAddr = null;
			}
		}
		catch(UnknownHostException ex)
		{
			// An address that cannot be resolved also gives null, which updateSegmentIo turns into
			// a SystemException.
			mcAddr = null;
		}

		return mcAddr;
	}

}
