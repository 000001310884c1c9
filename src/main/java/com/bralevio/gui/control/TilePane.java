/*
 * Keeps a grid of tiles in a TileArray, plus integer row and column ratio arrays measured against
 * TILE_PRECISION, and turns them into pixel rectangles twice: once for the fixed control-pane size
 * and once for the mixer output size. Structural edits such as inserting or removing rows and
 * columns, merging or splitting go through TileArray, then the affected ratio array is reset to
 * equal shares and both rectangle passes are rerun before repainting. Border drags recompute
 * ratios from a base array, moving space between neighbours while keeping each above a minimum
 * share. Dropped videos go either into the mixer's video box or into a tile, where the source and
 * destination tiles swap video index and performer id. Video rectangles are written, and the mixer
 * is refreshed, only while the owning layout is selected.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 実装する機能
 * <ul>
 * <li>タイルの行/列の挿入/削除
 * <li>タイルの結合/分割
 * <li>タイルの選択
 * <li>ドラッグ・アンド・ドロップ
 * <li>ビデオサイズ変更
 * <li>ミキサーへのビデオ追加/削除時の処理
 * </ul>
 */
public class TilePane extends JPanel{

    // 比率の精度（全体を2000とする）
    public static final int TILE_PRECISION = 2000;

    /**
     * Filled over the whole pane before any tile is drawn.
     */
    static final Color CLR_VPPANE_BACKGROUND = Color.BLACK;

    /**
     * Smallest share a row or column can be squeezed to, as a fraction of an equal share; with 4
     * columns the floor is 2000 / 4 * 0.46 = 230.
     */
    private static final double TILE_MIN_RATIO = 0.46;

    /**
     * The tile-number point size is this fraction of the smaller of one uniform cell's width and
     * height.
     */
    private static final double TILE_NUMBER_RATIO = 0.25;

    /**
     * Sample text whose measured bounds give the number margin: half its width and its full
     * height.
     */
    private static final String STR_BOUNDS_FOR_TILE_NUMBER_MARGIN = "0";

    /**
     * Used for video-box hit tests, performer-id lookup and pushing recomputed video rectangles.
     */
    private VideoMixer vidMix = null;

    /**
     * Its isSelected result decides whether video rectangles are written and whether the mixer is
     * refreshed.
     */
    private ArrangableLayout layout = null;

    /* ミキサーへ送信するビデオ全体の幅・高さ */
    private Dimension mixSize = null;

    /**
     * Its row and column counts must match the lengths of rowRatios and colRatios, because
     * adjustTileRects indexes both arrays by grid row and column.
     */
    private TileArray tileArray = null;

    /**
     * Row heights in TILE_PRECISION units, replaced wholesale by newRatioArray whenever the row
     * count changes, so dragged sizes are lost at that point.
     */
    private int[] rowRatios = null;

    /**
     * Column widths in TILE_PRECISION units, handled the same way as rowRatios.
     */
    private int[] colRatios = null;

    /**
     * Holds the selected rectangle that the argument-less insert, remove, merge and split methods
     * act on.
     */
    private TileArranger tileArranger = null;

    /* タイル番号の文字列のフォントを決めるための作業用 */
    private Font fntTileNumber = null;
    /**
     * Passed to drawAllControlTiles; it is recomputed only when the font size changes.
     */
    private Dimension dimNumMgn = new Dimension();

    // タイル矩形の座標・サイズ補正用ワーク
    private Rectangle adjRect = null;
    /**
     * Scratch top-left offset filled by resetTopLeftMargin and shared, like adjRect, by the
     * control and video passes.
     */
    private Dimension paneMgn = null;

