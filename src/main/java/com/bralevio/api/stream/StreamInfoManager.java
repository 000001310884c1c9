package com.bralevio.api.stream;

import com.bralevio.api.system.MfsNode;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.protocol.ResourceStatus;
import com.bralevio.protocol.StreamInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The outgoing streams of the source nodes: each source node (stream settings) is asked over its
 * stream port for its network outputs. This node answers the same question for its own streams
 * once the service is started (by MfsNode).
 */
public final class StreamInfoManager {

    private static final String KEY_STREAMS = "streams"; //$NON-NLS-1$
    /** Request: the node's latest load. Answer: {"resource": ResourceStatus}. */
    private static final String TYPE_RESOURCE = "resource"; //$NON-NLS-1$
    private static final String KEY_RESOURCE = "resource"; //$NON-NLS-1$

    private static final StreamInfoManager INSTANCE = new StreamInfoManager();

    private final List<StreamInfo> lsStmInf = new CopyOnWriteArrayList<>();
    private final List<StreamInfoListener> lsListener = new CopyOnWriteArrayList<>();
    /** Counts the refreshes, so answers of an older refresh are dropped. */
    private volatile int generation = 0;

    private StreamInfoManager() {
    }

    public static StreamInfoManager getInstance() {
        return INSTANCE;
    }

    public void addStreamInfoListener(StreamInfoListener lsnr) {
        if (lsnr != null && !lsListener.contains(lsnr)) {
            lsListener.add(lsnr);
        }
    }

    public void removeStreamInfoListener(StreamInfoListener lsnr) {
        lsListener.remove(lsnr);
    }

    /**
     * Asks every selected source node of the settings for its streams, in the background. Each
     * stream found goes to the listeners and into the list.
     */
    public void refreshSourceStreamInfoList() {
        List<String> lsAddr = new ArrayList<>();
        // The settings are read once, on the caller's thread.
        SourceNodeInfo[] infArray = SystemProperty.getCurrentProperty().getStmSourceNodeInfoArray();
        if (infArray != null) {
            for (SourceNodeInfo inf : infArray) {
                // Unselected nodes and nodes without an address are not asked.
                if (inf.isSelected() && inf.getHostnameOrAddress() != null) {
                    lsAddr.add(inf.getHostnameOrAddress());
                }
            }
        }
        // Taken on the caller's thread, so the list is already cleared when this method returns,
        // and a later refresh supersedes this one.
        int gen = startRefresh();
        // One background thread waits for the per-node threads, so the caller returns at once.
        Thread th = new Thread(() -> collect(lsAddr, gen), "StreamInfoRefresh"); //$NON-NLS-1$
        th.setDaemon(true);
        th.start();
    }

    /**
     * Asks the given source nodes for their streams and waits for the answers (or their
     * time-out). The list then holds what they answered.
     */
    public void refreshSourceStreamInfoList(String[] srcAddrs) {
        List<String> lsAddr = new ArrayList<>();
        if (srcAddrs != null) {
            for (String addr : srcAddrs) {
                lsAddr.add(addr);
            }
        }
        collect(lsAddr, startRefresh());
    }

    /** @return a copy of the streams found by the last refresh. */
    public List<StreamInfo> getSourceStreamInfoList() {
        return new ArrayList<>(lsStmInf);
    }

    /**
     * Clears and counts under the same lock as the adds in ask, so no answer from an older refresh
     * can land after the clear.
     */
    private synchronized int startRefresh() {
        lsStmInf.clear();
        return ++generation;
    }

