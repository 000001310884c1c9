/*
 * Supplies the default application identity and the factories for the GUI. main builds an instance
 * from the command-line arguments and calls initialize, which hands those arguments and the
 * instance to MfsGui.setup. The other methods answer queries with a fixed name, version and
 * feature flags, or create the default splash window, property panel and console menu. The only
 * state that changes is the restricted-mode flag and a cache of icons drawn on first request.
 */
package com.bralevio.gui;

import com.bralevio.gui.console.ConsoleMenu;
import com.bralevio.gui.console.DefaultConsoleMenu;
import com.bralevio.gui.dialog.property.DefaultSystemPropertyPanel;
import com.bralevio.gui.dialog.property.SystemPropertyPanel;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * デフォルトのアプリケーション・コンポーネントであり、プログラムの開始点 (main) を持つ.
 */
public class DefaultAppComponent implements AppComponent {

    /**
     * Read from the gui bundle when the class initializes; used as the name, the window title, the
     * splash text and in the version dialog.
     */
    public static final String STR_APPLICATION_NAME = Messages.getString("DefaultAppComponent.0"); //$NON-NLS-1$
    private static final String STR_VERSION = "1.0.0"; //$NON-NLS-1$
    /**
     * A format string that showVersionDialog fills with the application name and the version, in
     * that order.
     */
    private static final String FSTR_VERSION_INFO = Messages.getString("DefaultAppComponent.1"); //$NON-NLS-1$

    private final String[] args;
    /**
     * Plain field with no synchronization; it is read and written only through the two accessors
     * below.
     */
    private boolean restricted = false;
    /**
     * Stays null until the first getIconImages call draws the icons.
     */
    private Image[] iconImages = null;

    public static void main(String[] args) {
        new DefaultAppComponent(args).initialize();
    }

    public DefaultAppComponent(String[] args) {
        this.args = args;
    }

    public String getApplicationName() {
        return STR_APPLICATION_NAME;
    }

    public String getVersion() {
        return STR_VERSION;
    }

    public String getWindowTitle() {
        return STR_APPLICATION_NAME;
    }

    public void printApplicationStatus() {
        System.out.println(STR_APPLICATION_NAME + " " + STR_VERSION); //$NON-NLS-1$
    }

    /**
     * 起動時とリブート時に呼ばれる.
     */
    public void initialize() {
        // All setup work is left to MfsGui.setup, which receives this component so it can call
        // back into the methods below.
        MfsGui.setup(args, this);
    }

    public void startup() {
    }

    public void cleanup() {
    }

    /**
     * 16, 32, 48 ピクセルの角丸の再生マークを描く.
     */
    public synchronized Image[] getIconImages() {
        // The method is synchronized and checks this cache, so the icons are drawn once and later
        // calls return the same array.
        if (iconImages == null) {
            int[] sizes = { 16, 32, 48 };
            iconImages = new Image[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                int s = sizes[i];
                BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setColor(new Color(0x20, 0x60, 0xA0));
                // The corner arc grows with the size, for example 4 pixels at 16 and 12 pixels at
                // 48.
                g.fillRoundRect(0, 0, s, s, s / 4, s / 4);
                g.setColor(Color.WHITE);
                // For s = 48 the triangle's corners are (16,12), (16,36) and (36,24), so it points
                // right and is centred vertically.
                g.fillPolygon(new int[] { s / 3, s / 3, s * 3 / 4 }, new int[] { s / 4, s * 3 / 4, s / 2 }, 3);
                // Releases the drawing context; the pixels already drawn stay in the image.
                g.dispose();
                iconImages[i] = img;
            }
        }
        return iconImages;
    }

    public void showVersionDialog() {
        // Uses the focused window as the parent, so the popup appears over whichever window is
        // active.
        PopupMessage.message(GuiUtilities.getFocusedWindow(),
                String.format(FSTR_VERSION_INFO, STR_APPLICATION_NAME, STR_VERSION));
    }

    public SplashWindow newSplashWindow() {
        // Each call returns a new splash window with the same name and version.
        return new DefaultSplashWindow(STR_APPLICATION_NAME, STR_VERSION);
    }

    public SystemPropertyPanel newSystemPropertyPanel() {
        return new DefaultSystemPropertyPanel();
    }

    public ConsoleMenu newConsoleMenu() {
        return new DefaultConsoleMenu();
    }

    public boolean isAutoRewindOnFileMoved() {
        return true;
    }

    /**
     * false: the audio mixer keeps the volumes the user sets ("Tiled videos only" applies).
     */
    public boolean isVolumeOnForZeroTiledVideo() {
        return false;
    }

    public boolean isRestrictedOperationMode() {
        return restricted;
    }

    public void setRestrictedOperationMode(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean useMotionMenuInMainWindow() {
        return true;
    }

    public boolean useSessionMenu() {
        return true;
    }
}
