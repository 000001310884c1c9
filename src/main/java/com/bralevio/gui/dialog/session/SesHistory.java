/*
 * Records one session participation (member property, segment IO list and formatted join and leave
 * times) as a bean that can be written to and read from JSON. Static helpers keep an array of
 * these records in one JSON file in the user folder. addSesHistoryToArray loads that array, puts
 * the new record first and writes the whole array back. All three static methods synchronize on
 * the class, so within this JVM a load-modify-save cannot interleave with another call.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.SessionProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SesHistory {
	/**
	 * Extension without the dot; the file dialog uses it both to filter files and to name them.
	 */
	public static final String HISTORY_FILE_EXT = "mfvc";

	private static final String STR_CANT_LOAD_FILE = Messages.getString("SesHistory.0");
	private static final String STR_CANT_SAVE_FILE = Messages.getString("SesHistory.1");

	/**
	 * The leading backslash joins this name to the user folder name.
	 */
	private static final String HISTORY_ARRAY_FILE_NAME = "\\SessionHistories.json";
	private static final String HISTORY_ARRAY_FILE_PATH = SystemProperty.getUserFolderName() + HISTORY_ARRAY_FILE_NAME;

	/**
	 * Formats to year-month-day and hour:minute with no seconds; it is used only by the
	 * constructor.
	 */
	private static SimpleDateFormat stdDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	//------------------------------------------------------------
	// static methods
	//------------------------------------------------------------

	public static synchronized SesHistory[] loadSessionHistoryArray() {
		SesHistory[] sesHisArray = null;
		try {
			// A missing or unreadable file yields null and is logged only at debug level.
			sesHisArray = (SesHistory[])ObjectIo.loadAsJson(HISTORY_ARRAY_FILE_PATH, SesHistory[].class);
		} catch(Exception ex) {
			String msg = String.format(STR_CANT_LOAD_FILE, HISTORY_ARRAY_FILE_PATH);
			Log.debug(msg);
		}

		return sesHisArray;
	}

	public static synchronized void saveSessionHistoryArray(SesHistory[] sesHisArray) {
		try {
			// Writes the whole array; a failure is logged and shown as an error popup with no
			// parent component.
			ObjectIo.saveAsJson(HISTORY_ARRAY_FILE_PATH, sesHisArray);
		} catch(Exception ex) {
			String msg = String.format(STR_CANT_SAVE_FILE, HISTORY_ARRAY_FILE_PATH);
			Log.error(ex);
			PopupMessage.error(null, msg);
		}
	}

	public static synchronized void addSesHistoryToArray(SesHistory sesHis) {
		SesHistory[] newSesHisArray = null;

		SesHistory[] sesHisArray = loadSessionHistoryArray();
		// A null result with a non-empty file means the file exists but could not be read, so
		// nothing is saved and the file is left as it was; a missing file has length 0 and falls
		// through.
		if( sesHisArray == null && ObjectIo.toPath(HISTORY_ARRAY_FILE_PATH).toFile().length() > 0 ) {
			String msg = String.format(STR_CANT_LOAD_FILE, HISTORY_ARRAY_FILE_PATH);
			PopupMessage.error(null, msg);
			return;
		}
		if( sesHisArray == null ) {
			newSesHisArray = new SesHistory[1];
			newSesHisArray[0] = sesHis;
		} else {
			int length = sesHisArray.length;
			// The new record goes to index 0 and the old ones move up by one, e.g. 3 stored
			// entries become 4 with the old 0..2 at 1..3, so the newest comes first.
			newSesHisArray = new SesHistory[length+1];
			newSesHisArray[0] = sesHis;
			System.arraycopy(sesHisArray, 0, newSesHisArray, 1, length);
		}
		saveSessionHistoryArray(newSesHisArray);
	}

	//------------------------------------------------------------

	private MemberProperty memProp = null;
	private List<SegmentIo> lsSegIo = null;

	// for serialization by JSON
	private String strJoinTime = null;
	private String strLeaveTime = null;
	/**
	 * Display text cached by getSesNameAndStudio; no setter fills it.
	 */
	private String sesNameAndStudio = null;

	//------------------------------------------------------------
	// Constructors
	//------------------------------------------------------------

	public SesHistory() {
	}

	/**
	 * memProp must carry both a join and a leave time, since both are formatted here.
	 */
	public SesHistory(MemberProperty memProp, List<SegmentIo> lsSegIo) {
		this.memProp = memProp;
		this.lsSegIo = lsSegIo;

		// cache join/leave time for storing to JSON file
		Date joinTime = this.memProp.getJoinTime();
		Date leaveTime = this.memProp.getLeaveTime();
		this.strJoinTime = stdDateFormat.format(joinTime);
		this.strLeaveTime = stdDateFormat.format(leaveTime);
	}

	//------------------------------------------------------------
	// Property accessor (get)
	//------------------------------------------------------------

	public MemberProperty getMemberProperty() { return memProp; }

	public List<SegmentIo> getSegmentIoList() { return lsSegIo; }

	public String getJoinTime() { return strJoinTime; }

	public String getLeaveTime() { return strLeaveTime; }

	//------------------------------------------------------------
	// Property accessor (set for JSON)
	//------------------------------------------------------------

	public void setMemberProperty(MemberProperty memProp) { this.memProp = memProp; }

	/**
	 * Setters are paired by name with the getters so the JSON mapping can restore every field.
	 */
	public void setSegmentIoList(List<SegmentIo> lsSegIo) { this.lsSegIo = lsSegIo; }

	public void setJoinTime(String strJoinTime) { this.strJoinTime = strJoinTime; }

	public void setLeaveTime(String strLeaveTime) { this.strLeaveTime = strLeaveTime; }

	//------------------------------------------------------------
	// display utility
	//------------------------------------------------------------

	String getSesNameAndStudio() {
		// Built on first call from the session property's toString and cached, so replacing
		// memProp later does not refresh it.
		if( sesNameAndStudio == null ) {
			SessionProperty sesProp = memProp.getSessionProperty();
			sesNameAndStudio = sesProp.toString();
		}
		return sesNameAndStudio;
	}

}
