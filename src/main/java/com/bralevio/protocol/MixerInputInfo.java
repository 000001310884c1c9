package com.bralevio.protocol;

/**
 * One input of a mixer: the performer that feeds it and its picture size.
 */
public class MixerInputInfo {

    /**
     * The performer id as a string; no check on its form.
     */
    private String importPerformerId = null;
    private String streamName = null;
    private String description = null;
    private int width = 0;
    /**
     * 0x0 and null names when built by the no-arg constructor.
     */
    private int height = 0;

    /** For JSON. */
    public MixerInputInfo() {
    }

    public MixerInputInfo(String importPerformerId, String streamName, String description,
                          int width, int height) {
        this.importPerformerId = importPerformerId;
        this.streamName = streamName;
        this.description = description;
        this.width = width;
        this.height = height;
    }

    /** @return the object id string of the performer that feeds this input. */
    public String getImportPerformerId() {
        return importPerformerId;
    }

    public String getStreamName() {
        return streamName;
    }

    /** @return the description, or null. */
    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // A null description prints as "null".
        return "MixerInputInfo[" + importPerformerId + ", " + streamName + ", " + description //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + ", " + width + "x" + height + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
