/*
 * Draws a horizontal reference line across a rectangle, at a height proportional to
 * curVal/displayMax measured up from the rectangle's bottom edge. It can also draw a label at the
 * left margin or right-aligned. The label goes below the line when the line is in the upper half,
 * and above it otherwise.
 */
package com.bralevio.gui.console;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class StraightLine
{
	private static final Color CLR_DEF_LINE = new Color(100, 200, 100);
	private static final int   LEFT_MARGIN = 4;
	private static final int   OVER_MARGIN = 2;
	private static final int   UNDER_MARGIN = 12;
	
	private Color   lineColor = null;
	private String  lineLabel = null;
	private boolean isLeft    = true;
	
	private int    curVal = 0;
	
	
	public StraightLine()
	{
		lineColor = CLR_DEF_LINE;
		// The default label is empty rather than null, so the label path still runs. clear() sets
		// it to null, which skips the label.
		lineLabel = new String();
	}
	
	public StraightLine(Color color, String label) 
	{
		lineColor = color;
		lineLabel = label;
	}
	
	public void clear() {
		curVal = 0;
		lineLabel = null;
	}
	
	
 	public int getValue() {
 		return curVal;
 	}	
	
  	public String getLabel() {
 		return lineLabel;
 	}
	
 	public void setValue(int curVal) {
 		this.curVal = curVal;
 	}
 	
	public void setLabel(String label) {
 		lineLabel = label;
 	}
	
	public void setLeft(boolean isLeft) {
 		this.isLeft = isLeft;
 	}
	
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}
	
	
	void drawStraightLine(Graphics2D g2d,
						  Rectangle parent,
						  int displayMax)
	{
		// Negative values draw nothing.
		if (this.curVal < 0) {
			return;
		}
		
		float proportionalVal = (float)curVal / displayMax;
		
		int   refPt = parent.y + parent.height;
		// Example: curVal 50 and displayMax 200 give 0.25. With y=10 and height=100, refPt is 110
		// and plotY is 110-25=85.
		int   plotY = refPt - (int)(parent.height * proportionalVal);
		
		// Values above displayMax put the line above the rectangle's top. Only a negative ratio
		// lands below the base and is skipped.
		if (plotY > refPt) {
			return;
		}
		
		g2d.setColor(lineColor);
		g2d.drawLine(parent.x, 				   plotY,
					 parent.x + parent.width , plotY);
		
		if (lineLabel == null) {
			return;
		}
		
		int x = 0;
		int y = 0;
		
		if (isLeft) {
			x = parent.x + LEFT_MARGIN;
		} else {
			FontMetrics fm = g2d.getFontMetrics();
			int strWidth = fm.stringWidth(lineLabel);
			// The right end of the label lines up with the rectangle's right edge.
			x = parent.x + parent.width - strWidth;
		}
		
		// y is the text baseline. Above the midpoint the label sits 12 px below the line, and
		// otherwise 2 px above it.
		if (proportionalVal > 0.5) {
			y = plotY + UNDER_MARGIN;	/// may be larger than boundary
		} else {
			y = plotY - OVER_MARGIN;	/// may be smaller than boundary
		}
		g2d.drawString(lineLabel, x, y);
	}
}
