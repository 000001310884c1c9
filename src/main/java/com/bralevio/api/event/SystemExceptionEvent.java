package com.bralevio.api.event;

import com.bralevio.api.system.SystemException;

/**
 * An error of the node that no caller could be told about directly.
 */
public class SystemExceptionEvent extends SystemEvent {

    private static final long serialVersionUID = 1L;

    private final SystemException sysEx;

    public SystemExceptionEvent(Object source, SystemException sysEx) {
        super(source);
        this.sysEx = sysEx;
    }

    public SystemException getSystemException() {
        return sysEx;
    }

    @Override
    public String toString() {
        // getMessageWithCause is called without a null check, so the exception must be set.
        return super.toString() + ": " + sysEx.getMessageWithCause(); //$NON-NLS-1$
    }
}
