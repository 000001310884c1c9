/*
 * Serves session requests that arrive on message connections. activate installs a login check and
 * one handler per SessionMessage type; each handler decodes the JSON body, finds the single static
 * portal and, for most types, the SessionOwner named by the message's owner id. thePortal is
 * guarded by the class monitor and the owners map by the portal's own monitor; code reads
 * thePortal under the class lock, releases it, and only then takes the instance lock. Opening a
 * session checks the studio or the open space capacity, registers the owner, then starts its
 * shared mixer outside the lock and takes the registration back if that fails. Connection closes
 * and shutdown go to a snapshot of the owner list.
 */
package com.bralevio.api.session;

import com.bralevio.api.system.ExternalConsole;
import com.bralevio.api.system.MfsException;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.core.message.MessageHandler;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioInfo;
import com.bralevio.protocol.StudioStatus;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal function of a node: it lists the studios and the open sessions, logs members in
 * (by an LDAP bind when the settings say so), and hosts the owners of the sessions opened here,
 * passing the members' requests to them.
 */
public class SessionPortal {

    /**
     * Message texts. The FSTR ones and STR_STUDIO_NAME are filled in by String.format; the other
     * STR ones are used as they are.
     */
    private static final String STR_NOT_LOGGED_IN =
        Messages.getString("SessionPortal.0"); //$NON-NLS-1$
    private static final String FSTR_NO_SUCH_STUDIO =
        Messages.getString("SessionPortal.1"); //$NON-NLS-1$
    private static final String FSTR_STUDIO_OCCUPIED =
        Messages.getString("SessionPortal.2"); //$NON-NLS-1$
    private static final String FSTR_USER_NOT_ALLOWED =
        Messages.getString("SessionPortal.3"); //$NON-NLS-1$
    private static final String STR_NO_OPEN_SPACE =
        Messages.getString("SessionPortal.4"); //$NON-NLS-1$
    private static final String FSTR_NAME_IN_USE =
        Messages.getString("SessionPortal.5"); //$NON-NLS-1$
    private static final String STR_NO_SUCH_SESSION =
        Messages.getString("SessionPortal.6"); //$NON-NLS-1$
    private static final String STR_EMPTY_USER =
        Messages.getString("SessionPortal.7"); //$NON-NLS-1$
    private static final String STR_STUDIO_NAME =
        Messages.getString("SessionPortal.8"); //$NON-NLS-1$
    private static final String STR_NOT_A_PORTAL =
        Messages.getString("SessionPortal.9"); //$NON-NLS-1$

    /** The studios offered without LDAP, and the open space slots. */
    private static final int NUM_STUDIOS = 2;
    /**
     * How many open space sessions can run at once: getStudioStatusArray lists free slots up to
     * it, and open refuses one more.
     */
    private static final int NUM_OPEN_SPACE_SLOTS = 3;
    /**
     * Built-in studio ids are this prefix followed by 1 to NUM_STUDIOS; with NUM_STUDIOS 2 they
     * are STUDIO1 and STUDIO2.
     */
    private static final String STUDIO_ID_PREFIX = "STUDIO"; //$NON-NLS-1$

    /**
     * Null while the portal function is off; read and written only under the class monitor.
     */
    private static SessionPortal thePortal = null;

    static {
        // Registered once when the class loads, whether or not activate is ever called; closed
        // does nothing while no portal is active.
        ConnectionManager.addConnectionCloseListener(SessionPortal::closed);
    }

    /** The open sessions by owner id. */
    private final Map<String, SessionOwner> owners = new LinkedHashMap<>();
    private SessionPortal() {
    }

