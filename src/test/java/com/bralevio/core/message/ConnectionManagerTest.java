/*
 * Logs in to the local node over loopback and checks when the user is asked for credentials. The
 * current settings get a free message port, the loopback address and the default user alice with
 * password pw. The authenticator accepts only the password "right". The listener answers the first
 * authentication event with carol and "right", and cancels any later one. The first connection
 * goes default, then asks the user, then succeeds. The second is refused for every login, so the
 * latest data is tried and the user then cancels, which gives a SystemException. The finally block
 * restores the changed settings and state.
 */
package com.bralevio.core.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bralevio.api.event.UserAuthenticationEvent;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The login a peer asks for: the default user first, then the user is asked (through a
 * UserAuthenticationEvent) until the peer accepts or the user cancels.
 */
class ConnectionManagerTest {

    @Test
    void refusedLoginAsksTheUser() throws Exception {
        SystemProperty sp = SystemProperty.getCurrentProperty();
        SystemProperty saved = SystemProperty.newInstance();
        // Takes a port the system reports free and closes the socket before the node binds it.
        try (ServerSocket ss = new ServerSocket(0)) {
            sp.setSysMessagePortNumber(ss.getLocalPort());
        }
        sp.setSysLocalIpAddress("127.0.0.1");
        sp.setSysAuthenticationData(new AuthenticationData("alice", "pw").getAuthenticationData());
        List<String> asked = new ArrayList<>(); // the user names offered
        MfsNode node = MfsNode.initialize(false);
        node.addSystemEventListener(ev -> {
            // Every system event in this test is cast to UserAuthenticationEvent; any other event
            // type would throw here.
            UserAuthenticationEvent uaEv = (UserAuthenticationEvent) ev;
            asked.add(uaEv.getUserName());
            if (asked.size() == 1) {
                uaEv.setAuthInfo("carol", "right");
            } else {
                uaEv.setCancelled(true);
            }
        });
        // Clears the latest data so the first login uses the default alice/pw.
        AuthenticationData.resetLatestData();
        ConnectionManager.activate();
        // Returning null accepts the login, and a string refuses it, so only password "right"
        // passes.
        ConnectionManager.setAuthenticator((user, pw) -> "right".equals(pw) ? null : "refused");
        try {
            ConnectionManager conMgr = ConnectionManager.getInstance();
            MessageConnection con = conMgr.prepareMessageConnection(null, "127.0.0.1");
            // the default "pw" was refused; no name is offered (the dialog would lock it)
            assertEquals(Collections.singletonList(null), asked);
            assertEquals("carol", con.getUserName());
            assertEquals("carol", AuthenticationData.getLatestData().getUserName());

            conMgr.closeMessageConnection(con);
            ConnectionManager.setAuthenticator((user, pw) -> "refused");
            assertThrows(SystemException.class,
                () -> conMgr.prepareMessageConnection(null, "127.0.0.1"));
            // The second connection tries carol/right first without asking; after its refusal the
            // user is asked once and cancels, giving two questions in all.
            assertEquals(2, asked.size()); // the latest data came first
        } finally {
            // Removes the authenticator, stops the manager and clears the latest data so later
            // tests start from the defaults.
            ConnectionManager.setAuthenticator(null);
            ConnectionManager.shutdown();
            AuthenticationData.resetLatestData();
            sp.setSysMessagePortNumber(saved.getSysMessagePortNumber());
            sp.setSysLocalIpAddress(saved.getSysLocalIpAddress());
            sp.setSysAuthenticationData(saved.getSysAuthenticationData());
        }
    }
}
