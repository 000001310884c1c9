package com.bralevio.protocol;

import com.bralevio.api.stream.IoParam;
import com.bralevio.api.system.ObjectId;

import java.util.ArrayList;
import java.util.List;

/**
 * A performer in a flow of streams: its id, the id of the performer it receives from ("upper"),
 * its inputs and outputs, and whether the flow is active. A plain JSON bean.
 */
public class PerformerInfo {

    private String performerId = null;
    private String upperPerformerId = null;
    private List<IoParam> inParams = new ArrayList<>();
    private List<IoParam> outParams = new ArrayList<>();
    private boolean active = false;

    /** For JSON. */
    public PerformerInfo() {
    }

    /**
     * @param performerId the performer's object id string.
     * @param upperPerformerId the sender's object id string, or null.
     * @param lsIn its inputs (copied).
     * @param lsOut its outputs (copied).
     * @param active true while the flow runs.
     */
    public PerformerInfo(String performerId, String upperPerformerId,
                         List<IoParam> lsIn, List<IoParam> lsOut, boolean active) {
        this.performerId = performerId;
        this.upperPerformerId = upperPerformerId;
        // The bean keeps its own lists, so later changes to the caller's lists do not reach it.
        copy(lsIn, inParams);
        copy(lsOut, outParams);
        this.active = active;
    }

    /**
     * A null source list leaves the destination empty instead of failing, so callers may pass null
     * for either side.
     */
    private static void copy(List<IoParam> src, List<IoParam> dst) {
        if (src != null) {
            for (IoParam prm : src) {
                dst.add(new IoParam(prm));
            }
        }
    }

    public ObjectId getPerformerId() {
        // Ids are kept as strings so the bean stays a plain JSON value. Each call builds a new
        // ObjectId, and a missing id gives null rather than an exception.
        return (performerId == null) ? null : new ObjectId(performerId);
    }

    public String getPerformerIdAsString() {
        return performerId;
    }

    /** @return the sender's id, or null. */
    public ObjectId getUpperPerformerId() {
        return (upperPerformerId == null) ? null : new ObjectId(upperPerformerId);
    }

    public String getUpperPerformerIdAsString() {
        return upperPerformerId;
    }

    /**
     * Returns the bean's own list, not a copy, so changes made through it change this bean.
     */
    public List<IoParam> getInputParamList() {
        return inParams;
    }

    public List<IoParam> getOutputParamList() {
        return outParams;
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return "PerformerInfo[" + performerId + " <- " + upperPerformerId //$NON-NLS-1$ //$NON-NLS-2$
            + (active ? ", active]" : ", inactive]"); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
