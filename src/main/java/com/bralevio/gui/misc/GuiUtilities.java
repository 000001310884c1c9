package com.bralevio.gui.misc;

import com.bralevio.gui.AppComponent;
import com.bralevio.gui.MfsGui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * Small static helpers for windows, borders, cursors and text fields.
 */
public final class GuiUtilities {

    private GuiUtilities() {
    }

    /**
     * The application's icon images, for Window.setIconImages.
     * Empty when the application component gives none.
     */
    public static List<Image> createIconList() {
        // A new list on each call, so callers may change it.
        List<Image> lsIcon = new ArrayList<Image>();
        AppComponent appComp = MfsGui.getAppComponent();
        if (appComp != null) {
            Image[] images = appComp.getIconImages();
            if (images != null) {
                lsIcon.addAll(Arrays.asList(images));
            }
        }
        return lsIcon;
    }

    /** The window that has the keyboard focus, or null when no window of this program has it. */
    public static Window getFocusedWindow() {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
    }

    /** An etched line with the title at its top left. */
    public static Border createTitledEtchedBorder(String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
    }

    /** A title with no line. */
    public static Border createTitledEmptyBorder(String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title);
    }

    /**
     * A cursor from the image, with its hot spot in the centre.
     * Gives the default cursor where custom cursors are not possible (headless, or the
     * platform has none).
     */
    public static Cursor createCursor(Image image, String name) {
        // Toolkit cursor calls throw HeadlessException when headless.
        if (GraphicsEnvironment.isHeadless()) {
            return Cursor.getDefaultCursor();
        }
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension size = tk.getBestCursorSize(image.getWidth(null), image.getHeight(null));
        // getBestCursorSize gives 0 x 0 when the platform has no custom cursors.
        if ((size.width <= 0) || (size.height <= 0)) {
            return Cursor.getDefaultCursor();
        }
        // The hot spot comes from the size the toolkit will use, not from the image: a 32 x 32
        // best size puts it at (16, 16).
        Point hotSpot = new Point(size.width / 2, size.height / 2);
        return tk.createCustomCursor(image, hotSpot, name);
    }

    /** Where the mouse pointer is, in the component's coordinates. */
    public static Point getMousePointOnComponent(Component comp) {
        // Stays (0, 0) when the pointer position is unknown.
        Point pt = new Point();
        // null when the pointer is on a screen device of which nothing is known
        PointerInfo info = MouseInfo.getPointerInfo();
        if (info != null) {
            // getLocation is in screen coordinates; convertPointFromScreen changes pt in place.
            pt = info.getLocation();
            SwingUtilities.convertPointFromScreen(pt, comp);
        }
        return pt;
    }

    /** Keeps the field at its preferred height when a box layout gives it more room. */
    public static void setFixedHeightByPreferredSize(JTextField txtField) {
        Dimension max = txtField.getMaximumSize();
        // Only the height is capped; the field may still grow in width.
        max.height = txtField.getPreferredSize().height;
        txtField.setMaximumSize(max);
    }

    /** Fixes the field to the given width and its preferred height. */
    public static void setFixedSize(JTextField txtField, int width) {
        // All three sizes are set, so layouts that read any one of them give the same size.
        Dimension dim = new Dimension(width, txtField.getPreferredSize().height);
        txtField.setPreferredSize(dim);
        txtField.setMinimumSize(dim);
        txtField.setMaximumSize(dim);
    }
}
