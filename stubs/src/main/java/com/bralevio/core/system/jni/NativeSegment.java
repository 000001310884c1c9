// Stand-in for the native media module: one media graph (source -> effects -> sinks).
package com.bralevio.core.system.jni;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media graph of one performer: one source (device, file, network or mixer), optional effects
 * and any number of sinks (video renderer, audio renderer, MIDI renderer, network send, mixer
 * input). Configure it while closed, then open / start / stop / close; it can be opened again
 * after close. Lifecycle calls return quickly (network connections are made in the background).
 */
public final class NativeSegment {

    /** Keys of {@link #setValue}/{@link #getValue} the engine interprets. */
    public static final String KEY_JPEG_QUALITY = "jpegQuality"; //$NON-NLS-1$
    public static final String KEY_TONE_FREQUENCY = "toneFrequency"; //$NON-NLS-1$
    public static final String KEY_PLAYOUT_DELAY = "playoutDelay"; //$NON-NLS-1$

    private final String id;
    private final NativeSegmentListener listener;
    private MediaSource source = null;
    private final List<MediaSource.Sink> sinks = new CopyOnWriteArrayList<MediaSource.Sink>();
    private final Map<String, String> values = new ConcurrentHashMap<String, String>();
    private volatile String[] vidEffects = new String[0];
    private volatile String[] audEffects = new String[0];
    private volatile boolean opened = false;
    private volatile boolean started = false;
    private volatile double volume = 1.0;
    private volatile boolean autoFlush = false;
    private volatile double upperBoundMs = 500;
    private volatile int overTimes = 3;
    private boolean hasVideoRenderer = false;
    private boolean hasMidiRenderer = false;
    private Thread statusThread = null;
    // renderer counters
    private volatile int renderedFrames = 0;
    private volatile int droppedFrames = 0;
    private AudioOut audioOut = null;

    NativeSegment(String id, NativeSegmentListener listener) {
        this.id = id;
        this.listener = listener;
        values.put(KEY_JPEG_QUALITY, "0.75"); //$NON-NLS-1$
        values.put(KEY_TONE_FREQUENCY, "440"); //$NON-NLS-1$
    }

    /** The id given at creation (the performer id). */
    public String getId() {
        return id;
    }

    // ---------------------------------------------------------------- sources (the last call wins)

    /**
     * Capture devices by name (see {@link JniNativeModule#getDeviceList()}); either pair may be
     * null. A null format takes the device's default.
     */
    public synchronized void setDeviceSource(String vidDev, NativeFormat vidFmt, String audDev, NativeFormat audFmt) {
        setSource(new DeviceSource(vidDev, vidFmt, audDev, audFmt));
    }

    /** A file the JDK reads: image, animated GIF, WAV/AIFF/AU, MIDI. */
    public synchronized void setFileSource(String path) {
        setSource(new FileSource(path));
    }

    /**
     * Receives a stream sent by a network sink of another segment (usually on another node).
     * @param name name for the I/O status.
     * @param host active: the sender's host; passive: the local address to listen on.
     * @param port active: the sender's port; passive: the port to listen on (0 = any, see
     *        {@link #getNetworkSourcePort()}).
     * @param udp UDP instead of TCP.
     * @param active connect to the sender (true) or wait for it (false).
     * @param vidFmt expected video format or null (the real size is taken from the frames).
     * @param audFmt expected audio format or null.
     */
    public synchronized void setNetworkSource(String name, String host, int port, boolean udp, boolean active,
            NativeFormat vidFmt, NativeFormat audFmt) {
        setSource(new NetLink.Receiver(name, host, port, udp, active, vidFmt, audFmt));
    }

    /**
     * Makes this segment a mixer: it composes the frames and mixes the audio of the segments that
     * have a mixer sink with this name.
     * @param audFmt mixed audio format, or null for video only.
     * @param mixerListener told about the mixer's inputs (may be null).
     * @return the mixer control (also {@link #getMixer()}).
     */
    public synchronized NativeMixer setMixerSource(String mixerName, int width, int height, double fps,
            NativeFormat audFmt, NativeMixerListener mixerListener) {
        NativeMixer mixer = new NativeMixer(mixerName, width, height, fps, audFmt, mixerListener);
        setSource(mixer);
        return mixer;
    }

