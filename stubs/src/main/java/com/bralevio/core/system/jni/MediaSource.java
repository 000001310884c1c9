// Stand-in for the native media module: base of the engine's sources and sinks.
package com.bralevio.core.system.jni;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

/**
 * A source of a segment: it runs its own threads and hands frames and audio to
 * {@link NativeSegment#deliverVideo} and {@link NativeSegment#deliverAudio}.
 */
abstract class MediaSource {

    protected NativeSegment seg;

    void open() throws IOException {
    }

    void start() throws IOException {
    }

    void stop() {
    }

    void close() {
    }

    boolean isSeekable() {
        return false;
    }

    long getTotalMs() {
        return 0;
    }

    long getPositionMs() {
        return 0;
    }

    void setPositionMs(long ms) {
    }

    /** Video format once opened, or null. */
    NativeFormat getVideoFormat() {
        return null;
    }

    /** Audio format once opened, or null. */
    NativeFormat getAudioFormat() {
        return null;
    }

    boolean hasMidi() {
        return false;
    }

    /** Adds the network counters of this source. */
    void addIoStatus(List<NativeIoStatus> out) {
    }

    // ---- helpers shared by sources and sinks

    static Thread startThread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /** Stops a worker thread: interrupts it and waits a little (never for itself). */
    static void stopThread(Thread t) {
        if (t == null || t == Thread.currentThread()) return;
        t.interrupt();
        try {
            t.join(1000);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Sleeps until System.nanoTime() reaches the deadline; false when interrupted. */
    static boolean sleepUntil(long deadlineNanos) {
        long ms = (deadlineNanos - System.nanoTime()) / 1000000L;
        if (ms <= 0) return !Thread.currentThread().isInterrupted();
        try {
            Thread.sleep(ms);
            return true;
        }
        catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * A sink of a segment: gets every frame and audio chunk the segment delivers.
     */
    abstract static class Sink {

        protected NativeSegment seg;

        void open() throws IOException {
        }

        void close() {
        }

        void video(BufferedImage img) {
        }

        void audio(short[] pcm, int channels, int rate) {
        }

        void addIoStatus(List<NativeIoStatus> out) {
        }
    }
}
