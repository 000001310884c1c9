package com.bralevio.core.message;

import com.bralevio.api.event.UserAuthenticationEvent;
import com.bralevio.api.session.SessionPortal;
import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.MessageConnectionStatus;
import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The message connections of this node: a TCP listener on the node's local IP address and
 * message port, the connections to and from other nodes, the greeting that tells each side the
 * other's node id, the login a peer may ask for, keep-alive and idle timeout.
 */
public class ConnectionManager {

    private static final String FSTR_CANNOT_LISTEN =
        Messages.getString("ConnectionManager.0"); //$NON-NLS-1$
    private static final String FSTR_CANNOT_CONNECT =
        Messages.getString("ConnectionManager.1"); //$NON-NLS-1$
    private static final String FSTR_UNKNOWN_NODE =
        Messages.getString("ConnectionManager.2"); //$NON-NLS-1$
    private static final String STR_LOGIN_CANCELLED =
        Messages.getString("ConnectionManager.3"); //$NON-NLS-1$
    private static final String STR_LOGIN_REFUSED =
        Messages.getString("ConnectionManager.4"); //$NON-NLS-1$
    private static final String STR_NOT_RUNNING =
        Messages.getString("ConnectionManager.5"); //$NON-NLS-1$
    private static final String STR_TIMEOUT_VALUES =
        Messages.getString("ConnectionManager.6"); //$NON-NLS-1$
    private static final String[] STR_TIMEOUT_NAMES = {
        Messages.getString("ConnectionManager.7"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.8"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.9"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.10"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.11"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.12"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.13"), //$NON-NLS-1$
        Messages.getString("ConnectionManager.14"), //$NON-NLS-1$
    };

    /** Keep-alive message; it has no reply and does not count as use. */
    static final String TYPE_PING = "PING"; //$NON-NLS-1$
    /** Greeting: each side's node id and name; the reply says whether a login is required. */
    static final String TYPE_HELLO = "HELLO"; //$NON-NLS-1$
    /** Login: user name and password. */
    static final String TYPE_LOGIN = "LOGIN"; //$NON-NLS-1$

    private static final String LOOPBACK = "127.0.0.1"; //$NON-NLS-1$
    private static final long MS_PER_SECOND = 1000L;
    private static final long CHECK_INTERVAL_MS = 1000L;
    private static final long LISTENER_JOIN_MS = 2000L;

    /**
     * Lets NaN and the infinities be written instead of making Gson throw.
     */
    private static final Gson GSON = new GsonBuilder()
        .serializeSpecialFloatingPointValues()
        .create();

    /** Handlers by message type; they stay across restarts. */
    private static final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();

    /** Told about every connection that closes. */
    private static final List<Consumer<MessageConnection>> closeListeners =
        new CopyOnWriteArrayList<>();

    /** Checks logins asked of peers; null when this node asks for none. */
    private static volatile Authenticator authenticator = null;

    /**
     * Cleared by shutdown, so the next getInstance builds a fresh manager with no connections.
     */
    private static ConnectionManager theInstance = null;

    /** Checks the user and password a peer logs in with. */
    public interface Authenticator {
        /**
         * @return null when the login is accepted, else the reason it is refused.
         */
        String authenticate(String userName, String password);
    }

    /** The greeting. */
    private static class Hello {
        String nodeId = null;
        String nodeName = null;
        boolean loginRequired = false;
    }

    /** The login. */
    private static class Login {
        String userName = null;
        String password = null;
    }

    static {
        // Registered in the static initializer so the greeting and the login work before any other
        // handler is set; setMessageHandler with one of these types replaces them.
        handlers.put(TYPE_HELLO, ConnectionManager::handleHello);
        handlers.put(TYPE_LOGIN, ConnectionManager::handleLogin);
    }

    private final List<MessageConnection> connections = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket = null;
    private Thread listener = null;
    private ScheduledExecutorService timer = null;
    private volatile boolean running = false;

