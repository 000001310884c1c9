/*
 * Keeps an ordered list of video inputs shown in a strip along one edge of the mix frame, lays
 * them out one after another inside that strip, and sends the resulting rectangles to the mixer
 * controller. updateVidInMapArray matches the list against the current input info by stream name,
 * and the user operations reorder the list or change the strip's thickness, location or alpha.
 * updateAllVideoBoxInputs then rebuilds the layout: the full strip is reset, each input consumes
 * part of paintRect in list order, the strip is trimmed to what was used, and everything is
 * shifted to the chosen location. paintRect is working state shared by these layout steps.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;
import com.bralevio.gui.control.VideoBoxLocation.Location;
import com.bralevio.protocol.MixerInputInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VideoBox {
	
	/**
	 * Margin is 1.1% of the shorter mix side, computed once in the constructor: for 1920x1080 it
	 * is (int)(1080*0.011) = 11 px.
	 */
	private static final double MARGIN_RATIO = 0.011;
	/**
	 * A quarter of the strip's paintable thickness is kept for reflection lines next to each
	 * video.
	 */
	private static final double REFLECTION_RATIO = 0.25;

	private VideoMixer vidMix = null;
	private Dimension mixSize = null;
	private MixerController mixCtlr = null;

	private double alphaValue = 0;
	private double spaceRatio = 0;
	private VideoBoxLocation vidBoxLoc = null;

	private int boxMargin = 0;
	private Rectangle baseRect = null;	// whole box
	private Rectangle paintRect = null;	// remaining paintable box

	/**
	 * List order is layout order: index 0 is placed first, and later entries are dropped once the
	 * strip is full.
	 */
	private List<VideoBoxInput> lsVidBoxIn = null;
	
	
	// Constructor
	
	VideoBox(VideoMixer mixer, Dimension size, MixerController controller) {
		this.vidMix  = mixer;
		this.mixSize = size;
		this.mixCtlr = controller;

		this.alphaValue = 1.0;
		this.spaceRatio = 0.3;
		this.vidBoxLoc  = new VideoBoxLocation();

		double length = Math.min(mixSize.width, mixSize.height);
		boxMargin = (int)(length * MARGIN_RATIO);

		baseRect  = new Rectangle(0, 0, 0, 0);
		paintRect = new Rectangle(0, 0, 0, 0);
		lsVidBoxIn = new ArrayList<VideoBoxInput>();
	}
	
	
	// user operation
	
	synchronized boolean isOn(int x, int y) {
		boolean isOn = false;
		// After layout baseRect is already shifted to its final place, and it is 0x0 when the box
		// is hidden, so nothing hits it.
		if (baseRect.contains(x, y)) isOn = true;
		return isOn;
	}
	
	VideoBoxLocation getVideoBoxLocation() {
		return this.vidBoxLoc;
	}
	
	Rectangle getBaseRectangle() {
		// Returns the live field, so callers see every later layout change.
		return this.baseRect;
	}

	/**
	 * Returns the video index of the first in-box input, in list order, whose rectangle holds the
	 * point, or -1 if none does.
	 */
	synchronized int getVideoIndex(int x, int y) {
		int index = -1;
		for (VideoBoxInput vidBoxIn: lsVidBoxIn) {
			if (!vidBoxIn.isInVideoBox()) continue;
			Rectangle rect = vidBoxIn.getVideoRectangle();
			if (rect.contains(x, y)) {
				index = vidBoxIn.getVideoIndex();
				break;
			}
		}
		return index;
	}

	synchronized int getVideoIndexAndRect(int x, int y, Rectangle vidRect) {
		int index = -1;
		for (VideoBoxInput vidBoxIn: lsVidBoxIn) {
			if (!vidBoxIn.isInVideoBox()) continue;
			Rectangle rect = vidBoxIn.getVideoRectangle();
			if (rect.contains(x, y)) {
				index = vidBoxIn.getVideoIndex();
				// vidRect is written only on a hit and is left untouched when -1 is returned.
				vidRect.setBounds(rect.x, rect.y, rect.width, rect.height);
				break;
			}
		}
		return index;
	}
	
	/**
	 * Moves the input with video index srcIndex in front of the input with index dstIndex, or to
	 * the front when dstIndex is negative. With indices [3,1,2], insertVideo(2,3) removes 2 and
	 * inserts it at position 0, giving [2,3,1]. No relayout is done here.
	 */
	synchronized void insertVideo(int srcIndex, int dstIndex) {
		VideoBoxInput srcVidBoxIn = null;
		int srcPos = -1;
		Iterator<VideoBoxInput> itVidBoxIn = lsVidBoxIn.iterator();
		while (itVidBoxIn.hasNext()) {
			srcVidBoxIn = itVidBoxIn.next();
			int index = srcVidBoxIn.getVideoIndex();
			if (srcIndex == index) {
				srcPos = lsVidBoxIn.indexOf(srcVidBoxIn);
				itVidBoxIn.remove();
				break;
			}
		}
		// If dstIndex is not found after removal, the source input goes back to its old place. If
		// srcIndex was never found, srcVidBoxIn holds the last element, which is then added a
		// second time.
		if (dstIndex >= 0) {
			int size = lsVidBoxIn.size();
			for (int i = 0; i < size; i++) {
				VideoBoxInput vidBoxIn = lsVidBoxIn.get(i);
				int index = vidBoxIn.getVideoIndex();	
				if (dstIndex == index) {
					lsVidBoxIn.add(i, srcVidBoxIn);
					return;
				}
			}
			if (srcPos >= 0) lsVidBoxIn.add(srcPos, srcVidBoxIn);
		} else {
			lsVidBoxIn.add(0, srcVidBoxIn);
		}
	}
	
	/**
	 * A negative direction moves entries from the front to the back until the first in-box entry
	 * has moved: [A(out),B(in),C(in)] becomes [C,A,B]. A positive direction moves entries from the
	 * back to the front until the last in-box entry is first: [A(in),B(in),C(out)] becomes
	 * [B,C,A].
	 */
	synchronized void rotateVideoBoxInput(int direction) {
		int size = lsVidBoxIn.size();
		if (size < 1) return;
		
		if (direction < 0) {
			VideoBoxInput target = null;
			for (int n = 0; n < size; n++) {
				VideoBoxInput vid = lsVidBoxIn.get(n);
				if (vid.isInVideoBox()) {
					target = vid;
					break;
				}
			}
			if (target != null) {
				VideoBoxInput vidBoxIn = null;
				// The loop ends because target is in the list, so it runs at most size times.
				do {
					vidBoxIn = lsVidBoxIn.remove(0);
					lsVidBoxIn.add(vidBoxIn);
				} while (target != vidBoxIn);
			}
		}
		else {
			VideoBoxInput target = null;
			for (int n = size - 1; n >= 0; n--) {
				VideoBoxInput vid = lsVidBoxIn.get(n);
				if (vid.isInVideoBox()) {
					target = vid;
					break;
				}
			}
			if (target != null) {
				VideoBoxInput vidBoxIn = null;
				do {
					// The list size stays the same, so size - 1 is always the last position.
					vidBoxIn = lsVidBoxIn.remove(size - 1);
					lsVidBoxIn.add(0, vidBoxIn);
				} while (target != vidBoxIn);
			}
		}
		updateAllVideoBoxInputs();
	}

	void setVideoBoxAlphaValue(double value) {
		int num = vidMix.getNumInputParams();
		mixCtlr.verifyNumVideoInputs(num);

		// The value is sent at once without a relayout, and each layout sends it again.
		this.alphaValue = value;
		mixCtlr.setVideoBoxAlphaValue(alphaValue);
	}
	
	void setVideoBoxSpaceRatio(double ratio) {
		this.spaceRatio = ratio;
		updateAllVideoBoxInputs();
	}
	
	int rotateVideoBoxLocation(int direction) {
		int index = 0;
		if (direction > 0) {
			index = vidBoxLoc.nextLocation();
		} else {
			index = vidBoxLoc.prevLocation();
		}
		updateAllVideoBoxInputs();
		return index;
	}
	
	void setVideoBoxLocation(int boxLocIndex) {
		vidBoxLoc.setLocationIndex(boxLocIndex);
		updateAllVideoBoxInputs();
	}
	
	
	synchronized void updateVidInMapArray(MixerInputInfo[] vidInfArray) {
		int length = 0;
		if (vidInfArray != null) length = vidInfArray.length;
		// Uses a copy so that matched slots can be nulled without changing the caller's array; a
		// null argument counts as empty, so every input is removed.
		MixerInputInfo[] newVidInfArray = new MixerInputInfo[length];
		for (int n = 0; n < length; n ++) {
			newVidInfArray[n] = vidInfArray[n];
		}
		
		// deletes the VideoBoxInput 
		Iterator<VideoBoxInput> itVidBoxIn = lsVidBoxIn.iterator();
		while (itVidBoxIn.hasNext()) {
			VideoBoxInput vidBoxIn = itVidBoxIn.next();
			String ioName = vidBoxIn.getIoName();
			// Each kept input gets its new array position as its video number; the matched slot is
			// nulled so it is not added again below.
			int index = removeIoParamByIoName(ioName, newVidInfArray);
			if (index == -1) {
				itVidBoxIn.remove();
			} else {
				vidBoxIn.setVideoNumber(index);
			}
		}
		
		// adds the VideoBoxInput 
		for (int n = 0; n < newVidInfArray.length; n++) {
			if (newVidInfArray[n] != null) {
				String ioName = newVidInfArray[n].getStreamName();
				int width  = newVidInfArray[n].getWidth();
				int height = newVidInfArray[n].getHeight();
				VideoBoxInput vidBoxIn = new VideoBoxInput(n, ioName, width, height, (mixSize.width/2), (mixSize.height/2));
				// Each new input goes to the front, so new ones end up in reverse array order: new
				// slots 1 and 3 give [3,1,...older].
				lsVidBoxIn.add(0, vidBoxIn);
			}
		}
	}
	
	synchronized void setAllInputsToVideoBox() {
		for (VideoBoxInput vidBoxIn : lsVidBoxIn) {
			vidBoxIn.setToVideoBox(true);
		}
	}
	
	synchronized void setToVideoBox(int index, boolean bool) {
		for (VideoBoxInput vidBoxIn : lsVidBoxIn) {
			if (vidBoxIn.getVideoIndex() == index) {
				vidBoxIn.setToVideoBox(bool);
				break;
			}
		}
	}

	/**
	 * The order is required: calcVideoRectangles consumes the paintRect set by the reset,
	 * calcBaseRectangle trims the strip to where paintRect stopped, and only the last step moves
	 * rectangles from the origin to the chosen location.
	 */
	synchronized void updateAllVideoBoxInputs() {
		int num = vidMix.getNumInputParams();
		mixCtlr.verifyNumVideoInputs(num);

		resetBaseRectangle();
		calcVideoRectangles();
		calcBaseRectangle();
		setAdjustedRectangles();
	}

	private void resetBaseRectangle() {
		baseRect.x = 0;
		baseRect.y = 0;
		int length = 0;
		// The strip's thickness is spaceRatio times the shorter side: 0.3 on 1920x1080 gives 324.
		if (mixSize.width > mixSize.height) {
			length = (int)(mixSize.height * spaceRatio);
		} else {
			length = (int)(mixSize.width * spaceRatio);
		}
		String boxType = vidBoxLoc.getBoxType();
		if (boxType.equals("horizontal")) {
			baseRect.width  = mixSize.width;
			baseRect.height = length;
		} else {
			baseRect.width  = length;
			baseRect.height = mixSize.height;
		}

		// reset 'paintRect' image rectangle.
		paintRect.width   = baseRect.width - (boxMargin * 2);
		paintRect.height  = baseRect.height - (boxMargin * 2);
		paintRect.x       = baseRect.x + boxMargin;
		paintRect.y       = baseRect.y + boxMargin;
	}

	private void calcVideoRectangles() {
		// Once one in-box input does not fit, every later input is reset as well, so a smaller
		// input cannot fill a gap further on.
		boolean hasPane = true;
		for (VideoBoxInput vidBoxIn: lsVidBoxIn) {
			if (!hasPane) {
				vidBoxIn.resetVideoRectangle();
				continue;
			}

			if (vidBoxIn.isInVideoBox()) {
				hasPane = calcVideoRectangle(vidBoxIn);
				if (!hasPane) vidBoxIn.resetVideoRectangle();
			} else {
				vidBoxIn.resetVideoRectangle();
			}
		}
	}

	private boolean calcVideoRectangle(VideoBoxInput vidBoxIn) {
		boolean hasPane = true;

		Dimension inVid = vidBoxIn.getInputVideoSize();
		double dInVidW = inVid.width;
		double dInVidH = inVid.height;
		int iNumRefLines = 0;
		double dOutVidW = 0;
		double dOutVidH = 0;
		double dRatio   = 0;
		String boxType = vidBoxLoc.getBoxType();
		if (boxType.equals("horizontal")) {
			// In a horizontal strip the height is fixed and the width follows the aspect ratio.
			// With paint height 302, 75 lines are reflection and the video is 227 high, so
			// 1280x720 becomes 403 wide, and paintRect moves 403+11 to the right.
			iNumRefLines = (int)(paintRect.height * REFLECTION_RATIO);
			dOutVidH = paintRect.height - iNumRefLines;
			dOutVidW = (dOutVidH / dInVidH) * dInVidW;
			dRatio = dInVidH / dOutVidH;
		} else {
			// In a vertical strip the width is fixed, and the reflection lines are added to the
			// needed height, so paintRect moves down by video height + reflection + margin.
			iNumRefLines = (int)(paintRect.width * REFLECTION_RATIO);
			dOutVidW = paintRect.width;
			dOutVidH = (dOutVidW / dInVidW) * dInVidH;
			// dRatio is the input size divided by the output size along the fixed axis, e.g.
			// 720/227 ≈ 3.17.
			dRatio = dInVidW / dOutVidW;
		}
		int iOutVidW = (int)dOutVidW;
		int iOutVidH = (int)dOutVidH;
		int requiredWidth  = iOutVidW;
		int requiredHeight = iOutVidH + iNumRefLines;

		if (paintRect.width >= requiredWidth && paintRect.height >= requiredHeight) {
			vidBoxIn.setIORatio(dRatio);
			Rectangle vidRect = vidBoxIn.getVideoRectangle();
			vidRect.setBounds(paintRect.x, paintRect.y, iOutVidW, iOutVidH);
			vidBoxIn.setNumReflectionLines(iNumRefLines);
			if (boxType.equals("horizontal")) {
				int usedW = requiredWidth + boxMargin;
				paintRect.x += usedW;
				paintRect.width -= usedW;
			}
			else {
				int usedH = requiredHeight + boxMargin;
				paintRect.y += usedH;
				paintRect.height -= usedH;
			}
		} else {
			hasPane = false;
		}

		return hasPane;
	}

	private void calcBaseRectangle() {
		String boxType = vidBoxLoc.getBoxType();
		if (boxType.equals("horizontal")) {
			// If paintRect never moved, nothing was placed and the strip shrinks to 0x0, which
			// hides it. Otherwise its length becomes paintRect.x: with one 403-wide video this is
			// 11+414 = 425. If no room is left the full length is kept.
			if (paintRect.x == baseRect.x + boxMargin) {	// automatically hide 'Video Box'.
				baseRect.setBounds(0, 0, 0, 0);
			}
			else if (paintRect.width > 0) {
				baseRect.width = paintRect.x;
			}
		} else {
			if (paintRect.y == baseRect.y + boxMargin) {	// automatically hide 'Video Box'.
				baseRect.setBounds(0, 0, 0, 0);
			}
			else if (paintRect.height > 0) {
				baseRect.height = paintRect.y;
			}
		}
	}

	private void setAdjustedRectangles() {
		int dx = 0;
		Location horLoc = vidBoxLoc.getHorizontalLocation();
		switch (horLoc) {
		case LEFT:
			dx = 0;		// reach the Left end
			break;
		case RIGHT:
			// For example, a 425-wide strip on the right of a 1920 frame gets dx 1495. CENTER uses
			// integer halving.
			dx = mixSize.width - baseRect.width;
			break;
		case CENTER:
			dx = (mixSize.width - baseRect.width) / 2;
			break;
		default:
			break;
		}
		int dy = 0;
		Location verLoc = vidBoxLoc.getVerticalLocation();
		switch (verLoc) {
		case BOTTOM:
			dy = mixSize.height - baseRect.height;
			break;
		case TOP:
			dy = 0;		// reach the Top end
			break;
		case CENTER:
			dy = (mixSize.height - baseRect.height) / 2;
			break;
		default:
			break;
		}

		mixCtlr.setVideoBoxAlphaValue(alphaValue);
		String boxType = vidBoxLoc.getBoxType();
		baseRect.x = dx;
		baseRect.y = dy;
		mixCtlr.setVideoBaseBox(boxType, baseRect);

		for (VideoBoxInput vidBoxIn: lsVidBoxIn) {
			if (!vidBoxIn.isInVideoBox()) continue;

			int index = vidBoxIn.getVideoIndex();
			Rectangle rect = vidBoxIn.getVideoRectangle();
			double ratio = vidBoxIn.getIORatio();
			int numLines = vidBoxIn.getNumReflectionLines();
			// Only rectangles with a nonzero size are shifted. Rectangles are rebuilt from the
			// origin on each layout, so the shift is not added twice.
			if (rect.width != 0 && rect.height != 0) {
				rect.x += dx;
				rect.y += dy;
			}

			String pfmrId = vidMix.getMixerInputPerformerId(index);
			mixCtlr.setVideoBoxInput(pfmrId, rect, ratio, numLines);
			if (vidMix.isPausedInVideoBox()) {
				vidMix.updateInputProcessing(index, false);
			}
		}
	}
	
	
	// tools

	private int removeIoParamByIoName(String ioName, MixerInputInfo[] vidInfArray) {
		int index = -1;
		for (int n = 0; n < vidInfArray.length; n++) {
			if (vidInfArray[n] == null) continue;
			String name = vidInfArray[n].getStreamName();
			if (ioName.equals(name)) {
				index = n;
				vidInfArray[n] = null;
				break;
			}
		}
		return index;
	}
	
}