    private void collect(List<String> lsAddr, int gen) {
        // Each address is asked once, in order of first appearance.
        Set<String> uniqueAddrs = new LinkedHashSet<>(lsAddr);
        List<Thread> lsTh = new ArrayList<>();
        for (String addr : uniqueAddrs) {
            Thread th = new Thread(() -> ask(addr, gen), "StreamInfoRequest"); //$NON-NLS-1$
            th.setDaemon(true);
            th.start();
            lsTh.add(th);
        }
        // The nodes are asked in parallel; the wait ends when the slowest one answers or times
        // out.
        for (Thread th : lsTh) {
            try {
                th.join();
            } catch (InterruptedException ex) {
                // Keeps the interrupt flag. The request threads go on, and their answers of this
                // generation can still be added.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void ask(String addr, int gen) {
        JsonObject req = new JsonObject();
        req.addProperty(StreamControl.KEY_TYPE, StreamControl.TYPE_LIST);
        JsonObject ans;
        try {
            ans = StreamControl.request(addr, req);
        } catch (IOException | RuntimeException ex) {
            Log.debug(addr + ": " + ex); //$NON-NLS-1$
            return;
        }
        JsonElement elem = (ans == null) ? null : ans.get(KEY_STREAMS);
        // An answer without a streams array counts as no streams.
        if (elem == null || !elem.isJsonArray()) {
            return;
        }
        for (JsonElement e : elem.getAsJsonArray()) {
            StreamInfo outInf = StreamControl.GSON.fromJson(e, StreamInfo.class);
            synchronized (this) {
                // A newer refresh has started, so the rest of this answer is dropped.
                if (gen != generation) {
                    return;
                }
                lsStmInf.add(outInf);
            }
            // Listeners run outside the lock on this request thread; a listener that throws does
            // not stop the others.
            for (StreamInfoListener lsnr : lsListener) {
                try {
                    lsnr.streamInfoAdded(outInf);
                } catch (RuntimeException ex) {
                    Log.error(ex);
                }
            }
        }
    }

    /**
     * Starts answering other nodes on this node's stream port (called by the node runtime).
     * @throws IOException when the port cannot be had.
     */
    public void startService() throws IOException {
        StreamControl.start(StreamInfoManager::handleRequest);
    }

    /** Stops answering (node shutdown). */
    public void stopService() {
        StreamControl.stop();
    }

    private static JsonObject handleRequest(JsonObject req, String peerAddr) {
        String type = req.has(StreamControl.KEY_TYPE)
            ? req.get(StreamControl.KEY_TYPE).getAsString() : ""; //$NON-NLS-1$
        if (StreamControl.TYPE_LIST.equals(type)) {
            JsonArray arr = new JsonArray();
            for (StreamInfo outInf : getLocalStreamInfoList()) {
                arr.add(StreamControl.GSON.toJsonTree(outInf));
            }
            JsonObject ans = new JsonObject();
            ans.add(KEY_STREAMS, arr);
            return ans;
        }
        if (TYPE_RESOURCE.equals(type)) {
            MfsNode node = MfsNode.getInstance();
            // The answer lacks the resource key when there is no node or no load yet;
            // requestResourceStatus then returns null.
            ResourceStatus resStat = (node == null) ? null : node.getLatestResourceStatus();
            JsonObject ans = new JsonObject();
            if (resStat != null) {
                ans.add(KEY_RESOURCE, StreamControl.GSON.toJsonTree(resStat));
            }
            return ans;
        }
        // Every other type goes to Pipeline, the empty type included.
        return Pipeline.handleRequest(type, req, peerAddr);
    }

    /**
     * Asks a node for its latest load (waits for the answer).
     * @return its load, or null when it does not answer or has none yet.
     */
    public ResourceStatus requestResourceStatus(String addr) {
        JsonObject req = new JsonObject();
        req.addProperty(StreamControl.KEY_TYPE, TYPE_RESOURCE);
        try {
            JsonObject ans = StreamControl.request(addr, req);
            JsonElement elem = (ans == null) ? null : ans.get(KEY_RESOURCE);
            return (elem == null) ? null : StreamControl.GSON.fromJson(elem, ResourceStatus.class);
        } catch (IOException | RuntimeException ex) {
            Log.debug(addr + ": " + ex); //$NON-NLS-1$
            return null;
        }
    }

    /** @return {incoming, outgoing} bits per second of this node's network streams. */
    public double[] getNodeBitRates() {
        return Pipeline.getNodeBitRates();
    }

    /** @return the network outputs of this node's open performers, one StreamInfo each. */
    static List<StreamInfo> getLocalStreamInfoList() {
        List<StreamInfo> ls = new ArrayList<>();
        for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
            Pipeline pl = pfmr.getPipeline();
            // A performer that is not open has no pipeline and thus no outputs.
            if (pl == null) {
                continue;
            }
            List<IoParam> lsPrm = pl.getNetworkOutputParams();
            // Only performers with network outputs are listed.
            if (!lsPrm.isEmpty()) {
                ls.add(new StreamInfo(lsPrm));
            }
        }
        return ls;
    }
}
