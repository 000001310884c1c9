// Stand-in for the native media module: file output (WAV, or the engine's JPEG movie file).
package com.bralevio.core.system.jni;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes what the segment delivers to a file. A ".wav" path gets the audio as WAV; any other path
 * gets a JPEG movie: a zip holding info.properties, video/&lt;ms&gt;.jpg per frame and audio.wav,
 * which {@link FileSource} plays back. Paused time is not recorded.
 */
final class FileSink extends MediaSource.Sink {

    static final String ENTRY_INFO = "info.properties"; //$NON-NLS-1$
    static final String ENTRY_AUDIO = "audio.wav"; //$NON-NLS-1$
    static final String DIR_VIDEO = "video/"; //$NON-NLS-1$
    static final String KEY_WIDTH = "width"; //$NON-NLS-1$
    static final String KEY_HEIGHT = "height"; //$NON-NLS-1$
    static final String KEY_FPS = "fps"; //$NON-NLS-1$
    static final String KEY_DURATION = "duration"; //$NON-NLS-1$

    private static final long MAX_GAP_NANOS = 200000000L;

    private final String path;
    private final NativeFormat vidFmt;
    private final NativeFormat audFmt;
    private final boolean wavOnly;
    private ZipOutputStream zip = null;
    private File pcmFile = null;
    private RandomAccessFile pcm = null;
    private int channels = 0;
    private int rate = 0;
    private long pcmBytes = 0;
    private long clockMs = 0;
    private long lastNanos = 0;
    private long lastFrameMs = -1;
    private int width = 0;
    private int height = 0;

    FileSink(String path, NativeFormat vidFmt, NativeFormat audFmt) {
        this.path = path;
        this.vidFmt = vidFmt;
        this.audFmt = Effects.pcm(audFmt);
        this.wavOnly = path.toLowerCase(Locale.ROOT).endsWith(".wav"); //$NON-NLS-1$
    }

    @Override
    synchronized void open() throws IOException {
        clockMs = 0;
        lastNanos = 0;
        lastFrameMs = -1;
        pcmBytes = 0;
        channels = 0;
        if (wavOnly) {
            pcmFile = new File(path);
        }
        else {
            zip = new ZipOutputStream(new FileOutputStream(path));
            pcmFile = File.createTempFile("engine-audio", ".pcm"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        pcm = new RandomAccessFile(pcmFile, "rw"); //$NON-NLS-1$
        pcm.setLength(0);
        pcm.write(new byte[44]); // WAV header, filled in at close
    }

    /** Advances the recording clock (gaps longer than 200 ms count as a pause). */
    private long tick() {
        long now = System.nanoTime();
        if (lastNanos != 0) clockMs += Math.min(now - lastNanos, MAX_GAP_NANOS) / 1000000L;
        lastNanos = now;
        return clockMs;
    }

    @Override
    synchronized void video(BufferedImage img) {
        if (zip == null) return;
        long t = tick();
        if (vidFmt != null && vidFmt.getFps() > 0 && lastFrameMs >= 0 && t - lastFrameMs < 900 / vidFmt.getFps()) return;
        lastFrameMs = t;
        if (vidFmt != null) img = Effects.scale(img, vidFmt.getWidth(), vidFmt.getHeight());
        width = img.getWidth();
        height = img.getHeight();
        try {
            zip.putNextEntry(new ZipEntry(String.format("%s%010d.jpg", DIR_VIDEO, t))); //$NON-NLS-1$
            zip.write(NetLink.jpeg(img, (float) seg.getNumber(NativeSegment.KEY_JPEG_QUALITY, 0.75)));
            zip.closeEntry();
        }
        catch (IOException e) {
            fail(e);
        }
    }

    @Override
    synchronized void audio(short[] samples, int ch, int rt) {
        if (pcm == null) return;
        tick();
        if (channels == 0) {
            channels = audFmt != null ? audFmt.getChannels() : ch;
            rate = audFmt != null ? audFmt.getRate() : rt;
        }
        byte[] b = Effects.toBytes(Effects.convertPcm(samples, ch, rt, channels, rate));
        try {
            pcm.write(b);
            pcmBytes += b.length;
        }
        catch (IOException e) {
            fail(e);
        }
    }

    private void fail(IOException e) {
        seg.fireEvent(JniNativeModule.EV_ERROR, "File output " + path + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
        close();
    }

    @Override
    synchronized void close() {
        try {
            if (pcm != null) {
                pcm.seek(0);
                pcm.write(wavHeader(channels == 0 ? 2 : channels, rate == 0 ? 48000 : rate, pcmBytes));
                pcm.close();
            }
            if (zip != null) {
                if (pcmBytes > 0) {
                    zip.putNextEntry(new ZipEntry(ENTRY_AUDIO));
                    Files.copy(pcmFile.toPath(), zip);
                    zip.closeEntry();
                }
                Properties p = new Properties();
                p.setProperty(KEY_WIDTH, Integer.toString(width));
                p.setProperty(KEY_HEIGHT, Integer.toString(height));
                p.setProperty(KEY_FPS, Double.toString(vidFmt != null && vidFmt.getFps() > 0 ? vidFmt.getFps() : 30));
                long audMs = rate == 0 ? 0 : pcmBytes / (channels * 2) * 1000 / rate;
                p.setProperty(KEY_DURATION, Long.toString(Math.max(clockMs, audMs)));
                zip.putNextEntry(new ZipEntry(ENTRY_INFO));
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                p.store(bo, null);
                zip.write(bo.toByteArray());
                zip.closeEntry();
                zip.close();
                Files.deleteIfExists(pcmFile.toPath());
            }
        }
        catch (IOException e) {
            seg.fireEvent(JniNativeModule.EV_ERROR, "File output " + path + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        pcm = null;
        zip = null;
    }

    /** The 44-byte header of a 16 bit PCM WAV file. */
    static byte[] wavHeader(int ch, int rate, long dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt((int) (36 + dataBytes)).put("WAVE".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) ch).putInt(rate); //$NON-NLS-1$
        b.putInt(rate * ch * 2).putShort((short) (ch * 2)).putShort((short) 16);
        b.put("data".getBytes()).putInt((int) dataBytes); //$NON-NLS-1$
        return b.array();
    }
}
