package com.bralevio.core.message;

import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A TCP connection between two nodes carrying JSON messages, one object per line. Both ends may
 * send requests and notifications; messages that arrive are handled one after another on the
 * connection's worker thread by the handler registered for their type.
 */
public class MessageConnection {

    private static final String STR_CONNECTION_CLOSED =
        Messages.getString("MessageConnection.0"); //$NON-NLS-1$
    private static final String FSTR_NO_RESPONSE =
        Messages.getString("MessageConnection.1"); //$NON-NLS-1$
    private static final String FSTR_UNKNOWN_REQUEST =
        Messages.getString("MessageConnection.2"); //$NON-NLS-1$

    /** Connection types shown in the status list. */
    static final String TYPE_OUTGOING = "outgoing"; //$NON-NLS-1$
    static final String TYPE_INCOMING = "incoming"; //$NON-NLS-1$

    private static final String FSTR_PACKET_SUMMARY = "%s %s %s #%d"; //$NON-NLS-1$
    private static final String STR_IN = "<-"; //$NON-NLS-1$
    private static final String STR_OUT = "->"; //$NON-NLS-1$

    private final ConnectionManager conMgr;
    private final Socket socket;
    private final boolean outgoing;
    /** The address used to connect (outgoing) or the peer's IP address (incoming). */
    private final String peerAddress;
    private final BufferedReader reader;
    private final Writer writer;
    private final ExecutorService worker;

    private volatile UUID peerNodeId = null;
    private volatile String peerNodeName = null;
    private volatile boolean loginRequired = false;
    private volatile String userName = null;
    private volatile boolean keptAlive = false;
    private volatile boolean closed = false;

    private final AtomicInteger numIn = new AtomicInteger();
    private final AtomicInteger numOut = new AtomicInteger();
    /**
     * Ids start at 1. An id of 0 marks a notification and a replyTo of 0 marks a request, so no
     * request ever has id 0.
     */
    private final AtomicLong nextId = new AtomicLong();
    /**
     * Starting at creation time keeps a new connection from counting as dead or idle at the first
     * check.
     */
    private volatile long lastReceived = System.currentTimeMillis();
    private volatile long lastSent = System.currentTimeMillis();
    /** The last message other than a keep-alive, in either direction. */
    private volatile long lastUsed = System.currentTimeMillis();

    private final Map<Long, CompletableFuture<Packet>> pending = new ConcurrentHashMap<>();

