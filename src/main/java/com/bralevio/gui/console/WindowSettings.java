/*
 * Holds the application's window layout, which is two window rectangles, three visibility flags
 * and a preferred playout module, and persists it as a JSON file under the user folder.
 * loadWindowSettings reads the file through ObjectIo and then runs adjustData, which repairs the
 * values before any caller sees them. saveWindowSettings writes an instance back. Both static
 * methods are synchronized on the class, so a load and a save never run at the same time.
 */
package com.bralevio.gui.console;

import com.bralevio.api.stream.PreferredPlayoutModule;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class WindowSettings {

	private static final String	STR_CANT_LOAD_FILE = Messages.getString("WindowSettings.0");
	private static final String STR_CANT_SAVE_FILE = Messages.getString("WindowSettings.1");

	/**
	 * Appended directly to the user folder name, so the leading backslash serves as the path
	 * separator.
	 */
	private static final String WINDOW_SETTINGS_FILE_NAME = "\\WindowSettings.json";

	private static final String
	WINDOW_SETTINGS_FILE_PATH = SystemProperty.getUserFolderName() + WINDOW_SETTINGS_FILE_NAME;

	/**
	 * Load window settings as JSON file.
	 * @return		WindowSettings instance;
	 */
	public static synchronized WindowSettings loadWindowSettings() {

		// Returns null when the file can't be read or parsed. A loadAsJson exception skips the
		// assignment, and a null result fails at adjustData; both are only logged at debug level,
		// so callers must handle null.
		WindowSettings settings = null;

		try {

			settings = (WindowSettings) ObjectIo.loadAsJson(
								WINDOW_SETTINGS_FILE_PATH, WindowSettings.class);

			settings.adjustData();

		} catch(Exception ex) {

			String msg = String.format(STR_CANT_LOAD_FILE, WINDOW_SETTINGS_FILE_PATH);
			Log.debug(msg);
		}

		return settings;
	}

	/**
	 * Save window settings as JSON file.
	 */
	public static synchronized void saveWindowSettings(WindowSettings settings) {

		// Unlike loading, a failed save is logged as an error and also shown to the user in a
		// popup.
		try {

			ObjectIo.saveAsJson(WINDOW_SETTINGS_FILE_PATH, settings);

		} catch(Exception ex) {

			String msg = String.format(STR_CANT_SAVE_FILE, WINDOW_SETTINGS_FILE_PATH);
			Log.error(ex);

			PopupMessage.error(null, msg);
		}
	}

	/**
	 * A null rectangle means there is no saved position; adjustData clears out-of-bounds positions
	 * to null so the window is placed at the center.
	 */
	private Rectangle					mfsGuiPos = null;
	private Rectangle					consPos = null;
	private PreferredPlayoutModule.PlayoutModule playoutMod = PreferredPlayoutModule.PlayoutModule.SYSTEM_MIXER;
	private boolean						isMidFldVisible = true;
	private boolean						isConsVisible = false;
	private boolean						isResMonVisible = false;

	public Rectangle getMidFieldPosition() {

		return mfsGuiPos;
	}

	public Rectangle getConsolePosition() {

		return consPos;
	}

	public PreferredPlayoutModule.PlayoutModule getPlayoutModule() {

		return playoutMod;
	}

	public boolean isMidFieldVisible() {

		return isMidFldVisible;
	}

	public boolean isConsoleVisible() {

		return isConsVisible;
	}

	public boolean isResMonVisible() {

		return isResMonVisible;
	}

	public void setMidFieldPosition(Rectangle pos) {

		mfsGuiPos = pos;
	}

	public void setConsolePosition(Rectangle pos) {

		consPos = pos;
	}

	public void setPlayoutModule(PreferredPlayoutModule.PlayoutModule mod) {

		playoutMod = mod;
	}

	public void setMidFieldVisible(boolean isVisible) {

		isMidFldVisible = isVisible;
	}

	public void setConsoleVisible(boolean isVisible) {

		isConsVisible = isVisible;
	}

	public void setResMonVisible(boolean isVisible) {

		isResMonVisible = isVisible;
	}

	/**
	 * Adjust data. System can be transferred to another monitor configuration.
	 * Therefore adjust out of bounds window location if needed.
	 */
	void adjustData() {

		// at least either MidField Station or MF Console must be visible ...

		if(!isMidFieldVisible() && !isConsoleVisible()) {

			setMidFieldVisible(true);
			setConsoleVisible(true);
		}

		// if out of bounds, set null for placing window to center
		Rectangle scrRect = getScreenRectangle();

		if( mfsGuiPos != null && !scrRect.contains(mfsGuiPos) )
			mfsGuiPos = null;

		if( consPos != null && !scrRect.contains(consPos) )
			consPos = null;
	}

	/**
	 * Get screen rectangle
	 * @return		Rectangle instance.
	 */
	private Rectangle getScreenRectangle() {

		// Unions the bounds of every configuration of every screen device into one rectangle that
		// encloses all monitors, including any area between them that no monitor covers.
		Rectangle scrRect = new Rectangle();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gs[] = ge.getScreenDevices();

		for(int i=0; i<gs.length; i++) {

			GraphicsDevice gd = gs[i];
			GraphicsConfiguration gc[] = gd.getConfigurations();

			for(int j=0; j<gc.length; j++)
				scrRect = scrRect.union(gc[j].getBounds());
		}

		return scrRect;
	}
}
