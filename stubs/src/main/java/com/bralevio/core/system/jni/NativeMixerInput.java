// Stand-in for the native media module: one input attached to a mixer.
package com.bralevio.core.system.jni;

/**
 * An input of a mixer: the id of the feeding segment (the performer id), its name, its current
 * video size (0x0 while unknown or audio only) and what it carries.
 */
public final class NativeMixerInput {

    private final String id;
    private final String name;
    private final int width;
    private final int height;
    private final boolean video;
    private final boolean audio;

    NativeMixerInput(String id, String name, int width, int height, boolean video, boolean audio) {
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.video = video;
        this.audio = audio;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean hasVideo() { return video; }
    public boolean hasAudio() { return audio; }

    @Override
    public String toString() {
        return name + " (" + id + ") " + width + "x" + height; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
