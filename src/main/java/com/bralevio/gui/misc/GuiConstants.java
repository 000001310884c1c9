package com.bralevio.gui.misc;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.FontUIResource;

/**
 * Borders, insets, fonts, colors, sizes, icons and cursors shared by the GUI.
 * Insets names give their values: INSETS_T16_B01_LR08 is top 16, bottom 1, left and right 8.
 */
public final class GuiConstants {

// Borders: general

    public static final Border BDR_EMPTY = BorderFactory.createEmptyBorder();
    /**
     * The argument order is top, left, bottom, right. LR4 below is (0, 4, 0, 4), so there is no
     * space above or below.
     */
    public static final Border BDR_EMPTY_4 = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    public static final Border BDR_EMPTY_8 = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    public static final Border BDR_EMPTY_LR4 = BorderFactory.createEmptyBorder(0, 4, 0, 4);
    public static final Border BDR_EMPTY_LR24 = BorderFactory.createEmptyBorder(0, 24, 0, 24);
    public static final Border BDR_EMPTY_TB4 = BorderFactory.createEmptyBorder(4, 0, 4, 0);
    public static final Border BDR_ETCHED = BorderFactory.createEtchedBorder();
    /** 8 pixels of space around an etched line (scrolled lists and trees). */
    public static final Border BDR_EMPTY_ETCHED_8 = BorderFactory.createCompoundBorder(
            BDR_EMPTY_8, BDR_ETCHED);
    public static final Border BDR_LOWERED_BEVEL =
            BorderFactory.createBevelBorder(BevelBorder.LOWERED);

// Borders: dialogs (title at north, main pane, buttons at south)

    public static final Border BDR_NORTH_PANE = BorderFactory.createEmptyBorder(16, 16, 8, 16);
    public static final Border BDR_MAIN_PANE = BorderFactory.createEmptyBorder(0, 8, 0, 8);
    public static final Border BDR_SOUTH_PANE = BorderFactory.createEmptyBorder(8, 16, 16, 16);
    /** Panels (grids, tables) inside the main pane. */
    public static final Border BDR_INNER_MAIN = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    /** Button rows under a table or list inside the main pane. */
    public static final Border BDR_INNER_FUNC = BorderFactory.createEmptyBorder(0, 8, 8, 8);
    /** Button rows at the south of an inner panel. */
    public static final Border BDR_SOUTH_BOX = BorderFactory.createEmptyBorder(8, 0, 0, 0);

// Borders: system property dialog

    public static final Border BDR_SP_WITH_TITLE = BorderFactory.createEmptyBorder(8, 16, 16, 16);
    public static final Border BDR_SP_WO_TITLE = BorderFactory.createEmptyBorder(16, 16, 16, 16);
    public static final Border BDR_SP_TITLE = BorderFactory.createEmptyBorder(8, 0, 16, 0);
    public static final Border BDR_SP_TABBED_INNER = BorderFactory.createEmptyBorder(8, 8, 8, 8);
    public static final Border BDR_WMV_ENC_PARAMS = BorderFactory.createEmptyBorder(8, 8, 8, 8);

// Borders: console

    public static final Border BDR_CONS_MAIN_PANE = BorderFactory.createEmptyBorder(4, 0, 4, 0);
    public static final Border BDR_CONS_TAB_TITLE = BorderFactory.createEmptyBorder(8, 8, 4, 8);
    public static final Border BDR_CONS_TAB_NORTH = BorderFactory.createEmptyBorder(8, 8, 4, 8);
    public static final Border BDR_CONS_TAB_SOUTH = BorderFactory.createEmptyBorder(4, 8, 8, 8);
    public static final Border BDR_CONS_TAB_CENTER = BorderFactory.createEmptyBorder(4, 8, 4, 8);
    public static final Border BDR_CONS_TAB_COMPBOX = BorderFactory.createEmptyBorder(4, 16, 4, 8);
    /** Control row at the north of a stream tab. */
    public static final Border BDR_CONS_TAB_NCTRL = BorderFactory.createEmptyBorder(4, 8, 4, 8);
    /** Scrolled text in the centre of a stream tab. */
    public static final Border BDR_CONS_TAB_CCTRL = BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(4, 8, 8, 8), BDR_ETCHED);
    public static final Border BDR_RES_MON_PANE = BorderFactory.createEmptyBorder(4, 4, 4, 4);
    public static final Border BDR_RES_MON = BorderFactory.createEmptyBorder(4, 8, 4, 8);

// Borders: main window

    public static final Border BDR_VISPNL_NORTH = BorderFactory.createEmptyBorder(8, 16, 8, 16);
    public static final Border BDR_VISPNL_SOUTH = BorderFactory.createEmptyBorder(4, 16, 8, 16);