    /**
     * mixSize is copied into a new Dimension, so the caller's object is not retained. Without
     * saved layout data, a fresh grid gets equal ratios. Rectangles are computed last because both
     * passes need the grid, the ratio arrays and the layout.
     */
    TilePane(VideoMixer vidMix, ArrangableLayout layout, Dimension mixSize, LayoutData layDat) {
        this.vidMix = vidMix;
        this.layout = layout;
        this.mixSize = new Dimension();
        this.mixSize.setSize(mixSize);
        adjRect = new Rectangle();
        paneMgn = new Dimension();
        if (layDat == null) {
            tileArray = new TileArray(this);
            int rows = tileArray.getNumRows();
            int cols = tileArray.getNumColumns();
            rowRatios = newRatioArray(rows);
            colRatios = newRatioArray(cols);
        } else {
            tileArray = layDat.getTileArray();
            tileArray.resetVideoIndex();
            rowRatios = layDat.getRowRatioArray();
            colRatios = layDat.getColRatioArray();
        }
        tileArranger = new TileArranger(this);
        // Absolute positioning; tiles are painted in paintComponent rather than laid out as child
        // components.
        setLayout(null);
        setPreferredSize(ArrangableLayout.DIM_CTL_TILE_PANE);
        setMaximumSize(ArrangableLayout.DIM_CTL_TILE_PANE);
        adjustControlTileRects();
        adjustVideoTileRects();
    }

