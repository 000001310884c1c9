package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.stream.VideoFormat;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Holds an output format label and combo box. Both start disabled until setSelectable enables
 * them.
 */
public class VideoOutputFormatPanel extends JPanel {

	//
	// Constants - string
	//

	private static final String STR_OUTPUT_FMT = Messages.getString("VideoMixerPanel.0");


	//
	// GUI resources
	//

	private JLabel labOutFmt = null;
	private DefaultComboBoxModel<StreamFormat> mdlOutFmt = null;
	private JComboBox<StreamFormat> cmbOutFmt = null;


	//
	// Constructor
	//

	VideoOutputFormatPanel()
	{
		setupGui();
	}


	//
	// Package methods
	//

	/**
	 * @return	video format selected as output format
	 */
	VideoFormat getOutputFormat()
	{
		// The cast assumes that every element in the model is a VideoFormat, which holds for
		// elements added by this class. With an empty model, the result is null.
		VideoFormat outFmt = (VideoFormat)mdlOutFmt.getSelectedItem();
		return outFmt;
	}

	/**
	 * @return	format label component (JLabel)
	 */
	JLabel getFormatLabel()
	{
		return labOutFmt;
	}

	/**
	 * @return	format list box component (JComboBox)
	 */
	JComboBox<StreamFormat> getFormatListBox()
	{
		return cmbOutFmt;
	}

	/**
	 * Selects the video format specified.
	 * 
	 * @param	outFmt		video format to select
	 */
	void selectOutputFormat(VideoFormat outFmt)
	{
		int size = mdlOutFmt.getSize();
		for (int i = 0; i < size; ++i) {
			StreamFormat fmt = mdlOutFmt.getElementAt(i);
			// If no element matches, the current selection stays as it is. A null outFmt throws.
			if (outFmt.equals(fmt)) {
				mdlOutFmt.setSelectedItem(fmt);
				break;
			}
		}
	}

	/**
	 * Enables or disables the format label and combo box.
	 * 
	 * @param	isSelectable	"false" when combo box is disabled
	 */
	void setSelectable(boolean isSelectable)
	{
		labOutFmt.setEnabled(isSelectable);
		cmbOutFmt.setEnabled(isSelectable);
	}

	/**
	 * Resets only mixer format of output.
	 * 
	 * @param	mixOutFmt		format of mixed output
	 */
	void setOutputFormat(VideoFormat mixOutFmt)
	{
		// After this call the list holds only the mixed format. The model selects the first
		// element added, so that format becomes the selection.
		mdlOutFmt.removeAllElements();
		mdlOutFmt.addElement(mixOutFmt);
	}

	/**
	 * Resets combo box for video format of the outputs.
	 * Only formats of the same size as the mixed output are listed.
	 * 
	 * @param	mixFmt			video format of mixed output
	 */
	void resetOutputFormatList(VideoFormat mixFmt)
	{
		// Candidates come from the transcodable formats of the mixed output, and each one is cast
		// to VideoFormat.
		List<StreamFormat> lsOutFmt = VideoFormat.getTranscodableVideo(mixFmt);

		mdlOutFmt.removeAllElements();
		int mixWidth = mixFmt.getWidth();
		int mixHeight = mixFmt.getHeight();
		for (StreamFormat outFmt : lsOutFmt) {
			VideoFormat outVidFmt = (VideoFormat)outFmt;
			int outWidth = outVidFmt.getWidth();
			int outHeight = outVidFmt.getHeight();
			// Only an exact size match is kept. For example, a 1280x720 mix accepts 1280x720
			// outputs but not 1920x1080. If nothing matches, the list is left empty and
			// getOutputFormat returns null.
			if (mixWidth == outWidth && mixHeight == outHeight) {
				mdlOutFmt.addElement(outFmt);
			}
		}
	}


	//
	// Private methods
	//

	/**
	 * Sets up the format label and combo box.
	 */
	private void setupGui()
	{
		labOutFmt = new JLabel(STR_OUTPUT_FMT, SwingConstants.RIGHT);
		labOutFmt.setEnabled(false);

		mdlOutFmt = new DefaultComboBoxModel<StreamFormat>();
		cmbOutFmt = new JComboBox<StreamFormat>(mdlOutFmt);
		cmbOutFmt.setEnabled(false);
	}
}
