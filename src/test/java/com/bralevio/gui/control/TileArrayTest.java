package com.bralevio.gui.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

/** The tile rules the mixer layout rests on: merge, split, rows through a merged tile. */
class TileArrayTest {

    /** Gives every cell a 100x100 control rectangle over its logical span, as TilePane does. */
    private static void layout(TileArray ta) {
        // Every cell gets a rectangle, hidden ones included; a 2x2 merged tile at (0,0) gets
        // (0,0,200,200).
        for (int row = 0; row < ta.getNumRows(); row++) {
            for (int col = 0; col < ta.getNumColumns(); col++) {
                Tile tile = ta.getTile(row, col);
                Rectangle log = tile.getLogicalRect();
                tile.setControlRect(new Rectangle(col * 100, row * 100, log.width * 100, log.height * 100));
            }
        }
    }

    @Test
    void mergeKeepsTheVideoAndSplitGivesItBackToTheTopLeftTile() {
        TileArray ta = new TileArray(null);
        // The array starts as one cell, so one row and one column make it 2x2.
        ta.insertRow(1);
        ta.insertColumn(1);
        layout(ta);
        ta.getTile(1, 1).setVideoIndex(3);
        ta.getTile(1, 1).setPerformerId("p3"); //$NON-NLS-1$

        // a selection touching all four tiles; the merged tile is left unselected, as the pane's selection is
        ta.updateSelection(new Rectangle(50, 50, 100, 100));
        ta.mergeTile(new Rectangle(50, 50, 100, 100));
        Tile merged = ta.getTile(0, 0);
        assertFalse(merged.isSelected());
        assertEquals(new Rectangle(0, 0, 2, 2), merged.getLogicalRect());
        // The video and performer move from the covered tile (1,1) to the top-left tile.
        assertEquals(3, merged.getVideoIndex());
        assertEquals("p3", merged.getPerformerId()); //$NON-NLS-1$
        assertFalse(ta.getTile(1, 1).isAvailable());
        assertEquals(-1, ta.getTile(1, 1).getVideoIndex());
        assertSame(merged, ta.getTileByVideoIndex(3));
        assertEquals(null, ta.getTileByTileNumber(1));

        // The merge changed the logical spans, and splitTile finds the tile by its control
        // rectangle, so layout runs again.
        layout(ta);
        ta.splitTile(merged.getControlRect());
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) {
                Tile tile = ta.getTile(row, col);
                assertTrue(tile.isAvailable());
                assertEquals(new Rectangle(col, row, 1, 1), tile.getLogicalRect());
            }
        }
        assertSame(ta.getTile(0, 0), ta.getTileByVideoIndex(3));
        // Tile (1,1) carries number 3, while video 3 stays with the top-left tile.
        assertSame(ta.getTile(1, 1), ta.getTileByTileNumber(3));
    }

    @Test
    void rowsInsertedAndRemovedThroughAMergedTile() {
        TileArray ta = new TileArray(null);
        ta.insertRow(1);
        layout(ta);
        ta.getTile(0, 0).setVideoIndex(0);
        // This rectangle covers both rows of column 0, making a 1x2 tile.
        ta.mergeTile(new Rectangle(0, 0, 100, 200));

        // a row inside the span stretches the merged tile and its new cell stays hidden
        ta.insertRow(1);
        assertEquals(3, ta.getNumRows());
        assertEquals(new Rectangle(0, 0, 1, 3), ta.getTile(0, 0).getLogicalRect());
        assertFalse(ta.getTile(1, 0).isAvailable());

        // removing the top row hands the span and the video to the tile below
        ta.removeRow(0);
        Tile top = ta.getTile(0, 0);
        assertTrue(top.isAvailable());
        assertEquals(new Rectangle(0, 0, 1, 2), top.getLogicalRect());
        assertEquals(0, top.getVideoIndex());

        // with nothing selected the last rows go, but one row always stays
        for (int i = 0; i < 3; i++) {
            // With an empty selection the last row goes; three removals from two rows still leave
            // one.
            ta.removeRow(new Rectangle());
        }
        assertEquals(1, ta.getNumRows());
        assertEquals(new Rectangle(0, 0, 1, 1), ta.getTile(0, 0).getLogicalRect());
        assertEquals(0, ta.getTile(0, 0).getVideoIndex());
    }
}