    private void setSource(MediaSource src) {
        if (opened) throw new IllegalStateException("segment is opened"); //$NON-NLS-1$
        src.seg = this;
        source = src;
    }

    // ---------------------------------------------------------------- sinks

    /** Frames go to {@link NativeSegmentListener#onVideoFrame}. */
    public synchronized void addVideoRenderer() {
        hasVideoRenderer = true;
    }

    /** Audio goes to the sound output (javax.sound), or is consumed at real-time pace without one. */
    public synchronized void addAudioRenderer() {
        AudioOut out = new AudioOut();
        addSink(out);
        audioOut = out;
    }

    /** MIDI of a MIDI file goes to the JDK synthesizer when there is one. */
    public synchronized void addMidiRenderer() {
        hasMidiRenderer = true;
    }

    /**
     * Sends frames as JPEG and audio as PCM to a network source of another segment.
     * @param name name for the I/O status.
     * @param host active: the receiver's host; passive: the local address to listen on.
     * @param port active: the receiver's port; passive: the port to listen on (0 = any).
     * @param udp UDP instead of TCP.
     * @param active connect to the receiver (true) or wait for receivers (false).
     * @param vidFmt send size and frame rate, or null for as-is; audFmt likewise.
     * @return index for {@link #getNetworkSinkPort(int)}.
     */
    public synchronized int addNetworkSink(String name, String host, int port, boolean udp, boolean active,
            NativeFormat vidFmt, NativeFormat audFmt) {
        NetLink.Sender s = new NetLink.Sender(name, host, port, udp, active, vidFmt, audFmt);
        addSink(s);
        return netSinks().indexOf(s);
    }

    /**
     * While opened: the network sink also sends to a receiver listening at host:port (TCP: connects
     * in the background, retrying until it answers; UDP: sends there).
     */
    public void connectNetworkSink(int sinkIndex, String host, int port) {
        List<NetLink.Sender> list = netSinks();
        if (!opened || sinkIndex < 0 || sinkIndex >= list.size()) throw new IllegalStateException("no such open sink"); //$NON-NLS-1$
        list.get(sinkIndex).connect(host, port);
    }

    /**
     * Cuts the receiving segment of that id off every network sink: it gets a "bye", stops
     * reconnecting, and is refused until this segment is opened again.
     */
    public void disconnectPeer(String peerSegmentId) {
        for (NetLink.Sender s : netSinks()) s.disconnectPeer(peerSegmentId);
    }

    /**
     * Writes to a file: a path ending in ".wav" gets the audio as WAV; any other path (".mjz"
     * suggested) gets the engine's JPEG movie (zip of JPEG frames and WAV audio), which
     * {@link #setFileSource} plays back, seekable.
     * @param vidFmt size and frame rate to write, or null for as-is; audFmt likewise.
     */
    public synchronized void addFileSink(String path, NativeFormat vidFmt, NativeFormat audFmt) {
        addSink(new FileSink(path, vidFmt, audFmt));
    }

    /**
     * Feeds the mixer of that name (now or when it is opened later) as input id = this segment's id.
     * @param inputName the name shown for the input.
     */
    public synchronized void addMixerSink(String mixerName, String inputName) {
        addSink(new NativeMixer.Port(mixerName, inputName));
    }

    /** Removes every sink. */
    public synchronized void clearSinks() {
        if (opened) throw new IllegalStateException("segment is opened"); //$NON-NLS-1$
        sinks.clear();
        audioOut = null;
        hasVideoRenderer = false;
        hasMidiRenderer = false;
    }

    private void addSink(MediaSource.Sink s) {
        if (opened) throw new IllegalStateException("segment is opened"); //$NON-NLS-1$
        s.seg = this;
        sinks.add(s);
    }

    int indexOfNetworkSink(NetLink.Sender sender) {
        return netSinks().indexOf(sender);
    }

    private List<NetLink.Sender> netSinks() {
        List<NetLink.Sender> list = new ArrayList<NetLink.Sender>();
        for (MediaSource.Sink s : sinks) {
            if (s instanceof NetLink.Sender) list.add((NetLink.Sender) s);
        }
        return list;
    }