    /**
     * The selection decides where the row goes. Afterwards every row is reset to an equal share,
     * so 3 rows becoming 4 gives 500 each, while column ratios are kept.
     */
    void insertRow() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.insertRow(selectedRect);
        int rows = tileArray.getNumRows();
        rowRatios = newRatioArray(rows);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    /**
     * Inserts at an explicit logical row; getDistinationVideoTileByPoint uses this when a drop
     * lands on a tile's top or bottom edge.
     */
    void insertRow(int insRow) {
        tileArray.insertRow(insRow);
        int rows = tileArray.getNumRows();
        rowRatios = newRatioArray(rows);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    /**
     * The column counterpart of insertRow, resetting only the column ratios.
     */
    void insertColumn() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.insertColumn(selectedRect);
        int cols = tileArray.getNumColumns();
        colRatios = newRatioArray(cols);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    void insertColumn(int insCol) {
        tileArray.insertColumn(insCol);
        int cols = tileArray.getNumColumns();
        colRatios = newRatioArray(cols);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    /**
     * Removes at the selection, then gives the remaining rows equal shares.
     */
    void removeRow() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.removeRow(selectedRect);
        int rows = tileArray.getNumRows();
        rowRatios = newRatioArray(rows);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    void removeRow(int remRow) {
        tileArray.removeRow(remRow);
        int rows = tileArray.getNumRows();
        rowRatios = newRatioArray(rows);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    /**
     * Removes at the selection, then gives the remaining columns equal shares.
     */
    void removeColumn() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.removeColumn(selectedRect);
        int cols = tileArray.getNumColumns();
        colRatios = newRatioArray(cols);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    void removeColumn(int remCol) {
        tileArray.removeColumn(remCol);
        int cols = tileArray.getNumColumns();
        colRatios = newRatioArray(cols);
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    void mergeTile() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.mergeTile(selectedRect);
        // Dropping the selection stops the next structural command from acting on the rectangle
        // that was just merged.
        tileArranger.clearSelectedRect();
        // 可変比率は連動しないので、行数・列数に変化なし
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    void splitTile() {
        Rectangle selectedRect = tileArranger.getSelectedRect();
        tileArray.splitTile(selectedRect);
        // As with merging, the selection is cleared once the tile is split.
        tileArranger.clearSelectedRect();
        // 可変比率は連動しないので、行数・列数に変化なし
        adjustControlTileRects();
        adjustVideoTileRects();
        repaint();
    }

    /**
     * Rectangles are recomputed and the pane repainted only when the tile array reports that the
     * video was placed.
     */
    void addNewVideo(int newIndex, String pfmrId) {
        boolean isAdded = tileArray.addNewVideo(newIndex, pfmrId);
        if (isAdded) {
            adjustVideoTileRects();
            repaint();
        }
    }

    /**
     * Unlike addNewVideo, this always recomputes video rectangles and repaints.
     */
    void removeDeletedVideo(int delIndex) {
        tileArray.removeDeletedVideo(delIndex);
        adjustVideoTileRects();
        repaint();
    }

    /**
     * 指定された番号のタイルの中心を返す。
     * 該当するタイルが存在しない場合はnullを返す。
     * @param tileNumber タイル番号
     * @return タイルの中心座標、または該当なしの場合はnull
     */
    Point getPointByTileNumber(int tileNumber) {
        /* 可変レイアウトの場合にリアルタイムに変化し得るため、
           保持された値ではなく動的取得する必要あり */
        Point mixP = null;
        Tile tile = tileArray.getTileByTileNumber(tileNumber);
        if (tile != null) {
            Rectangle rect = tile.getVideoRect();
            // Integer halves: a rect at x=100 with width 301 gives a centre x of 250.
            mixP = new Point(rect.x + rect.width / 2, rect.y + rect.height / 2);
        }
        return mixP;
    }

    /**
     * 指定された番号のビデオが指定された位置に配置されたものとして、適切な処理を行う。
     * @param srcIndex 移動されたビデオの番号
     * @param mixX ドロップ先のx座標
     * @param mixY ドロップ先のy座標
     */
    void attachDroppedVideoToPoint(int srcIndex, int mixX, int mixY) {
        // The video box is checked first; only points outside it are treated as tile drops.
        boolean isOnVidBox = vidMix.isOnVideoBox(mixX, mixY);
        if (isOnVidBox) {
            int dstIndex = vidMix.getVideoIndexInVideoBox(mixX, mixY);
            // 同じ箱内の同じ位置の場合に対応
            if (srcIndex != dstIndex) {
                attachVideoToVideoBox(srcIndex, dstIndex);
            }
        } else {
            boolean isDroppedVideo = true;
            attachVideoToVideoTile(srcIndex, mixX, mixY, isDroppedVideo);
        }
    }

    /**
     * 指定された番号のビデオを、指定された位置のビデオタイル間で移動する。
     * @param srcIndex 移動元のビデオ番号
     * @param isDroppedVideo ドラッグ・アンド・ドロップされたビデオならtrue
     */
    void attachVideoToVideoTile(int srcIndex, int mixX, int mixY, boolean isDroppedVideo) {
        // -1 and null stand for an empty tile. A drop outside every tile leaves dstIndex at -1, so
        // the source tile is emptied. A video coming from outside any tile only fills the
        // destination. Finding the destination may insert a row or column first.
        int dstIndex = -1;
        String dstPfmrId = null;
        Tile dstTile = getDistinationVideoTileByPoint(mixX, mixY);
        Tile srcTile = tileArray.getTileByVideoIndex(srcIndex);
        // The performer id comes from the mixer, not a tile, so it is known even when the video
        // sits in no tile.
        String srcPfmrId = vidMix.getMixerInputPerformerId(srcIndex);
        if (dstTile != null) {
            dstIndex = dstTile.getVideoIndex();
            dstPfmrId = dstTile.getPerformerId();
            dstTile.setVideoIndex(srcIndex);
            dstTile.setPerformerId(srcPfmrId);
        }
        if (srcTile != null) {
            srcTile.setVideoIndex(dstIndex);
            srcTile.setPerformerId(dstPfmrId);
        }
        AppComponent appComp = MfsGui.getAppComponent();
        // Rewinding happens only with the auto-rewind setting on, for a real drop, and when no
        // tile held the video before.
        if (appComp.isAutoRewindOnFileMoved() && isDroppedVideo && srcTile == null) { // ボックスから送出され始めたケース
            rewindVideo(srcIndex);
        }
        repaint();
    }

    /**
     * 指定された番号のビデオを、指定された箱レイアウトへ移動する。
     * 移動元のビデオタイルがある場合、そのタイルは空きタイルにする。
     * @param srcIndex 移動元のビデオ番号
     * @param dstIndex 移動先のビデオ番号
     */
    void attachVideoToVideoBox(int srcIndex, int dstIndex) {
        // The mixer moves the video into the box first; the tile it left, if any, is then emptied.
        vidMix.insertVideoToVideoBox(srcIndex, dstIndex);
        Tile srcTile = tileArray.getTileByVideoIndex(srcIndex);
        if (srcTile != null) {
            srcTile.resetVideoIndex();
        }
        repaint();
    }

    /**
     * 指定されたビデオを選択状態のTileへ追加する。
     * @param index ビデオ番号
     * @param pfmrId PerformerID
     */
    void attachVideoToSelectedTile(int index, String pfmrId) {
        // Video rectangles are recomputed so the newly attached tile gets its mixer area.
        tileArray.attachVideoToSelectedTile(index, pfmrId);
        adjustVideoTileRects();
        repaint();
    }

    TileArranger getTileArranger() {
        return tileArranger;
    }

    /**
     * Updates the selection state only; the caller must repaint.
     */
    void updateSelection(Rectangle selectedRect) {
        tileArray.updateSelection(selectedRect);
    }

    /**
     * Only the selected layout pushes rectangles to the mixer, but the pane repaints in either
     * case.
     */
    void updateByCurrentLayout() {
        if (layout.isSelected()) {
            vidMix.updateAllVideoRects();
        }
        repaint();
    }

    boolean toggleSelection(int x, int y) {
        boolean isSelected = tileArray.toggleSelection(x, y);
        return isSelected;
    }

    void popupVideoSelectionMenu() {
        // The pointer position is read from the screen and converted in place into this pane's
        // coordinates. Nothing happens if the pointer is outside the pane.
        PointerInfo pinf = MouseInfo.getPointerInfo();
        Point ctlPt = pinf.getLocation();
        SwingUtilities.convertPointFromScreen(ctlPt, this);
        if (contains(ctlPt)) {
            tileArray.updateSelection(ctlPt.x, ctlPt.y);
            // Here the mixer is refreshed regardless of whether the layout is selected, and this
            // happens before the menu opens.
            vidMix.updateAllVideoRects();
            repaint();
            layout.popupVideoSelectionMenu(this, ctlPt.x, ctlPt.y);
        }
    }

    /**
     * Both border lookups delegate to TileArray using control-pane coordinates.
     */
    int getHorizontalBorderIndex(int ctlX, int ctlY) {
        int index = tileArray.getHorizontalBorderIndex(ctlX, ctlY);
        return index;
    }

    int getVerticalBorderIndex(int ctlX, int ctlY) {
        int index = tileArray.getVerticalBorderIndex(ctlX, ctlY);
        return index;
    }

    /**
     * Converts a horizontal pixel drag into ratio ticks, for example +30 px on a 400 px pane gives
     * 30 * 2000 / 400 = 150. The sign of mxDiff keeps the direction. Because ratios are rebuilt
     * from baseRatios each time, mxDiff is the total offset from those base values, not a step.
     */
    void adjustVerticalRatio(int[] baseRatios, int index, int mxDiff) {
        int mxTicks = Math.abs(mxDiff * TILE_PRECISION / getWidth());
        adjustRatio(baseRatios, index, mxDiff, mxTicks, colRatios);
        adjustControlTileRects();
        adjustVideoTileRects();
        if (layout.isSelected()) {
            vidMix.updateAllVideoRects();
        }
        repaint();
    }

    /**
     * The row counterpart of adjustVerticalRatio, scaled by pane height.
     */
    void adjustHorizontalRatio(int[] baseRatios, int index, int myDiff) {
        int myTicks = Math.abs(myDiff * TILE_PRECISION / getHeight());
        adjustRatio(baseRatios, index, myDiff, myTicks, rowRatios);
        adjustControlTileRects();
        adjustVideoTileRects();
        if (layout.isSelected()) {
            vidMix.updateAllVideoRects();
        }
        repaint();
    }

    /**
     * 指定された座標内の映像番号と映像領域を取得する。
     * 戻り値は該当タイルの映像番号、または-1。
     * 該当するタイルがあった場合、retVidRectの内容がそのタイルの映像領域に書き替えられる。
     * @param mixX 
     * @param mixY
     * @param retVidRect 指定された座標内の映像領域を返す
     * @return 映像番号、または-1
     */
    int getVideoIndexAndRect(int mixX, int mixY, Rectangle retVidRect) {
        // retVidRect is left unchanged when no tile is hit. A hit on an empty tile still fills it
        // but returns the tile's index, which can be -1.
        int index = -1;
        Tile tile = tileArray.getTileByPoint(mixX, mixY);
        if (tile != null) {
            index = tile.getVideoIndex();
            Rectangle vidRect = tile.getVideoRect();
            retVidRect.setBounds(vidRect);
        }
        return index;
    }

    /**
     * 指定された座標内の映像領域のペインを得る。
     * @param mixX 
     * @param mixY
     * @return 映像領域のペイン
     */
    Tile.InnerPane updateDragOverPoint(int mixX, int mixY) {
        // A pure lookup with no side effects; it returns null outside every tile.
        Tile.InnerPane pane = null;
        Tile tile = tileArray.getTileByPoint(mixX, mixY);
        if (tile != null) {
            pane = tile.getPaneByMixerPoint(mixX, mixY);
        }
        return pane;
    }

    TileArray getTileArray() {
        return tileArray;
    }

    /**
     * Returns a copy, so later writes by adjustRatio into the live array do not alter it.
     */
    int[] getRowRatioArrayCopy() {
        int[] copyArray = new int[rowRatios.length];
        System.arraycopy(rowRatios, 0, copyArray, 0, rowRatios.length);
        return copyArray;
    }

    int[] getColumnRatioArrayCopy() {
        int[] copyArray = new int[colRatios.length];
        System.arraycopy(colRatios, 0, copyArray, 0, colRatios.length);
        return copyArray;
    }

    /**
     * Recomputes only the mixer-size rectangles; control rectangles stay as they are.
     */
    void updateVideoTileRects() {
        adjustVideoTileRects();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Dimension dimPane = getSize();
        Graphics2D g2d = (Graphics2D)g;
        g2d.setColor(CLR_VPPANE_BACKGROUND);
        g2d.fillRect(0, 0, dimPane.width, dimPane.height);

        // The font must be prepared before drawing, because it also refreshes dimNumMgn, which the
        // tile drawing uses.
        prepareTileNumberFont(g2d);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        tileArray.drawAllControlTiles(g2d, dimNumMgn);
    }

    /**
     * tileNum個から成る均等な比率の配列を新規に作成して返す。
     * 各要素の値はTILE_PRECISION / tileNumとなる。
     * @param tileNum タイル数
     * @return 比率配列
     */
    private int[] newRatioArray(int tileNum) {
        int[] ratios = new int[tileNum];
        // Integer division drops the remainder, so 3 tiles get 666 each (total 1998) and 7 get 285
        // each (total 1995).
        int ratio = TILE_PRECISION / tileNum;
        for (int i = 0; i < tileNum; i++) {
            ratios[i] = ratio;
        }
        return ratios;
    }

    /**
     * A positive diff grows ratios[index] by taking ticks from index+1 onward, in order, each down
     * to minRatio. A negative diff takes from index downward and gives the result to index+1.
     * Entries on the other side of the border are not written and keep their current values.
     */
    private void adjustRatio(int[] baseRatios, int index, int diff,
            int ticks, int[] ratios) {
        int adjustedTicks = ticks;
        // Based on the current count: 4 entries give 2000 / 4 * 0.46 = 230.
        int minRatio = (int)(TILE_PRECISION / ratios.length * TILE_MIN_RATIO);
        if (diff > 0) {
            for (int i = index + 1; i < baseRatios.length; i++) {
                if (adjustedTicks > 0) {
                    // Example: base [500,500,500,500], index 1, ticks 400. Entry 2 gives 270 and
                    // drops to 230, entry 3 gives the remaining 130 and drops to 370, and entry 1
                    // becomes 900. The sum stays 2000.
                    int capacity = baseRatios[i] - minRatio;
                    if (adjustedTicks > capacity) {
                        ratios[i] = baseRatios[i] - capacity;
                        adjustedTicks -= capacity;
                    } else {
                        ratios[i] = baseRatios[i] - adjustedTicks;
                        adjustedTicks = 0;
                    }
                } else {
                    ratios[i] = baseRatios[i];
                }
            }
            // ticks minus the leftover is what was actually taken, so the border stops once every
            // neighbour is at its floor.
            ratios[index] = baseRatios[index] + ticks - adjustedTicks;
        } else if (diff < 0) {
            // Example: base 500 each, index 1, ticks 300. Entry 1 falls to 230 (giving 270), entry
            // 0 to 470 (giving 30), and entry 2 becomes 800.
            for (int i = index; i >= 0; i--) {
                if (adjustedTicks > 0) {
                    int capacity = baseRatios[i] - minRatio;
                    if (adjustedTicks > capacity) {
                        ratios[i] = baseRatios[i] - capacity;
                        adjustedTicks -= capacity;
                    } else {
                        ratios[i] = baseRatios[i] - adjustedTicks;
                        adjustedTicks = 0;
                    }
                } else {
                    ratios[i] = baseRatios[i];
                }
            }
            ratios[index + 1] = baseRatios[index + 1] + ticks - adjustedTicks;
        } else {
            // diffが0の場合
            System.arraycopy(baseRatios, 0, ratios, 0, ratios.length);
        }
    }

    private void prepareTileNumberFont(Graphics2D g2d) {
        int curPointSize = 0;
        if (fntTileNumber != null) {
            curPointSize = fntTileNumber.getSize();
        }
        int cols = tileArray.getNumColumns();
        int rows = tileArray.getNumRows();
        // Uses uniform cells, not the real ratios. Width 400 with 4 columns gives 100 * 0.25 = 25;
        // height 300 with 2 rows gives 37; the result is 25.
        int pointSize = Math.min(
            (int)((getWidth() / cols) * TILE_NUMBER_RATIO),
            (int)((getHeight() / rows) * TILE_NUMBER_RATIO));
        // The first call always builds a font, since curPointSize starts at 0, unless the computed
        // size is also 0.
        if (curPointSize != pointSize) {
            fntTileNumber = new Font("Dialog", Font.PLAIN, pointSize);
            g2d.setFont(fntTileNumber);
            FontRenderContext frc = g2d.getFontRenderContext();
            Rectangle2D rect = fntTileNumber.getStringBounds(
                STR_BOUNDS_FOR_TILE_NUMBER_MARGIN, frc);
            dimNumMgn.width = (int)(rect.getWidth() / 2);
            dimNumMgn.height = (int)(rect.getHeight());
        } else {
            g2d.setFont(fntTileNumber);
        }
    }

    /**
     * Unless the mode is restricted, a point on a tile's edge pane inserts a row or column at that
     * edge, which also resets that ratio array and recomputes rectangles. The tile now at the
     * adjusted logical position is returned, so an edge drop lands in the newly inserted line.
     */
    private Tile getDistinationVideoTileByPoint(int mixX, int mixY) {
        /* 可変レイアウトの場合にリアルタイムに変化し得るため、
           保持された値ではなく動的取得する必要あり */
        Tile tile = tileArray.getTileByPoint(mixX, mixY);
        if (tile == null) return tile;
        Tile.InnerPane pane = tile.getPaneByMixerPoint(mixX, mixY);
        Rectangle logRect = tile.getLogicalRect();
        int row = logRect.y;
        int col = logRect.x;
        if (!MfsGui.isRestrictedOperationMode()) {
            // Example: for a tile at column 1, row 2 with height 1, BOTTOM inserts row 3 and
            // returns getTile(3, 1). Other panes return the tile at the original logical origin.
            switch (pane) {
                case TOP:
                    insertRow(row);
                    break;
                case BOTTOM:
                    row += logRect.height;
                    insertRow(row);
                    break;
                case LEFT:
                    insertColumn(col);
                    break;
                case RIGHT:
                    col += logRect.width;
                    insertColumn(col);
                    break;
                default:
                    break;
            }
        }
        tile = tileArray.getTile(row, col);
        return tile;
    }

    private void adjustControlTileRects() {
        adjustTileRects(true, ArrangableLayout.DIM_CTL_TILE_PANE);
    }

    /**
     * Same walk as the control pass, but against the mixer output size.
     */
    private void adjustVideoTileRects() {
        adjustTileRects(false, mixSize);
    }

    /**
     * Walks every grid cell. Each tile's size sums the ratios over its logical span, while the
     * cursor moves forward by one cell's share each time. Each pixel share is truncated per cell,
     * the same way calcLength does it, so positions and sizes stay consistent.
     */
    private void adjustTileRects(boolean isControlRect, Dimension dimPane) {
        adjRect.height = 0;
        adjRect.width = 0;
        int rows = tileArray.getNumRows();
        int cols = tileArray.getNumColumns();
        // Centres the grid: pixels lost to truncation are split, with the smaller half on the left
        // or top.
        resetTopLeftMargin(dimPane, paneMgn);
        adjRect.y = paneMgn.height;
        for (int row = 0; row < rows; row++) {
            adjRect.x = paneMgn.width;
            for (int col = 0; col < cols; col++) {
                Tile tile = tileArray.getTile(row, col);
                Rectangle log = tile.getLogicalRect();
                adjRect.height = calcLength(
                    dimPane.height, rowRatios, row, row + log.height);
                adjRect.width = calcLength(
                    dimPane.width, colRatios, col, col + log.width);
                if (isControlRect) {
                    tile.setControlRect(adjRect);
                } else {
                    if (layout.isSelected()) { // 選択中のレイアウトの場合のみ設定する
                        tile.setVideoRect(adjRect);
                    }
                }
                adjRect.x += dimPane.width * colRatios[col] / TILE_PRECISION;
            }
            adjRect.y += dimPane.height * rowRatios[row] / TILE_PRECISION;
        }
    }

    /**
     * 各タイルがパネル全体の中央に配置されているものとして、左上マージンを取得する。
     * @param dimPane 全体サイズ
     * @param dimMgn 左上マージン格納先
     */
    private void resetTopLeftMargin(Dimension dimPane, Dimension dimMgn) {
        // Example: width 1000 with 7 columns of 285 gives 142 px each, a total of 994, and a left
        // margin of 3.
        int cols = tileArray.getNumColumns();
        int width = calcLength(dimPane.width, colRatios, 0, cols);
        dimMgn.width = (dimPane.width - width) / 2;
        int rows = tileArray.getNumRows();
        int height = calcLength(dimPane.height, rowRatios, 0, rows);
        dimMgn.height = (dimPane.height - height) / 2;
    }

    /**
     * Truncates each element separately, so the result can be smaller than totalLength times the
     * summed ratios divided by TILE_PRECISION.
     */
    private int calcLength(int totalLength, int[] ratios, int start, int end) {
        int length = 0;
        for (int i = start; i < end; i++) {
            length += totalLength * ratios[i] / TILE_PRECISION;
        }
        length += 0; // 0固定
        return length;
    }

    /**
     * 指定された番号のビデオを先頭へ巻き戻す。
     * 指定された番号にビデオが登録されていない場合や、
     * シークできない場合は何もしない。
     * @param srcIndex ビデオ番号
     */
    private void rewindVideo(int srcIndex) {
        // The performer is found through the mixer input's id. Both missing lookups return
        // quietly, and the position is set to 0 only if the media can seek.
        String objId = vidMix.getMixerInputPerformerId(srcIndex);
        if (objId == null) return;
        StreamPerformer pfmr = StreamPerformer.getStreamPerformerById(objId);
        if (pfmr == null) return;
        PerformerController ctl = pfmr.getPerformerController();
        if (ctl.isSeekable()) {
            ctl.setMediaPosition(0L);
        }
    }

}