// Insets (grid bag layouts)

    public static final Insets INSETS_TBLR01 = new Insets(1, 1, 1, 1);
    public static final Insets INSETS_TB01_LR00 = new Insets(1, 0, 1, 0);
    public static final Insets INSETS_TB01_LR08 = new Insets(1, 8, 1, 8);
    public static final Insets INSETS_TB12_LR08 = new Insets(12, 8, 12, 8);
    /**
     * The 16 pixels below put space between one group of grid rows and the next, as between the
     * file row and the format rows.
     */
    public static final Insets INSETS_T01_B16_LR01 = new Insets(1, 1, 16, 1);
    public static final Insets INSETS_T01_B16_LR08 = new Insets(1, 8, 16, 8);
    public static final Insets INSETS_T04_B01_LR08 = new Insets(4, 8, 1, 8);
    public static final Insets INSETS_T08_B01_LR00 = new Insets(8, 0, 1, 0);
    public static final Insets INSETS_T08_B01_LR08 = new Insets(8, 8, 1, 8);
    public static final Insets INSETS_T08_BLR01 = new Insets(8, 1, 1, 1);
    public static final Insets INSETS_T16_B01_LR08 = new Insets(16, 8, 1, 8);
    public static final Insets INSETS_T16_BLR01 = new Insets(16, 1, 1, 1);
    public static final Insets INSETS_T24_B01_LR08 = new Insets(24, 8, 1, 8);
    public static final Insets INSETS_T32_B01_LR08 = new Insets(32, 8, 1, 8);
    public static final Insets INSETS_T48_B01_LR08 = new Insets(48, 8, 1, 8);
    /**
     * The 48 pixels above set a full-width row, such as the previewer selector, well apart from
     * the rows above.
     */
    public static final Insets INSETS_T48_BLR01 = new Insets(48, 1, 1, 1);
    public static final Insets INSETS_T96_BLR01 = new Insets(96, 1, 1, 1);
    /** Label and value rows of the renderer reports in the console. */
    public static final Insets INSETS_EACH_REPORT = new Insets(2, 8, 2, 8);
    /** The mixer format box under its check box: indented to the check box text. */
    public static final Insets INSETS_IN_MIX_FMT_BOX = new Insets(1, 24, 8, 1);

// Fonts

    /** The look and feel's default font (a UI resource, so the look and feel may replace it). */
    public static final Font FONT_GUI_DEFAULT = new FontUIResource(Font.DIALOG, Font.PLAIN, 12);
    /**
     * Monospaced, so columns of text in reports line up.
     */
    public static final Font FONT_TEXT_12PT = new Font(Font.MONOSPACED, Font.PLAIN, 12);
    public static final Font FONT_ITEM_14PT = new Font(Font.DIALOG, Font.PLAIN, 14);
    public static final Font FONT_ITEM_18PT = new Font(Font.DIALOG, Font.PLAIN, 18);
    public static final Font FONT_TITLE_16PT = new Font(Font.DIALOG, Font.BOLD, 16);
    public static final Font FONT_TITLE_20PT = new Font(Font.DIALOG, Font.BOLD, 20);
    public static final Font FONT_CONS_PANEL_TITLE = new Font(Font.DIALOG, Font.BOLD, 18);
    public static final Font FONT_MENU_TITLE = new Font(Font.DIALOG, Font.BOLD, 18);
    public static final Font FONT_MENU_ITEM = new Font(Font.DIALOG, Font.PLAIN, 16);

// Colors

    /** Painted buttons and text buttons under the mouse. */
    public static final Color CLR_ON_MOUSE = new Color(0, 120, 215);
    /** Painted buttons and text buttons without the mouse. */
    public static final Color CLR_OFF_MOUSE = new Color(64, 64, 64);
    public static final Color CLR_TEXT_BACKGROUND = Color.WHITE;

// Sizes

    public static final Dimension DEF_CONTENT_PANE_SIZE = new Dimension(960, 540);
    public static final Dimension DEF_DIALOG_WINDOW_SIZE = new Dimension(640, 480);
    public static final Dimension DEF_SYSPROP_WINDOW_SIZE = new Dimension(800, 600);
    public static final Dimension MIN_WINDOW_SIZE = new Dimension(320, 240);
    /** Painted icon buttons draw in 20x20. */
    public static final Dimension DIM_NORMAL_ICON_BUTTON = new Dimension(20, 20);

// Icons (tree nodes, tile operations)

    public static final Icon ICON_GREEN_RECT1 = GuiImages.newGreenRectIcon(true);
    public static final Icon ICON_GREEN_RECT2 = GuiImages.newGreenRectIcon(false);
    public static final Icon ICON_GREEN_LINE = GuiImages.newGreenLineIcon();
    public static final Icon ICON_INSERT_ROW = GuiImages.newTileIcon(GuiImages.Tile.INSERT_ROW);
    public static final Icon ICON_REMOVE_ROW = GuiImages.newTileIcon(GuiImages.Tile.REMOVE_ROW);
    public static final Icon ICON_INSERT_COL = GuiImages.newTileIcon(GuiImages.Tile.INSERT_COL);
    public static final Icon ICON_REMOVE_COL = GuiImages.newTileIcon(GuiImages.Tile.REMOVE_COL);
    public static final Icon ICON_MERGE_TILE = GuiImages.newTileIcon(GuiImages.Tile.MERGE);
    public static final Icon ICON_SPLIT_TILE = GuiImages.newTileIcon(GuiImages.Tile.SPLIT);

// Cursor images (for GuiUtilities.createCursor; the hot spot is the centre)

    public static final Image CURSOR_DIR_UP = GuiImages.newArrowCursorImage(0);
    public static final Image CURSOR_DIR_RIGHT = GuiImages.newArrowCursorImage(90);
    public static final Image CURSOR_DIR_DOWN = GuiImages.newArrowCursorImage(180);
    public static final Image CURSOR_DIR_LEFT = GuiImages.newArrowCursorImage(270);
    /**
     * true gives the row cursor, false the column cursor, as with ICON_INSERT_ROW and
     * ICON_INSERT_COL.
     */
    public static final Image CURSOR_INSERT_ROW = GuiImages.newInsertCursorImage(true);
    public static final Image CURSOR_INSERT_COL = GuiImages.newInsertCursorImage(false);

    /**
     * Only constants live here, so no instance is made.
     */
    private GuiConstants() {
    }
}
