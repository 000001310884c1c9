package com.bralevio.api.stream;

/**
 * The "Mixer ON/OFF" switch: which player new streams use by default. With SYSTEM_MIXER the
 * system mixer heads the list of players offered for a stream (DeviceInfoManager), with
 * STREAM_VIEWER the stream's own viewer does.
 */
public final class PreferredPlayoutModule {

    /** The player of new streams. */
    public enum PlayoutModule {
        SYSTEM_MIXER,
        STREAM_VIEWER
    }

    /**
     * STREAM_VIEWER until set. It is volatile so a switch made on one thread is seen at once by
     * the others.
     */
    private static volatile PlayoutModule module = PlayoutModule.STREAM_VIEWER;

    private PreferredPlayoutModule() {
    }

    public static void setPlayoutModule(PlayoutModule mod) {
        // A null argument is ignored, so getPlayoutModule never returns null.
        if (mod != null) {
            module = mod;
        }
    }

    public static PlayoutModule getPlayoutModule() {
        return module;
    }
}
