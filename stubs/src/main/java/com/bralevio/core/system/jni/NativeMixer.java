// Stand-in for the native media module: the video/audio mixer (compositor) of a segment.
package com.bralevio.core.system.jni;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mixer of a segment whose source is a mixer: at its size and frame rate it draws the latest
 * frame of each input into the tile or box rectangle set for it, and mixes the inputs' audio with
 * their gains. Inputs are segments with a mixer sink of the same name; an input id is the id of
 * that segment. All setters only store values and return at once (safe on the EDT).
 */
public final class NativeMixer extends MediaSource {

    /** Interpolation: nearest neighbour, bilinear, bicubic. */
    public static final int INTERPOLATION_NEAREST = 0;
    public static final int INTERPOLATION_BILINEAR = 1;
    public static final int INTERPOLATION_BICUBIC = 2;

    private static final Object HUB = new Object();
    private static final Map<String, NativeMixer> MIXERS = new HashMap<String, NativeMixer>();
    private static final Map<String, List<Port>> PORTS = new HashMap<String, List<Port>>();

    private static final Color CLR_TILE = new Color(24, 24, 24);
    private static final Color CLR_TILE_BORDER = new Color(64, 64, 64);
    private static final Color CLR_SELECTED = new Color(255, 200, 0);

    private final String name;
    private final int width;
    private final int height;
    private final double fps;
    private final NativeFormat audFmt;
    private final NativeMixerListener listener;

    // layout (guarded by this)
    private List<Rectangle> tiles = new ArrayList<Rectangle>();
    private List<Integer> selectedTiles = new ArrayList<Integer>();
    private final Map<String, Rectangle> tileInputs = new LinkedHashMap<String, Rectangle>();
    private String baseBoxType = "horizontal"; //$NON-NLS-1$
    private Rectangle baseBox = new Rectangle();
    private final Map<String, Box> boxInputs = new LinkedHashMap<String, Box>();
    private double boxAlpha = 1.0;
    private int interpolation = INTERPOLATION_BILINEAR;
    private final Map<String, String> captions = new HashMap<String, String>();
    private final Map<String, Double> gains = new HashMap<String, Double>();

    private volatile boolean running = false;
    private Thread vidThread = null;
    private Thread audThread = null;

    private static final class Box {
        final Rectangle rect;
        final double ratio;
        final int lines;

        Box(Rectangle rect, double ratio, int lines) {
            this.rect = rect;
            this.ratio = ratio;
            this.lines = lines;
        }
    }

