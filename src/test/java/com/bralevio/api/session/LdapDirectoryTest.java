/*
 * Tests LdapDirectory against an in-memory LDAP server with two listeners: one offering StartTLS
 * and one plain. startTlsListener is also called from SessionJobsTest; besides building the
 * listener, it replaces the JVM's default SSLContext, a side effect that lasts until another call
 * replaces it again. The test fills a small tree with one user and one studio, then checks
 * accepted and rejected binds, refusal on the plain listener, and the studio list read back.
 */
package com.bralevio.api.session;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.protocol.StudioInfo;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * The portal's LDAP use: logins by a bind over StartTLS, studios under their base DN.
 */
public class LdapDirectoryTest {

    /**
     * Password of the temporary PKCS12 keystore, used both when the key manager reads the key and
     * when the trust manager reads the certificate.
     */
    private static final String PIN = "changeit";

    /**
     * A listener that offers StartTLS with a new self-signed certificate for the address, which
     * this JVM's default SSL context then trusts.
     */
    public static InMemoryListenerConfig startTlsListener(InetAddress addr) throws Exception {
        // createTempFile only reserves a unique path: the empty file is deleted and the keystore
        // is later written at that path, and deleteOnExit removes it when the JVM exits.
        File ks = File.createTempFile("ldap", ".p12");
        ks.delete();
        ks.deleteOnExit();
        // Tool output is discarded and errors go to stderr. The IP address subject alternative
        // name makes the certificate match the address that clients connect to.
        ManageCertificates.main(null, OutputStream.nullOutputStream(), System.err,
            "generate-self-signed-certificate",
            "--keystore", ks.getPath(), "--keystore-password", PIN, "--keystore-type", "PKCS12",
            "--alias", "ldap", "--subject-dn", "CN=ldap",
            "--subject-alternative-name-ip-address", addr.getHostAddress());
        // The same keystore is both the key source and the trust source, so a context built from
        // this SSLUtil trusts the self-signed certificate it presents.
        SSLUtil ssl = new SSLUtil(new KeyStoreKeyManager(ks, PIN.toCharArray(), "PKCS12", "ldap"),
            new TrustStoreTrustManager(ks, PIN.toCharArray(), "PKCS12", true));
        // Process-wide: the StartTLS negotiate in LdapDirectory uses the default factory, so from
        // here on TLS connections in this JVM are checked against this keystore.
        SSLContext.setDefault(ssl.createSSLContext());
        // Port 0 lets the server pick a free port when it starts listening; the socket factory
        // passed here is used for StartTLS on a plain connection, not for TLS from the first byte.
        return InMemoryListenerConfig.createLDAPConfig("ldap", addr, 0,
            ssl.createSSLSocketFactory());
    }

    @Test
    void bindsUsersAndReadsStudios() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // Schema checking is turned off, so entries are accepted without any schema check.
        cfg.setSchema(null); // memberUid (RFC 2307) is not in the default schema
        // The StartTLS listener comes first, so getListenPort() with no name returns its port, and
        // the "plain" listener is reached by name.
        cfg.setListenerConfigs(startTlsListener(InetAddress.getLoopbackAddress()),
            InMemoryListenerConfig.createLDAPConfig("plain", InetAddress.getLoopbackAddress(), 0,
                null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=users,dc=example,dc=com", "objectClass: organizationalUnit", "ou: users");
        server.add("dn: uid=alice,ou=users,dc=example,dc=com", "objectClass: inetOrgPerson",
            "uid: alice", "cn: Alice", "sn: A", "userPassword: secret");
        server.add("dn: ou=studios,dc=example,dc=com", "objectClass: organizationalUnit",
            "ou: studios");
        server.add("dn: cn=s1,ou=studios,dc=example,dc=com", "objectClass: posixGroup",
            "cn: s1", "gidNumber: 1", "description: Studio One", "memberUid: alice");
        server.startListening();
        try {
            SystemProperty sp = SystemProperty.newInstance();
            // The address must match the IP address in the certificate, or the TLS negotiation
            // fails.
            sp.setSysLdapServerAddress("127.0.0.1");
            sp.setSysLdapPortNumber(server.getListenPort());
            sp.setSysBaseDnForUsers("ou=users,dc=example,dc=com");
            sp.setSysBaseDnForStudios("ou=studios,dc=example,dc=com");
            LdapDirectory ldap = new LdapDirectory(sp);

            // null means the bind over StartTLS succeeded.
            assertNull(ldap.authenticate("alice", "secret"));
            assertNotNull(ldap.authenticate("alice", "wrong"));
            assertNotNull(ldap.authenticate("alice", "")); // no unauthenticated bind
            // An unknown uid is rejected like a wrong password.
            assertNotNull(ldap.authenticate("nobody", "secret"));
            // no password over a connection that TLS does not secure
            sp.setSysLdapPortNumber(server.getListenPort("plain"));
            // The StartTLS request fails on the plain listener, so authenticate returns a message
            // without ever sending the password.
            assertNotNull(new LdapDirectory(sp).authenticate("alice", "secret"));

            // This instance still points at the StartTLS port; the anonymous search needs no TLS,
            // so it works there as well.
            List<StudioInfo> studios = ldap.getStudios();
            assertEquals(1, studios.size());
            assertEquals("s1", studios.get(0).getStudioId());
            assertEquals("Studio One", studios.get(0).getStudioName());
            // The user names come from memberUid; s1 is the only entry under the studio base DN.
            assertArrayEquals(new String[] { "alice" }, studios.get(0).getUserNames());
        } finally {
            server.shutDown(true);
        }
    }
}
