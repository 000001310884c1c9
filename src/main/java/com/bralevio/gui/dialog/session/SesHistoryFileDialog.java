/*
 * Saves a single SesHistory to a JSON file, or loads one, through one shared JFileChooser that
 * starts in the user's home folder and is filtered to the history extension. The single instance
 * is created lazily by getInstance, and its chooser keeps the folder last browsed between calls.
 * Save and load failures are shown as warnings and are not thrown.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SesHistoryFileDialog {
	private static final String STR_SAVE_SES_HISTORY
					= Messages.getString("SesHistoryFileDialog.0");
	private static final String STR_LOAD_SES_HISTORY
					= Messages.getString("SesHistoryFileDialog.1");
	private static final String STR_DESCRIPTION
					= Messages.getString("SesHistoryFileDialog.4");

	private static final String FSTR_FAILED_TO_SAVE
					= Messages.getString("SesHistoryFileDialog.2");
	private static final String FSTR_FAILED_TO_LOAD
					= Messages.getString("SesHistoryFileDialog.3");
	/**
	 * Appends a dot and the history extension to a chosen path, e.g. a selected name "notes"
	 * becomes "notes." followed by the extension.
	 */
	private static final String FSTR_FILE_NAME
					= "%s."+SesHistory.HISTORY_FILE_EXT;

	private static final String STR_DEF_DIR
					= System.getProperty("user.home");

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SesHistoryFileDialog theInstance = null;

	//------------------------------------------------------------
	// Singleton pattern
	//------------------------------------------------------------

	public static SesHistoryFileDialog getInstance() {
		if( theInstance == null ) {
			theInstance = new SesHistoryFileDialog();
		}
		return theInstance;
	}

	//------------------------------------------------------------

	private String curDir = null;
	private JFileChooser chooser = null;

	//------------------------------------------------------------
	// save / load
	//------------------------------------------------------------

	public void saveToFile(Component parent, SesHistory sesHis) {
		// The same chooser serves save and load; only the button text passed here differs.
		int res = chooser.showDialog(parent, STR_SAVE_SES_HISTORY);
		if( res != JFileChooser.APPROVE_OPTION ) { return; }

		// prepare file name
		String fileName = chooser.getSelectedFile().getAbsolutePath();
		// Checks only the trailing extension letters, not a preceding dot.
		boolean isOk = fileName.endsWith(SesHistory.HISTORY_FILE_EXT);
		if( !isOk ) {
			fileName = String.format(FSTR_FILE_NAME, fileName);
		}

		try {
			ObjectIo.saveAsJson(fileName, sesHis);		// throws Exception
		} catch(Exception ex) {
			// The caller gets no result, so a failed save is reported only by this warning.
			String msg = String.format(FSTR_FAILED_TO_SAVE, ex.getMessage());
			PopupMessage.warning(parent, msg);
		}
	}

	public SesHistory loadFromFile(Component parent) {
		SesHistory sesHis = null;

		int res = chooser.showDialog(parent, STR_LOAD_SES_HISTORY);
		// Returns null when the dialog is cancelled.
		if( res != JFileChooser.APPROVE_OPTION ) { return sesHis; }

		// get file name and load session history
		String fileName = chooser.getSelectedFile().getAbsolutePath();
		try {
			// Also leaves null when loading fails, so callers must check for null.
			sesHis = (SesHistory)ObjectIo.loadAsJson(fileName, SesHistory.class);	// throws Exception
		} catch(Exception ex) {
			String msg = String.format(FSTR_FAILED_TO_LOAD, ex.getMessage());
			PopupMessage.warning(parent, msg);
		}

		return sesHis;
	}

	//------------------------------------------------------------
	// private constructors
	//------------------------------------------------------------

	private SesHistoryFileDialog() {
		this.curDir = STR_DEF_DIR;
		FileNameExtensionFilter extFilter =
			new FileNameExtensionFilter(STR_DESCRIPTION, SesHistory.HISTORY_FILE_EXT);

		this.chooser = new JFileChooser(curDir);
		// The filter is installed as the current file filter the chooser shows.
		this.chooser.setFileFilter(extFilter); // to restrict file type
	}

}
