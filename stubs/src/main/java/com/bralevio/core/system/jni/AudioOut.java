// Stand-in for the native media module: the sound output of the media framework.
package com.bralevio.core.system.jni;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Audio renderer: plays through a javax.sound line when there is one; otherwise consumes the
 * samples at real-time pace (a virtual buffer) so timing and status look the same.
 */
final class AudioOut extends MediaSource.Sink {

    private static final int BUFFER_MS = 200;

    private SourceDataLine line = null;
    private boolean noLine = false;
    private int channels = 0;
    private int rate = 0;
    private int overCount = 0;
    // virtual buffer when there is no line
    private long virtStart = 0;
    private long virtFrames = 0;
    // status
    private long writtenFrames = 0;

    @Override
    void open() {
        noLine = false;
        channels = 0;
        rate = 0;
    }

    @Override
    synchronized void close() {
        if (line != null) {
            line.stop();
            line.close();
            line = null;
        }
    }

    @Override
    void audio(short[] pcm, int ch, int rt) {
        double vol = seg.getVolume();
        short[] out = pcm;
        if (vol < 1.0) {
            out = new short[pcm.length];
            for (int i = 0; i < pcm.length; i++) out[i] = (short) (pcm[i] * vol);
        }
        seg.getListener().onAudio(out, ch, rt);
        SourceDataLine l;
        synchronized (this) {
            if (ch != channels || rt != rate) reopen(ch, rt);
            l = line;
            int frames = out.length / ch;
            writtenFrames += frames;
            if (line != null) {
                if (seg.isAutoFlush() && bufferedMs() > seg.getUpperBoundMs()) {
                    if (++overCount >= seg.getOverTimes()) {
                        line.flush();
                        overCount = 0;
                    }
                }
                else {
                    overCount = 0;
                }
            }
            else {
                // no line: keep at most BUFFER_MS ahead of real time
                if (bufferedMs() <= 0) {
                    virtStart = System.nanoTime();
                    virtFrames = 0;
                }
                virtFrames += frames;
            }
        }
        if (l != null) {
            byte[] b = Effects.toBytes(out);
            l.write(b, 0, b.length);
            return;
        }
        long ahead = bufferedMs() - BUFFER_MS;
        if (ahead > 0) {
            try {
                Thread.sleep(ahead);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void reopen(int ch, int rt) {
        close();
        channels = ch;
        rate = rt;
        virtFrames = 0;
        if (noLine) return;
        try {
            AudioFormat fmt = new AudioFormat(rt, 16, ch, true, false);
            SourceDataLine l = AudioSystem.getSourceDataLine(fmt);
            l.open(fmt, rt * ch * 2 * BUFFER_MS / 1000);
            l.start();
            line = l;
        }
        catch (Exception e) {
            noLine = true;
            seg.fireEvent(JniNativeModule.EV_MESSAGE, "No audio output line; audio is consumed silently"); //$NON-NLS-1$
        }
    }

    /** Audio held in the (real or virtual) buffer in ms. */
    private synchronized long bufferedMs() {
        if (rate == 0) return 0;
        if (line != null) {
            int frameBytes = channels * 2;
            return (long) (line.getBufferSize() - line.available()) / frameBytes * 1000 / rate;
        }
        return virtFrames * 1000 / rate - (System.nanoTime() - virtStart) / 1000000L;
    }

    /** {buffer duration ms, fullness %, ms written since the last call}. */
    synchronized int[] takeStatus() {
        int dur = BUFFER_MS;
        if (line != null) dur = (int) ((long) line.getBufferSize() / (channels * 2) * 1000 / rate);
        long buffered = Math.max(0, bufferedMs());
        int fullness = dur == 0 ? 0 : (int) Math.min(100, buffered * 100 / dur);
        int written = rate == 0 ? 0 : (int) (writtenFrames * 1000 / rate);
        writtenFrames = 0;
        return new int[] {dur, fullness, written};
    }
}
