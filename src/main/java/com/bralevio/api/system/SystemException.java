package com.bralevio.api.system;

/**
 * An error of the node's system part (settings, node runtime, connections).
 */
public class SystemException extends MfsException {

    private static final long serialVersionUID = 1L;

    public SystemException(String msg) {
        super(msg);
    }

    public SystemException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Returns the message of any exception with its causes.
     * @param ex an exception; for a MfsException this is its getMessageWithCause().
     * @return the message text.
     */
    public static String getMessageWithCause(Exception ex) {
        if (ex == null) {
            return null;
        }
        // Delegates, so an MfsException reads the same whichever method formats it.
        if (ex instanceof MfsException) {
            return ((MfsException) ex).getMessageWithCause();
        }
        // Starts with toString(), i.e. the class name and message, then adds the causes in the
        // short form of appendCauses.
        StringBuilder sb = new StringBuilder(ex.toString());
        appendCauses(sb, ex.getCause());
        return sb.toString();
    }
}
