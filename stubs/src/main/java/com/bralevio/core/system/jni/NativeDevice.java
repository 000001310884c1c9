// Stand-in for the native media module: a capture or render device of the media framework.
package com.bralevio.core.system.jni;

import java.util.Collections;
import java.util.List;

/**
 * A device the engine offers: its name (used to select it), its kind and the formats it offers
 * (the first one is the default; renderers offer none).
 */
public final class NativeDevice {

    public static final int VIDEO_IN = 1;
    public static final int AUDIO_IN = 2;
    public static final int MIDI_IN = 3;
    public static final int VIDEO_OUT = 4;
    public static final int AUDIO_OUT = 5;
    public static final int MIDI_OUT = 6;

    private final String name;
    private final int kind;
    private final List<NativeFormat> formats;

    NativeDevice(String name, int kind, List<NativeFormat> formats) {
        this.name = name;
        this.kind = kind;
        this.formats = Collections.unmodifiableList(formats);
    }

    public String getName() { return name; }

    /** One of VIDEO_IN, AUDIO_IN, MIDI_IN, VIDEO_OUT, AUDIO_OUT, MIDI_OUT. */
    public int getKind() { return kind; }

    public boolean isInput() { return kind <= MIDI_IN; }

    /** Offered formats, default first; empty for renderers. */
    public List<NativeFormat> getFormatList() { return formats; }

    /** The default format, or null. */
    public NativeFormat getDefaultFormat() { return formats.isEmpty() ? null : formats.get(0); }

    @Override
    public String toString() { return name; }
}
