/*
 * Authenticates users and lists studios against an LDAP server through JNDI. The constructor turns
 * the settings into a URL, two base DNs and a timeout. authenticate builds the user's DN and asks
 * newContext for a bind made only after StartTLS, then closes that context at once. getStudios
 * binds anonymously through the same newContext and reads the direct children of the studio base
 * DN into StudioInfo objects. No connection is kept between calls, and directory failures become
 * return values (a message or null) rather than exceptions.
 */
package com.bralevio.api.session;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.StudioInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;

/**
 * The LDAP server of the settings, reached through JNDI: users log in by a bind as
 * "uid=USER,BASE_DN_FOR_USERS", made after StartTLS has secured the connection; the studios are
 * the entries right under the base DN for studios (cn: id, description: name, memberUid: users
 * allowed).
 */
class LdapDirectory {

    /**
     * Returned for an empty or null password and for any AuthenticationException, so a caller sees
     * the same text for a wrong password and for a user the server rejects.
     */
    private static final String STR_WRONG_PASSWORD =
        Messages.getString("LdapDirectory.0"); //$NON-NLS-1$
    /**
     * Format string filled with the NamingException's message for every directory failure other
     * than a rejected bind.
     */
    private static final String FSTR_LDAP_ERROR =
        Messages.getString("LdapDirectory.1"); //$NON-NLS-1$

    /**
     * The JDK's LDAP provider; the two timeout properties below are read by this provider as
     * millisecond counts given as strings.
     */
    private static final String CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory"; //$NON-NLS-1$
    private static final String PROP_CONNECT_TIMEOUT =
        "com.sun.jndi.ldap.connect.timeout"; //$NON-NLS-1$
    private static final String PROP_READ_TIMEOUT = "com.sun.jndi.ldap.read.timeout"; //$NON-NLS-1$
    private static final String AUTH_SIMPLE = "simple"; //$NON-NLS-1$
    private static final String AUTH_NONE = "none"; //$NON-NLS-1$
    private static final String FSTR_URL = "ldap://%s:%d"; //$NON-NLS-1$
    private static final String ATTR_UID = "uid"; //$NON-NLS-1$
    private static final String ATTR_CN = "cn"; //$NON-NLS-1$
    private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
    private static final String ATTR_MEMBER_UID = "memberUid"; //$NON-NLS-1$
    /**
     * Matches every entry; with the one-level scope used in getStudios, this selects each direct
     * child of the studio base DN.
     */
    private static final String FILTER_ALL = "(objectClass=*)"; //$NON-NLS-1$

    private final String url;
    private final String baseDnForUsers;
    private final String baseDnForStudios;
    /**
     * A string because JNDI environment values are strings here; the same value serves as both the
     * connect timeout and the read timeout.
     */
    private final String timeoutMs;

    LdapDirectory(SystemProperty sp) {
        // The settings are read once; later changes to sp do not reach an instance that already
        // exists.
        this.url = String.format(FSTR_URL, sp.getSysLdapServerAddress(), sp.getSysLdapPortNumber());
        this.baseDnForUsers = sp.getSysBaseDnForUsers();
        this.baseDnForStudios = sp.getSysBaseDnForStudios();
        this.timeoutMs = Integer.toString(sp.getSysToutLdapResponse());
    }

    /**
     * Checks a user by binding as it.
     * @return null when accepted, else the reason.
     */
    String authenticate(String userName, String password) {
        if (password == null || password.isEmpty()) {
            // an empty password would be an unauthenticated bind, which always succeeds
            return STR_WRONG_PASSWORD;
        }
        try {
            // Rdn escapes special characters in the user name, so a comma or plus in it stays part
            // of the uid value instead of adding RDNs; "alice" with base
            // "ou=users,dc=example,dc=com" gives "uid=alice,ou=users,dc=example,dc=com".
            String dn = new Rdn(ATTR_UID, userName).toString() + ',' + baseDnForUsers;
            // Only the success of the bind matters, so the context is closed at once without any
            // search.
            newContext(dn, password).close();
            return null;
        } catch (AuthenticationException ex) {
            return STR_WRONG_PASSWORD;
        } catch (NamingException ex) {
            // This also covers a failed TLS negotiation, which newContext rethrows as a
            // CommunicationException; it is logged and its message is returned in place of null.
            Log.warning(ex);
            return String.format(FSTR_LDAP_ERROR, ex.getMessage());
        }
    }