    /** Video effect names joined with "&amp;" (see {@link JniNativeModule#CID_VIDEO_EFFECT}); null = none. */
    public void setVideoEffects(String names) {
        vidEffects = Effects.split(names);
    }

    /** Audio effect names joined with "&amp;"; null = none. */
    public void setAudioEffects(String names) {
        audEffects = Effects.split(names);
    }

    // ---------------------------------------------------------------- lifecycle

    /** Opens the source and the sinks; the position goes to 0. */
    public synchronized void open() throws IOException {
        if (opened) return;
        if (source == null) throw new IOException("no source"); //$NON-NLS-1$
        renderedFrames = 0;
        droppedFrames = 0;
        source.open();
        List<MediaSource.Sink> done = new ArrayList<MediaSource.Sink>();
        try {
            for (MediaSource.Sink s : sinks) {
                s.open();
                done.add(s);
            }
        }
        catch (IOException e) {
            for (MediaSource.Sink s : done) s.close();
            source.close();
            throw e;
        }
        opened = true;
        statusThread = MediaSource.startThread("status-" + id, this::statusLoop); //$NON-NLS-1$
    }

    /** Starts (or resumes) the flow. */
    public synchronized void start() throws IOException {
        if (!opened) throw new IOException("segment is not opened"); //$NON-NLS-1$
        if (started) return;
        started = true;
        try {
            source.start();
        }
        catch (IOException e) {
            started = false;
            throw e;
        }
    }

    /** Pauses the flow; the position is kept. */
    public synchronized void stop() {
        if (!started) return;
        started = false;
        source.stop();
    }

