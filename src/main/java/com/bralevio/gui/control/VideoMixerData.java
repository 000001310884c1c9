/*
 * Keeps mixer settings, an interpolation method integer and an array of per-layout data, and
 * stores them as JSON in a file under the user folder through ObjectIo. loadData returns null when
 * reading fails, and both load and save only log failures at debug level instead of throwing. The
 * two static methods are synchronized on the class, so a load and a save never overlap.
 */
package com.bralevio.gui.control;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;

/**
 * ミキサー表示クラスが持つ状態を保存するためのクラス.<br>
 * 状態を保存し読み込むためのIOを行う。
 */
public class VideoMixerData
{

	// Messages.
	private static final String STR_CANT_LOAD_FILE = Messages.getString("VideoMixerData.0"); //$NON-NLS-1$
	private static final String STR_CANT_SAVE_FILE = Messages.getString("VideoMixerData.1"); //$NON-NLS-1$

	/**
	 * ミキサーの各種設定値をファイルへ保存した際のファイル名.
	 */
	private static final String VID_MIX_FILE = "\\VideoMixerData.json"; //$NON-NLS-1$

	/**
	 * ミキサーの各種設定値を保存するファイルのパス.
	 */
	private static final String DEF_VID_MIX_FILE_PATH 
			= SystemProperty.getUserFolderName() + VID_MIX_FILE; 

	/**
	 * ミキサーの各種設定値をファイルより読み込む.
	 * @return VideoMixerData  ミキサー設定のデータ.
	 */
	synchronized static VideoMixerData loadData()
	{
		VideoMixerData data = null;
		try {
			// Any exception, including a missing file, leaves data null, so callers must handle a
			// null result.
			data = (VideoMixerData)ObjectIo.loadAsJson(DEF_VID_MIX_FILE_PATH, VideoMixerData.class);
		} catch (Exception ex) {
			Log.debug(STR_CANT_LOAD_FILE, ex);
		}
		return data;
	}//loadData()

	/**
	 * ミキサーの各種設定値をファイルへ保存する.
	 * @param data   ミキサーの設定データ.
	 */
	synchronized static void saveData(VideoMixerData data)
	{
		try {
			// A failure is only logged; the caller gets no sign that nothing was written.
			ObjectIo.saveAsJson(DEF_VID_MIX_FILE_PATH, data);
		} catch (Exception ex) {
			Log.debug(STR_CANT_SAVE_FILE, ex);
		}
	}//saveData()


	/**
	 * 補間方法列挙値.
	 */
	private int ipMethod = 0;

	/** レイアウトに紐づけられたデータ配列. */
	private LayoutData[] layDatArray = null;

	//! 以下、getterを設ける.
	/**
	 * 補間方法列挙値.
	 */
	int getInterpolationMethod() {
		return ipMethod;
	}

	//! レイアウトに紐づけられたデータ配列.
	LayoutData[] getLayoutDataArray() {
		return layDatArray;
	}

	//! 以下、setterを設ける.
	void setInterpolationMethod(int ipMethod) {
		this.ipMethod = ipMethod;
	}

	void setLayoutDataArray(LayoutData[] layDatArray) {
		this.layDatArray = layDatArray;
	}

}
