package com.bralevio.gui.misc;

/**
 * Standard video resolutions (square pixels) with their names and aspect ratios.
 */
public enum PixelResolution {

    /**
     * getStandardResolutionArray returns these in declaration order, so new entries go into the
     * right group and size position.
     */
    QQVGA("QQVGA", 160, 120, 4, 3), //$NON-NLS-1$
    QVGA("QVGA", 320, 240, 4, 3), //$NON-NLS-1$
    VGA("VGA", 640, 480, 4, 3), //$NON-NLS-1$
    SVGA("SVGA", 800, 600, 4, 3), //$NON-NLS-1$
    XGA("XGA", 1024, 768, 4, 3), //$NON-NLS-1$
    NHD("nHD", 640, 360, 16, 9), //$NON-NLS-1$
    QHD("qHD", 960, 540, 16, 9), //$NON-NLS-1$
    HD("HD", 1280, 720, 16, 9), //$NON-NLS-1$
    FULL_HD("Full HD", 1920, 1080, 16, 9), //$NON-NLS-1$
    UHD_4K("4K UHD", 3840, 2160, 16, 9); //$NON-NLS-1$

    private final String resName;
    private final int width;
    private final int height;
    private final int aspectX;
    private final int aspectY;

    /**
     * The aspect ratio is given and not derived; 1920 x 1080 reduces to 16:9, and 640 x 480
     * reduces to 4:3.
     */
    private PixelResolution(String name, int width, int height, int aspectX, int aspectY) {
        this.resName = name;
        this.width = width;
        this.height = height;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    /** All standard resolutions, the 4:3 ones first, each group from small to large. */
    public static PixelResolution[] getStandardResolutionArray() {
        // values() returns a new array on each call, so callers may change it.
        return values();
    }

    /** The usual name, for example "VGA". */
    public String getName() {
        return resName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The horizontal part of the aspect ratio (16 of 16:9). */
    public int getAspectX() {
        return aspectX;
    }

    /** The vertical part of the aspect ratio (9 of 16:9). */
    public int getAspectY() {
        return aspectY;
    }
}