    /** Without width and height the mixer has no video; without audFmt no audio. */
    NativeMixer(String name, int width, int height, double fps, NativeFormat audFmt, NativeMixerListener listener) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.fps = fps > 0 ? fps : 30;
        this.audFmt = Effects.pcm(audFmt);
        this.listener = listener;
    }

    static NativeMixer find(String name) {
        synchronized (HUB) {
            return MIXERS.get(name);
        }
    }

    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getFps() {
        return fps;
    }

    /** The mixed audio format, or null. */
    public NativeFormat getMixedAudioFormat() {
        return audFmt;
    }

    /** The inputs now attached, in attach order. */
    public List<NativeMixerInput> getInputList() {
        List<NativeMixerInput> list = new ArrayList<NativeMixerInput>();
        for (Port p : ports()) list.add(p.info());
        return list;
    }

    // ---------------------------------------------------------------- layout

    /**
     * All tile rectangles in mixer pixels (empty tiles are drawn dark, the selected ones with a
     * border).
     * @param selectedIndexes indexes of the selected tiles (a drag selects several).
     */
    public synchronized void setTileList(List<Rectangle> tileList, List<Integer> selectedIndexes) {
        List<Rectangle> copy = new ArrayList<Rectangle>();
        for (Rectangle r : tileList) copy.add(new Rectangle(r));
        tiles = copy;
        selectedTiles = new ArrayList<Integer>(selectedIndexes);
    }

    /** Puts an input into a tile rectangle (it leaves the box); null takes it out. */
    public synchronized void setTileInput(String inputId, Rectangle rect) {
        boxInputs.remove(inputId);
        if (rect == null) tileInputs.remove(inputId);
        else tileInputs.put(inputId, new Rectangle(rect));
    }

    /** The whole video box: "horizontal" or "vertical" and its rectangle. */
    public synchronized void setBaseBox(String boxType, Rectangle rect) {
        baseBoxType = boxType;
        baseBox = new Rectangle(rect);
    }

    /**
     * Puts an input into the box (it leaves its tile); an empty rectangle hides it.
     * @param ratio the input's share of the box.
     * @param reflectionLines lines of mirrored reflection drawn under it.
     */
    public synchronized void setBoxInput(String inputId, Rectangle rect, double ratio, int reflectionLines) {
        tileInputs.remove(inputId);
        boxInputs.put(inputId, new Box(new Rectangle(rect), ratio, reflectionLines));
    }

    /** Opacity of the box inputs, 0..1. */
    public synchronized void setBoxAlpha(double alpha) {
        boxAlpha = Math.max(0, Math.min(1, alpha));
    }

    /** INTERPOLATION_NEAREST, _BILINEAR or _BICUBIC. */
    public synchronized void setInterpolation(int method) {
        interpolation = method;
    }

    /** Caption text drawn over an input; null removes it. */
    public synchronized void setCaption(String inputId, String text) {
        if (text == null || text.isEmpty()) captions.remove(inputId);
        else captions.put(inputId, text);
    }

    /** Audio gain of an input, 0..1 (default 1). */
    public synchronized void setAudioGain(String inputId, double gain) {
        gains.put(inputId, gain);
    }

    /** Freezes the input's picture and mutes its audio in this mixer. */
    public void pauseInput(String inputId) {
        Port p = port(inputId);
        if (p != null) p.paused = true;
    }

    public void resumeInput(String inputId) {
        Port p = port(inputId);
        if (p != null) p.paused = false;
    }

    /** Detaches the input until its segment is opened again. */
    public void removeInput(String inputId) {
        Port p = port(inputId);
        if (p == null) return;
        synchronized (HUB) {
            p.removed = true;
        }
        synchronized (this) {
            tileInputs.remove(inputId);
            boxInputs.remove(inputId);
        }
        notifyInputs(name);
    }

    // ---------------------------------------------------------------- MediaSource

    @Override
    void open() throws IOException {
        synchronized (HUB) {
            if (MIXERS.containsKey(name)) throw new IOException("mixer already open: " + name); //$NON-NLS-1$
            MIXERS.put(name, this);
        }
        notifyInputs(name);
    }

    @Override
    void start() {
        running = true;
        if (width > 0 && height > 0) vidThread = startThread("mixer-video-" + name, this::videoLoop); //$NON-NLS-1$
        if (audFmt != null) audThread = startThread("mixer-audio-" + name, this::audioLoop); //$NON-NLS-1$
    }

    @Override
    void stop() {
        running = false;
        stopThread(vidThread);
        stopThread(audThread);
        vidThread = null;
        audThread = null;
    }

    @Override
    void close() {
        synchronized (HUB) {
            if (MIXERS.get(name) == this) MIXERS.remove(name);
        }
    }

    @Override
    NativeFormat getVideoFormat() {
        return width > 0 && height > 0 ? NativeFormat.video(width, height, fps) : null;
    }

    @Override
    NativeFormat getAudioFormat() {
        return audFmt;
    }

    // ---------------------------------------------------------------- composing

    private void videoLoop() {
        long period = (long) (1e9 / fps);
        long next = System.nanoTime();
        while (running) {
            seg.deliverVideo(compose());
            next += period;
            long late = System.nanoTime() - next;
            if (late > period) {
                seg.addDroppedFrames((int) (late / period));
                next += (late / period) * period;
            }
            if (!sleepUntil(next)) break;
        }
    }

    /** Draws one mixed frame. */
    BufferedImage compose() {
        Map<String, BufferedImage> frames = new HashMap<String, BufferedImage>();
        for (Port p : ports()) {
            if (p.frame != null) frames.put(p.seg.getId(), p.frame);
        }
        BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        synchronized (this) {
            Object hint = interpolation == INTERPOLATION_NEAREST ? RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR
                : interpolation == INTERPOLATION_BICUBIC ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                : RenderingHints.VALUE_INTERPOLATION_BILINEAR;
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(Color.BLACK);
            g.fillRect(0, 0, width, height);
            for (Rectangle r : tiles) {
                g.setColor(CLR_TILE);
                g.fill(r);
                g.setColor(CLR_TILE_BORDER);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
            }
            for (Map.Entry<String, Rectangle> e : tileInputs.entrySet()) {
                BufferedImage img = frames.get(e.getKey());
                if (img != null) drawFitted(g, img, e.getValue());
            }
            for (int sel : selectedTiles) {
                if (sel < 0 || sel >= tiles.size()) continue;
                Rectangle r = tiles.get(sel);
                g.setColor(CLR_SELECTED);
                g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
                g.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
            }
            Composite comp = g.getComposite();
            for (Map.Entry<String, Box> e : boxInputs.entrySet()) {
                BufferedImage img = frames.get(e.getKey());
                Rectangle r = e.getValue().rect;
                if (img == null || r.isEmpty() || boxAlpha <= 0) continue;
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) boxAlpha));
                g.drawImage(img, r.x, r.y, r.width, r.height, null);
                drawReflection(g, img, r, e.getValue().lines);
                g.setComposite(comp);
            }
            for (Map.Entry<String, String> e : captions.entrySet()) {
                Rectangle r = tileInputs.get(e.getKey());
                if (r == null && boxInputs.containsKey(e.getKey())) r = boxInputs.get(e.getKey()).rect;
                if (r != null && !r.isEmpty() && frames.containsKey(e.getKey())) drawCaption(g, e.getValue(), r);
            }
        }
        g.dispose();
        return out;
    }

    /** Draws the image into the rectangle with its aspect ratio kept, centred. */
    private static void drawFitted(Graphics2D g, BufferedImage img, Rectangle r) {
        double scale = Math.min((double) r.width / img.getWidth(), (double) r.height / img.getHeight());
        int w = (int) Math.round(img.getWidth() * scale);
        int h = (int) Math.round(img.getHeight() * scale);
        g.drawImage(img, r.x + (r.width - w) / 2, r.y + (r.height - h) / 2, w, h, null);
    }

    /** Mirrors the bottom of the drawn picture below it, fading out. */
    private void drawReflection(Graphics2D g, BufferedImage img, Rectangle r, int lines) {
        if (lines <= 0) return;
        double srcPerLine = (double) img.getHeight() / r.height;
        for (int i = 0; i < lines && i < r.height; i++) {
            float a = (float) (boxAlpha * 0.5 * (1.0 - (double) i / lines));
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, a));
            int sy = Math.max(0, (int) ((r.height - 1 - i) * srcPerLine));
            int y = r.y + r.height + i;
            g.drawImage(img, r.x, y, r.x + r.width, y + 1, 0, sy, img.getWidth(), sy + 1, null);
        }
    }

    private static void drawCaption(Graphics2D g, String text, Rectangle r) {
        java.awt.Shape clip = g.getClip();
        try {
            g.clipRect(r.x, r.y, r.width, r.height); // a long caption stays in its place
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, r.height / 12)));
            FontMetrics fm = g.getFontMetrics();
            int x = r.x + Math.max(2, (r.width - fm.stringWidth(text)) / 2);
            int y = r.y + r.height - fm.getDescent() - Math.max(2, r.height / 40);
            g.setColor(Color.BLACK);
            g.drawString(text, x + 1, y + 1);
            g.setColor(Color.WHITE);
            g.drawString(text, x, y);
        }
        catch (RuntimeException | Error e) {
            // no fonts in this environment: no caption
        }
        finally {
            g.setClip(clip);
        }
    }

    private void audioLoop() {
        int ch = audFmt.getChannels();
        int rate = audFmt.getRate();
        int frames = rate / 50;
        long period = 20000000L;
        long next = System.nanoTime();
        while (running) {
            int[] sum = new int[frames * ch];
            for (Port p : ports()) {
                double gain;
                synchronized (this) {
                    Double gv = gains.get(p.seg.getId());
                    gain = gv == null ? 1.0 : gv;
                }
                short[] part = p.take(frames * ch);
                if (part == null || p.paused) continue;
                for (int i = 0; i < sum.length; i++) sum[i] += (int) (part[i] * gain);
            }
            short[] out = new short[sum.length];
            for (int i = 0; i < sum.length; i++) {
                out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[i]));
            }
            seg.deliverAudio(out, ch, rate);
            next += period;
            if (!sleepUntil(next)) break;
        }
    }

    // ---------------------------------------------------------------- inputs

    private List<Port> ports() {
        synchronized (HUB) {
            List<Port> list = new ArrayList<Port>();
            List<Port> all = PORTS.get(name);
            if (all != null) {
                for (Port p : all) {
                    if (!p.removed) list.add(p);
                }
            }
            return list;
        }
    }

    private Port port(String inputId) {
        for (Port p : ports()) {
            if (p.seg.getId().equals(inputId)) return p;
        }
        return null;
    }

    /** Tells the listener of the mixer of that name (if open) the current inputs. */
    private static void notifyInputs(String mixerName) {
        NativeMixer mixer = find(mixerName);
        if (mixer != null && mixer.listener != null) mixer.listener.onMixerInputsChanged(mixer.getInputList());
    }

    /**
     * The mixer sink of an input segment: keeps the latest frame and a queue of audio converted to
     * the mixer's format.
     */
    static final class Port extends MediaSource.Sink {

        private final String mixerName;
        private final String inputName;
        volatile BufferedImage frame = null;
        volatile boolean paused = false;
        volatile boolean removed = false;
        private int frameWidth = 0;
        private int frameHeight = 0;
        private short[] fifo = new short[0];
        private int fifoLen = 0;

        Port(String mixerName, String inputName) {
            this.mixerName = mixerName;
            this.inputName = inputName;
        }

        NativeMixerInput info() {
            NativeFormat vf = seg.getVideoFormat();
            NativeFormat af = seg.getAudioFormat();
            int w = frameWidth;
            int h = frameHeight;
            if (w == 0 && vf != null) {
                w = vf.getWidth();
                h = vf.getHeight();
            }
            return new NativeMixerInput(seg.getId(), inputName, w, h, vf != null, af != null);
        }

        @Override
        void open() {
            frame = null;
            paused = false;
            synchronized (HUB) {
                removed = false;
                PORTS.computeIfAbsent(mixerName, k -> new ArrayList<Port>()).add(this);
            }
            notifyInputs(mixerName);
        }

        @Override
        void close() {
            synchronized (HUB) {
                List<Port> list = PORTS.get(mixerName);
                if (list != null) list.remove(this);
            }
            frame = null;
            notifyInputs(mixerName);
        }

        @Override
        void video(BufferedImage img) {
            if (paused || removed) return;
            frame = img;
            if (img.getWidth() != frameWidth || img.getHeight() != frameHeight) {
                // only a size not known before is worth a new input list (the GUI takes every
                // list as an input added or removed)
                boolean unknown = frameWidth == 0 && seg.getVideoFormat() == null;
                frameWidth = img.getWidth();
                frameHeight = img.getHeight();
                if (unknown) notifyInputs(mixerName);
            }
        }

        @Override
        void audio(short[] pcm, int channels, int rate) {
            NativeMixer mixer = find(mixerName);
            if (paused || removed || mixer == null || mixer.audFmt == null) return;
            int ch = mixer.audFmt.getChannels();
            int r = mixer.audFmt.getRate();
            short[] conv = Effects.convertPcm(pcm, channels, rate, ch, r);
            synchronized (this) {
                int max = r * ch / 2; // at most 0.5 s queued
                if (fifoLen + conv.length > fifo.length) {
                    fifo = java.util.Arrays.copyOf(fifo, Math.max(fifoLen + conv.length, fifo.length * 2));
                }
                System.arraycopy(conv, 0, fifo, fifoLen, conv.length);
                fifoLen += conv.length;
                if (fifoLen > max) {
                    int drop = fifoLen - max;
                    System.arraycopy(fifo, drop, fifo, 0, max);
                    fifoLen = max;
                }
            }
        }

        /** Takes n samples (zero-padded), or null when nothing is queued. */
        synchronized short[] take(int n) {
            if (fifoLen == 0) return null;
            short[] out = new short[n];
            int k = Math.min(n, fifoLen);
            System.arraycopy(fifo, 0, out, 0, k);
            System.arraycopy(fifo, k, fifo, 0, fifoLen - k);
            fifoLen -= k;
            return out;
        }
    }
}
