// Stand-in for the native media module: the capture devices of the media framework
// (a generated test-pattern camera and a sine tone generator).
package com.bralevio.core.system.jni;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

/**
 * Capture source: the test-pattern camera (moving colour bars, a sweeping clock hand, a bouncing
 * ball, frame counter and running time) and the tone generator (sine, "toneFrequency").
 */
final class DeviceSource extends MediaSource {

    private static final Color[] BARS = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA,
        Color.RED, Color.BLUE, Color.BLACK};
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm:ss"); //$NON-NLS-1$

    private final String vidDev;
    private final String audDev;
    private NativeFormat vidFmt;
    private NativeFormat audFmt;
    private volatile boolean running = false;
    private Thread vidThread = null;
    private Thread audThread = null;
    private long frameCount = 0;
    private long runNanos = 0;          // running time before the last start
    private double phase = 0;
    private boolean textOk = true;

    DeviceSource(String vidDev, NativeFormat vidFmt, String audDev, NativeFormat audFmt) {
        this.vidDev = vidDev;
        this.vidFmt = vidFmt;
        this.audDev = audDev;
        this.audFmt = audFmt;
    }

    @Override
    void open() throws IOException {
        if (vidDev == null && audDev == null) throw new IOException("no device"); //$NON-NLS-1$
        if (vidDev != null) {
            if (!JniNativeModule.DEV_TEST_PATTERN_CAMERA.equals(vidDev)) {
                throw new IOException("unknown video device: " + vidDev); //$NON-NLS-1$
            }
            if (vidFmt == null || !vidFmt.isVideo() || vidFmt.getWidth() <= 0) vidFmt = NativeFormat.video(640, 480, 30);
        }
        if (audDev != null) {
            if (!JniNativeModule.DEV_TONE_GENERATOR.equals(audDev)) {
                throw new IOException("unknown audio device: " + audDev); //$NON-NLS-1$
            }
            if (Effects.pcm(audFmt) == null) audFmt = NativeFormat.audio(2, 16, 48000);
        }
        frameCount = 0;
        runNanos = 0;
        phase = 0;
    }

    @Override
    void start() {
        running = true;
        if (vidDev != null) vidThread = startThread("camera-" + seg.getId(), this::videoLoop); //$NON-NLS-1$
        if (audDev != null) audThread = startThread("tone-" + seg.getId(), this::audioLoop); //$NON-NLS-1$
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
    NativeFormat getVideoFormat() {
        return vidDev == null ? null : vidFmt;
    }

    @Override
    NativeFormat getAudioFormat() {
        return audDev == null ? null : audFmt;
    }

    private void videoLoop() {
        double fps = vidFmt.getFps() > 0 ? vidFmt.getFps() : 30;
        long period = (long) (1e9 / fps);
        long t0 = System.nanoTime();
        long base = runNanos;
        long next = t0;
        while (running) {
            long now = System.nanoTime();
            runNanos = base + now - t0;
            seg.deliverVideo(drawFrame(runNanos / 1000000L));
            frameCount++;
            next += period;
            long late = System.nanoTime() - next;
            if (late > period) {
                seg.addDroppedFrames((int) (late / period));
                next += (late / period) * period;
            }
            if (!sleepUntil(next)) break;
        }
    }

    /** One test-pattern frame at the running time ms. */
    private BufferedImage drawFrame(long ms) {
        int w = vidFmt.getWidth();
        int h = vidFmt.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // colour bars scrolling to the left
        int barW = Math.max(1, w / BARS.length);
        int shift = (int) ((ms / 20) % (barW * BARS.length));
        for (int i = -1; i <= BARS.length; i++) {
            g.setColor(BARS[Math.floorMod(i, BARS.length)]);
            g.fillRect(i * barW - shift + barW, 0, barW, h * 2 / 3);
        }
        // gray ramp
        for (int i = 0; i < 16; i++) {
            g.setColor(new Color(i * 17, i * 17, i * 17));
            g.fillRect(i * w / 16, h * 2 / 3, w / 16 + 1, h / 3);
        }
        // clock hand and bouncing ball
        int r = h / 6;
        int cx = w - r - w / 20;
        int cy = r + h / 20;
        g.setColor(new Color(0, 0, 0, 160));
        g.fillOval(cx - r, cy - r, 2 * r, 2 * r);
        double a = (ms % 1000) / 1000.0 * 2 * Math.PI;
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(Math.max(1, h / 120f)));
        g.drawLine(cx, cy, cx + (int) (Math.sin(a) * r), cy - (int) (Math.cos(a) * r));
        int ball = h / 12;
        int span = Math.max(1, w - ball);
        int bx = (int) ((ms / 4) % (2L * span));
        if (bx > span) bx = 2 * span - bx;
        g.setColor(Color.ORANGE);
        g.fillOval(bx, h * 2 / 3 - ball - h / 40, ball, ball);
        if (textOk) {
            try {
                g.setFont(new Font(Font.MONOSPACED, Font.BOLD, Math.max(10, h / 16)));
                String[] lines = {vidDev + " " + w + "x" + h, //$NON-NLS-1$ //$NON-NLS-2$
                    String.format("%02d:%02d:%02d.%03d  #%d", ms / 3600000, ms / 60000 % 60, //$NON-NLS-1$
                        ms / 1000 % 60, ms % 1000, frameCount),
                    LocalTime.now().format(CLOCK)};
                int lh = g.getFontMetrics().getHeight();
                g.setColor(new Color(0, 0, 0, 170));
                g.fillRect(0, h / 3 - lh, w, lh * lines.length + lh / 2);
                g.setColor(Color.WHITE);
                for (int i = 0; i < lines.length; i++) g.drawString(lines[i], w / 30, h / 3 + i * lh);
            }
            catch (RuntimeException | Error e) {
                textOk = false; // no fonts here: the picture still moves
            }
        }
        g.dispose();
        return img;
    }

    private void audioLoop() {
        int ch = audFmt.getChannels();
        int rate = audFmt.getRate();
        int frames = rate / 50;
        long next = System.nanoTime();
        while (running) {
            double freq = seg.getNumber(NativeSegment.KEY_TONE_FREQUENCY, 440);
            short[] pcm = new short[frames * ch];
            for (int f = 0; f < frames; f++) {
                short v = (short) (Math.sin(phase) * 8000);
                phase += 2 * Math.PI * freq / rate;
                for (int c = 0; c < ch; c++) pcm[f * ch + c] = v;
            }
            phase %= 2 * Math.PI;
            seg.deliverAudio(pcm, ch, rate);
            next += 20000000L;
            if (!sleepUntil(next)) break;
        }
    }
}