    /**
     * Reads the studios.
     * @return the studios, null when there is no base DN for them or the server fails.
     */
    List<StudioInfo> getStudios() {
        // A missing base DN gives the same null as a server failure, so callers cannot tell the
        // two apart.
        if (baseDnForStudios == null || baseDnForStudios.isEmpty()) {
            return null;
        }
        List<StudioInfo> list = new ArrayList<>();
        DirContext ctx = null;
        try {
            // An anonymous bind with no StartTLS: nothing secret is sent on this connection.
            ctx = newContext(null, null);
            SearchControls ctls = new SearchControls();
            // Only the direct children of the base DN are returned: not the base entry itself and
            // not deeper entries.
            ctls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            ctls.setReturningAttributes(
                new String[] { ATTR_CN, ATTR_DESCRIPTION, ATTR_MEMBER_UID });
            NamingEnumeration<SearchResult> results =
                ctx.search(baseDnForStudios, FILTER_ALL, ctls);
            while (results.hasMore()) {
                Attributes attrs = results.next().getAttributes();
                String id = getFirst(attrs.get(ATTR_CN));
                // An entry with no cn value has no id and is left out of the list.
                if (id == null) {
                    continue;
                }
                String name = getFirst(attrs.get(ATTR_DESCRIPTION));
                Attribute users = attrs.get(ATTR_MEMBER_UID);
                // Stays null, not an empty array, when the entry has no memberUid attribute.
                String[] userNames = null;
                if (users != null) {
                    userNames = new String[users.size()];
                    for (int i = 0; i < userNames.length; i++) {
                        userNames[i] = String.valueOf(users.get(i));
                    }
                }
                // The name falls back to the id: an entry cn=s1 without a description gives a
                // studio named "s1".
                list.add(new StudioInfo(id, (name != null) ? name : id, userNames));
            }
        } catch (NamingException ex) {
            Log.warning(ex);
            // A failure partway through the enumeration discards the studios already collected.
            return null;
        } finally {
            // Closed on every path; a failure to close is only logged at debug level and does not
            // change the result.
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException ex) {
                    Log.debug(ex);
                }
            }
        }
        return list;
    }

    private static String getFirst(Attribute attr) throws NamingException {
        // Only the first value of a multi-valued attribute is used; an attribute with no values
        // counts as missing.
        return (attr != null && attr.size() > 0) ? String.valueOf(attr.get(0)) : null;
    }

    /** Binds as the given DN, or anonymously when it is null. */
    private DirContext newContext(String dn, String password) throws NamingException {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CTX_FACTORY);
        env.put(Context.PROVIDER_URL, url);
        env.put(PROP_CONNECT_TIMEOUT, timeoutMs);
        env.put(PROP_READ_TIMEOUT, timeoutMs);
        // A non-null DN takes the StartTLS path; a null DN binds anonymously on the plain
        // connection.
        if (dn != null) {
            // the password is sent only over TLS, started on this connection before the bind
            LdapContext ctx = new InitialLdapContext(env, null);
            try {
                ((StartTlsResponse) ctx.extendedOperation(new StartTlsRequest())).negotiate();
                ctx.addToEnvironment(Context.SECURITY_AUTHENTICATION, AUTH_SIMPLE);
                ctx.addToEnvironment(Context.SECURITY_PRINCIPAL, dn);
                ctx.addToEnvironment(Context.SECURITY_CREDENTIALS, password);
                // addToEnvironment alone does not bind; reconnect authenticates with the new
                // credentials on the same connection, which TLS has already secured, so the
                // password never goes out in the clear.
                ctx.reconnect(null); // binds
                return ctx;
            } catch (IOException ex) {
                ctx.close();
                CommunicationException tlsEx = new CommunicationException(ex.getMessage());
                tlsEx.setRootCause(ex);
                throw tlsEx;
            } catch (NamingException ex) {
                // The connection is closed before the exception goes on, so a failed bind leaves
                // no open connection; an AuthenticationException passes through here unchanged.
                ctx.close();
                throw ex;
            }
        } else {
            env.put(Context.SECURITY_AUTHENTICATION, AUTH_NONE);
        }
        return new InitialDirContext(env);
    }
}
