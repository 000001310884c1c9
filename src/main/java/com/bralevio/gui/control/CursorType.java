package com.bralevio.gui.control;

/**
 * Cursor modes for pointing at components, selecting tiles and arranging, locating or rotating
 * video tiles.
 */
public enum CursorType {
	POINT_COMPONENT,		// pointing object (mouse-over)
	SELECT_TILE,			// select tile (as the mouse-down target)
	ARRANGE_VERTICAL,		// arrange tiles vertically
	ARRANGE_HORIZONAL,		// arrange tiles horizontally
	LOCATE_VIDEO_BOX,		// locate the video tile where the mouse-down occured
	ROTATE_UP, ROTATE_LEFT, ROTATE_DOWN, ROTATE_RIGHT,	// rotate tiles
}
