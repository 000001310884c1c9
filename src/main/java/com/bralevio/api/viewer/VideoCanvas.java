package com.bralevio.api.viewer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows the video of a stream performer: the latest frame fitted into the component with its
 * aspect ratio kept and centred (the same geometry as VisualPanel.getMixingVideoRect), on black.
 */
public class VideoCanvas extends JComponent {

    private static final long serialVersionUID = 1L;

    /** Size used when the video's own size is not known. */
    private static final Dimension DIM_DEFAULT = new Dimension(320, 240);

    private final Dimension defSize;
    private volatile BufferedImage frame = null;
    private volatile long numFrames = 0;

    /**
     * @param defSize the video's own size, or null when unknown.
     */
    public VideoCanvas(Dimension defSize) {
        // Copied because Dimension is mutable and the caller could change it later.
        this.defSize = (defSize == null) ? null : new Dimension(defSize);
        setOpaque(true);
        setBackground(Color.BLACK);
        setPreferredSize((defSize == null) ? DIM_DEFAULT : defSize);
    }

    /**
     * @return the video's own size, or null when unknown.
     */
    public Dimension getDefaultVideoSize() {
        return (defSize == null) ? null : new Dimension(defSize);
    }

    /**
     * Shows a frame. May be called from any thread; the image must not be changed afterwards.
     */
    public void setFrame(BufferedImage img) {
        frame = img;
        numFrames++;
        repaint();
    }

    /** @return the frame shown last, or null. */
    public BufferedImage getFrame() {
        return frame;
    }

    /** @return how many frames were given so far. */
    public long getNumFrames() {
        return numFrames;
    }

    /** Removes the frame (the canvas turns black). */
    public void clearFrame() {
        frame = null;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        int cw = getWidth();
        int ch = getHeight();
        // The component is opaque, so every pixel is painted, and the bars around the video stay
        // black.
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, cw, ch);
        // The volatile field is read once, so a concurrent setFrame cannot swap the image between
        // the null check and drawing.
        BufferedImage img = frame;
        if (img == null || cw <= 0 || ch <= 0) {
            return;
        }
        float mw = img.getWidth();
        float mh = img.getHeight();
        int x;
        int y;
        int w;
        int h;
        // Same arithmetic as VisualPanel.getMixingVideoRect, so mouse points map to mixer pixels.
        if (((float) cw / (float) ch) < (mw / mh)) {
            w = cw;
            h = (int) (mh * w / mw);
            y = (int) ((ch - h) / 2.0F);
            x = 0;
        } else {
            h = ch;
            w = (int) (mw * h / mh);
            y = 0;
            x = (int) ((cw - w) / 2.0F);
        }
        // A copy of the Graphics keeps the interpolation hint from leaking into later painting; it
        // is disposed even if drawing throws.
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.drawImage(img, x, y, w, h, null);
        } finally {
            g2.dispose();
        }
    }
}
