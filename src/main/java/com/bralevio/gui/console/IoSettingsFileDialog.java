package com.bralevio.gui.console;

import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.util.ObjectIo;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.Component;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * File dialog by which specific GUI control setting can be exported to or imported from specific
 * file.
 */
public class IoSettingsFileDialog 
{
	public static final String SEGMENT_IO_FILE_EXT = "mfio";

	/*  String resource section  */
	private static final String STR_EXPORT_SEG_IO = 
			Messages.getString("IoSettingsFileDialog.0"); 	//$NON-NLS-1$
	private static final String STR_INPORT_SEG_IO = 
			Messages.getString("IoSettingsFileDialog.1"); 	//$NON-NLS-1$
	private static final String STR_DESCRIPTION = 
			Messages.getString("IoSettingsFileDialog.2"); 	//$NON-NLS-1$
	private static final String FSTR_FAILED_TO_EXPORT =  
			Messages.getString("IoSettingsFileDialog.3"); 	//$NON-NLS-1$
	private static final String FSTR_FAILED_TO_IMPORT =  
			Messages.getString("IoSettingsFileDialog.4"); 	//$NON-NLS-1$
	
	private static final String FSTR_FILE_NAME = "%s.mfio";		//$NON-NLS-1$
	
	/**
	 * Default starting directory of the chooser.
	 */
	private static final String STR_DEF_DIR = System.getProperty("user.home");	//$NON-NLS-1$
	
	/*	Class attributes  */
	private static IoSettingsFileDialog theInstance = null;
	
	/**
	 * Returns an instance for this class.
	 * @return instance of this class.
	 */
	public static IoSettingsFileDialog getInstance() 
	{
       // Lazily created without locking, so calls must stay on one thread, such as the event
       // dispatch thread.
       if(theInstance == null) {
           theInstance = new IoSettingsFileDialog();
       }
       return theInstance;
    }
	
	/*  Instance attributes  */
	private String  		curDir = null;
	private JFileChooser 	chooser = null;
	
	/**
	 * Save specified settings info into a file.
	 * @param parent : parent component
	 * @param segIos : settings info set
	 */
	public void saveToFile(final Component parent, final SegmentIo[] segIos)
	{
		// The chooser is shared, so its directory and filter carry over between export and import.
		int res = chooser.showDialog(parent, STR_EXPORT_SEG_IO);
		if(res != JFileChooser.APPROVE_OPTION) return; 

		String fileName = chooser.getSelectedFile().getAbsolutePath();
		// The check has no dot, so "abcmfio" passes and is not given another extension.
		boolean isOk = fileName.endsWith(SEGMENT_IO_FILE_EXT);
		if (isOk == false) {
			// Example: "/home/x/conf" becomes "/home/x/conf.mfio".
			fileName = String.format(FSTR_FILE_NAME, fileName);
		}
		try {
			ObjectIo.saveAsJson(fileName, segIos);
		} catch (Exception ex) {
			String msg = String.format(FSTR_FAILED_TO_EXPORT, ex.getMessage());
			PopupMessage.warning(parent, msg);
		}
	}

	/**
	 * Load specified settings info from a file.
	 * @param parent : parent component
	 * @return settings info set
	 */
	public SegmentIo[] loadFromFile(final Component parent)
	{
		SegmentIo[] segIoArray = null;

		// Returns null when the dialog is cancelled or loading fails; callers must handle null.
		int res = chooser.showDialog(parent, STR_INPORT_SEG_IO);
		if(res != JFileChooser.APPROVE_OPTION) return segIoArray;

		String fileName = chooser.getSelectedFile().getAbsolutePath();
		try {
			segIoArray = (SegmentIo[])ObjectIo.loadAsJson(fileName, SegmentIo[].class);			
		} catch (Exception ex) {
			String msg = String.format(FSTR_FAILED_TO_IMPORT, ex.getMessage());
			PopupMessage.warning(parent, msg);
		}
		return segIoArray;
	}


	/**
	 * Constructor (Singleton pattern)
	 */
	private IoSettingsFileDialog() 
	{
		curDir = STR_DEF_DIR;
        FileNameExtensionFilter extFilter = new FileNameExtensionFilter(
        		STR_DESCRIPTION, SEGMENT_IO_FILE_EXT);

		chooser = new JFileChooser(curDir);
		chooser.setFileFilter(extFilter);
	}

}
