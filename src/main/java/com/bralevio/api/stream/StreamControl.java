package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * The stream port of this node: other nodes ask it for this node's outgoing streams and send it
 * stream requests. One JSON object per line: a request with a "type", then one answer.
 */
final class StreamControl {

    /** Request: list the outgoing streams. Answer: {"streams": [StreamInfo...]}. */
    static final String TYPE_LIST = "list"; //$NON-NLS-1$
    /** Request key of the kind of request. */
    static final String KEY_TYPE = "type"; //$NON-NLS-1$
    /** Answer key of an error text. */
    static final String KEY_ERROR = "error"; //$NON-NLS-1$

    /**
     * One Gson instance is shared by all request threads; Gson is thread-safe.
     */
    static final Gson GSON = new Gson();

    /** Handles one request; returns the answer. */
    interface Handler {
        JsonObject handle(JsonObject req, String peerAddress);
    }

    private static ServerSocket srvSock = null;
    private static Thread srvThread = null;
    private static Handler handler = null;

    private StreamControl() {
    }

    /** @return the address this node uses (its local IP address, loopback when none is set). */
    static String getLocalAddress() {
        String addr = SystemProperty.getCurrentProperty().getSysLocalIpAddress();
        if (addr == null || addr.isEmpty()) {
            // Unset or empty falls back to loopback, so the port then listens only locally and
            // requests leave only locally.
            addr = InetAddress.getLoopbackAddress().getHostAddress();
        }
        return addr;
    }

    /**
     * Starts listening on the stream port of the local address.
     * @throws IOException when the port cannot be had.
     */
    static synchronized void start(Handler hdl) throws IOException {
        // Closes any earlier socket, so a restart never leaves two listeners.
        stop();
        SystemProperty prop = SystemProperty.getCurrentProperty();
        ServerSocket ss = new ServerSocket();
        // Must be set before bind so a restart can take a port still held by closed connections.
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName(getLocalAddress()),
            prop.getStmStreamPortNumber()));
        // Set only after bind succeeds; if bind throws, the node stays stopped.
        srvSock = ss;
        handler = hdl;
        srvThread = new Thread(() -> acceptLoop(ss), "StreamControl"); //$NON-NLS-1$
        srvThread.setDaemon(true);
        srvThread.start();
    }

    /** Stops listening. */
    static synchronized void stop() {
        if (srvSock != null) {
            try {
                // Closing makes the blocked accept throw SocketException, which ends the accept
                // loop.
                srvSock.close();
            } catch (IOException ex) {
                Log.debug(ex);
            }
            srvSock = null;
        }
        if (srvThread != null) {
            try {
                // Waits at most one second for the loop to end, then drops the thread.
                srvThread.join(1000);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            srvThread = null;
        }
    }

    private static void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket sock = ss.accept();
                // One thread per connection; each connection carries one request and one answer.
                Thread th = new Thread(() -> serve(sock), "StreamControl-peer"); //$NON-NLS-1$
                th.setDaemon(true);
                th.start();
            } catch (SocketException ex) {
                break;
            } catch (IOException ex) {
                Log.debug(ex);
            }
        }
    }

    private static void serve(Socket sock) {
        try (Socket s = sock) {
            // Bounds how long a silent peer holds its thread; a timeout ends in the log below.
            s.setSoTimeout(SystemProperty.getCurrentProperty().getSysToutResponseMessage());
            BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            if (line == null) {
                return;
            }
            JsonObject req = GSON.fromJson(line, JsonObject.class);
            // Read once, since start or stop may replace it while this request runs.
            Handler hdl = handler;
            // An empty line parses to null and gets an error instead of reaching the handler.
            JsonObject ans = (hdl == null || req == null) ? error("not ready") //$NON-NLS-1$
                : hdl.handle(req, s.getInetAddress().getHostAddress());
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            out.write(GSON.toJson(ans));
            out.write('\n');
            out.flush();
        } catch (IOException | RuntimeException ex) {
            Log.debug("stream control request", ex); //$NON-NLS-1$
        }
    }

    /** @return an answer carrying an error text. */
    static JsonObject error(String text) {
        JsonObject ans = new JsonObject();
        ans.addProperty(KEY_ERROR, text);
        return ans;
    }

    /**
     * Sends a request to the stream port of a node and waits for its answer.
     * @param addr the node's address.
     * @return the answer.
     * @throws IOException when the node does not answer in time.
     */
    static JsonObject request(String addr, JsonObject req) throws IOException {
        SystemProperty prop = SystemProperty.getCurrentProperty();
        try (Socket s = new Socket()) {
            String local = getLocalAddress();
            // Port 0 takes any free port; binding to the local address makes requests leave from
            // the address this node listens on.
            s.bind(new InetSocketAddress(InetAddress.getByName(local), 0));
            // The connection timeout and the answer timeout are separate settings.
            s.connect(new InetSocketAddress(InetAddress.getByName(addr),
                prop.getStmStreamPortNumber()), prop.getSysToutTcpConnection());
            s.setSoTimeout(prop.getSysToutResponseMessage());
            Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            out.write(GSON.toJson(req));
            out.write('\n');
            out.flush();
            BufferedReader in = new BufferedReader(
                new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line = in.readLine();
            // The peer closed without answering.
            if (line == null) {
                throw new IOException("no answer from " + addr); //$NON-NLS-1$
            }
            // A malformed answer throws a RuntimeException, which the callers catch with
            // IOException.
            return GSON.fromJson(line, JsonObject.class);
        }
    }
}
