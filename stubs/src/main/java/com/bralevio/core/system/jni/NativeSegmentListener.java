// Stand-in for the native media module: callbacks of a media graph.
package com.bralevio.core.system.jni;

import java.awt.image.BufferedImage;

/**
 * Callbacks of a {@link NativeSegment}. Called from engine threads; must return quickly.
 */
public interface NativeSegmentListener {

    /**
     * A frame for the video renderer (only when the segment has one). The image is new for each
     * frame and is not touched by the engine afterwards.
     */
    void onVideoFrame(BufferedImage frame);

    /** Audio as it is handed to the audio renderer (16 bit interleaved, after volume). */
    default void onAudio(short[] pcm, int channels, int rate) {
    }

    /**
     * An engine event; codes as in {@link JniNativeModule} (EV_*), e.g. EV_END_OF_STREAM.
     */
    void onEvent(int code, String text);

    /**
     * About once a second while started, when the segment has a renderer.
     * @param fps frames rendered in the last second.
     * @param dropped frames dropped since open.
     * @param audBufDurationMs size of the audio output buffer in ms.
     * @param audBufFullness filled part of the audio output buffer in percent.
     * @param audRenderingData ms of audio handed to the output in the last second.
     */
    default void onRendererStatus(double fps, int dropped, int audBufDurationMs, int audBufFullness,
            double audRenderingData) {
    }

    /**
     * A receiver connected to or left a network sink of this segment (see
     * {@link NativeSegment#disconnectPeer}).
     * @param sinkIndex index returned by addNetworkSink.
     * @param peerSegmentId id of the receiving segment, or null when unknown (UDP to a passive
     *        receiver).
     * @param peerAddress "host:port" of the receiver.
     */
    default void onNetworkPeer(int sinkIndex, String peerSegmentId, String peerAddress, boolean connected) {
    }

    /** About once a second for each network source and sink while opened. */
    default void onIoStatus(NativeIoStatus status) {
    }
}