    /** Releases everything; open() may follow. */
    public synchronized void close() {
        if (!opened) return;
        stop();
        opened = false;
        MediaSource.stopThread(statusThread);
        statusThread = null;
        for (MediaSource.Sink s : sinks) s.close();
        source.close();
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isStarted() {
        return started;
    }

    // ---------------------------------------------------------------- what the source holds (after open)

    /** Current video frame size, or null without video. */
    public Dimension getVideoSize() {
        NativeFormat f = getVideoFormat();
        return f == null ? null : new Dimension(f.getWidth(), f.getHeight());
    }

    /** Video format of the source, or null. */
    public NativeFormat getVideoFormat() {
        MediaSource src = source;
        return src == null ? null : src.getVideoFormat();
    }

    /** Audio format of the source, or null. */
    public NativeFormat getAudioFormat() {
        MediaSource src = source;
        return src == null ? null : src.getAudioFormat();
    }

    /** True for a MIDI file source. */
    public boolean hasMidi() {
        MediaSource src = source;
        return src != null && src.hasMidi();
    }

    /** Local port of a network sink once opened (the bound port when passive), else -1. */
    public int getNetworkSinkPort(int index) {
        List<NetLink.Sender> list = netSinks();
        return index < 0 || index >= list.size() ? -1 : list.get(index).getLocalPort();
    }

    /** Local port of the network source once opened (the bound port when passive), else -1. */
    public int getNetworkSourcePort() {
        MediaSource src = source;
        return src instanceof NetLink.Receiver ? ((NetLink.Receiver) src).getLocalPort() : -1;
    }

    /** The mixer control when the source is a mixer, else null. */
    public NativeMixer getMixer() {
        MediaSource src = source;
        return src instanceof NativeMixer ? (NativeMixer) src : null;
    }

    // ---------------------------------------------------------------- controls

    public boolean isSeekable() {
        MediaSource src = source;
        return src != null && src.isSeekable();
    }

    /** Total time in ms (0 when unknown or live). */
    public long getTotalTimeMs() {
        MediaSource src = source;
        return src == null ? 0 : src.getTotalMs();
    }

    /** Position in ms; exactly {@link #getTotalTimeMs()} at the end of the stream. */
    public long getPositionMs() {
        MediaSource src = source;
        return src == null ? 0 : src.getPositionMs();
    }

    /** Seeks; works while started (playing continues from there, also after the end). */
    public void setPositionMs(long ms) {
        MediaSource src = source;
        if (src != null && opened) src.setPositionMs(ms);
    }

    /** Volume of the audio renderer, 0..1. */
    public void setVolume(double volume) {
        this.volume = Math.max(0, Math.min(1, volume));
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Audio renderer buffer tuning: with autoFlush, the output buffer is flushed when it holds
     * more than upperBoundMs of audio at overTimes successive writes.
     */
    public void setAudioBufferTuning(boolean autoFlush, double upperBoundMs, int overTimes) {
        this.autoFlush = autoFlush;
        this.upperBoundMs = upperBoundMs;
        this.overTimes = overTimes;
    }

    /** Playout delay of the MIDI renderer in ms (the MIDI file start waits that long). */
    public void setPlayoutDelayMs(int ms) {
        values.put(KEY_PLAYOUT_DELAY, Integer.toString(ms));
    }

    /**
     * Sets an engine parameter (KEY_*: jpegQuality 0..1, toneFrequency Hz, playoutDelay ms); other
     * keys are kept as given.
     * @throws IllegalArgumentException when a numeric key gets a value that is not a number.
     */
    public void setValue(String key, String value) {
        if (KEY_JPEG_QUALITY.equals(key) || KEY_TONE_FREQUENCY.equals(key) || KEY_PLAYOUT_DELAY.equals(key)) {
            Double.parseDouble(value);
        }
        values.put(key, value);
    }

    /**
     * An engine parameter, or one of the read-only values "state", "position", "totalTime",
     * "videoSize", "volume"; null when unknown.
     */
    public String getValue(String key) {
        switch (key) {
        case "state": //$NON-NLS-1$
            return started ? "started" : opened ? "opened" : "closed"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        case "position": //$NON-NLS-1$
            return Long.toString(getPositionMs());
        case "totalTime": //$NON-NLS-1$
            return Long.toString(getTotalTimeMs());
        case "videoSize": //$NON-NLS-1$
            Dimension d = getVideoSize();
            return d == null ? null : d.width + "x" + d.height; //$NON-NLS-1$
        case "volume": //$NON-NLS-1$
            return Double.toString(volume);
        default:
            return values.get(key);
        }
    }

    // ---------------------------------------------------------------- engine internals

    double getNumber(String key, double def) {
        try {
            return Double.parseDouble(values.get(key));
        }
        catch (RuntimeException e) {
            return def;
        }
    }

    boolean hasMidiRenderer() {
        return hasMidiRenderer;
    }

    boolean isAutoFlush() {
        return autoFlush;
    }

    double getUpperBoundMs() {
        return upperBoundMs;
    }

    int getOverTimes() {
        return overTimes;
    }

    NativeSegmentListener getListener() {
        return listener;
    }

    void addDroppedFrames(int n) {
        droppedFrames += n;
    }

    /** Called by the source thread for each frame. */
    void deliverVideo(BufferedImage img) {
        if (!started) return;
        img = Effects.applyVideo(vidEffects, img);
        if (hasVideoRenderer) {
            renderedFrames++;
            listener.onVideoFrame(img);
        }
        for (MediaSource.Sink s : sinks) s.video(img);
    }

    /** Called by the source thread for each audio chunk (16 bit interleaved). */
    void deliverAudio(short[] pcm, int channels, int rate) {
        if (!started) return;
        pcm = Effects.applyAudio(audEffects, pcm, channels);
        for (MediaSource.Sink s : sinks) s.audio(pcm, channels, rate);
    }

    void fireEvent(int code, String text) {
        listener.onEvent(code, text);
    }

    private void statusLoop() {
        long next = System.nanoTime();
        int lastFrames = renderedFrames;
        while (opened) {
            next += 1000000000L;
            if (!MediaSource.sleepUntil(next) || !opened) break;
            int frames = renderedFrames;
            AudioOut out = audioOut;
            if (started && (hasVideoRenderer || out != null)) {
                int[] aud = out == null ? new int[3] : out.takeStatus();
                listener.onRendererStatus(frames - lastFrames, droppedFrames, aud[0], aud[1], aud[2]);
            }
            lastFrames = frames;
            List<NativeIoStatus> list = new ArrayList<NativeIoStatus>();
            source.addIoStatus(list);
            for (MediaSource.Sink s : sinks) s.addIoStatus(list);
            for (NativeIoStatus st : list) listener.onIoStatus(st);
        }
    }
}
