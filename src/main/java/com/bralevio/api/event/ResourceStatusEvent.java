/*
 * Wraps one resource status sample as a node event; toString appends the status to the simple
 * class name given by the base class.
 */
package com.bralevio.api.event;

import com.bralevio.protocol.ResourceStatus;

/**
 * The periodic load of this node (CPU, bit rates).
 */
public class ResourceStatusEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    private final ResourceStatus resStat;

    public ResourceStatusEvent(Object source, ResourceStatus resStat) {
        super(source);
        this.resStat = resStat;
    }

    public ResourceStatus getResourceStatus() {
        return resStat;
    }

    @Override
    public String toString() {
        return super.toString() + ": " + resStat; //$NON-NLS-1$
    }
}
