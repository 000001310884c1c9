package com.bralevio.gui.dialog.netio;

import com.bralevio.api.stream.DeviceInfo;
import com.bralevio.api.stream.DeviceInfoManager;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.gui.misc.GuiUtilities;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JPanel;

/**
 * ビデオ及びオーディオレコーダーデバイスの選択パネル。<br>
 *
 */
public class DeviceSourcePanel extends JPanel {

	/** String of Video and Audio Input */
	private static final String STR_VID_AUD_INPUT= Messages.getString("OutgoingDevicePanel.2"); //$NON-NLS-1$
	/** String of Video Input */
	private static final String STR_VIDEO_INPUT= Messages.getString("OutgoingDevicePanel.0"); //$NON-NLS-1$
	/** String of Audio Input */
	private static final String STR_AUDIO_INPUT= Messages.getString("OutgoingDevicePanel.1"); //$NON-NLS-1$

	// Data Member
	/** Owner dialog */
	private OutgoingStreamDialog dialog= null;
	/** Stream Previewer */
	private Previewer previewer= null;

	// GUI
	/** Device Selector for Video Device */
	private DeviceSelector vidDevSel= null;
	/** Device Selector for Audio Device */
	private DeviceSelector audDevSel= null;

	/**
	 * コンストラクタ
	 *
	 * @param dialog 親のダイアログ
	 * @param previewer ストリームプレビューア
	 */
	DeviceSourcePanel(OutgoingStreamDialog dialog, Previewer previewer) {
		super();

		this.dialog= dialog;
		this.previewer= previewer;
		setupGui();
	}

	/**
	 * 表示を更新します。<br>
	 */
	void refresh() {
		DeviceInfoManager devMgr= DeviceInfoManager.getInstance();
		List<DeviceInfo> lsVidDev= devMgr.getInputVideoDeviceInfoList();
		List<DeviceInfo> lsAudDev= devMgr.getInputAudioDeviceInfoList();

		// Each refresh unchecks its selector and selects the first device. That reaches
		// updateSettings with isSelected false, so previews stop and the other selector's
		// visibility is recomputed.
		audDevSel.refresh(lsAudDev);
		vidDevSel.refresh(lsVidDev);
	}

	/**
	 * 設定変更を処理します。<br>
	 * @param isSelected true: 使用する / false: 使用しない
	 * @param inDev		入力デバイス
	 * @param inStmFmt	入力ストリーム形式
	 */
	void updateSettings(boolean isSelected, DeviceInfo inDev, StreamFormat inStmFmt) {
		IoFormat inFmt= inStmFmt.getIoFormat();
		// Any format that is not video is handled as audio.
		if (StreamFormat.isVideoFormat(inFmt)) {
			videoSettingsUpdated(isSelected, inDev, inStmFmt, inFmt);

		} else {
			audioSettingsUpdated(isSelected, inDev, inStmFmt, inFmt);
		}
	}

	/**
	 * すべての選択を取り消します。<br>
	 */
	void clear() {
		vidDevSel.uncheck();
		audDevSel.uncheck();
	}

	/**
	 * GUI セットアップを行います。<br>
	 */
	private void setupGui() {
		vidDevSel= new DeviceSelector(this, STR_VIDEO_INPUT);
		audDevSel= new DeviceSelector(this, STR_AUDIO_INPUT);

		setLayout(new GridBagLayout());
        setBorder(GuiUtilities.createTitledEmptyBorder(STR_VID_AUD_INPUT));

        GridBagConstraints col= new GridBagConstraints();
		col.gridx= 0;
		col.gridy= GridBagConstraints.RELATIVE;	// 次の行へ.
		col.fill= GridBagConstraints.HORIZONTAL;
        col.weightx= 1.0;

        add(vidDevSel, col);
        add(audDevSel, col);
	}

	/**
	 * 映像の再生設定を変更します。<br>
	 * @param isSelected true: 使用する / false: 使用しない
	 * @param inDev		入力デバイス
	 * @param inStmFmt	入力ストリーム形式
	 * @param inFmt		入力フォーマット種別
	 */
    private void videoSettingsUpdated(boolean isSelected, DeviceInfo inDev, StreamFormat inStmFmt, IoFormat inFmt) {
        Cursor orgCursor= getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
        	// レコーダ側についての処理
	    	previewer.stopVideoPreview();
	    	boolean isAudVisible= true;

	        // A DVSD or M2TS video input excludes a separate audio device: the audio preview stops
	        // and the audio selector is unchecked and hidden.
	        if (inFmt == IoFormat.DVSD || inFmt == IoFormat.M2TS) {
	        	previewer.stopAudioPreview();
	        	audDevSel.uncheck();
	        	isAudVisible= false;
	        }

	        // Any other video format shows the audio selector again.
	        audDevSel.setVisible(isAudVisible);

	        // 再生者側についての処理
	        if (isSelected) {
		        previewer.startVideoPreview(inDev, inStmFmt);
	        }

	        // Recomputed even when unchecked, so a deselected device drops out of the send format
	        // list.
	        updateSendFormatList();

        } finally {
            setCursor(orgCursor);
        }
	}

	/**
	 * 音の再生を変更します。<br>
	 * @param isSelected true: 使用する / false: 使用しない
	 * @param inDev		入力デバイス
	 * @param inStmFmt	入力ストリーム形式
	 * @param inFmt		入力フォーマット種別
	 */
    private void audioSettingsUpdated(boolean isSelected, DeviceInfo inDev, StreamFormat inStmFmt, IoFormat inFmt) {
        Cursor orgCursor= getCursor();

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    	previewer.stopAudioPreview();
	    	boolean isVidVisible= true;

	        // A MIDI input excludes a video device: the video preview stops and the video selector
	        // is unchecked and hidden.
	        if (inFmt == IoFormat.MIDI) {
	        	previewer.stopVideoPreview();
	        	vidDevSel.uncheck();
	        	isVidVisible= false;
	        }

	        vidDevSel.setVisible(isVidVisible);

	        // 再生者側についての処理
	        if (isSelected) {
		        previewer.startAudioPreview(inDev, inStmFmt);
	        }

	        updateSendFormatList();

        } finally {
            setCursor(orgCursor);
        }
	}

    /**
     * 送信フォーマットの見直しを行います。<br>
     */
    private void updateSendFormatList() {
    	// Built fresh from both selectors each time; an unchecked selector contributes a null
    	// device and format.
    	SegmentIo segIo= new SegmentIo();

        DeviceInfo vidDev= vidDevSel.getSelectedIoDevice();
        StreamFormat vidFmt= vidDevSel.getSelectedInputFormat();

        DeviceInfo audDev= audDevSel.getSelectedIoDevice();
        StreamFormat audFmt= audDevSel.getSelectedInputFormat();

        segIo.configureInputDevice(vidDev, vidFmt, audDev, audFmt);
        dialog.updateSendFormatList(segIo);
	}
}