    MessageConnection(ConnectionManager conMgr, Socket socket, boolean outgoing, String peerAddress)
            throws IOException {
        this.conMgr = conMgr;
        this.socket = socket;
        this.outgoing = outgoing;
        this.peerAddress = peerAddress;
        this.reader = new BufferedReader(
            new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        this.worker = Executors.newSingleThreadExecutor(
            r -> newDaemon(r, "MessageWorker-" + peerAddress)); //$NON-NLS-1$
    }

    /**
     * Daemon threads do not keep the JVM running after the main threads end.
     */
    static Thread newDaemon(Runnable r, String name) {
        Thread th = new Thread(r, name);
        th.setDaemon(true);
        return th;
    }

    /** Starts reading messages. */
    void start() {
        newDaemon(this::readLoop, "MessageReader-" + peerAddress).start(); //$NON-NLS-1$
    }

    //------------------------------------------------------------
    // Public
    //------------------------------------------------------------

    /**
     * Returns the user logged in on this connection: the user this node logged in as (outgoing)
     * or the user the peer logged in as (incoming).
     * @return the user name, or null when nobody logged in.
     */
    public String getUserName() {
        return userName;
    }

    /** The id of the node at the other end (null before the greeting). */
    UUID getPeerNodeId() {
        return peerNodeId;
    }

    /** The name of the node at the other end, or its address before the greeting. */
    String getPeerNodeName() {
        // Before the greeting, status lines and log lines fall back to the address.
        return (peerNodeName != null) ? peerNodeName : peerAddress;
    }

    /** The address used to connect (outgoing) or the peer's IP address (incoming). */
    String getPeerAddress() {
        return peerAddress;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Keeps the connection open while it carries a session: keep-alive messages are sent and the
     * idle timeout does not close it.
     */
    public void setKeptAlive(boolean keptAlive) {
        this.keptAlive = keptAlive;
    }

    /**
     * Sends a request and waits for the reply.
     * @param type the message type.
     * @param body the body (any object Gson can write; null for none).
     * @param timeoutMs how long to wait for the reply, in ms (0: the response timeout).
     * @return the body of the reply (may be null).
     * @throws RequestRefusedException the peer refused the request.
     * @throws SystemException no reply in time, or the connection is closed.
     */
    public JsonElement request(String type, Object body, int timeoutMs) throws SystemException {
        // Zero or less means the response timeout from the settings.
        if (timeoutMs <= 0) {
            timeoutMs = SystemProperty.getCurrentProperty().getSysToutResponseMessage();
        }
        long id = nextId.incrementAndGet();
        CompletableFuture<Packet> future = new CompletableFuture<>();
        // Registered before the write, so a reply that comes back before get is called is still
        // matched.
        pending.put(id, future);
        try {
            write(new Packet(type, id, 0, ConnectionManager.toJsonTree(body)));
            Packet reply = future.get(timeoutMs, TimeUnit.MILLISECONDS);
            if (reply.error != null) {
                // A reply with an error is a refusal. It is also a SystemException, so callers
                // that catch that exception see it too.
                throw new RequestRefusedException(reply.error);
            }
            return reply.body;
        } catch (TimeoutException ex) {
            throw new SystemException(String.format(FSTR_NO_RESPONSE, getPeerNodeName(), type));
        } catch (ExecutionException ex) {
            // The cause is the SystemException that close used to fail the pending futures.
            throw new SystemException(STR_CONNECTION_CLOSED, ex.getCause());
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new SystemException(STR_CONNECTION_CLOSED, ex);
        } finally {
            // Removed on every outcome, so a reply that comes late finds no future and is dropped.
            pending.remove(id);
        }
    }

    /**
     * Sends a request and waits for the reply (response timeout).
     * @param <T> the type of the reply.
     * @param type the message type.
     * @param body the body.
     * @param replyClass the class of the reply body.
     * @return the reply, or null for an empty reply.
     * @throws SystemException see {@link #request(String, Object, int)}.
     */
    public <T> T request(String type, Object body, Class<T> replyClass) throws SystemException {
        JsonElement reply = request(type, body, 0);
        return ConnectionManager.fromJsonTree(reply, replyClass);
    }

    /**
     * Sends a notification (no reply).
     * @param type the message type.
     * @param body the body.
     * @throws SystemException the connection is closed.
     */
    public void send(String type, Object body) throws SystemException {
        write(new Packet(type, 0, 0, ConnectionManager.toJsonTree(body)));
    }

    /** Closes the connection (nothing happens if it is closed already). */
    public void close() {
        synchronized (this) {
            // Checked and set under the lock, so only the first close runs the rest, and
            // connectionClosed fires once.
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            // Ends readLoop's readLine; its finally calls close again, which returns at once.
            socket.close();
        } catch (IOException ex) {
            Log.debug(ex);
        }
        SystemException ex = new SystemException(STR_CONNECTION_CLOSED);
        for (CompletableFuture<Packet> future : pending.values()) {
            future.completeExceptionally(ex);
        }
        // A handler that is already running still finishes, but its reply is not written because
        // closed is set.
        worker.shutdown();
        conMgr.connectionClosed(this);
    }

    //------------------------------------------------------------
    // Package
    //------------------------------------------------------------

    boolean isOutgoing() {
        return outgoing;
    }

    boolean isLoginRequired() {
        return loginRequired;
    }

    boolean isKeptAlive() {
        return keptAlive;
    }

    void setPeer(UUID nodeId, String nodeName, boolean loginRequired) {
        this.peerNodeId = nodeId;
        this.peerNodeName = nodeName;
        this.loginRequired = loginRequired;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    InetAddress getRemoteInetAddress() {
        return socket.getInetAddress();
    }

    int getNumIncomingPackets() {
        return numIn.get();
    }

    int getNumOutgoingPackets() {
        return numOut.get();
    }

    long getLastReceived() {
        return lastReceived;
    }

    long getLastSent() {
        return lastSent;
    }

    long getLastUsed() {
        return lastUsed;
    }

    String getType() {
        return outgoing ? TYPE_OUTGOING : TYPE_INCOMING;
    }

    //------------------------------------------------------------
    // Private
    //------------------------------------------------------------

    private void write(Packet pkt) throws SystemException {
        String line = ConnectionManager.toLine(pkt);
        // One whole line at a time: the worker, the timer and callers may all write at once.
        synchronized (writer) {
            if (closed) {
                throw new SystemException(STR_CONNECTION_CLOSED);
            }
            try {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            } catch (IOException ex) {
                // A failed write closes the whole connection, which fails every pending request as
                // well.
                close();
                throw new SystemException(STR_CONNECTION_CLOSED, ex);
            }
        }
        long now = System.currentTimeMillis();
        lastSent = now;
        // Keep-alives update only lastSent, so they do not reset the idle timeout.
        if (!ConnectionManager.TYPE_PING.equals(pkt.type)) {
            lastUsed = now;
        }
        numOut.incrementAndGet();
        logPacket(STR_OUT, pkt, line);
    }

    private void readLoop() {
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Packet pkt;
                try {
                    pkt = ConnectionManager.fromLine(line);
                } catch (JsonParseException ex) {
                    Log.debug(ex);
                    continue;
                }
                // A blank line parses to null and is skipped without counting as received.
                if (pkt == null) {
                    continue;
                }
                long now = System.currentTimeMillis();
                lastReceived = now;
                if (!ConnectionManager.TYPE_PING.equals(pkt.type)) {
                    lastUsed = now;
                }
                numIn.incrementAndGet();
                logPacket(STR_IN, pkt, line);
                received(pkt);
            }
        } catch (IOException ex) {
            // closed
        } finally {
            // Every way out of the loop, end of stream or read error, closes the connection.
            close();
        }
    }

    private void received(Packet pkt) {
        // A nonzero replyTo marks a reply. A reply to a request that is no longer pending, for
        // example after a timeout, is dropped.
        if (pkt.replyTo != 0) {
            CompletableFuture<Packet> future = pending.get(pkt.replyTo);
            if (future != null) {
                future.complete(pkt);
            }
            return;
        }
        // Keep-alives have no handler and get no reply.
        if (ConnectionManager.TYPE_PING.equals(pkt.type)) {
            return;
        }
        try {
            // Handlers run one at a time in arrival order while the reader keeps reading. That is
            // why a handler can make its own request and still get the reply.
            worker.execute(() -> handle(pkt));
        } catch (RuntimeException ex) {
            // the connection is being closed
        }
    }

    /** Runs on the worker thread. */
    private void handle(Packet pkt) {
        MessageHandler handler = ConnectionManager.getMessageHandler(pkt.type);
        // The reply keeps the request's type and carries its id in replyTo; its own id of 0 marks
        // it as not a request.
        Packet reply = new Packet(pkt.type, 0, pkt.id, null);
        try {
            if (handler == null) {
                reply.error = String.format(FSTR_UNKNOWN_REQUEST, pkt.type);
            } else {
                reply.body = ConnectionManager.toJsonTree(handler.handle(this, pkt.body));
            }
        } catch (Exception ex) {
            Log.debug(ex);
            // The exception's message becomes the error the requester sees. toString is used when
            // the message is null, so a failure always sends an error.
            reply.error = ex.getMessage();
            if (reply.error == null) {
                reply.error = ex.toString();
            }
        }
        if (pkt.id == 0) {
            // a notification: no reply
            if (reply.error != null) {
                Log.warning(reply.error);
            }
            return;
        }
        try {
            write(reply);
        } catch (SystemException ex) {
            Log.debug(ex);
        }
    }

    private void logPacket(String dir, Packet pkt, String line) {
        SystemProperty sp = SystemProperty.getCurrentProperty();
        if (ConnectionManager.TYPE_PING.equals(pkt.type)) {
            return;
        }
        if (sp.isSysLogMessagePacketDetail()) {
            Log.debug(dir + ' ' + getPeerNodeName() + ' ' + line);
        } else if (sp.isSysLogMessagePacketSummary()) {
            // A reply is shown with the id of the request it answers, so both show one number, for
            // example "-> peer LOGIN #7" and "<- peer LOGIN #7".
            long num = (pkt.replyTo != 0) ? pkt.replyTo : pkt.id;
            Log.debug(String.format(FSTR_PACKET_SUMMARY, dir, getPeerNodeName(), pkt.type, num));
        }
    }
}