    /** Starts the portal function (called by the connection manager when the node starts). */
    public static synchronized void activate() {
        // A second call keeps the existing portal and its handlers.
        if (thePortal != null) {
            return;
        }
        thePortal = new SessionPortal();
        // The authenticator is bound to this instance: a null result accepts the login, a message
        // text refuses it.
        ConnectionManager.setAuthenticator(thePortal::authenticate);
        // Every handler goes through getPortal, so a request fails once shutdown has cleared
        // thePortal, or when its connection has no logged-in user; shutdown does not unregister
        // the handlers here.
        setHandler(SessionMessage.STUDIO_LIST, (con, msg) -> getPortal(con).getStudioStatusArray());
        setHandler(SessionMessage.SESSION_LIST, (con, msg) -> getPortal(con).getSessionArray());
        setHandler(SessionMessage.OPEN, (con, msg) -> getPortal(con).open(con, msg.sesProp));
        // JOIN and the types below look up the owner by msg.ownerId. The owner's result is
        // returned for JOIN, and the others return null.
        setHandler(SessionMessage.JOIN,
            (con, msg) -> getPortal(con).getOwner(msg).join(con, msg.setupInfo));
        setHandler(SessionMessage.LEAVE, (con, msg) -> {
            getPortal(con).getOwner(msg).leave(msg.memberId);
            return null;
        });
        setHandler(SessionMessage.ADD_SOURCE, (con, msg) -> {
            getPortal(con).getOwner(msg).addSource(msg.memberId, msg.source);
            return null;
        });
        setHandler(SessionMessage.DELETE_SOURCE, (con, msg) -> {
            getPortal(con).getOwner(msg).deleteSource(msg.memberId, msg.performerId);
            return null;
        });
        setHandler(SessionMessage.MESSAGE, (con, msg) -> {
            getPortal(con).getOwner(msg).forward(msg.memberId, msg.dstMemberId, msg.text);
            return null;
        });
        setHandler(SessionMessage.BELL, (con, msg) -> {
            // A bell is a forward with null text.
            getPortal(con).getOwner(msg).forward(msg.memberId, msg.dstMemberId, null);
            return null;
        });
        setHandler(SessionMessage.TAKE_MIXER_CONTROL, (con, msg) -> {
            getPortal(con).getOwner(msg).takeMixerControl(msg.memberId);
            return null;
        });
    }

    /** Stops the portal function: the sessions hosted here are closed. */
    public static void shutdown() {
        SessionPortal portal;
        // The swap happens under the class lock, so a concurrent activate or getPortal sees the
        // portal gone; the owners are then closed outside any lock.
        synchronized (SessionPortal.class) {
            portal = thePortal;
            thePortal = null;
        }
        if (portal == null) {
            return;
        }
        ConnectionManager.setAuthenticator(null);
        // Iterates a snapshot taken under the instance lock, so the map is not held while each
        // owner closes.
        for (SessionOwner owner : portal.getOwners()) {
            owner.closeSession();
        }
    }

    /** Called by an owner that closed. */
    static void ownerClosed(SessionOwner owner) {
        SessionPortal portal;
        synchronized (SessionPortal.class) {
            portal = thePortal;
        }
        // After shutdown thePortal is null, so owners closed by shutdown stay in the discarded
        // portal's map.
        if (portal != null) {
            synchronized (portal) {
                portal.owners.remove(owner.getObjectIdAsString());
            }
        }
    }

    //------------------------------------------------------------
    // Private
    //------------------------------------------------------------

    private interface Handler {
        Object handle(MessageConnection con, SessionMessage msg) throws Exception;
    }

    private static void setHandler(String type, Handler handler) {
        // Each JSON body is decoded into a SessionMessage before the handler runs.
        MessageHandler msgHandler = (MessageConnection con, JsonElement body) ->
            handler.handle(con, ConnectionManager.fromJsonTree(body, SessionMessage.class));
        ConnectionManager.setMessageHandler(type, msgHandler);
    }

    /** Returns the portal for a request on a connection whose peer has logged in. */
    private static SessionPortal getPortal(MessageConnection con) throws SessionException {
        SessionPortal portal;
        synchronized (SessionPortal.class) {
            portal = thePortal;
        }
        if (portal == null) {
            throw new SessionException(STR_NOT_A_PORTAL);
        }
        // A null user name means the peer has not logged in.
        if (con.getUserName() == null) {
            throw new SessionException(STR_NOT_LOGGED_IN);
        }
        return portal;
    }

