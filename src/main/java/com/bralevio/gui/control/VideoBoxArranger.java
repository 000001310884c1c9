/*
 * Turns pointer positions in mix coordinates into video-box operations on a VideoMixerControl.
 * applySuitableCursor picks a mode by priority (resize edge, then rotate zone, then moving the
 * box) and stores it in csType. startArrangement and doingArrangement then act on that stored
 * mode, so the cursor must be chosen before a press or drag. The box is relocated by finding which
 * of eight cells around a 3x3 grid of the frame holds the pointer.
 */
package com.bralevio.gui.control;

import com.bralevio.gui.control.VideoBoxLocation.Location;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class VideoBoxArranger {
	
	private static final int MARGIN_TO_UPDATE_SIZE  = 8;
	/**
	 * Band widths in pixels measured inward from the strip's edges: a narrow band for resizing and
	 * a wider band for rotating.
	 */
	private static final int MARGIN_TO_ROTATE_VIDEO = 32;
	
	private Dimension mixSize = null;
	private VideoMixerControl vidBoxCtl = null;
	
	/**
	 * The shorter mix side turns a drag distance into a space ratio on the same scale that
	 * VideoBox uses for the strip's thickness.
	 */
	private double sizeArrangeLen = 0;
	private Rectangle[] locRects = null;
	/**
	 * The last location sent, so that a drag does not resend it. It starts at -1, so the first hit
	 * cell is always applied.
	 */
	private int curLocIdx = -1;
	
	private CursorType csType = CursorType.POINT_COMPONENT;
	

	
	// Constructor
	
	VideoBoxArranger(Dimension size, VideoMixerControl control) {
		this.mixSize  = size;
		this.vidBoxCtl = control;
		
		sizeArrangeLen = Math.min(this.mixSize.width, this.mixSize.height);

		// eight areas around the mix frame, one per box location index
		int unitW = this.mixSize.width / 3;
		int unitH = this.mixSize.height / 3;
		// Cells run clockwise from the bottom-left; the center cell is left out, so pointing there
		// does nothing. Integer division can leave edge pixels uncovered: on a 1366-wide frame the
		// cells are 455 wide and column 1365 is in no cell.
		locRects = new Rectangle[] {
				new Rectangle(0,       unitH*2, unitW, unitH),
				new Rectangle(unitW,   unitH*2, unitW, unitH),
				new Rectangle(unitW*2, unitH*2, unitW, unitH),
				new Rectangle(unitW*2, unitH,   unitW, unitH),
				new Rectangle(unitW*2, 0,       unitW, unitH),
				new Rectangle(unitW,   0,       unitW, unitH),
				new Rectangle(0,       0,       unitW, unitH),
				new Rectangle(0,       unitH,   unitW, unitH)
		};
	}
	
	
	// decide cursor
	
	CursorType applySuitableCursor(int mixX, int mixY, int vidNum) {
		VideoBoxLocation vidBoxLoc = vidBoxCtl.getVideoBoxLocation();
		Rectangle baseRect = vidBoxCtl.getBaseRectangle();
		Location verLoc = vidBoxLoc.getVerticalLocation();
		Location horLoc = vidBoxLoc.getHorizontalLocation();

		// Resizing wins over rotating. Moving the box is chosen only when vidNum is negative,
		// otherwise the mode stays POINT_COMPONENT.
		csType = applyCursorToUpdateSize(mixX, mixY, verLoc, horLoc, baseRect);
		if (csType != CursorType.POINT_COMPONENT) return csType;

		String boxType = vidBoxLoc.getBoxType();
		csType = applyCursorToRotateVideo(mixX, mixY, boxType, baseRect);
		if (csType != CursorType.POINT_COMPONENT) return csType;

		csType = applyCursorToMoveVideoBox(vidNum);
		return csType;
	}

	
	// user operation
	
	void startArrangement(Point mixPt) {
		// A rotation happens once per press, not again while dragging.
		switch (csType) {
		case ROTATE_LEFT:
		case ROTATE_UP: {
			rotateLeft();
		}
			break;
		case ROTATE_RIGHT:
		case ROTATE_DOWN: {
			rotateRight();
		}
			break;
		default:
			break;
		}
	}
	
	void doingArrangement(Point mixPt) {
		switch (csType) {
		case ARRANGE_VERTICAL:
			arrangingVerBox(mixPt);
			break;
		case ARRANGE_HORIZONAL:
			arrangingHorBox(mixPt);
			break;
		case LOCATE_VIDEO_BOX:
			locatingVideoBox(mixPt);
			break;
		default:
			break;
		}
	}
	
	void stopArrangement(Point mixPt) {
		
	}
	
	
	// decide cursor type
	
	private CursorType applyCursorToUpdateSize(int mixX, int mixY, Location verLoc, Location horLoc, Rectangle baseRect) {
		CursorType ctype = CursorType.POINT_COMPONENT;
		// The resize band is the strip's inner edge. A vertical location of BOTTOM or TOP is
		// checked first, so the horizontal location only counts for a vertically centered box. A
		// bottom strip at y 756 resizes while mixY < 764.
		if (verLoc == Location.BOTTOM) {
			if (mixY < baseRect.y + MARGIN_TO_UPDATE_SIZE) {
				ctype = CursorType.ARRANGE_HORIZONAL;
			}
		} else if (verLoc == Location.TOP) {
			if (mixY > baseRect.y + baseRect.height - MARGIN_TO_UPDATE_SIZE) {
				ctype = CursorType.ARRANGE_HORIZONAL;
			}
		} else if (horLoc == Location.LEFT) {
			if (mixX > baseRect.x + baseRect.width - MARGIN_TO_UPDATE_SIZE) {
				ctype = CursorType.ARRANGE_VERTICAL;
			}
		} else if (horLoc == Location.RIGHT) {
			if (mixX < baseRect.x + MARGIN_TO_UPDATE_SIZE) {
				ctype = CursorType.ARRANGE_VERTICAL;
			}
		}
		return ctype;
	}
	
	private CursorType applyCursorToRotateVideo(int mixX, int mixY, String boxType, Rectangle baseRect) {
		CursorType ctype = CursorType.POINT_COMPONENT;
		if (boxType.equals("horizontal")) {
			// Pointing within 32 px of either end along the strip rotates toward that end.
			if (mixX > baseRect.x + baseRect.width - MARGIN_TO_ROTATE_VIDEO) {
				ctype = CursorType.ROTATE_RIGHT;
			} else if (mixX < baseRect.x + MARGIN_TO_ROTATE_VIDEO) {
				ctype = CursorType.ROTATE_LEFT;
			}
		} else {
			if (mixY > baseRect.y + baseRect.height - MARGIN_TO_ROTATE_VIDEO) {
				ctype = CursorType.ROTATE_DOWN;
			} else if (mixY < baseRect.y + MARGIN_TO_ROTATE_VIDEO) {
				ctype = CursorType.ROTATE_UP;
			}
		}
		return ctype;
	}
	
	private CursorType applyCursorToMoveVideoBox(int vidNum) {
		CursorType ctype = CursorType.POINT_COMPONENT;
		
		if (vidNum < 0) ctype = CursorType.LOCATE_VIDEO_BOX;
		
		return ctype;
	}
	
	private void rotateLeft() {
		vidBoxCtl.rotateVideoBoxInput(-1);
	}
	
	private void rotateRight() {
		vidBoxCtl.rotateVideoBoxInput(1);
	}
	
	private void arrangingVerBox(Point mixPt) {
		VideoBoxLocation vidBoxLoc = vidBoxCtl.getVideoBoxLocation();
		Location horLoc = vidBoxLoc.getHorizontalLocation();

		double ratio = 0.3;
		if (horLoc == Location.LEFT) {
			// The distance from the left edge over the shorter side: x 540 on 1920x1080 gives 0.5.
			// A centered location keeps 0.3.
			ratio = (double)mixPt.x / sizeArrangeLen;
		} else if (horLoc == Location.RIGHT) {
			ratio = (double)(mixSize.width - mixPt.x) / sizeArrangeLen;
		}
		vidBoxCtl.setSpaceRatio(ratio);
	}
	
	private void arrangingHorBox(Point mixPt) {
		VideoBoxLocation vidBoxLoc = vidBoxCtl.getVideoBoxLocation();
		Location verLoc = vidBoxLoc.getVerticalLocation();
		
		double ratio = 0.3;
		if (verLoc == Location.BOTTOM) {
			ratio = (double)(mixSize.height - mixPt.y) / sizeArrangeLen;
		} else if (verLoc == Location.TOP) {
			ratio = (double)mixPt.y / sizeArrangeLen;
		}
		vidBoxCtl.setSpaceRatio(ratio);
	}
	
	private void locatingVideoBox(Point mixPt) {
		int boxLocIndex = -1;
		for (int idx = 0; idx < locRects.length; idx++) {
			Rectangle rect = locRects[idx];
			if (rect.contains(mixPt)) {
				boxLocIndex = idx;
				break;
			}
		}
		// Points outside every cell leave the location unchanged.
		if (boxLocIndex >= 0 && (curLocIdx != boxLocIndex)) {
			vidBoxCtl.setVideoBoxLocation(boxLocIndex);
			curLocIdx = boxLocIndex;
		}
	}
	
}