    private ConnectionManager() {
    }

    //------------------------------------------------------------
    // Static: node life cycle
    //------------------------------------------------------------

    /**
     * Returns the connection manager of this node.
     * @return the instance (never null; it works only while the node is active).
     */
    public static synchronized ConnectionManager getInstance() {
        if (theInstance == null) {
            theInstance = new ConnectionManager();
        }
        return theInstance;
    }

    /**
     * Starts listening on the local IP address and message port of the settings, and starts the
     * portal when the settings say this node is one.
     * @throws SystemException the port cannot be opened.
     */
    public static void activate() throws SystemException {
        getInstance().start();
        if (SystemProperty.getCurrentProperty().isSesPortalServer()) {
            SessionPortal.activate();
        }
    }

    /** Stops the portal, closes every connection and the listener. */
    public static void shutdown() {
        SessionPortal.shutdown();
        // Taken and cleared under the class lock, but stopped outside it, so the up to 2 s join
        // does not block getInstance or the status list.
        ConnectionManager conMgr;
        synchronized (ConnectionManager.class) {
            conMgr = theInstance;
            theInstance = null;
        }
        if (conMgr != null) {
            conMgr.stop();
        }
    }

    /**
     * Returns the state of every message connection of this node.
     * @return the list (a copy).
     */
    public static List<MessageConnectionStatus> getMessageConnectionStatusList() {
        List<MessageConnectionStatus> list = new ArrayList<>();
        ConnectionManager conMgr;
        synchronized (ConnectionManager.class) {
            conMgr = theInstance;
        }
        if (conMgr == null) {
            return list;
        }
        long now = System.currentTimeMillis();
        for (MessageConnection con : conMgr.connections) {
            UUID nodeId = con.getPeerNodeId();
            // Whole seconds since the last message other than a keep-alive, cut toward zero: 2999
            // ms shows as 2.
            int idleSec = (int) ((now - con.getLastUsed()) / MS_PER_SECOND);
            list.add(new MessageConnectionStatus(con.getPeerNodeName(), nodeId, con.getType(),
                con.getUserName(), con.getNumIncomingPackets(), con.getNumOutgoingPackets(),
                idleSec));
        }
        return list;
    }

