package com.bralevio.gui.control;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * This class handles a video box input.
 */
public class VideoBoxInput
{
	/**
	 * Starts at -1 until the constructor sets it; setVideoNumber can change it later when inputs
	 * are reordered.
	 */
	private int vidNum = -1;			// Video number (index number)
	private String ioName = null;		// Input or output name.

	// Variables of coordinates.
	private Point initPt = null;				// Initial location of the top-left corner of the video.
	private boolean isIn = false;				// Whether it is in video box area.
	private Dimension inVidSize = null;			// Size of the input video.
	private Rectangle vidRect = null;			// Rectangle of the display video.
	private double ratio = 0.0;					// Input/output ratio.
	private int numRefLines = 0;					// Number of reflection lines.

	VideoBoxInput(
		int vidNum, String ioName,
		int width, int height,
		int initX, int initY
	) {
		this.vidNum	= vidNum;				// Video number (index number).
		this.ioName = ioName;

		this.inVidSize = new Dimension(width, height);

		this.initPt = new Point(initX, initY);
		// Starts with zero width and height at the initial point; resetVideoRectangle returns to
		// this same state.
		this.vidRect = new Rectangle(initPt.x, initPt.y, 0, 0);
		this.isIn = false;
	}

	int getVideoIndex()
	{
		return vidNum;
	}

	String getIoName()
	{
		return ioName;
	}

	/**
	 * Returns the stored Dimension itself, so a caller that modifies it changes this object's
	 * input size.
	 */
	Dimension getInputVideoSize()
	{
		return inVidSize;
	}

	Rectangle getVideoRectangle()
	{
		// Returns the live Rectangle; callers may change it in place, and resetVideoRectangle
		// reuses the same object.
		return vidRect;
	}

	public double getIORatio()
	{
		return ratio;
	}

	public int getNumReflectionLines()
	{
		return numRefLines;
	}

	boolean isInVideoBox()
	{
		return isIn;
	}

	void setVideoNumber(int vidNum)
	{
		this.vidNum	= vidNum;
	}

	void setToVideoBox(boolean isIn)
	{
		this.isIn = isIn;
	}

	void resetVideoRectangle()
	{
		vidRect.setBounds(
			initPt.x, initPt.y, 0, 0
		);
	}

	public void setIORatio(double ratio)
	{
		this.ratio = ratio;
	}

	public void setNumReflectionLines(int numRefLines)
	{
		this.numRefLines = numRefLines;
	}
}
