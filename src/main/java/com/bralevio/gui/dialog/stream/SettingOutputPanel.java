/*
 * Builds the output step of a stream dialog: a title row with four radio choices (player, stream,
 * media file, audio mixer) and a card panel that holds one settings panel per choice. Picking a
 * radio button shows the matching card. It also makes that panel the current outListCreator, which
 * updateSegmentIo later delegates to. adjustToInput refills the player model shared by the player,
 * stream and file panels, then passes a preview default to the stream, file and mixer panels.
 */
package com.bralevio.gui.dialog.stream;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoChecker;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.SystemException;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.TextRadioButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * 出力設定パネルです。
 */
public class SettingOutputPanel
	extends SettingBasePanel
	implements ActionListener {

	/** タイトル文字列 */
	private static final String TITLE_OUTPUT =
			Messages.getString("DlgNewStream.3");		//$NON-NLS-1$
	/** プレイヤー指定肢 */
	private static final String STR_OUT_PLAYOUT =
			Messages.getString("PnlStmOutput.0");		//$NON-NLS-1$
	/** ストリーム指定肢 */
	private static final String STR_OUT_STREAM =
			Messages.getString("PnlStmOutput.1");		//$NON-NLS-1$
	/** メディアファイル指定肢 */
	private static final String STR_OUT_FILE =
			Messages.getString("PnlStmOutput.2");		//$NON-NLS-1$
	/** オーディオミキサー指定肢 */
	private static final String STR_OUT_MIXER =
			Messages.getString("SettingOutputPanel.0");		//$NON-NLS-1$
	/** カードレイアウト用ラベル文字列: プレイアウト */
	private static final String CMD_OUT_PLAYOUT = "CMD_OUT_PLAYOUT";		//$NON-NLS-1$
	/** カードレイアウト用ラベル文字列: ストリーム */
	private static final String CMD_OUT_STREAM = "CMD_OUT_STREAM";			//$NON-NLS-1$
	/** カードレイアウト用ラベル文字列: メディアファイル */
	private static final String CMD_OUT_FILE = "CMD_OUT_FILE";				//$NON-NLS-1$
	/** カードレイアウト用ラベル文字列: オーディオミキサー */
	private static final String CMD_OUT_MIXER = "CMD_OUT_MIXER";			//$NON-NLS-1$

	/** 設定出力パネル */
	private JPanel pnlOutput = null;
	/** 設定出力パネル用カードレイアウトマネージャ */
	private CardLayout clOutput = null;
	/** 設定出力パネルリストクリエータ */
	private IoListCreator outListCreator = null;
	/** ダイアログの種類 */
	private NewStreamDialog.DialogType dlgType = NewStreamDialog.DialogType.NEW_STREAM;

	/** 出力指定肢: プレイヤー */
	private TextRadioButton rbPlay = null;
	/** 出力指定肢: プレイヤーリスト */
	private DefaultComboBoxModel<Object> cbmPlayer = null;
	/** 出力設定パネル用クラス：プレイヤー */
	private OutputPlayerPanel playerPanel = null;
	/** 出力設定パネル用クラス：ストリーム */
	private OutputStreamPanel streamPanel = null;
	/** 出力設定パネル用クラス：メディアファイル */
	private OutputMediaFilePanel filePanel = null;
	/** 出力設定パネル用クラス：オーディオミキサー */
	private OutputMixerPanel mixerPanel = null;

	/**
	 * イベントハンドラ
	 * @param ev	イベント
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {

		Object srcObj = ev.getSource();
		String command = ev.getActionCommand();

		// Only radio-button sources are handled. The command is expected to be one of the
		// CMD_OUT_* strings given when the buttons were built; actHn_IoTypeSelected ignores any
		// other string.
		if (srcObj instanceof JRadioButton) {
			actHn_IoTypeSelected(command);
		}

	}

	/**
	 * コンストラクタ
	 * @param dlgType	ダイアログの種類
	 */
	SettingOutputPanel(NewStreamDialog.DialogType dlgType) {

		this.dlgType = dlgType;
		// The player model must exist before createSettingPanel runs, because that method hands
		// this one instance to three output panels. Refilling it in refreshPlayerList therefore
		// updates all of their lists at once.
		cbmPlayer = new DefaultComboBoxModel<Object>();

		// ＧＵＩ部品のセットアップ
		setupGui();

	}

	/**
	 * プレイアウトパネル設定
	 */
	void setPlayoutPanel() {
		// doClick fires action events, unlike setSelected, so the card and outListCreator switch
		// back to the player panel through the same path as a user click.
		rbPlay.getRadioButton().doClick();
	}

	/**
	 * 入力に合わせた設定変更
	 * @param segIo		セグメントI/Oオプション
	 */
	void adjustToInput(SegmentIo segIo) {

		// プレイヤーリスト更新
		refreshPlayerList(segIo);

		// プレビューデフォルトステータス取得
		boolean useViewer = getDefaultPreviewStatus(segIo);

		// 各パネルにセグメントI/Oオプションを設定
		if (streamPanel != null)
			streamPanel.adjustToInput(segIo, useViewer);
		// The player panel gets no adjustment call; it only sees the refreshed shared model. The
		// null checks cover calls made before createSettingPanel has built the panels.
		if (filePanel != null)
			filePanel.adjustToInput(segIo, useViewer);
		if (mixerPanel != null)
			mixerPanel.adjustToInput(segIo, useViewer);

	}

	/**
	 * ＧＵＩ入力事項をセグメントI/Oオプションに更新する。
	 * @param segIo					セグメントI/Oをセットするリスト
	 * @throws SystemException		ストリームオプション入力例外
	 */
	void updateSegmentIo(SegmentIo segIo)
			throws SystemException {
		// The result depends on which output type is selected: the panel last stored in
		// outListCreator writes its settings into segIo. The field is null until
		// createSettingPanel has run.
		outListCreator.updateSegmentIo(segIo);
	}

	/**
	 * メインパネルコンポーネント設定
	 * @return	メインパネルコンポーネント
	 */
	@Override
	protected Component setupMainPanel() {

		// タイトルコンポーネントセットアップ
		JComponent cmpTitle = createTitleComponent();

		// 設定設定パネルセットアップ
		JComponent cmpPanel = createSettingPanel();

		// タイトルコンポーネントセット
		setTitleComponent(cmpTitle);

		// メインパネル設定
		JPanel panel = new JPanel(new BorderLayout());
		// The title row is handed to the base panel through setTitleComponent, so only the card
		// panel goes into the returned panel.
		panel.add(cmpPanel, BorderLayout.CENTER);

		// リターン
		return panel;

	}

	/**
	 * タイトル文字列取得
	 * @return	タイトル文字列
	 */
	@Override
	protected String getTitleString() {
		return TITLE_OUTPUT;
	}

	/**
	 * タイトルコンポーネントを生成する。
	 * @return	タイトルコンポーネント
	 */
	private JComponent createTitleComponent() {

		// タイトルコンポーネント
		JLabel labTitle = new JLabel(TITLE_OUTPUT);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

		// ラジオボタン: 選択肢
		rbPlay = new TextRadioButton(
					STR_OUT_PLAYOUT, GuiConstants.FONT_ITEM_18PT,
					CMD_OUT_PLAYOUT, this);
		TextRadioButton rbStm = new TextRadioButton(
					STR_OUT_STREAM, GuiConstants.FONT_ITEM_18PT,
					CMD_OUT_STREAM, this);
		TextRadioButton rbFile = null;
		rbFile = new TextRadioButton(
					STR_OUT_FILE, GuiConstants.FONT_ITEM_18PT,
					CMD_OUT_FILE, this);
		TextRadioButton rbMixer = new TextRadioButton(
					STR_OUT_MIXER, GuiConstants.FONT_ITEM_18PT,
					CMD_OUT_MIXER, this);

		// ボタングループ
		ButtonGroup bg = new ButtonGroup();
		// The group keeps exactly one of the four choices selected at a time.
		bg.add(rbPlay.getRadioButton());
		bg.add(rbStm.getRadioButton());
		bg.add(rbFile.getRadioButton());
		bg.add(rbMixer.getRadioButton());

		// プレイヤーデフォルト選択
		rbPlay.getRadioButton().setSelected(true);

		// コンポーネント返却
		Box box = Box.createHorizontalBox();
		// Player is preselected with setSelected, which fires no action event. For that reason
		// createSettingPanel separately sets outListCreator to the player panel so the two start
		// in step.
		box.add(labTitle);
		box.add(rbPlay);
		box.add(rbStm);
		box.add(rbFile);
		box.add(rbMixer);

		// 水平グルー設定
		box.add(Box.createHorizontalGlue());

		// リターン
		return box;

	}

	/**
	 * 設定設定パネルを生成する。
	 * @return	設定設定パネル
	 */
	private JComponent createSettingPanel() {

		// 出力設定パネルクラス作成
		playerPanel = new OutputPlayerPanel(cbmPlayer);
		// The mixer panel is the only one not given the shared player model.
		streamPanel = new OutputStreamPanel(cbmPlayer);
		filePanel = new OutputMediaFilePanel(cbmPlayer);
		mixerPanel = new OutputMixerPanel();

		// 出力設定パネルセットアップ
		clOutput = new CardLayout();	// パネル選択用カードレイアウト生成
		// Each card is registered under the same string used as its radio button's command, so
		// actHn_IoTypeSelected can pass the command straight to show. CardLayout first shows the
		// first card added, the player panel, which matches the default radio selection.
		pnlOutput = new JPanel(clOutput);

		// 出力設定パネルにカード設定
		pnlOutput.add(playerPanel, CMD_OUT_PLAYOUT);
		pnlOutput.add(streamPanel, CMD_OUT_STREAM);
		pnlOutput.add(filePanel, CMD_OUT_FILE);
		pnlOutput.add(mixerPanel, CMD_OUT_MIXER);

		// 出力リストクリエータ設定（初期値はプレイヤー)
		outListCreator = playerPanel;

		// リターン
		return pnlOutput;

	}

	/**
	 * 入出力タイプの選択肢が選ばれたときの動作
	 * @param type	選ばれたタイプ
	 */
	private void actHn_IoTypeSelected(String type) {

		// Each branch keeps outListCreator and the visible card in step; an unrecognised command
		// changes neither. For example, CMD_OUT_FILE makes filePanel the creator and brings its
		// card to the front.
		if (type.equals(CMD_OUT_PLAYOUT)) {
			outListCreator = playerPanel;
			clOutput.show(pnlOutput, type);
		} else if (type.equals(CMD_OUT_STREAM)) {
			outListCreator = streamPanel;
			clOutput.show(pnlOutput, type);
		} else if (type.equals(CMD_OUT_FILE)) {
			outListCreator = filePanel;
			clOutput.show(pnlOutput, type);
		} else if (type.equals(CMD_OUT_MIXER)) {
			outListCreator = mixerPanel;
			clOutput.show(pnlOutput, type);
		}

	}

	/**
	 * プレイヤーリストを更新する。
	 * @param segIo		セグメントI/O
	 */
	private void refreshPlayerList(SegmentIo segIo) {

		// プレイヤーリストクリア
		cbmPlayer.removeAllElements();

		// プレイヤーリストをセットアップ
		DeviceInfoManager devInfMgr = DeviceInfoManager.getInstance();
		// The model is cleared first so devices from a previous input do not remain. If the
		// manager returns an empty list for segIo, the combo boxes end up empty; otherwise devices
		// keep the order the manager returns.
		List<DeviceInfo> lsDevInf =
				devInfMgr.getOutputDeviceInfoList(segIo);
		for (DeviceInfo devInf: lsDevInf) {
			cbmPlayer.addElement(devInf);
		}

	}

	/**
	 * デフォルトプレビューステータスを取得する。
	 * @param segIo		セグメントI/Oオプション
	 * @return			プレビューを使用するか否か
	 */
	private boolean getDefaultPreviewStatus(SegmentIo segIo) {

		boolean useViewer = true;
		// Preview defaults to on and is turned off only when IoChecker reports MIDI in the input.
		if (IoChecker.hasMidiInput(segIo)) {
			useViewer = false;
		}
		return useViewer;

	}

}