    /**
     * Sets the handler for messages of a type that arrive on any connection.
     * @param type the message type.
     * @param handler the handler; null removes it.
     */
    public static void setMessageHandler(String type, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(type);
        } else {
            handlers.put(type, handler);
        }
    }

    /** Adds a listener told (on the thread that closes it) about every connection that closes. */
    public static void addConnectionCloseListener(Consumer<MessageConnection> listener) {
        closeListeners.add(listener);
    }

    /**
     * Sets the check of logins; with one set, peers are asked to log in.
     * @param auth the check; null: no login is asked.
     */
    public static void setAuthenticator(Authenticator auth) {
        authenticator = auth;
    }

    /** Returns the name this node gives itself: its local IP address. */
    public static String getLocalNodeName() {
        return getLocalAddress();
    }

    /** Returns this node's local IP address (loopback when none is set). */
    public static String getLocalAddress() {
        String addr = SystemProperty.getCurrentProperty().getSysLocalIpAddress();
        // With a missing or empty setting, the node listens, connects and greets as 127.0.0.1.
        if (addr == null || addr.isEmpty()) {
            addr = LOOPBACK;
        }
        return addr;
    }

    //------------------------------------------------------------
    // Public (used by the GUI and the session core)
    //------------------------------------------------------------

    /**
     * Connects to a node (or uses the connection open to it) and returns its node id.
     * @param addr the host name or address of the node.
     * @return the node id.
     * @throws SystemException the node cannot be reached or does not answer.
     */
    public UUID resolveNodeId(String addr) throws SystemException {
        return findOrConnect(addr).getPeerNodeId();
    }

    /**
     * Returns a connection to a node, opening it when there is none, and logs in when the node
     * asks for it (the credentials last accepted, else the default user of the settings, else
     * those the user enters when asked through a {@link UserAuthenticationEvent} raised on the
     * calling thread).
     * @param nodeId the node id (null: use the address).
     * @param addr the host name or address (null: use the id of a node already connected).
     * @return the connection.
     * @throws SystemException the node cannot be reached, the login was cancelled.
     */
    public MessageConnection prepareMessageConnection(UUID nodeId, String addr)
            throws SystemException {
        MessageConnection con = null;
        if (nodeId != null) {
            con = findById(nodeId);
        }
        if (con == null) {
            if (addr == null) {
                // No open connection and no address leaves nothing to connect to; the message
                // names the id, which may be null.
                throw new SystemException(String.format(FSTR_UNKNOWN_NODE, nodeId));
            }
            con = findOrConnect(addr);
        }
        synchronized (con) {
            // Checked and done under the connection's lock, so two threads preparing the same
            // connection do not both log in. The second thread sees the user name the first one
            // set.
            if (con.isLoginRequired() && con.getUserName() == null) {
                login(con);
            }
        }
        return con;
    }

    /**
     * Returns the connection open to a node.
     * @param addr the host name or address of the node.
     * @return the connection, or null when there is none.
     */
    public MessageConnection getMessageConnection(String addr) {
        return findByAddress(addr);
    }

    /**
     * Closes a connection.
     * @param msgCon the connection (null: nothing).
     */
    public void closeMessageConnection(MessageConnection msgCon) {
        if (msgCon != null) {
            msgCon.close();
        }
    }

    /** Writes the timeout and keep-alive settings to the log (debug). */
    public void dbgPrintTimeoutValues() {
        SystemProperty sp = SystemProperty.getCurrentProperty();
        int[] values = {
            sp.getSysToutResponseMessage(), sp.getSysToutTcpConnection(),
            sp.getSysToutUserInformation(), sp.getSysToutLdapResponse(),
            sp.getSysToutStreamPerformer(), sp.getSysToutIdleConnection(),
            sp.getSysKeepAliveMinInterval(), sp.getSysKeepAliveMaxInterval(),
        };
        synchronized (Log.class) {
            Log.debug(STR_TIMEOUT_VALUES);
            // values and STR_TIMEOUT_NAMES must stay in the same order and length; both have eight
            // entries.
            for (int i = 0; i < values.length; i++) {
                Log.debug(Log.ITEM_DATA + STR_TIMEOUT_NAMES[i] + ": " + values[i]); //$NON-NLS-1$
            }
        }
    }

    //------------------------------------------------------------
    // JSON (package)
    //------------------------------------------------------------

    static JsonElement toJsonTree(Object obj) {
        // A null body is sent as JSON null, which fromJsonTree reads back as null.
        if (obj == null) {
            return JsonNull.INSTANCE;
        }
        // A tree is passed on as it is rather than serialized again.
        if (obj instanceof JsonElement) {
            return (JsonElement) obj;
        }
        return GSON.toJsonTree(obj);
    }

    /**
     * Reads a message body.
     * @param <T> the type.
     * @param body the body.
     * @param cls its class.
     * @return the object, null for an empty body.
     */
    public static <T> T fromJsonTree(JsonElement body, Class<T> cls) {
        if (body == null || body.isJsonNull()) {
            return null;
        }
        return GSON.fromJson(body, cls);
    }

    static String toLine(Packet pkt) {
        return GSON.toJson(pkt);
    }

    static Packet fromLine(String line) {
        return GSON.fromJson(line, Packet.class);
    }

    static MessageHandler getMessageHandler(String type) {
        return handlers.get(type);
    }

    //------------------------------------------------------------
    // Life cycle
    //------------------------------------------------------------

    private synchronized void start() throws SystemException {
        // A second activate while running keeps the existing listener and timer.
        if (running) {
            return;
        }
        SystemProperty sp = SystemProperty.getCurrentProperty();
        String addr = getLocalAddress();
        int port = sp.getSysMessagePortNumber();
        try {
            ServerSocket ss = new ServerSocket();
            // Lets the port be bound again right after a previous listener on it was closed.
            ss.setReuseAddress(true);
            ss.bind(new InetSocketAddress(InetAddress.getByName(addr), port));
            serverSocket = ss;
        } catch (IOException ex) {
            throw new SystemException(String.format(FSTR_CANNOT_LISTEN, addr, port), ex);
        }
        // Set before the listener thread starts, because acceptLoop leaves at once when it reads
        // false.
        running = true;
        listener = MessageConnection.newDaemon(this::acceptLoop, "MessageListener"); //$NON-NLS-1$
        listener.start();
        timer = Executors.newSingleThreadScheduledExecutor(
            r -> MessageConnection.newDaemon(r, "MessageKeepAlive")); //$NON-NLS-1$
        // Fixed delay: each check starts 1 s after the previous one ends, so checks never overlap.
        timer.scheduleWithFixedDelay(this::checkConnections, CHECK_INTERVAL_MS,
            CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void stop() {
        Thread th;
        synchronized (this) {
            // Cleared first, so acceptLoop takes the exception from the closed socket as the end
            // rather than logging it.
            running = false;
            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }
            if (serverSocket != null) {
                try {
                    // Closing the socket is what wakes the listener blocked in accept().
                    serverSocket.close();
                } catch (IOException ex) {
                    Log.debug(ex);
                }
                serverSocket = null;
            }
            th = listener;
            listener = null;
        }
        // the port stays bound until the thread blocked in accept() has left it (a reboot
        // listens on it again at once)
        if (th != null) {
            try {
                th.join(LISTENER_JOIN_MS);
            } catch (InterruptedException ex) {
                // The interrupt flag is restored for the caller; the connections below are closed
                // anyway.
                Thread.currentThread().interrupt();
            }
        }
        // Each close removes its connection from this list; the copy-on-write list lets the loop
        // run over a snapshot.
        for (MessageConnection con : connections) {
            con.close();
        }
    }

    private void acceptLoop() {
        // Read once: stop nulls the field, and the loop goes on with this socket until it is
        // closed.
        ServerSocket ss = serverSocket;
        while (running && ss != null && !ss.isClosed()) {
            try {
                Socket socket = ss.accept();
                // Each message is one short line flushed on its own, so Nagle's delay is turned
                // off.
                socket.setTcpNoDelay(true);
                String peerAddr = socket.getInetAddress().getHostAddress();
                MessageConnection con = new MessageConnection(this, socket, false, peerAddr);
                connections.add(con);
                con.start();
            } catch (IOException ex) {
                if (running) {
                    Log.debug(ex);
                }
            }
        }
    }

    /** Sends keep-alives and closes dead or idle connections (timer thread). */
    private void checkConnections() {
        SystemProperty sp = SystemProperty.getCurrentProperty();
        long now = System.currentTimeMillis();
        long kaMin = sp.getSysKeepAliveMinInterval();
        long kaMax = sp.getSysKeepAliveMaxInterval();
        long idle = sp.getSysToutIdleConnection();
        for (MessageConnection con : connections) {
            if (con.isKeptAlive()) {
                // A setting of 0 or less turns this check off. Keep-alives received count as
                // traffic here.
                if (kaMax > 0 && now - con.getLastReceived() > kaMax) {
                    Log.debug("keep-alive lost: " + con.getPeerNodeName()); //$NON-NLS-1$
                    con.close();
                } else if (kaMin > 0 && now - con.getLastSent() >= kaMin) {
                    try {
                        con.send(TYPE_PING, null);
                    } catch (SystemException ex) {
                        Log.debug(ex);
                    }
                }
            } else if (idle > 0 && now - con.getLastUsed() > idle) {
                // Keep-alives from the peer do not count as use, so they do not save a connection
                // that is not kept alive from the idle timeout.
                con.close();
            }
        }
    }

    /** Called by a connection that closed. */
    void connectionClosed(MessageConnection con) {
        connections.remove(con);
        // A listener that throws is logged, and the remaining listeners are still told.
        for (Consumer<MessageConnection> listener : closeListeners) {
            try {
                listener.accept(con);
            } catch (RuntimeException ex) {
                Log.error(ex);
            }
        }
    }

    //------------------------------------------------------------
    // Connecting
    //------------------------------------------------------------

    private MessageConnection findById(UUID nodeId) {
        for (MessageConnection con : connections) {
            // Only outgoing connections are reused for requests; an incoming connection from the
            // same node never is.
            if (con.isOutgoing() && !con.isClosed() && nodeId.equals(con.getPeerNodeId())) {
                return con;
            }
        }
        return null;
    }

    private MessageConnection findByAddress(String addr) {
        if (addr == null) {
            return null;
        }
        InetAddress inet = null;
        for (MessageConnection con : connections) {
            // Connections still in their greeting have no node id yet and are skipped, so a caller
            // never gets a connection whose peer is unknown.
            if (!con.isOutgoing() || con.isClosed() || con.getPeerNodeId() == null) {
                continue;
            }
            // An exact string match is tried first, which avoids a name lookup.
            if (addr.equals(con.getPeerAddress())) {
                return con;
            }
            // The name is resolved once, and only when a connection did not match by string.
            if (inet == null) {
                try {
                    inet = InetAddress.getByName(addr);
                } catch (IOException ex) {
                    // An address that cannot be resolved matches nothing; findOrConnect then fails
                    // on its own lookup.
                    return null;
                }
            }
            if (inet.equals(con.getRemoteInetAddress())) {
                return con;
            }
        }
        return null;
    }

    /**
     * Synchronized so that two callers for the same address end up with one connection: the second
     * caller waits, then finds the first caller's connection once its greeting is done.
     */
    private synchronized MessageConnection findOrConnect(String addr) throws SystemException {
        MessageConnection con = findByAddress(addr);
        if (con != null) {
            return con;
        }
        if (!running) {
            throw new SystemException(STR_NOT_RUNNING);
        }
        SystemProperty sp = SystemProperty.getCurrentProperty();
        int port = sp.getSysMessagePortNumber();
        Socket socket = new Socket();
        try {
            // Bound to the local address of the settings with any free port, so the peer sees the
            // connection come from the address this node greets with.
            socket.bind(new InetSocketAddress(InetAddress.getByName(getLocalAddress()), 0));
            // The connect timeout is in ms; a setting of 0 waits without limit, as Socket.connect
            // does.
            socket.connect(new InetSocketAddress(InetAddress.getByName(addr), port),
                sp.getSysToutTcpConnection());
            socket.setTcpNoDelay(true);
            // The constructor can throw IOException, so the socket is also closed when the
            // constructor fails.
            con = new MessageConnection(this, socket, true, addr);
        } catch (IOException ex) {
            try {
                socket.close();
            } catch (IOException ex2) {
                Log.debug(ex2);
            }
            throw new SystemException(String.format(FSTR_CANNOT_CONNECT, addr), ex);
        }
        // Added and started before the greeting, because the reply to the greeting is read by the
        // connection's own reader thread.
        connections.add(con);
        con.start();
        try {
            Hello reply = con.request(TYPE_HELLO, newHello(), Hello.class);
            // The peer's reply says whether it wants a login. UUID.fromString throws a
            // RuntimeException on a missing or malformed id, and the catch below turns that into a
            // connect failure.
            con.setPeer(UUID.fromString(reply.nodeId), reply.nodeName, reply.loginRequired);
        } catch (SystemException | RuntimeException ex) {
            // Closing also removes the connection from the list through connectionClosed, so a
            // failed greeting leaves nothing behind.
            con.close();
            throw new SystemException(String.format(FSTR_CANNOT_CONNECT, addr), ex);
        }
        return con;
    }

    private static Hello newHello() {
        Hello hello = new Hello();
        hello.nodeId = SystemProperty.getCurrentProperty().getNodeId().toString();
        hello.nodeName = getLocalAddress();
        // Only the side that sent the greeting reads this flag: handleHello ignores it in a
        // request.
        hello.loginRequired = (authenticator != null);
        return hello;
    }

    /** The peer greets this node (worker thread). */
    private static Object handleHello(MessageConnection con, JsonElement body) {
        Hello hello = fromJsonTree(body, Hello.class);
        // This side is never asked to log in on an incoming connection. A missing or bad node id
        // throws here, and the worker returns that as the error of the greeting.
        con.setPeer(UUID.fromString(hello.nodeId), hello.nodeName, false);
        return newHello();
    }

    /** The peer logs in (worker thread). */
    private static Object handleLogin(MessageConnection con, JsonElement body)
            throws SystemException {
        Login login = fromJsonTree(body, Login.class);
        Authenticator auth = authenticator;
        if (auth != null) {
            // The refusal reason becomes the reply's error, which the requester gets as a
            // RequestRefusedException.
            String reason = auth.authenticate(login.userName, login.password);
            if (reason != null) {
                throw new SystemException(reason);
            }
        }
        // With no authenticator set, every login is accepted and its user name recorded.
        con.setUserName(login.userName);
        return null;
    }

    /** Logs in on a connection to a node that asks for it. */
    private void login(MessageConnection con) throws SystemException {
        AuthenticationData authDat = AuthenticationData.getLatestData();
        if (authDat == null) {
            String encDat = SystemProperty.getCurrentProperty().getSysAuthenticationData();
            authDat = new AuthenticationData(encDat);
        }
        String userName = authDat.getUserName();
        String password = authDat.getPassword();
        // With no user name, either saved or from the settings, the user is asked at once.
        boolean ask = (userName == null || userName.isEmpty());
        SystemProperty sp = SystemProperty.getCurrentProperty();
        int toutUser = sp.getSysToutUserInformation();
        // The wait for the login reply is the sum of two timeouts; for example, 5000 + 10000 =
        // 15000 ms.
        int toutLogin = sp.getSysToutResponseMessage() + sp.getSysToutLdapResponse();
        while (true) {
            if (ask) {
                // no user name is offered: the dialog would lock it, and the user may log in
                // as another user than the one of the settings
                UserAuthenticationEvent ev =
                    new UserAuthenticationEvent(con.getPeerNodeName(), null);
                MfsNode node = MfsNode.getInstance();
                if (node != null) {
                    node.fireSystemEvent(ev);
                    try {
                        ev.waitForAnswer(toutUser);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
                // When the wait ends or is interrupted without an answer, a missing password ends
                // the login the same way a cancel does.
                if (ev.isCancelled() || ev.getPassword() == null) {
                    throw new SystemException(STR_LOGIN_CANCELLED);
                }
                userName = ev.getUserName();
                password = ev.getPassword();
            }
            Login login = new Login();
            login.userName = userName;
            login.password = password;
            try {
                con.request(TYPE_LOGIN, login, toutLogin);
                con.setUserName(userName);
                // Saved only once the peer accepts, so later connections try these credentials
                // first.
                AuthenticationData.setLatestData(new AuthenticationData(userName, password));
                return;
            } catch (RequestRefusedException ex) {
                Log.warning(STR_LOGIN_REFUSED + ": " + ex.getMessage()); //$NON-NLS-1$
                // After a refusal the user is always asked. The loop ends only when a login is
                // accepted or when an exception is thrown.
                ask = true;
            }
        }
    }
}
