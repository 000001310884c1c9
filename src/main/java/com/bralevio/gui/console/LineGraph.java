package com.bralevio.gui.console;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Line graph of a series of values.
 */
public class LineGraph 
{
	/**
	 * Initial history length, replaced with the draw width on the first draw.
	 */
	private static final int		DEF_WIDTH = 16;
	private static final Color		CLR_DEF_LINE = new Color(0xD2, 0xD2, 0x64);

	private Color 			lineColor = null;	//  default yellow
	private String  		lineLabel = null;	//  null
	private int[]			rawVals = null;
	private int[]			xPts = null;
	private int[]			yPts = null;

	/**
	 * Standard constructor as default
	 */
	public LineGraph()
	{
		this(CLR_DEF_LINE);
	}
	
	/**
	 * Constructor by specifying color
	 * @param color : color of line
	 */
	public LineGraph(Color color) 
	{
		lineColor = color;
		rawVals = new int[DEF_WIDTH];
	}
	
	
	/**
	 * Clears all values in this object data. 
	 */
	public synchronized void clear()
	{
		for (int i=0; i < rawVals.length; i++) {
			rawVals[i] = 0;
		}
	}
	
	/**
	 * Returns the last value  
	 * @return int : the last value
	 */
	public synchronized int getLastValue()
	{
		// Newest sample; the array is oldest-first.
		int val = rawVals[rawVals.length - 1];
		return val;
	}

	/**
	 * @return the label
	 */
	public String getLabel() 
	{
		return lineLabel;
	}

	/**
	 * @param label 
	 * 			the label to set
	 */
	public void setLabel(String label) 
	{
		this.lineLabel = label;
	}

	/**
	 * Sets line color.
	 * @param lineColor : the lineColor to set
	 */
	public void setLineColor(Color lineColor) 
	{
		this.lineColor = lineColor;
	}

	/**
	 * Append specified value into the tail of raw-value array,
	 * dropping the oldest value.
	 * @param val : value of appended data.
	 */
	public synchronized void appendValue(final int val)
	{
		// Shifts everything left by one; drawing is oldest-first from left to right.
		System.arraycopy(rawVals, 1, rawVals, 0, rawVals.length - 1);
		rawVals[rawVals.length - 1] = val;
	}
	
	/**
	 * Draws a line graph.
	 * @param g2d : Graphics object for this draw
	 * @param rect: rect for drawing region
	 * @param maxVal : max value for draw ratio
	 */
	synchronized void drawLineGraph(final Graphics2D g2d, final Rectangle rect, final int maxVal)
	{
		int rawLen = rawVals.length;
		//  ------------------------------------------------------
		//  Initializing data or re-sizing raw-values according to 
		//  rect.width
		//  ------------------------------------------------------
		if(rawLen != rect.width || xPts == null) {
			int newLen = rect.width;
			int[] newVals = new int[newLen];
			// Widening pads with zeros on the left. Example: 16 values into width 20 fill indexes
			// 4 to 19.
			if (rawLen < newLen) {
				//  Applying previous contents into latter area of newVals.
				System.arraycopy(
						rawVals, 0, 
						newVals, (newLen - rawLen), rawLen);
			} else {
				//  Keeping the latest newLen values of previous contents.
				System.arraycopy(
						rawVals, (rawLen - newLen), 
						newVals, 0, newLen);				
			}
			rawVals = newVals;
			rawLen = rawVals.length;
			xPts = new int[rawLen];
			yPts = new int[rawLen];
		}
		g2d.setColor(lineColor);
		int refPt = rect.y + rect.height;  //  bottom of drawing region
		//  computing points of the line
		for (int i=0; i < rawLen; i++) {
			xPts[i] = i + rect.x; //  rect.x : offsetX
			// Each value is scaled to maxVal, so value maxVal reaches the top edge and 0 the
			// bottom. maxVal 0 gives an infinite or NaN ratio, and larger values draw above the
			// region.
			yPts[i] = refPt - (int)(rect.height * ((float)rawVals[i] / maxVal));
		}
		g2d.drawPolyline(xPts, yPts, rawLen);
	}
}
