/*
 * Holds a cursor into a fixed ring of eight video box placements around the frame edge, moving
 * along the bottom, up the right side, across the top and down the left side. Callers step forward
 * or back through the ring, with wrapping at both ends, and read the orientation and the vertical
 * and horizontal position of the current entry.
 */
package com.bralevio.gui.control;

public class VideoBoxLocation
{
	public static enum Location
	{
		TOP, RIGHT, CENTER, BOTTOM, LEFT
	}

	/**
	 * Only the two entries centered vertically on the left or right are vertical boxes; all six
	 * others are horizontal.
	 */
	public static final LocationInfo[] LOCATIONS =
	{
		new LocationInfo("horizontal", Location.BOTTOM, Location.LEFT),
		new LocationInfo("horizontal", Location.BOTTOM, Location.CENTER),
		new LocationInfo("horizontal", Location.BOTTOM, Location.RIGHT),
		new LocationInfo("vertical", Location.CENTER, Location.RIGHT),
		new LocationInfo("horizontal", Location.TOP, Location.RIGHT),
		new LocationInfo("horizontal", Location.TOP, Location.CENTER),
		new LocationInfo("horizontal", Location.TOP, Location.LEFT),
		new LocationInfo("vertical", Location.CENTER, Location.LEFT)
	};

	private static final class LocationInfo
	{
		String boxType = null;
		Location verLoc = null;
		Location horLoc = null;

		LocationInfo(String boxType, Location verLoc, Location horLoc)
		{
			this.boxType = boxType;
			this.verLoc = verLoc;
			this.horLoc = horLoc;
		}
	}

	/**
	 * Index into LOCATIONS; starts at 0, the bottom-left placement.
	 */
	private int curLocIndex = 0;

	void setLocationIndex(int index)
	{
		curLocIndex = index;
		// Wraps an index past the end back into the table, e.g. 10 with eight entries becomes 2.
		curLocIndex %= LOCATIONS.length;
	}

	int nextLocation()
	{
		curLocIndex++;
		// Stepping forward from the last entry, index 7, returns to 0.
		if(curLocIndex >= LOCATIONS.length){
			curLocIndex = 0;
		}
		return curLocIndex;
	}

	int prevLocation()
	{
		curLocIndex--;
		// Stepping back from 0 lands on the last entry, index 7.
		if(curLocIndex < 0){
			curLocIndex = LOCATIONS.length -1;
		}
		return curLocIndex;
	}

	String getBoxType()
	{
		String boxType = LOCATIONS[curLocIndex].boxType;
		return boxType;
	}

	Location getVerticalLocation()
	{
		Location verLoc = LOCATIONS[curLocIndex].verLoc;
		return verLoc;
	}

	Location getHorizontalLocation()
	{
		Location horLoc = LOCATIONS[curLocIndex].horLoc;
		return horLoc;
	}
}
