package com.bralevio.api.stream;

import java.awt.Rectangle;

/**
 * A tile of the mixer's layout, in mixer pixels, and whether it is the selected one.
 */
public class TileRect {

    private Rectangle rect = new Rectangle();
    private boolean selected = false;

    public TileRect() {
    }

    public void setRect(Rectangle rect) {
        // Copied in and out so callers cannot change the tile's rectangle; null becomes an empty
        // rectangle.
        this.rect = (rect == null) ? new Rectangle() : new Rectangle(rect);
    }

    public Rectangle getRect() {
        return new Rectangle(rect);
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
