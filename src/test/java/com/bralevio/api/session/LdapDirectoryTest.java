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

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The portal's LDAP use: logins by a bind, studios under their base DN.
 */
class LdapDirectoryTest {

    @Test
    void bindsUsersAndReadsStudios() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        cfg.setSchema(null); // memberUid (RFC 2307) is not in the default schema
        // Port 0 lets the system pick a free port, which is read back with getListenPort once
        // listening starts.
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
            InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(cfg);
        // Entries are added parent first, because each entry's parent DN must already exist in the
        // in-memory server.
        server.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        server.add("dn: ou=users,dc=example,dc=com", "objectClass: organizationalUnit", "ou: users");
        server.add("dn: uid=alice,ou=users,dc=example,dc=com", "objectClass: inetOrgPerson",
            "uid: alice", "cn: Alice", "sn: A", "userPassword: secret");
        server.add("dn: ou=studios,dc=example,dc=com", "objectClass: organizationalUnit",
            "ou: studios");
        // The studio is a posixGroup. As the assertions below check, cn becomes the studio id,
        // description the name, and memberUid the allowed users.
        server.add("dn: cn=s1,ou=studios,dc=example,dc=com", "objectClass: posixGroup",
            "cn: s1", "gidNumber: 1", "description: Studio One", "memberUid: alice");
        server.startListening();
        try {
            SystemProperty sp = SystemProperty.newInstance();
            sp.setSysLdapServerAddress("127.0.0.1");
            sp.setSysLdapPortNumber(server.getListenPort());
            sp.setSysBaseDnForUsers("ou=users,dc=example,dc=com");
            sp.setSysBaseDnForStudios("ou=studios,dc=example,dc=com");
            LdapDirectory ldap = new LdapDirectory(sp);

            // authenticate returns null on success and something non-null on failure, so
            // assertNull here means the bind worked.
            assertNull(ldap.authenticate("alice", "secret"));
            assertNotNull(ldap.authenticate("alice", "wrong"));
            assertNotNull(ldap.authenticate("alice", "")); // no unauthenticated bind
            assertNotNull(ldap.authenticate("nobody", "secret"));

            List<StudioInfo> studios = ldap.getStudios();
            assertEquals(1, studios.size());
            assertEquals("s1", studios.get(0).getStudioId());
            assertEquals("Studio One", studios.get(0).getStudioName());
            assertArrayEquals(new String[] { "alice" }, studios.get(0).getUserNames());
        } finally {
            // true also closes open connections, so the server is gone even when an assertion
            // fails.
            server.shutDown(true);
        }
    }
}
