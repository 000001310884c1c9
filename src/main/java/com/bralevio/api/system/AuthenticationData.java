package com.bralevio.api.system;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A user name and password, and their stored form (Base64 of "user:password") for the settings
 * file. Also keeps the credentials last accepted by a peer.
 */
public class AuthenticationData {

    private static final char SEP = ':';

    /** The credentials last accepted by a peer; null when none. */
    private static AuthenticationData latestData = null;

    private final String userName;
    private final String password;

    /**
     * Decodes a stored form.
     * @param encoded the stored form; null, empty or unreadable gives an empty user and password.
     */
    public AuthenticationData(String encoded) {
        String user = ""; //$NON-NLS-1$
        String pass = ""; //$NON-NLS-1$
        if (encoded != null && !encoded.isEmpty()) {
            try {
                // Decoded as UTF-8, the same charset getAuthenticationData encodes with.
                String plain = new String(Base64.getDecoder().decode(encoded),
                    StandardCharsets.UTF_8);
                // Splits at the first ':' only, so the password may hold ':' but the user name may
                // not. "user:pa:ss" gives user "user" and password "pa:ss". Without any ':' the
                // whole text is the user name and the password is empty.
                int idx = plain.indexOf(SEP);
                if (idx < 0) {
                    user = plain;
                } else {
                    user = plain.substring(0, idx);
                    pass = plain.substring(idx + 1);
                }
            } catch (IllegalArgumentException ex) {
                // not Base64: left empty
            }
        }
        this.userName = user;
        this.password = pass;
    }

    /**
     * @param userName the user name (no ':'); null is taken as empty.
     * @param password the password; null is taken as empty.
     */
    public AuthenticationData(String userName, String password) {
        this.userName = userName == null ? "" : userName; //$NON-NLS-1$
        this.password = password == null ? "" : password; //$NON-NLS-1$
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    /** Returns the stored form. */
    public String getAuthenticationData() {
        // A user name holding ':' does not survive decoding: user "a:b" with password "c" comes
        // back as user "a" and password "b:c".
        String plain = userName + SEP + password;
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /** Returns the credentials last accepted by a peer, null when none. */
    public static synchronized AuthenticationData getLatestData() {
        return latestData;
    }

    /** Keeps the credentials last accepted by a peer. */
    public static synchronized void setLatestData(AuthenticationData data) {
        // Stored as given; null has the same effect as resetLatestData.
        latestData = data;
    }

    /** Forgets the credentials last accepted, so the next sign-in asks again. */
    public static synchronized void resetLatestData() {
        latestData = null;
    }
}
