package com.bralevio.api.system;

import com.bralevio.api.event.ResourceStatusEvent;
import com.bralevio.api.event.SystemEvent;
import com.bralevio.api.event.SystemEventListener;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.stream.MixerSourceManager;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamException;
import com.bralevio.api.stream.StreamInfoManager;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.protocol.ResourceStatus;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The node runtime: set up by initialize, started by activate (message port, stream port, the
 * system mixer, the resource monitor) and stopped by shutdown, after which initialize may run
 * again. New stream performers are handed to the external console.
 */
public final class MfsNode {

    /** Period of the resource status (ms). */
    private static final long RESOURCE_PERIOD = 1000;

    /**
     * Replaced by each initialize; getInstance and isRunning read it without the lock.
     */
    private static volatile MfsNode instance = null;

    private final List<SystemEventListener> lsListener = new CopyOnWriteArrayList<>();
    private volatile ExternalConsole extCons = null;
    private volatile boolean running = false;
    private Thread resThread = null;
    private volatile ResourceStatus latestResStat = null;

    private MfsNode() {
    }

    /**
     * Sets up the node (not yet running); a node still running is shut down first.
     * @param dbg true to write debug messages to the log.
     * @return the node.
     */
    public static synchronized MfsNode initialize(boolean dbg) {
        // Only a running node is shut down; a node that was never activated is simply replaced.
        if (instance != null && instance.running) {
            instance.shutdown();
        }
        Log.setDebug(dbg);
        instance = new MfsNode();
        return instance;
    }

    /** @return the node, or null before initialize. */
    public static MfsNode getInstance() {
        return instance;
    }

    /** @return true between activate and shutdown. */
    public static boolean isRunning() {
        // Read once, so a concurrent initialize cannot swap the node between the null check and
        // the read of running.
        MfsNode node = instance;
        return node != null && node.running;
    }

    public void setExternalConsole(ExternalConsole cons) {
        this.extCons = cons;
    }

    public ExternalConsole getExternalConsole() {
        return extCons;
    }

    public void addSystemEventListener(SystemEventListener lsnr) {
        // null and a listener already present are ignored.
        if (lsnr != null && !lsListener.contains(lsnr)) {
            lsListener.add(lsnr);
        }
    }

    public void removeSystemEventListener(SystemEventListener lsnr) {
        lsListener.remove(lsnr);
    }

    /**
     * Delivers an event to the listeners, on the calling thread.
     */
    public void fireSystemEvent(SystemEvent ev) {
        // Iterates a snapshot, so a listener may add or remove listeners during delivery. The
        // change shows from the next event.
        for (SystemEventListener lsnr : lsListener) {
            try {
                lsnr.update(ev);
            } catch (RuntimeException ex) {
                Log.error(ex);
            }
        }
    }

    /**
     * Starts the node: the message connections, the stream port, the system mixer and the
     * resource monitor.
     * @throws SystemException when the message port cannot be opened.
     */
    public void activate() throws SystemException {
        synchronized (this) {
            // A second activate while running does nothing.
            if (running) {
                return;
            }
            // Like the stream port: a message port that cannot be bound (e.g. a local address
            // not on this host) leaves the node running without it; the settings can be mended.
            try {
                ConnectionManager.activate();
            } catch (SystemException ex) {
                Log.warning(ex.getMessageWithCause());
            }
            try {
                StreamInfoManager.getInstance().startService();
            } catch (IOException ex) {
                Log.warning("Stream port " //$NON-NLS-1$
                    + SystemProperty.getCurrentProperty().getStmStreamPortNumber()
                    + ": " + ex.getMessage()); //$NON-NLS-1$
            }
            // Set before the monitor starts, because resourceLoop ends as soon as it sees running
            // false.
            running = true;
            resThread = new Thread(this::resourceLoop, "ResourceMonitor"); //$NON-NLS-1$
            // A daemon thread, so the monitor does not keep the JVM alive when shutdown is never
            // called.
            resThread.setDaemon(true);
            resThread.start();
        }
        // Outside the lock: the console builds its panels on the EDT and waits for it.
        startSystemMixer();
    }

