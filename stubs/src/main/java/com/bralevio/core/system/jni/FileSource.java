// Stand-in for the native media module: file playback through what the JDK reads
// (javax.imageio images and animated GIF, javax.sound WAV/AIFF/AU, javax.sound.midi MIDI,
// and the engine's own JPEG movie files written by FileSink).
package com.bralevio.core.system.jni;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Synthesizer;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * File source. Images are shown still (not seekable); animated GIFs, movies and sound files are
 * played on a clock, are seekable and end with EV_END_OF_STREAM, after which the position stays
 * exactly at the total time.
 */
final class FileSource extends MediaSource {

    private static final long AUDIO_LEAD_MS = 60;

    private final String path;
    // video track
    private BufferedImage[] frames = null;   // decoded frames (images, GIF)
    private ZipFile zip = null;              // movie: frames read on demand
    private String[] zipFrames = null;
    private long[] frameTimes = null;
    private boolean still = false;
    private NativeFormat vidFmt = null;
    // audio track
    private NativeFormat audFmt = null;
    private AudioInputStream ais = null;
    private long audFrames = 0;              // frames read so far
    // MIDI
    private Sequencer sequencer = null;
    private Synthesizer synth = null;
    // clock (guarded by this)
    private long totalMs = 0;
    private long basePos = 0;
    private long baseNanos = 0;
    private boolean started = false;
    private boolean ended = false;
    private int gen = 0;
    private Thread worker = null;

    FileSource(String path) {
        this.path = path;
    }

    /** The formats of a file (see JniNativeModule.probeFile). */
    static List<NativeFormat> probe(String path) throws IOException {
        FileSource src = new FileSource(path);
        src.open();
        List<NativeFormat> list = new ArrayList<NativeFormat>();
        if (src.vidFmt != null) list.add(src.vidFmt);
        if (src.audFmt != null) list.add(src.audFmt);
        if (src.sequencer != null) list.add(NativeFormat.midi());
        src.close();
        return list;
    }

    // ---------------------------------------------------------------- open / close

    @Override
    synchronized void open() throws IOException {
        File file = new File(path);
        if (!file.canRead()) throw new IOException("cannot read " + path); //$NON-NLS-1$
        basePos = 0;
        ended = false;
        gen++;
        still = false;
        frameTimes = null;
        zipFrames = null;
        vidFmt = null;
        audFmt = null;
        try {
            if (openImages(file) || openMovie(file) || openMidi(file)) return;
            openAudio();
            totalMs = audFmt == null ? 0 : audioLengthMs();
        }
        catch (IOException e) {
            close();
            throw e;
        }
        catch (Exception e) {
            close();
            throw new IOException(path + ": " + e.getMessage(), e); //$NON-NLS-1$
        }
    }

    @Override
    void close() {
        stop();
        synchronized (this) {
            try {
                if (ais != null) ais.close();
                if (zip != null) zip.close();
            }
            catch (IOException e) {
                // closing anyway
            }
            if (sequencer != null) sequencer.close();
            if (synth != null) synth.close();
            ais = null;
            zip = null;
            sequencer = null;
            synth = null;
            frames = null;
            basePos = 0;
            ended = false;
        }
    }

