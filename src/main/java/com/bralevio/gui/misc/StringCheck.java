package com.bralevio.gui.misc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Checks of names and addresses typed by the user.
 */
public final class StringCheck {

    /** Characters a name may not hold (they separate paths and ids). */
    private static final String INVALID_NAME_CHARS = "/\\:*?\"<>|"; //$NON-NLS-1$

    private StringCheck() {
    }

    /**
     * Tells whether the text can be a session, member or node name: not empty, no blank at
     * either end, no control characters and none of / \ : * ? " < > |.
     */
    public static boolean isValidName(String name) {
        // trim() drops every char up to ' ' at both ends, so a leading or trailing blank, tab or
        // newline fails here; "a b" passes.
        if ((name == null) || name.isEmpty() || !name.equals(name.trim())) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            // Control characters fail anywhere in the name, not only at the ends, e.g. a tab
            // between two words.
            if (Character.isISOControl(ch) || (INVALID_NAME_CHARS.indexOf(ch) >= 0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The address that the text (an IPv4 or IPv6 literal, or a host name) stands for, or null
     * when it is empty or cannot be resolved. An IPv6 literal gives an Inet6Address.
     */
    public static InetAddress getValidAddress(String text) {
        if ((text == null) || text.trim().isEmpty()) {
            return null;
        }
        try {
            // A literal address is parsed directly; a host name may need a name lookup, which can
            // block the calling thread.
            return InetAddress.getByName(text.trim());
        } catch (UnknownHostException ex) {
            return null;
        }
    }
}