    private void startSystemMixer() {
        SystemProperty prop = SystemProperty.getCurrentProperty();
        String sysMixName = MixerSourceManager.getInstance().getSystemMixerIoName();
        SegmentIo segIo = new SegmentIo();
        segIo.configureStreamingMixer(sysMixName, prop.getSysVideoMixerFormat(),
            prop.getSysAudioMixerFormat());
        segIo.configureDefaultRenderer();
        StreamPerformer pfmr = null;
        try {
            pfmr = StreamPerformer.newInstance(segIo);
            // Read once, so a concurrent setExternalConsole(null) between the check and the call
            // cannot cause a NullPointerException.
            ExternalConsole cons = extCons;
            if (cons != null) {
                // The console gets the performer before open and start. With no console set, the
                // mixer still runs without a panel.
                cons.addNewStreamPerformer(pfmr);
            }
            pfmr.open();
            pfmr.start();
        } catch (StreamException | SystemException ex) {
            Log.warning(ex.getMessageWithCause());
            // pfmr is null when newInstance failed. Otherwise the performer that failed to open or
            // start is deleted.
            if (pfmr != null) {
                pfmr.delete();
            }
        }
    }

    /**
     * Stops the node: every performer is deleted, the ports are closed.
     */
    public void shutdown() {
        Thread th;
        synchronized (this) {
            // Cleared first so the monitor ends at its next check; the interrupt below also cuts
            // its sleep short.
            running = false;
            th = resThread;
            resThread = null;
        }
        // Joined outside the lock, so other synchronized calls on the node are not held up for up
        // to 2 s. If the monitor has not ended by then, shutdown goes on anyway.
        if (th != null) {
            th.interrupt();
            try {
                th.join(2000);
            } catch (InterruptedException ex) {
                // Restores the interrupt flag for the caller; the stop still continues.
                Thread.currentThread().interrupt();
            }
        }
        // Performers are deleted before the stream service and the message connections are closed.
        for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
            pfmr.delete();
        }
        StreamInfoManager.getInstance().stopService();
        ConnectionManager.shutdown();
    }

    // ------------------------------------------------------------------ console keys

    /** @return the ids and names of this node's objects that take part in streams and sessions. */
    public List<String> getCommObjectNameList() {
        List<String> ls = new ArrayList<>();
        SessionMember mem = SessionMember.getInstance();
        if (mem != null) {
            // Each line reads "objectName@nodeName (member name)".
            ls.add(new ObjectId(mem.getObjectIdAsString()).getReadableForm()
                + " (" + mem.getMemberName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        for (StreamPerformer pfmr : StreamPerformer.getStreamPerformerList()) {
            ls.add(pfmr.getObjectId().getReadableForm() + " (" //$NON-NLS-1$
                + pfmr.getSegmentIo().getDescription() + ", " + pfmr.getPerformerState() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return ls;
    }

    /** @return the message connections of this node. */
    public List<MessageConnectionStatus> getMessageConnectionStatusList() {
        return ConnectionManager.getMessageConnectionStatusList();
    }

    /**
     * @return the load of the shared nodes: this node's own when it is a shared node, then
     *     the answer of each selected shared node of the settings.
     */
    public List<ResourceStatus> getSharedResourceStatusList() {
        List<ResourceStatus> ls = new ArrayList<>();
        SystemProperty prop = SystemProperty.getCurrentProperty();
        ResourceStatus own = latestResStat;
        // This node's own status is listed only when it is a shared node and the monitor has
        // measured at least once.
        if (prop.isSesSharedNode() && own != null) {
            ls.add(own);
        }
        SharedNodeInfo[] infArray = prop.getSesSharedNodeInfoArray();
        if (infArray != null) {
            for (SharedNodeInfo inf : infArray) {
                if (!inf.isSelected()) {
                    continue;
                }
                // Each node is asked in turn on the calling thread. A node that gives no answer
                // (null) is left out.
                ResourceStatus resStat = StreamInfoManager.getInstance()
                    .requestResourceStatus(inf.getHostnameOrAddress());
                if (resStat != null) {
                    ls.add(resStat);
                }
            }
        }
        return ls;
    }

    /** @return the latest load of this node, or null before the first measure. */
    public ResourceStatus getLatestResourceStatus() {
        return latestResStat;
    }

    // ------------------------------------------------------------------ resource monitor

    private void resourceLoop() {
        java.lang.management.OperatingSystemMXBean bean =
            ManagementFactory.getOperatingSystemMXBean();
        com.sun.management.OperatingSystemMXBean osBean =
            (bean instanceof com.sun.management.OperatingSystemMXBean)
            ? (com.sun.management.OperatingSystemMXBean) bean : null;
        Deque<Double> cpuHist = new ArrayDeque<>();
        Deque<Double> outHist = new ArrayDeque<>();
        Deque<Double> inHist = new ArrayDeque<>();
        while (running) {
            try {
                // Sleeps first, so the first status comes one period (1 s) after activate.
                Thread.sleep(RESOURCE_PERIOD);
            } catch (InterruptedException ex) {
                break;
            }
            if (!running) {
                break;
            }
            // Read every period, so changed sample counts and logging apply at the next measure
            // without a restart.
            SystemProperty prop = SystemProperty.getCurrentProperty();
            // Uses at least 1 sample for the average and 2 for the deviation, and keeps the larger
            // count of values. With the defaults of 10 and 10, the last 10 are kept.
            int numMa = Math.max(1, prop.getSysNumOfMaSamples());
            int numSd = Math.max(2, prop.getSysNumOfSdSamples());
            int keep = Math.max(numMa, numSd);
            // getCpuLoad gives 0 to 1, e.g. 0.25 becomes 25.0. A negative cpu, whether the load is
            // unavailable or the bean lacks the method, marks the CPU as unknown, and its average
            // and deviation become -1.
            double cpu = (osBean == null) ? -1 : osBean.getCpuLoad() * 100.0;
            double[] rates = StreamInfoManager.getInstance().getNodeBitRates();
            add(cpuHist, cpu, keep);
            // rates[0] feeds the incoming history and rates[1] the outgoing one. The
            // ResourceStatus constructor takes the outgoing pair before the incoming pair.
            add(inHist, rates[0], keep);
            add(outHist, rates[1], keep);
            double cpuAve = (cpu < 0) ? -1 : average(cpuHist, numMa);
            double cpuSd = (cpu < 0) ? -1 : deviation(cpuHist, numSd);
            ResourceStatus resStat = new ResourceStatus(
                ConnectionManager.getLocalNodeName(), cpu, cpuAve, cpuSd,
                rates[1], deviation(outHist, numSd), rates[0], deviation(inHist, numSd));
            // Published before the event, so listeners that call getLatestResourceStatus see this
            // measure.
            latestResStat = resStat;
            if (prop.isSysLogResourceStatus()) {
                Log.debug(resStat.toString());
            }
            // Listeners run on the monitor thread, so a slow listener delays the next measure.
            fireSystemEvent(new ResourceStatusEvent(this, resStat));
        }
    }

    private static void add(Deque<Double> hist, double value, int keep) {
        // The oldest values drop from the front until at most keep remain. When keep shrinks,
        // several drop in one call.
        hist.addLast(value);
        while (hist.size() > keep) {
            hist.removeFirst();
        }
    }

    /** Average of the last n values. */
    private static double average(Deque<Double> hist, int n) {
        double sum = 0;
        int cnt = 0;
        // Reads newest first. With fewer than n values it averages what is there, e.g. 3 and 4
        // with n = 5 give 3.5. An empty history gives -1.
        var it = hist.descendingIterator();
        while (it.hasNext() && cnt < n) {
            sum += it.next();
            cnt++;
        }
        return (cnt == 0) ? -1 : sum / cnt;
    }

    /** Standard deviation of the last n values; -1 until n values are there. */
    private static double deviation(Deque<Double> hist, int n) {
        // Population deviation over exactly the last n values. For 3 and 5 the average is 4, the
        // squares sum to 2, and sqrt(2 / 2) = 1.
        if (hist.size() < n) {
            return -1;
        }
        double ave = average(hist, n);
        double sum = 0;
        int cnt = 0;
        var it = hist.descendingIterator();
        while (it.hasNext() && cnt < n) {
            double d = it.next() - ave;
            sum += d * d;
            cnt++;
        }
        return Math.sqrt(sum / cnt);
    }
}