    private static void closed(MessageConnection con) {
        SessionPortal portal;
        synchronized (SessionPortal.class) {
            portal = thePortal;
        }
        if (portal != null) {
            // Each owner is given every closed connection; the snapshot keeps the instance lock
            // free during these calls.
            for (SessionOwner owner : portal.getOwners()) {
                owner.connectionClosed(con);
            }
        }
    }

    private synchronized List<SessionOwner> getOwners() {
        return new ArrayList<>(owners.values());
    }

    /** The LDAP server of the current settings (they apply without a restart), or null. */
    private static LdapDirectory getLdap() {
        // The settings are read on each call, so a settings change switches between LDAP and
        // built-in behaviour for the next login or listing.
        SystemProperty sp = SystemProperty.getCurrentProperty();
        return sp.isSysLdapServerUsed() ? new LdapDirectory(sp) : null;
    }

    /** Checks a login: with LDAP by a bind, else any user name will do. */
    private String authenticate(String userName, String password) {
        // A null or empty name is refused before LDAP is tried. Without LDAP the password is
        // ignored and any other name passes.
        if (userName == null || userName.isEmpty()) {
            return STR_EMPTY_USER;
        }
        LdapDirectory ldap = getLdap();
        if (ldap != null) {
            return ldap.authenticate(userName, password);
        }
        return null;
    }

    private synchronized SessionOwner getOwner(SessionMessage msg) throws SessionException {
        SessionOwner owner = owners.get(msg.ownerId);
        if (owner == null) {
            throw new SessionException(STR_NO_SUCH_SESSION);
        }
        return owner;
    }

    private synchronized SessionProperty[] getSessionArray() {
        List<SessionProperty> list = new ArrayList<>();
        for (SessionOwner owner : owners.values()) {
            // Owners still REGISTERING, or already CLOSED, are left out.
            if (owner.getState() == SessionOwnerState.OPENED) {
                list.add(owner.getSessionProperty());
            }
        }
        return list.toArray(new SessionProperty[0]);
    }

    /** The studios: from LDAP when it is used and lists some, else the built-in ones. */
    private List<StudioInfo> getStudios() {
        List<StudioInfo> studios = null;
        LdapDirectory ldap = getLdap();
        if (ldap != null) {
            studios = ldap.getStudios();
        }
        // An LDAP list that is null or empty falls back to the built-in studios, for example
        // STUDIO1 and STUDIO2 named through STR_STUDIO_NAME.
        if (studios == null || studios.isEmpty()) {
            studios = new ArrayList<>();
            for (int i = 1; i <= NUM_STUDIOS; i++) {
                studios.add(new StudioInfo(STUDIO_ID_PREFIX + i,
                    String.format(STR_STUDIO_NAME, i), null));
            }
        }
        return studios;
    }

    private StudioStatus[] getStudioStatusArray() {
        // getStudios may query LDAP, so it runs before the instance lock is taken.
        List<StudioInfo> studios = getStudios();
        String svrAddr = ConnectionManager.getLocalAddress();
        StudioInfo openInf = StudioInfo.getOpenStudioInfo();
        List<StudioStatus> list = new ArrayList<>();
        synchronized (this) {
            for (StudioInfo studio : studios) {
                // findOwner matches owners in any state, so a studio shows as occupied while its
                // session is still registering.
                SessionOwner owner = findOwner(studio.getStudioId());
                String sesName =
                    (owner != null) ? owner.getSessionProperty().getSessionName() : null;
                list.add(new StudioStatus(studio, owner != null, svrAddr, sesName));
            }
            // Adds one occupied entry per open space session, then free entries up to
            // NUM_OPEN_SPACE_SLOTS. With one open space session and 3 slots, one occupied and two
            // free entries are added.
            int used = 0;
            for (SessionOwner owner : owners.values()) {
                if (openInf.getStudioId().equals(owner.getSessionProperty().getStudioId())) {
                    list.add(new StudioStatus(openInf, true, svrAddr,
                        owner.getSessionProperty().getSessionName()));
                    used++;
                }
            }
            for (int i = used; i < NUM_OPEN_SPACE_SLOTS; i++) {
                list.add(new StudioStatus(openInf, false, svrAddr, null));
            }
        }
        return list.toArray(new StudioStatus[0]);
    }

