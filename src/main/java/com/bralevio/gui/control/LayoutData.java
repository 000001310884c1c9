/*
 * Holds the saved settings of one layout: a name, a tile arrangement, row and column ratio arrays,
 * and a box's alpha, spacing ratio and location index. Defaults are alpha 1.0, spacing ratio 0.3
 * and location index 0. LayoutContainer collects these from layouts and hands them back to rebuild
 * them.
 */
package com.bralevio.gui.control;

public class LayoutData {

	// --------------------- instance variables ------------------------------------

	private String layoutName = null;

	private TileArray tileArray = null;

	private int[] rowRatios = null;

	private int[] colRatios = null;

	private double boxAlpha = 1.0;

	private double boxSpaceRatio = 0.3d;

	private int boxLocIndex = 0;

	// --------------------- instance methods ------------------------------------

	String getLayoutName() {
		return layoutName;
	}

	TileArray getTileArray() {
		return tileArray;
	}

	int[] getRowRatioArray() {
		return rowRatios;
	}

	int[] getColRatioArray() {
		return colRatios;
	}

	double getBoxAlphaValue() {
		return boxAlpha;
	}

	double getBoxSpaceRatio() {
		return boxSpaceRatio;
	}

	int getBoxLocation() {
		return boxLocIndex;
	}

	void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}

	void setTileArray(TileArray tileArray) {
		this.tileArray = tileArray;
	}

	/**
	 * The arrays are stored and returned by reference, so later changes a caller makes to them
	 * show up here.
	 */
	void setRowRatioArray(int[] rowRatios) {
		this.rowRatios = rowRatios;
	}

	void setColRatioArray(int[] colRatios) {
		this.colRatios = colRatios;
	}

	void setBoxAlphaValue(double alpha) {
		this.boxAlpha = alpha;
	}

	void setBoxSpaceRatio(double ratio) {
		this.boxSpaceRatio = ratio;
	}

	void setBoxLocation(int index) {
		this.boxLocIndex = index;
	}

}
