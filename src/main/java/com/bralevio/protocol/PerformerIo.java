package com.bralevio.protocol;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.SegmentIo;

import java.util.List;
import java.util.Objects;

/**
 * A portable snapshot of a performer's SegmentIo (sent to other members, saved in histories).
 */
public class PerformerIo {

    /**
     * Starts as an empty SegmentIo, so the getters below never meet null. This holds even after a
     * null constructor argument or JSON without the field.
     */
    private SegmentIo segIo = new SegmentIo();

    /** For JSON. */
    public PerformerIo() {
    }

    /** @param segIo the segment to copy. */
    public PerformerIo(SegmentIo segIo) {
        if (segIo != null) {
            this.segIo = new SegmentIo(segIo);
        }
    }

    /** @return a new SegmentIo equal to the one this snapshot was made from. */
    public SegmentIo restoreSegmentIo() {
        // A new SegmentIo on each call, so a caller may configure it without touching the
        // snapshot.
        return new SegmentIo(segIo);
    }

    /** @return the inputs of the snapshot (not to be changed). */
    public List<IoParam> getInputParamList() {
        return segIo.getInputParamList();
    }

    /** @return the outputs of the snapshot (not to be changed). */
    public List<IoParam> getOutputParamList() {
        return segIo.getOutputParamList();
    }

    public String getDescription() {
        return segIo.getDescription();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash both go by segIo alone, which keeps them consistent.
        return (obj instanceof PerformerIo) && segIo.equals(((PerformerIo) obj).segIo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(segIo);
    }

    @Override
    public String toString() {
        return "PerformerIo[" + segIo + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
