package com.bralevio.api.stream;

/**
 * Figures of a performer's renderers.
 */
public class RendererStatus {

    /**
     * Immutable: every figure is fixed at construction.
     */
    private final double vidFrameRate;
    private final int vidDroppedFrames;
    private final int audBufferDuration;
    private final int audBufferFullness;
    private final double audRenderingData;

    /**
     * @param vidFrameRate frames shown per second.
     * @param vidDroppedFrames frames dropped so far.
     * @param audBufferDuration milliseconds of audio waiting in the buffer.
     * @param audBufferFullness percent of the audio buffer in use.
     * @param audRenderingData audio bytes played per second.
     */
    public RendererStatus(double vidFrameRate, int vidDroppedFrames, int audBufferDuration,
                          int audBufferFullness, double audRenderingData) {
        this.vidFrameRate = vidFrameRate;
        this.vidDroppedFrames = vidDroppedFrames;
        this.audBufferDuration = audBufferDuration;
        this.audBufferFullness = audBufferFullness;
        this.audRenderingData = audRenderingData;
    }

    public double getVidFrameRate() {
        return vidFrameRate;
    }

    public int getVidDroppedFrames() {
        return vidDroppedFrames;
    }

    public int getAudBufferDuration() {
        return audBufferDuration;
    }

    public int getAudBufferFullness() {
        return audBufferFullness;
    }

    public double getAudRenderingData() {
        return audRenderingData;
    }

    @Override
    public String toString() {
        // For example 29.97, 3, 120, 45 and 176400 print "30.0 fps, 3 dropped, audio 120 ms 45%
        // 176400 B/s".
        return String.format("%.1f fps, %d dropped, audio %d ms %d%% %.0f B/s", //$NON-NLS-1$
            vidFrameRate, vidDroppedFrames, audBufferDuration, audBufferFullness, audRenderingData);
    }
}
