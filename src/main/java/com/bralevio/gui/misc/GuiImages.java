package com.bralevio.gui.misc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Draws the icons and cursor images of GuiConstants; the repository holds no image files.
 */
final class GuiImages {

    /** Tile operations that have an icon. */
    enum Tile { INSERT_ROW, REMOVE_ROW, INSERT_COL, REMOVE_COL, MERGE, SPLIT }

    private static final int ICON_SIZE = 16;
    private static final int CURSOR_SIZE = 32;

    private static final Color CLR_GREEN = new Color(40, 160, 60);
    private static final Color CLR_LIGHT_GREEN = new Color(200, 240, 200);
    private static final Color CLR_FRAME = new Color(80, 80, 80);
    private static final Color CLR_REMOVE = new Color(210, 40, 40);
    private static final Color CLR_CELL = new Color(225, 235, 250);

    private GuiImages() {
    }

    /** Tree group node: filled when closed, outlined when open. */
    static Icon newGreenRectIcon(boolean isClosed) {
        BufferedImage img = newImage(ICON_SIZE);
        Graphics2D g2d = img.createGraphics();
        if (isClosed) {
            g2d.setColor(CLR_GREEN);
            g2d.fillRect(3, 3, 10, 10);
        } else {
            g2d.setColor(CLR_LIGHT_GREEN);
            g2d.fillRect(3, 3, 10, 10);
            g2d.setColor(CLR_GREEN);
            // drawRect covers width + 1 pixels, so 9 frames the same pixels 3 to 12 that the fill
            // above covers.
            g2d.drawRect(3, 3, 9, 9);
        }
        g2d.dispose();
        return new ImageIcon(img);
    }

    /** Tree leaf: a short green bar. */
    static Icon newGreenLineIcon() {
        BufferedImage img = newImage(ICON_SIZE);
        Graphics2D g2d = img.createGraphics();
        g2d.setColor(CLR_GREEN);
        g2d.fillRect(3, 7, 10, 3);
        g2d.dispose();
        return new ImageIcon(img);
    }

    /** A tile frame with the line that the operation adds, removes, merges or splits. */
    static Icon newTileIcon(Tile tile) {
        BufferedImage img = newImage(ICON_SIZE);
        Graphics2D g2d = img.createGraphics();
        g2d.setColor(CLR_CELL);
        // The fill covers pixels 1 to 14 of the 16, and drawRect(1, 1, 13, 13) frames exactly
        // those pixels.
        g2d.fillRect(1, 1, 14, 14);
        g2d.setColor(CLR_FRAME);
        g2d.drawRect(1, 1, 13, 13);
        switch (tile) {
        case INSERT_ROW:
            g2d.setColor(CLR_GREEN);
            // Rows 7 and 8 are the middle of the 16-pixel icon; columns 7 and 8 are used the same
            // way below.
            g2d.fillRect(1, 7, 14, 2);
            break;
        case REMOVE_ROW:
            g2d.setColor(CLR_REMOVE);
            g2d.fillRect(1, 7, 14, 2);
            break;
        case INSERT_COL:
            g2d.setColor(CLR_GREEN);
            g2d.fillRect(7, 1, 2, 14);
            break;
        case REMOVE_COL:
            g2d.setColor(CLR_REMOVE);
            g2d.fillRect(7, 1, 2, 14);
            break;
        case MERGE:
            // the inner lines fade out: four cells become one
            g2d.setColor(Color.LIGHT_GRAY);
            // Dashes of 2 pixels on and 2 off.
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                    1.0f, new float[] { 2.0f, 2.0f }, 0.0f));
            g2d.drawLine(2, 7, 13, 7);
            g2d.drawLine(7, 2, 7, 13);
            // The thick frame is drawn after the dashes, so it covers their ends at 2 and 13.
            g2d.setColor(CLR_FRAME);
            g2d.setStroke(new BasicStroke(2.0f));
            g2d.drawRect(2, 2, 11, 11);
            break;
        case SPLIT:
            g2d.setColor(CLR_GREEN);
            g2d.fillRect(1, 7, 14, 2);
            g2d.fillRect(7, 1, 2, 14);
            break;
        default:
            break;
        }
        g2d.dispose();
        return new ImageIcon(img);
    }

    /**
     * An arrow pointing up, turned clockwise by the given degrees (90 = right).
     */
    static Image newArrowCursorImage(int degrees) {
        // The arrow is laid out for a 32-pixel image: its tip is at (16, 4) and it spans x 7 to 25
        // and y 4 to 27, so every turn about the centre stays inside the image.
        Polygon arrow = new Polygon(
                new int[] { 16, 25, 20, 20, 12, 12, 7 },
                new int[] { 4, 14, 14, 27, 27, 14, 14 }, 7);
        // The turn is about the image centre (16, 16); with y growing downwards, positive angles
        // turn clockwise.
        AffineTransform rot = AffineTransform.getRotateInstance(
                Math.toRadians(degrees), CURSOR_SIZE / 2.0, CURSOR_SIZE / 2.0);
        return newCursorImage(rot.createTransformedShape(arrow));
    }

    /**
     * The insertion line with a small triangle on each side pointing at it: a horizontal line
     * for a row, a vertical one for a column.
     */
    static Image newInsertCursorImage(boolean isRow) {
        // The bar covers y 15 to 17; the triangle tips at y 12 and 21 stop 3 pixels short of it on
        // each side.
        Area area = new Area(new Rectangle(4, 15, 24, 3));
        area.add(new Area(new Polygon(
                new int[] { 11, 21, 16 }, new int[] { 5, 5, 12 }, 3)));
        area.add(new Area(new Polygon(
                new int[] { 11, 21, 16 }, new int[] { 28, 28, 21 }, 3)));
        Shape shape = area;
        if (!isRow) {
            // A quarter turn about the centre makes the horizontal bar vertical, for a column.
            AffineTransform rot = AffineTransform.getRotateInstance(
                    Math.toRadians(90), CURSOR_SIZE / 2.0, CURSOR_SIZE / 2.0);
            shape = rot.createTransformedShape(area);
        }
        return newCursorImage(shape);
    }

    /** A black shape with a white outline, so it shows on dark and light video alike. */
    private static Image newCursorImage(Shape shape) {
        BufferedImage img = newImage(CURSOR_SIZE);
        Graphics2D g2d = img.createGraphics();
        // The outline is drawn first and the fill covers its inner half, so about 1.5 pixels of
        // white remain around the black.
        g2d.setColor(Color.WHITE);
        g2d.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g2d.draw(shape);
        g2d.setColor(Color.BLACK);
        g2d.fill(shape);
        g2d.dispose();
        return img;
    }

    /** A transparent square image; drawn without antialiasing, since cursors take no partial alpha. */
    private static BufferedImage newImage(int size) {
        // TYPE_INT_ARGB starts fully transparent, so only the drawn pixels show.
        return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
    }
}
