package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;

/**
 * The run-time controls of a stream performer: seeking, volume, audio buffer tuning, MIDI delay,
 * engine values, and the mixer controls of a mixing performer. Calls do not block.
 */
public class PerformerController {

    private static final String KEY_VOLUME = "volume"; //$NON-NLS-1$
    private static final String KEY_POSITION = "position"; //$NON-NLS-1$

    private final StreamPerformer pfmr;
    private final MixerController mixCtlr;

    /**
     * Volatile with no lock: each field is read and written on its own, and calls may come from
     * any thread.
     */
    private volatile double volume = 1.0;
    private volatile boolean autoBufferFlush;
    private volatile double upperBoundOfDataLength;
    private volatile int overTimes;
    private volatile int playoutDelay;

    PerformerController(StreamPerformer pfmr, MixerController mixCtlr) {
        this.pfmr = pfmr;
        this.mixCtlr = mixCtlr;
        // Starting values are read once here; later changes to the system properties do not reach
        // this performer.
        SystemProperty prop = SystemProperty.getCurrentProperty();
        autoBufferFlush = prop.isStmAudAutoFlushUsed();
        upperBoundOfDataLength = prop.getStmAudUpperBound();
        overTimes = prop.getStmAudOverTimes();
        playoutDelay = prop.getStmMidiPlayoutDelay();
    }

    /** @return the mixer controls, or null when the performer is not a mixer. */
    public MixerController getMixerController() {
        return mixCtlr;
    }

    /** @return true when the input can be positioned (a file with a known length). */
    public boolean isSeekable() {
        Pipeline pl = pfmr.getPipeline();
        return pl != null && pl.isSeekable();
    }

    /** @return the length of the media in ms, or 0 when unknown. */
    public long getMediaTotalTime() {
        Pipeline pl = pfmr.getPipeline();
        return (pl == null) ? 0 : pl.getDuration();
    }

    /** @return the position in ms; equal to the total time at the end. */
    public long getMediaPosition() {
        Pipeline pl = pfmr.getPipeline();
        return (pl == null) ? 0 : pl.getPosition();
    }

    /** Moves the input to the position in ms (playing on from there when started). */
    public void setMediaPosition(long pos) {
        Pipeline pl = pfmr.getPipeline();
        if (pl != null) {
            pl.setPosition(pos);
        }
    }

    /** @return true when the performer plays audio. */
    public boolean hasRenderableAudio() {
        return IoChecker.hasRenderableAudio(pfmr.getSegmentIo());
    }

    /**
     * Sets the volume of every audio the performer plays or sends into a mixer.
     * @param vol 0 (mute) to 1.
     */
    public void setAudioVolume(double vol) {
        // Clamped and stored even without a pipeline, so getValue("volume") reports it regardless.
        volume = Math.max(0.0, Math.min(1.0, vol));
        Pipeline pl = pfmr.getPipeline();
        if (pl != null) {
            pl.setVolume(volume);
        }
    }

    /** @return the volume, 0 to 1. */
    public double getAudioVolume() {
        return volume;
    }

    /** @return true when the audio buffer is emptied once it holds too much. */
    public boolean isAutoBufferFlush() {
        return autoBufferFlush;
    }

    public void setAutoBufferFlush(boolean isAuto) {
        autoBufferFlush = isAuto;
        applyAudioBuffer();
    }

    /** @return the audio buffer length (ms) counted as too much. */
    public double getUpperBoundOfDataLength() {
        return upperBoundOfDataLength;
    }

    public void setUpperBoundOfDataLength(double length) {
        // Stored as given, with no range check.
        upperBoundOfDataLength = length;
        applyAudioBuffer();
    }

    /** @return how many times in a row the buffer must be over the bound before it is emptied. */
    public int getOverTimes() {
        return overTimes;
    }

    public void setOverTimes(int times) {
        overTimes = times;
        applyAudioBuffer();
    }

    private void applyAudioBuffer() {
        Pipeline pl = pfmr.getPipeline();
        if (pl != null) {
            // All three values are sent together, so changing one resends the other two.
            pl.setAudioBuffer(autoBufferFlush, upperBoundOfDataLength, overTimes);
        }
    }

    /**
     * Sets how long MIDI messages wait before they are played.
     * @param delay milliseconds (0 or more).
     * @throws StreamException when the delay is negative.
     */
    public void setPlayoutDelay(int delay) throws StreamException {
        // Zero is accepted; only negative values are refused.
        if (delay < 0) {
            throw new StreamException(Messages.getString("PerformerController.0")); //$NON-NLS-1$
        }
        // Stored before the pipeline check, so getPlayoutDelay reports it even when no pipeline
        // exists.
        playoutDelay = delay;
        Pipeline pl = pfmr.getPipeline();
        if (pl != null) {
            pl.setMidiDelay(delay);
        }
    }

    public int getPlayoutDelay() {
        return playoutDelay;
    }

    /**
     * Sets a value of the performer by name ("volume" 0-1, "position" ms, or a value of the
     * media engine).
     * @throws StreamException when the key or the value is not accepted.
     */
    public void setValue(String key, String value) throws StreamException {
        // A bad number for volume or position fails with key PerformerController.2 and the value;
        // it is logged only on success.
        try {
            if (KEY_VOLUME.equals(key)) {
                setAudioVolume(Double.parseDouble(value));
            } else if (KEY_POSITION.equals(key)) {
                setMediaPosition(Long.parseLong(value));
            } else {
                Pipeline pl = pfmr.getPipeline();
                // No pipeline and a refused key both give the unknown-key message, the same as in
                // getValue.
                if (pl == null || !pl.setValue(key, value)) {
                    throw new StreamException(String.format(
                        Messages.getString("PerformerController.1"), key)); //$NON-NLS-1$
                }
            }
        } catch (NumberFormatException ex) {
            throw new StreamException(String.format(
                Messages.getString("PerformerController.2"), value), ex); //$NON-NLS-1$
        }
        Log.message(Log.ITEM_POINT, key + " = " + value); //$NON-NLS-1$
    }

    /**
     * Gets a value of the performer by name and also writes it to the log.
     * @return the value.
     * @throws StreamException when the key is not known.
     */
    public String getValue(String key) throws StreamException {
        String value;
        if (KEY_VOLUME.equals(key)) {
            // Read from the stored field, not from the pipeline.
            value = Double.toString(volume);
        } else if (KEY_POSITION.equals(key)) {
            value = Long.toString(getMediaPosition());
        } else {
            Pipeline pl = pfmr.getPipeline();
            // A null from the pipeline is treated as an unknown key.
            value = (pl == null) ? null : pl.getValue(key);
            if (value == null) {
                throw new StreamException(String.format(
                    Messages.getString("PerformerController.1"), key)); //$NON-NLS-1$
            }
        }
        Log.message(Log.ITEM_POINT, key + " = " + value); //$NON-NLS-1$
        return value;
    }
}