    private boolean openImages(File file) throws IOException {
        ImageInputStream in = ImageIO.createImageInputStream(file);
        if (in == null) return false;
        try {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) return false;
            ImageReader reader = it.next();
            reader.setInput(in);
            int n = reader.getNumImages(true);
            BufferedImage first = reader.read(0);
            if (n <= 1) {
                still = true;
                frames = new BufferedImage[] {Effects.toRgb(first)};
                frameTimes = new long[] {0};
                vidFmt = NativeFormat.video(first.getWidth(), first.getHeight(), 1);
                totalMs = 0;
                return true;
            }
            int sw = first.getWidth();
            int sh = first.getHeight();
            Node lsd = child(tree(reader.getStreamMetadata(), "javax_imageio_gif_stream_1.0"), //$NON-NLS-1$
                "LogicalScreenDescriptor"); //$NON-NLS-1$
            if (lsd != null) {
                sw = Math.max(1, attr(lsd, "logicalScreenWidth", sw)); //$NON-NLS-1$
                sh = Math.max(1, attr(lsd, "logicalScreenHeight", sh)); //$NON-NLS-1$
            }
            BufferedImage canvas = new BufferedImage(sw, sh, BufferedImage.TYPE_INT_ARGB);
            frames = new BufferedImage[n];
            frameTimes = new long[n];
            long t = 0;
            for (int i = 0; i < n; i++) {
                BufferedImage img = i == 0 ? first : reader.read(i);
                Node meta = tree(reader.getImageMetadata(i), "javax_imageio_gif_image_1.0"); //$NON-NLS-1$
                Node desc = child(meta, "ImageDescriptor"); //$NON-NLS-1$
                Node gce = child(meta, "GraphicControlExtension"); //$NON-NLS-1$
                int x = attr(desc, "imageLeftPosition", 0); //$NON-NLS-1$
                int y = attr(desc, "imageTopPosition", 0); //$NON-NLS-1$
                int delay = attr(gce, "delayTime", 0) * 10; //$NON-NLS-1$
                Node dm = gce == null ? null : gce.getAttributes().getNamedItem("disposalMethod"); //$NON-NLS-1$
                String disposal = dm == null ? "" : dm.getNodeValue(); //$NON-NLS-1$
                BufferedImage prev = "restoreToPrevious".equals(disposal) ? Effects.toRgb(canvas) : null; //$NON-NLS-1$
                Graphics2D g = canvas.createGraphics();
                g.drawImage(img, x, y, null);
                frames[i] = Effects.toRgb(canvas);
                frameTimes[i] = t;
                t += delay > 0 ? delay : 100;
                if ("restoreToBackgroundColor".equals(disposal)) { //$NON-NLS-1$
                    g.setComposite(AlphaComposite.Clear);
                    g.fillRect(x, y, img.getWidth(), img.getHeight());
                }
                else if (prev != null) {
                    g.setComposite(AlphaComposite.Src);
                    g.drawImage(prev, 0, 0, null);
                }
                g.dispose();
            }
            totalMs = t;
            vidFmt = NativeFormat.video(sw, sh, Math.round(n * 10000.0 / t) / 10.0);
            reader.dispose();
            return true;
        }
        finally {
            in.close();
        }
    }

    private boolean openMovie(File file) throws IOException {
        ZipFile z;
        try {
            z = new ZipFile(file);
        }
        catch (IOException e) {
            return false;
        }
        ZipEntry info = z.getEntry(FileSink.ENTRY_INFO);
        if (info == null) {
            z.close();
            return false;
        }
        zip = z;
        Properties p = new Properties();
        try (InputStream in = z.getInputStream(info)) {
            p.load(in);
        }
        List<String> names = new ArrayList<String>();
        for (Enumeration<? extends ZipEntry> en = z.entries(); en.hasMoreElements();) {
            String name = en.nextElement().getName();
            if (name.startsWith(FileSink.DIR_VIDEO)) names.add(name);
        }
        names.sort(null);
        totalMs = Long.parseLong(p.getProperty(FileSink.KEY_DURATION, "0")); //$NON-NLS-1$
        if (!names.isEmpty()) {
            zipFrames = names.toArray(new String[0]);
            frameTimes = new long[zipFrames.length];
            for (int i = 0; i < zipFrames.length; i++) {
                String s = zipFrames[i].substring(FileSink.DIR_VIDEO.length());
                frameTimes[i] = Long.parseLong(s.substring(0, s.indexOf('.')));
            }
            vidFmt = NativeFormat.video(Integer.parseInt(p.getProperty(FileSink.KEY_WIDTH)),
                Integer.parseInt(p.getProperty(FileSink.KEY_HEIGHT)),
                Double.parseDouble(p.getProperty(FileSink.KEY_FPS)));
        }
        if (z.getEntry(FileSink.ENTRY_AUDIO) != null) openAudio();
        return true;
    }

    private boolean openMidi(File file) throws Exception {
        javax.sound.midi.Sequence sq;
        try {
            sq = MidiSystem.getSequence(file);
        }
        catch (Exception e) {
            return false;
        }
        sequencer = MidiSystem.getSequencer(false);
        sequencer.open();
        sequencer.setSequence(sq);
        sequencer.addMetaEventListener(m -> {
            if (m.getType() == 47) midiEnded();
        });
        if (seg != null && seg.hasMidiRenderer()) {
            try {
                synth = MidiSystem.getSynthesizer();
                synth.open();
                sequencer.getTransmitter().setReceiver(synth.getReceiver());
            }
            catch (Exception e) {
                synth = null;
                seg.fireEvent(JniNativeModule.EV_MESSAGE, "No MIDI synthesizer; MIDI is timed silently"); //$NON-NLS-1$
            }
        }
        totalMs = sequencer.getMicrosecondLength() / 1000;
        return true;
    }

    /** Opens (or reopens) the audio track at its start, as 16 bit signed little endian PCM. */
    private void openAudio() throws IOException {
        try {
            if (ais != null) ais.close();
            AudioInputStream src = zip != null
                ? AudioSystem.getAudioInputStream(new BufferedInputStream(zip.getInputStream(zip.getEntry(FileSink.ENTRY_AUDIO))))
                : AudioSystem.getAudioInputStream(new File(path));
            AudioFormat f = src.getFormat();
            AudioFormat pcm = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
            ais = AudioSystem.getAudioInputStream(pcm, src);
            audFrames = 0;
            audFmt = NativeFormat.audio(f.getChannels(), 16, (int) f.getSampleRate());
        }
        catch (javax.sound.sampled.UnsupportedAudioFileException | IllegalArgumentException e) {
            throw new IOException("unsupported file: " + path, e); //$NON-NLS-1$
        }
    }

    private long audioLengthMs() {
        long n = ais.getFrameLength();
        return n < 0 ? 0 : n * 1000 / audFmt.getRate();
    }

    // ---------------------------------------------------------------- clock

    @Override
    synchronized void start() {
        started = true;
        baseNanos = System.nanoTime();
        if (sequencer != null) {
            startMidi();
        }
        else if (!ended && worker == null) {
            worker = startThread("file-" + (seg == null ? "" : seg.getId()), this::playLoop); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    @Override
    void stop() {
        Thread t;
        synchronized (this) {
            if (!started) return;
            basePos = getPositionMs();
            started = false;
            t = worker;
            worker = null;
            if (sequencer != null) sequencer.stop();
        }
        stopThread(t);
    }

    @Override
    boolean isSeekable() {
        return totalMs > 0;
    }

    @Override
    synchronized long getTotalMs() {
        return totalMs;
    }

    @Override
    synchronized long getPositionMs() {
        if (ended) return totalMs;
        if (sequencer != null) return Math.min(totalMs, sequencer.getMicrosecondPosition() / 1000);
        if (!started) return basePos;
        return Math.min(totalMs, basePos + (System.nanoTime() - baseNanos) / 1000000L);
    }

    @Override
    synchronized void setPositionMs(long ms) {
        if (totalMs <= 0) return;
        basePos = Math.max(0, Math.min(totalMs, ms));
        baseNanos = System.nanoTime();
        ended = false;
        gen++;
        if (sequencer != null) {
            sequencer.setMicrosecondPosition(basePos * 1000);
            if (started && !sequencer.isRunning()) startMidi();
            return;
        }
        if (audFmt != null) {
            try {
                openAudio();
                long skip = basePos * audFmt.getRate() / 1000;
                long bytes = skip * audFmt.getChannels() * 2;
                while (bytes > 0) {
                    long k = ais.skip(bytes);
                    if (k <= 0) break;
                    bytes -= k;
                }
                audFrames = skip;
            }
            catch (IOException e) {
                seg.fireEvent(JniNativeModule.EV_ERROR, e.toString());
            }
        }
        if (started && worker == null) {
            worker = startThread("file-" + seg.getId(), this::playLoop); //$NON-NLS-1$
        }
    }

    private void startMidi() {
        int delay = (int) seg.getNumber(NativeSegment.KEY_PLAYOUT_DELAY, 0);
        if (delay <= 0) {
            sequencer.start();
            return;
        }
        final Sequencer sq = sequencer;
        worker = startThread("midi-" + seg.getId(), () -> { //$NON-NLS-1$
            if (sleepUntil(System.nanoTime() + delay * 1000000L)) {
                synchronized (this) {
                    if (started && sequencer == sq) sq.start();
                }
            }
        });
    }

    private void midiEnded() {
        synchronized (this) {
            if (sequencer == null || sequencer.getMicrosecondPosition() / 1000 < totalMs - 50) return;
            ended = true;
        }
        seg.fireEvent(JniNativeModule.EV_END_OF_STREAM, "End of stream: " + path); //$NON-NLS-1$
    }

    @Override
    NativeFormat getVideoFormat() {
        return vidFmt;
    }

    @Override
    NativeFormat getAudioFormat() {
        return audFmt;
    }

    @Override
    boolean hasMidi() {
        return sequencer != null;
    }

    // ---------------------------------------------------------------- playing

    private void playLoop() {
        Thread me = Thread.currentThread();
        int myGen = -1;
        int lastIdx = -1;
        long lastStill = 0;
        while (true) {
            long pos;
            int g;
            synchronized (this) {
                if (worker != me) return;
                pos = getPositionMs();
                g = gen;
            }
            if (g != myGen) {
                myGen = g;
                lastIdx = -1;
            }
            try {
                if (still) {
                    if (System.nanoTime() - lastStill >= 1000000000L) {
                        lastStill = System.nanoTime();
                        seg.deliverVideo(frames[0]);
                    }
                }
                else if (frameTimes != null) {
                    int idx = frameIndex(pos);
                    if (idx != lastIdx) {
                        lastIdx = idx;
                        BufferedImage img = frame(idx);
                        if (img != null) seg.deliverVideo(img);
                    }
                }
                if (audFmt != null) feedAudio(pos + AUDIO_LEAD_MS, g);
            }
            catch (IOException e) {
                seg.fireEvent(JniNativeModule.EV_ERROR, e.toString());
            }
            if (!still && pos >= totalMs) {
                synchronized (this) {
                    if (worker != me || gen != g) continue;
                    ended = true;
                    worker = null;
                }
                seg.fireEvent(JniNativeModule.EV_END_OF_STREAM, "End of stream: " + path); //$NON-NLS-1$
                return;
            }
            if (!sleepUntil(System.nanoTime() + 10000000L)) return;
        }
    }

    private int frameIndex(long pos) {
        int lo = 0;
        int hi = frameTimes.length - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (frameTimes[mid] <= pos) lo = mid;
            else hi = mid - 1;
        }
        return lo;
    }

    private BufferedImage frame(int idx) throws IOException {
        if (frames != null) return frames[idx];
        ZipFile z = zip;
        if (z == null) return null;
        try (InputStream in = z.getInputStream(z.getEntry(zipFrames[idx]))) {
            return ImageIO.read(in);
        }
    }

    /** Reads and delivers 20 ms chunks until the audio reaches untilMs. */
    private void feedAudio(long untilMs, int g) throws IOException {
        int ch = audFmt.getChannels();
        int rate = audFmt.getRate();
        while (true) {
            byte[] buf = new byte[rate / 50 * ch * 2];
            int n = 0;
            synchronized (this) {
                if (gen != g || ais == null || audFrames * 1000 / rate >= untilMs) return;
                while (n < buf.length) {
                    int k = ais.read(buf, n, buf.length - n);
                    if (k < 0) break;
                    n += k;
                }
                audFrames += n / (ch * 2);
            }
            if (n <= 0) return;
            seg.deliverAudio(Effects.fromBytes(buf, 0, n - n % (ch * 2)), ch, rate);
        }
    }

    // ---------------------------------------------------------------- metadata helpers

    private static Node tree(IIOMetadata meta, String format) {
        if (meta == null) return null;
        for (String name : meta.getMetadataFormatNames()) {
            if (name.equals(format)) return meta.getAsTree(format);
        }
        return null;
    }

    private static Node child(Node node, String name) {
        if (node == null) return null;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (name.equals(n.getNodeName())) return n;
        }
        return null;
    }

    private static int attr(Node node, String name, int def) {
        if (node == null) return def;
        NamedNodeMap attrs = node.getAttributes();
        Node a = attrs == null ? null : attrs.getNamedItem(name);
        try {
            return a == null ? def : Integer.parseInt(a.getNodeValue());
        }
        catch (NumberFormatException e) {
            return def;
        }
    }
}