    /**
     * The caller must hold the instance lock. Returns the first owner whose session uses the
     * studio id.
     */
    private SessionOwner findOwner(String studioId) {
        for (SessionOwner owner : owners.values()) {
            if (studioId.equals(owner.getSessionProperty().getStudioId())) {
                return owner;
            }
        }
        return null;
    }

    /** Opens a session in a studio or in the open space; returns it with the owner id. */
    private SessionProperty open(MessageConnection con, SessionProperty sesProp)
            throws SessionException {
        String studioId = sesProp.getStudioId();
        String sesName = sesProp.getSessionName();
        String openId = StudioInfo.getOpenStudioInfo().getStudioId();
        // A null studio list marks an open space request. The studio lookup, which may query LDAP,
        // happens before locking.
        List<StudioInfo> studios = (openId.equals(studioId)) ? null : getStudios();
        SessionOwner owner;
        synchronized (this) {
            if (studios == null) {
                int used = 0;
                for (SessionOwner other : owners.values()) {
                    SessionProperty prop = other.getSessionProperty();
                    if (openId.equals(prop.getStudioId())) {
                        used++;
                        // Open space session names must be unique among open space sessions only;
                        // names of studio sessions are not checked.
                        if (prop.getSessionName().equals(sesName)) {
                            throw new SessionException(String.format(FSTR_NAME_IN_USE, sesName));
                        }
                    }
                }
                // With 3 slots and 3 open space sessions already present, a fourth is refused.
                if (used >= NUM_OPEN_SPACE_SLOTS) {
                    throw new SessionException(STR_NO_OPEN_SPACE);
                }
            } else {
                StudioInfo studio = null;
                // There is no break, so if the list holds an id twice, the last entry wins.
                for (StudioInfo inf : studios) {
                    if (inf.getStudioId().equals(studioId)) {
                        studio = inf;
                    }
                }
                if (studio == null) {
                    throw new SessionException(String.format(FSTR_NO_SUCH_STUDIO, studioId));
                }
                if (!studio.isAllowed(con.getUserName())) {
                    throw new SessionException(String.format(FSTR_USER_NOT_ALLOWED,
                        con.getUserName(), studio.getStudioName()));
                }
                SessionOwner other = findOwner(studioId);
                if (other != null) {
                    throw new SessionException(String.format(FSTR_STUDIO_OCCUPIED,
                        other.getSessionProperty().getSessionName()));
                }
            }
            // A copy of the request gets this node's address. The owner enters the map before its
            // mixer starts, so a concurrent open of the same studio, or of the same open space
            // name, is refused in the meantime.
            SessionProperty prop = new SessionProperty(sesProp);
            prop.setPortalServerName(ConnectionManager.getLocalAddress());
            owner = new SessionOwner(prop);
            owners.put(owner.getObjectIdAsString(), owner);
        }
        try {
            // Started outside the lock. On failure the owner is removed from the map and the error
            // is rethrown as a SessionException that keeps the cause.
            owner.startSharedMixer();
        } catch (MfsException ex) {
            synchronized (this) {
                owners.remove(owner.getObjectIdAsString());
            }
            throw new SessionException(ex.getMessage(), ex);
        }
        // Called only after the mixer has started.
        owner.opened();
        Log.message(Log.ITEM_POINT,
            owner.getObjectId().getReadableForm() + ": " + sesName); //$NON-NLS-1$
        MfsNode node = MfsNode.getInstance();
        ExternalConsole console = (node != null) ? node.getExternalConsole() : null;
        if (console != null) {
            console.addSessionOwner(owner);
        }
        return owner.getSessionProperty();
    }
}
