package com.bralevio.api.system;

/**
 * The base of the checked exceptions of this program.
 */
public class MfsException extends Exception {

    private static final long serialVersionUID = 1L;

    public MfsException(String msg) {
        super(msg);
    }

    public MfsException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Returns the message followed by the messages of the chain of causes.
     * @return e.g. "Cannot open the file: (java.io.FileNotFoundException) a.txt".
     */
    public String getMessageWithCause() {
        StringBuilder sb = new StringBuilder();
        sb.append(getMessage());
        appendCauses(sb, getCause());
        return sb.toString();
    }

    /** Appends ": " and a short form of each cause in the chain. */
    static void appendCauses(StringBuilder sb, Throwable cause) {
        int depth = 0;
        // At most 8 causes are appended, so a very long or looping cause chain still ends.
        while (cause != null && depth < 8) {
            sb.append(": "); //$NON-NLS-1$
            // An MfsException cause shows only its message. Any other cause also shows its class
            // name, e.g. "(java.io.IOException) disk full". A null message appears as "null".
            if (cause instanceof MfsException) {
                sb.append(cause.getMessage());
            } else {
                sb.append('(').append(cause.getClass().getName()).append(") ") //$NON-NLS-1$
                    .append(cause.getMessage());
            }
            cause = cause.getCause();
            depth++;
        }
    }
}
