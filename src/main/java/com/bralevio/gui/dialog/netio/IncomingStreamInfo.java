/*
 * Computes the display values for one row of the incoming-stream table from a source's performance
 * info. These are the sending member's name, a text outline of its output formats, a combo-box
 * model of outline choices, and whether the stream is already being received. All are computed
 * once in the constructor from SessionMember data, so a row does not follow later session changes.
 * Only the tick state changes afterwards, through setSelected called by the table model.
 */
package com.bralevio.gui.dialog.netio;

import com.bralevio.api.session.RelayPointInfo;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.gui.dialog.stream.InputStreamInfo;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SourcePerformerInfo;

import java.util.List;

import javax.swing.DefaultComboBoxModel;

/**
 * 受信ダイアログの着信ストリームテーブルで1行に相当するストリームの情報を保持する
 */
public class IncomingStreamInfo
{
	// メッセージ文字列
	private static final String STR_UNKNOWN_MEMBER	= Messages.getString("IncomingNodeInfo.2");	// 不明
	private static final String STR_NO_RECEIVING	= Messages.getString("IncomingNodeInfo.0");	// 受信なし
	private static final String STR_RECEIVING		= Messages.getString("IncomingNodeInfo.1");	// 受信中
	private static final String STR_VIDEO			= Messages.getString("IncomingNodeInfo.3");	// 映像の書式
	private static final String STR_AUDIO			= Messages.getString("IncomingNodeInfo.4");	// 音声の書式
	private static final String STR_VID_AND_AUD		= Messages.getString("IncomingNodeInfo.5");	// 映像と音声の書式

	// フィールド
	private SourcePerformerInfo srcPfmrInf	= null;	// ソースの演奏情報
	/**
	 * This tick decides whether getSelectedSourcePerformerInfoList includes this source.
	 */
	private boolean isSelected				= false;// チェックボックスの状態
	private String memName					= null;	// 送出元環境
	private String outline					= null;	// ストリームの概要
	private DefaultComboBoxModel<Object> cbm			= null;	// アウトラインのコンボボックスモデル
	/**
	 * Set to true when a relay point refers to this source's performer id; getState turns it into
	 * the displayed text.
	 */
	private boolean isReceiving				= false;// 受信状態

	/**
	 * コンストラクタ
	 * @param srcPfmrInf ソースの演奏情報
	 */
	IncomingStreamInfo(SourcePerformerInfo srcPfmrInf)
	{
		this.srcPfmrInf = srcPfmrInf;
		this.isSelected = false;

		this.setupInformation();
	}

	/**
	 * 選択チェックボックスの状態を返す
	 * @return 選択チェックボックスの状態
	 */
	boolean isSelected()
	{
		return isSelected;
	}

	/**
	 * メンバ名を返す
	 * @return メンバ名
	 */
	String getMemberName()
	{
		return memName;
	}

	/**
	 * ストリームの概要を返す
	 * @return ストリームの概要
	 */
	String getOutline()
	{
		return outline;
	}

	/**
	 * アウトラインのコンボボックスモデルを返す
	 * @return アウトラインのコンボボックスモデル
	 */
	DefaultComboBoxModel<Object> getComboBoxModel()
	{
		return cbm;
	}

	/**
	 * ストリームの受信状態を返す
	 * @return ストリームの受信状態
	 */
	String getState()
	{
		// 受信状態の設定
		String stat = STR_NO_RECEIVING;
		if (isReceiving) {
			stat = STR_RECEIVING;
		}
		return stat;
	}

	/**
	 * ソースの演奏情報を返す
	 * @return ソースの演奏情報
	 */
	SourcePerformerInfo getSourcePerformerInfo()
	{
		return srcPfmrInf;
	}

	/**
	 * 選択チェックボックスの状態を設定する
	 * @param isSelected 選択チェックボックスの状態
	 */
	void setSelected(boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	/**
	 * フィールドの情報整理
	 */
	private void setupInformation()
	{
		// メンバ名称を取得
		SessionMember mfMem = SessionMember.getInstance();

		// 該当するメンバが見つからない場合は不明とする
		memName = STR_UNKNOWN_MEMBER;

		// The name stays the unknown label unless some joining member's id string equals the
		// source's member id.
		String targetOid = srcPfmrInf.getMemberIdAsString();
		JoiningMemberInfo[] jmInfArray = mfMem.getJoiningMemberInfoArray();
		for (JoiningMemberInfo jmInf : jmInfArray) {
			String memId = jmInf.getMemberIdAsString();
			if (targetOid.equals(memId)) {
				memName = jmInf.getMemberName();
				break;
			}
		}

		// ストリームの概要を取得
		PerformerIo pfmrIo = srcPfmrInf.getPerformerIo();
		// The first output parameter is used as the video map. A second one is used as the audio
		// map only when the list holds exactly two; with one entry the outline is that format's
		// text alone.
		List<IoParam> lsOutPrm = pfmrIo.getOutputParamList();
		IoParam outMap = lsOutPrm.get(0);
		IoParam anoLoc = null;
		if (lsOutPrm.size() == 2) {
			anoLoc = lsOutPrm.get(1);
		}
		outline = this.getOutline(outMap, anoLoc);

		// コンボボックスモデルを構築
		cbm = new DefaultComboBoxModel<Object>();
		// The combo contents are filled by InputStreamInfo's shared routine from the outline just
		// built and the same two maps.
		InputStreamInfo.setupOutlineComboBox(outline, outMap, anoLoc, cbm);

		// リレーポイントリストに対象のストリームが存在するかチェック
		String tgtStmId = srcPfmrInf.getPerformerIdAsString();
		RelayPointInfo[] rlyPntInfArray = mfMem.getRelayPointInfoArray();
		// Any relay point whose setup names this performer id as its source marks the row as
		// receiving; the scan stops at the first match.
		for (RelayPointInfo rlyPntInf : rlyPntInfArray) {
			String oid = rlyPntInf.getSetupInfo().getSourcePerformerId();
			if (tgtStmId.equals(oid)) {
				isReceiving = true;
				break;
			}
		}
	}

	/**
	 * アウトラインを生成
	 * @param outMap 入出力マップ(映像)
	 * @param anoLoc 入出力マップ(音声)
	 * @return アウトライン
	 */
	private String getOutline(IoParam outMap, IoParam anoLoc)
	{
		String outline = null;

		// With an audio map, both readable texts fill the combined message format in order, video
		// first.
		if (anoLoc != null) {
			// 音声対応の場合
			outline = String.format(STR_VID_AND_AUD, getReadableFormat(outMap), getReadableFormat(anoLoc));
		} else {
			// 音声非対応の場合
			outline = getReadableFormat(outMap);
		}

		return outline;
	}

	/**
	 * 可読のピクチャーストリング
	 * @param ioMap 入出力マップ
	 * @return 可読のピクチャーストリング（表形式）
	 */
	private String getReadableFormat(IoParam ioMap)
	{
		String text = null;

		IoFormat ioFmt = ioMap.getIoFormat();
		// Video and audio formats are wrapped in their labelled message formats; any other format
		// shows its raw display string.
		if (StreamFormat.isVideoFormat(ioFmt)) {
			text = String.format(STR_VIDEO, ioFmt.toDisplayString());
		} else if (StreamFormat.isAudioFormat(ioFmt)) {
			text = String.format(STR_AUDIO, ioFmt.toDisplayString());
		} else {
			text = ioFmt.toDisplayString();
		}

		return text;
	}
}
