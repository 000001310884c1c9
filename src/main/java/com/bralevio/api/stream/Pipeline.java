/*
 * Builds one native media segment from a performer's SegmentIo and keeps it running until close.
 * open sets the source from the first input's IoType, adds sinks for the outputs (all network
 * outputs share one sink) and applies effects, then opens the segment. After that it publishes the
 * network output addresses, asks an active sender to connect, and either pushes the local mixer
 * layout or starts a thread that polls a remote mixer. Control calls from PerformerController and
 * MixerController are forwarded to the segment. As the segment's listener it turns engine
 * callbacks into stream events, canvas frames, peer tracking and bit-rate samples, and its static
 * handler answers other nodes' performer and connect requests.
 */
package com.bralevio.api.stream;

import com.bralevio.api.event.FlowUpdateEvent;
import com.bralevio.api.event.IoStatusEvent;
import com.bralevio.api.event.RendererStatusEvent;
import com.bralevio.api.event.SegmentEvent;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.Log;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.core.system.jni.JniNativeModule;
import com.bralevio.core.system.jni.NativeFormat;
import com.bralevio.core.system.jni.NativeIoStatus;
import com.bralevio.core.system.jni.NativeMixer;
import com.bralevio.core.system.jni.NativeMixerInput;
import com.bralevio.core.system.jni.NativeMixerListener;
import com.bralevio.core.system.jni.NativeSegment;
import com.bralevio.core.system.jni.NativeSegmentListener;
import com.bralevio.protocol.IoStatus;
import com.bralevio.protocol.MixerInputInfo;
import com.bralevio.protocol.MixerUpdateReport;
import com.bralevio.protocol.PerformerInfo;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The media of one open performer: translates its SegmentIo into a media graph of the engine
 * and the engine's callbacks into stream events and canvas frames. Made by open, dropped by
 * close.
 */
final class Pipeline implements NativeSegmentListener, NativeMixerListener {

    private final StreamPerformer pfmr;
    private final SegmentIo segIo;
    private final String localAddr;
    /**
     * Stays null until open calls createSegment; it is volatile because it is also read from the
     * mixer-watch thread and from tasks given to RemoteMixerLink.execute.
     */
    private volatile NativeSegment seg = null;
    /** Index of the network sink in the segment, or -1. */
    private int netSinkIndex = -1;
    /**
     * Holds the network outputs as published after open; it is guarded by its own monitor because
     * getNetworkOutputParams is called from the peer tasks.
     */
    private final List<IoParam> lsNetOut = new ArrayList<>();
    /** True when the network input comes from an active sender. */
    private boolean activeSender = false;
    /** Polls the inputs of a remote mixer; null when none. */
    private volatile Thread watchThread = null;
    /** The receivers of the network output, by their performer id. */
    private final Map<String, PerformerInfo> mapPeer = new ConcurrentHashMap<>();

    /** Period of the remote mixer's input list (ms). */
    private static final long WATCH_PERIOD = 1000;
    /** Request: connect an active sender to a receiver. */
    private static final String TYPE_CONNECT = "connect"; //$NON-NLS-1$
    /** Request: the inputs and outputs of a performer. Answer: {"performer": PerformerInfo}. */
    private static final String TYPE_PERFORMER = "performer"; //$NON-NLS-1$
    /**
     * Field names of the connect request and of the performer answer; host and port tell an active
     * sender where this receiver is.
     */
    private static final String KEY_PERFORMER = "performer"; //$NON-NLS-1$
    private static final String KEY_HOST = "host"; //$NON-NLS-1$
    private static final String KEY_PORT = "port"; //$NON-NLS-1$
    /** Latest bit rates {bps, time ms} of the network inputs and outputs, by connection. */
    private final Map<String, double[]> mapInRate = new ConcurrentHashMap<>();
    /**
     * Keyed by name|source|destination, so each connection keeps only its latest sample.
     */
    private final Map<String, double[]> mapOutRate = new ConcurrentHashMap<>();
    /** A rate older than this (ms) is from a connection that ended. */
    private static final long RATE_LIFETIME = 2500;

    /**
     * Captures the SegmentIo and the local address once; the segment itself is created only by
     * open.
     */
    Pipeline(StreamPerformer pfmr) {
        this.pfmr = pfmr;
        this.segIo = pfmr.getSegmentIo();
        this.localAddr = StreamControl.getLocalAddress();
    }

    // ------------------------------------------------------------------ life cycle

    /** Builds and opens the media graph. */
    void open() throws StreamException {
        // The segment has to exist before setupSource and setupSinks configure it; this Pipeline
        // is registered as its listener.
        seg = JniNativeModule.getInstance().createSegment(pfmr.getObjectIdAsString(), this);
        try {
            setupSource();
            setupSinks();
            seg.setVideoEffects(segIo.getVideoEffector());
            seg.setAudioEffects(segIo.getAudioEffector());
            seg.open();
        } catch (IOException | RuntimeException ex) {
            throw new StreamException(String.format(
                Messages.getString("Pipeline.0"), pfmr.getDescription()), ex); //$NON-NLS-1$
        }
        // Publishing happens after seg.open and reads the sink's port from the opened segment, so
        // receivers get the address they connect to.
        publishNetworkOutputs();
        // The active-sender request carries this receiver's source port, so it can only go out
        // after open; if it fails, the segment is closed and the error is rethrown.
        if (activeSender) {
            try {
                requestActiveSender();
            } catch (StreamException ex) {
                seg.close();
                throw ex;
            }
        }
        MixerController mixCtlr = pfmr.getPerformerController().getMixerController();
        // A local mixer gets its current layout pushed once now; a remote mixer's inputs are
        // polled by a daemon thread named MixerWatch, which ends once close clears watchThread.
        if (mixCtlr != null && !mixCtlr.isRemote()) {
            mixerLayoutChanged();
        } else if (mixCtlr != null) {
            watchThread = new Thread(() -> watchRemoteMixer(mixCtlr), "MixerWatch"); //$NON-NLS-1$
            watchThread.setDaemon(true);
            watchThread.start();
        }
    }

    /** Reports the inputs of the remote mixer whose output this performer receives. */
    private void watchRemoteMixer(MixerController mixCtlr) {
        // The loop runs only while this thread is still the registered watcher, so close, which
        // nulls watchThread before interrupting, ends it even if the interrupt arrives outside the
        // sleep.
        while (watchThread == Thread.currentThread()) {
            MixerUpdateReport report = RemoteMixerLink.requestInputs(
                mixCtlr.getRemoteAddress(), mixCtlr.getRemotePerformerId());
            // A null report (a failed request) skips this round; reportInputs itself fires an
            // event only when the id lists changed.
            if (report != null) {
                mixCtlr.reportInputs(report);
            }
            try {
                Thread.sleep(WATCH_PERIOD);
            } catch (InterruptedException ex) {
                break;
            }
        }
    }

    /**
     * Requires open to have run, because seg is used here without a null check.
     */
    void start() throws StreamException {
        try {
            seg.start();
        } catch (IOException ex) {
            throw new StreamException(String.format(
                Messages.getString("Pipeline.1"), pfmr.getDescription()), ex); //$NON-NLS-1$
        }
    }

    void stop() {
        seg.stop();
    }

    /**
     * watchThread is cleared before the interrupt so the watch loop's condition fails. A null seg
     * is tolerated, and dropping the rate samples makes getBitRates report 0 afterwards.
     */
    void close() {
        Thread th = watchThread;
        watchThread = null;
        if (th != null) {
            th.interrupt();
        }
        if (seg != null) {
            seg.close();
        }
        mapInRate.clear();
        mapOutRate.clear();
    }

    private void setupSource() throws StreamException {
        // Needs at least one input (get(0) throws on an empty list); the first input's IoType
        // picks the source kind, and for FILE, NETWORK and MIXER it also supplies the stream name
        // or address.
        List<IoParam> lsIn = segIo.getInputParamList();
        IoType inType = lsIn.get(0).getIoType();
        IoParam vidPrm = null;
        IoParam audPrm = null;
        // Keeps the first video input and the first audio-or-MIDI input and ignores later ones of
        // the same kind; for example, inputs [video A, audio B, audio C] give vidPrm A and audPrm
        // B.
        for (IoParam prm : lsIn) {
            if (prm.isVideo() && vidPrm == null) {
                vidPrm = prm;
            } else if ((prm.isAudio() || prm.isMidi()) && audPrm == null) {
                audPrm = prm;
            }
        }
        switch (inType) {
        case DEVICE:
            seg.setDeviceSource(name(vidPrm), nf(vidPrm), name(audPrm), nf(audPrm));
            break;
        case FILE:
            seg.setFileSource(lsIn.get(0).getStreamName());
            break;
        case NETWORK:
            setupNetworkSource(lsIn.get(0), vidPrm, audPrm);
            break;
        case MIXER:
            // The mixer's width, height and frame rate come from the video input's format, which
            // is cast to VideoFormat; with no video input all three are passed as 0.
            VideoFormat vf = (vidPrm == null) ? null : (VideoFormat) vidPrm.getStreamFormat();
            seg.setMixerSource(lsIn.get(0).getStreamName(),
                (vf == null) ? 0 : vf.getWidth(), (vf == null) ? 0 : vf.getHeight(),
                (vf == null) ? 0 : vf.getFrameRate(), nf(audPrm), this);
            break;
        default:
            throw new StreamException(String.format(
                Messages.getString("Pipeline.2"), inType)); //$NON-NLS-1$
        }
    }

    private void setupNetworkSource(IoParam prm, IoParam vidPrm, IoParam audPrm)
            throws StreamException {
        String host = prm.getString(IoParam.KEY_HOST);
        int port = parsePort(prm.getString(IoParam.KEY_PORT));
        // A missing host or a port that is unparsable or not positive rejects the input, even for
        // an active sender, whose host and port are not used below.
        if (host == null || port <= 0) {
            throw new StreamException(String.format(
                Messages.getString("Pipeline.3"), prm.getDescription())); //$NON-NLS-1$
        }
        // UDP is chosen only when the protocol value equals the enum name exactly; any other
        // value, including a missing one, gives false.
        boolean udp = ProtocolType.UDP.name().equals(prm.getString(IoParam.KEY_PROTOCOL));
        // A passive sender waits for its receivers; an active one is asked (after open) to
        // connect to this receiver, which then waits.
        activeSender = ConnectionMode.ACTIVE.name().equals(
            prm.getString(IoParam.KEY_CONNECTION_MODE));
        // For an active sender the port is not chosen here; requestActiveSender reads it back from
        // the opened segment through getNetworkSourcePort.
        if (activeSender) {
            seg.setNetworkSource(prm.getStreamName(), localAddr, 0, udp, false,
                nf(vidPrm), nf(audPrm));
        } else {
            seg.setNetworkSource(prm.getStreamName(), host, port, udp, true,
                nf(vidPrm), nf(audPrm));
        }
    }

    /** Asks the active sender of the network input to connect to this receiver. */
    private void requestActiveSender() throws StreamException {
        // Uses the first input, the same one setupNetworkSource configured; the request names the
        // sender's performer id and gives it this node's address and the source port read from the
        // segment.
        IoParam prm = segIo.getInputParamList().get(0);
        JsonObject req = new JsonObject();
        req.addProperty(StreamControl.KEY_TYPE, TYPE_CONNECT);
        req.addProperty(RemoteMixerLink.KEY_PERFORMER_ID,
            prm.getString(IoParam.KEY_SOURCE_OBJECT_ID));
        req.addProperty(KEY_HOST, localAddr);
        req.addProperty(KEY_PORT, seg.getNetworkSourcePort());
        String addr = prm.getSourceAddress();
        try {
            JsonObject ans = StreamControl.request(addr, req);
            // An answer carrying an error field becomes a StreamException with that text.
            if (ans.has(StreamControl.KEY_ERROR)) {
                throw new StreamException(ans.get(StreamControl.KEY_ERROR).getAsString());
            }
        } catch (IOException | RuntimeException ex) {
            throw new StreamException(String.format(
                Messages.getString("Pipeline.6"), addr), ex); //$NON-NLS-1$
        }
    }

    private void setupSinks() throws StreamException {
        // done holds type-prefixed names, so a device, mixer or file named twice in the outputs
        // (say video and audio to one file) gets one sink, and the prefix keeps equal names of
        // different types apart.
        Set<String> done = new HashSet<>();
        IoParam netVid = null;
        IoParam netAud = null;
        for (IoParam prm : segIo.getOutputParamList()) {
            String name = prm.getStreamName();
            switch (prm.getIoType()) {
            case DEVICE:
                if (!done.add("dev:" + name)) { //$NON-NLS-1$
                    break;
                }
                // Only the engine's three renderer names are accepted; any other device name makes
                // the whole open fail.
                if (JniNativeModule.DEV_VIDEO_RENDERER.equals(name)) {
                    seg.addVideoRenderer();
                } else if (JniNativeModule.DEV_AUDIO_RENDERER.equals(name)) {
                    seg.addAudioRenderer();
                } else if (JniNativeModule.DEV_MIDI_SYNTHESIZER.equals(name)) {
                    seg.addMidiRenderer();
                } else {
                    throw new StreamException(String.format(
                        Messages.getString("Pipeline.4"), name)); //$NON-NLS-1$
                }
                break;
            case MIXER:
                if (!done.add("mix:" + name)) { //$NON-NLS-1$
                    break;
                }
                // The target mixer must already be running on this node.
                if (StreamPerformer.getMixerPerformer(name) == null) {
                    throw new StreamException(String.format(
                        Messages.getString("Pipeline.5"), name)); //$NON-NLS-1$
                }
                seg.addMixerSink(name, pfmr.getDescription());
                break;
            // Network outputs are only collected here and become a single sink after the loop: a
            // video output fills netVid if it is empty, and any other network output, including a
            // second video one, fills netAud if that is still empty.
            case NETWORK:
                if (prm.isVideo() && netVid == null) {
                    netVid = prm;
                } else if (netAud == null) {
                    netAud = prm;
                }
                break;
            case FILE:
                if (!done.add("file:" + name)) { //$NON-NLS-1$
                    break;
                }
                // One file sink per name gets both the video format and the audio/MIDI format
                // found among outputs of that name; either may be null.
                seg.addFileSink(name, nf(findOutput(IoType.FILE, name, true)),
                    nf(findOutput(IoType.FILE, name, false)));
                break;
            default:
                break;
            }
        }
        // The protocol of the video output, or else of the audio output, decides UDP for the
        // shared sink; the returned index is what publishNetworkOutputs and connect requests use.
        if (netVid != null || netAud != null) {
            IoParam prm = (netVid != null) ? netVid : netAud;
            boolean udp = ProtocolType.UDP.name().equals(prm.getString(IoParam.KEY_PROTOCOL));
            netSinkIndex = seg.addNetworkSink(getNetworkStreamName(), localAddr, 0, udp, false,
                nf(netVid), nf(netAud));
        }
    }

    /** @return the output of that type and name carrying video (or else audio), or null. */
    private IoParam findOutput(IoType type, String name, boolean video) {
        // Outputs are scanned in order and the first match wins.
        for (IoParam prm : segIo.getOutputParamList()) {
            if (prm.getIoType() == type && name.equals(prm.getStreamName())
                && (video ? prm.isVideo() : (prm.isAudio() || prm.isMidi()))) {
                return prm;
            }
        }
        return null;
    }

    /** Writes what receivers need into the network outputs of the performer's SegmentIo. */
    private void publishNetworkOutputs() {
        // With no network sink there is nothing to publish, and lsNetOut stays empty.
        if (netSinkIndex < 0) {
            return;
        }
        int port = seg.getNetworkSinkPort(netSinkIndex);
        SystemProperty prop = SystemProperty.getCurrentProperty();
        String desc = pfmr.getDescription();
        // The SegmentIo's own network output params are rewritten in place (stream name, node
        // identity, host and port), and new IoParams built from them are kept in lsNetOut.
        synchronized (lsNetOut) {
            lsNetOut.clear();
            for (IoParam prm : segIo.getOutputParamList()) {
                if (prm.getIoType() != IoType.NETWORK) {
                    continue;
                }
                prm.setString(IoParam.KEY_STREAM_NAME, getNetworkStreamName());
                prm.setString(IoParam.KEY_DESCRIPTION, desc);
                prm.setString(IoParam.KEY_SOURCE_NODE_ADDRESS, localAddr);
                prm.setString(IoParam.KEY_SOURCE_NODE_NAME, localAddr);
                prm.setString(IoParam.KEY_SOURCE_NODE_ID, prop.getNodeId().toString());
                prm.setString(IoParam.KEY_SOURCE_OBJECT_ID, pfmr.getObjectIdAsString());
                prm.setString(IoParam.KEY_HOST, localAddr);
                prm.setString(IoParam.KEY_PORT, Integer.toString(port));
                lsNetOut.add(new IoParam(prm));
            }
        }
    }

    /** @return copies of the network outputs with their addresses (empty when none). */
    List<IoParam> getNetworkOutputParams() {
        // Builds a new list under the lsNetOut lock; it is empty when nothing was published.
        List<IoParam> ls = new ArrayList<>();
        synchronized (lsNetOut) {
            for (IoParam prm : lsNetOut) {
                ls.add(new IoParam(prm));
            }
        }
        return ls;
    }

    private String getNetworkStreamName() {
        // The object name joined to the local address by '@'; the same value names the sink and
        // goes into each published output.
        return pfmr.getObjectId().getObjectName() + '@' + localAddr;
    }

    private static String name(IoParam prm) {
        return (prm == null) ? null : prm.getStreamName();
    }

    /**
     * Null-tolerant, so a missing video or audio param becomes a null format for the engine.
     */
    private static NativeFormat nf(IoParam prm) {
        return (prm == null) ? null : FormatConverter.toNativeFormat(prm.getStreamFormat());
    }

    /**
     * Returns -1 for null or non-numeric text, so the port <= 0 check in setupNetworkSource
     * rejects it.
     */
    private static int parsePort(String port) {
        try {
            return (port == null) ? -1 : Integer.parseInt(port);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    // ------------------------------------------------------------------ controls

    boolean isSeekable() {
        // The control methods use seg without a null check; PerformerController reaches them only
        // after getPipeline returned non-null.
        return seg.isSeekable();
    }

    long getDuration() {
        return seg.getTotalTimeMs();
    }

    long getPosition() {
        return seg.getPositionMs();
    }

    void setPosition(long ms) {
        seg.setPositionMs(ms);
    }

    void setVolume(double vol) {
        seg.setVolume(vol);
        // Audio sent into mixers follows the volume too.
        for (IoParam prm : segIo.getOutputParamList()) {
            // Gain is set under this performer's id on each mixer its audio outputs feed, the same
            // id the mixer reports for its inputs; a mixer volume from MixerController overrides
            // it on the next layout push.
            if (prm.getIoType() == IoType.MIXER && prm.isAudio()) {
                NativeMixer mixer = JniNativeModule.getInstance().getMixer(prm.getStreamName());
                if (mixer != null) {
                    mixer.setAudioGain(pfmr.getObjectIdAsString(), vol);
                }
            }
        }
    }

    void setAudioBuffer(boolean autoFlush, double upperBound, int overTimes) {
        // PerformerController keeps all three values and re-sends them together on each change.
        seg.setAudioBufferTuning(autoFlush, upperBound, overTimes);
    }

    void setMidiDelay(int ms) {
        seg.setPlayoutDelayMs(ms);
    }

    /** @throws NumberFormatException when the engine wants a number. */
    boolean setValue(String key, String value) {
        // The engine's IllegalArgumentException is recast as NumberFormatException, which
        // PerformerController.setValue reports as a bad value; otherwise this returns true, so its
        // not-accepted branch fires only when there is no pipeline.
        try {
            seg.setValue(key, value);
        } catch (IllegalArgumentException ex) {
            throw new NumberFormatException(ex.getMessage());
        }
        return true;
    }

    String getValue(String key) {
        return seg.getValue(key);
    }

    /** Cuts a receiver off the network output. */
    void disconnectReceiver(String remotePfmrId) {
        seg.disconnectPeer(remotePfmrId);
    }

    @Override
    public void onNetworkPeer(int sinkIndex, String peerSegmentId, String peerAddress,
                              boolean connected) {
        // Callbacks without a peer id are ignored, since mapPeer is keyed by it.
        if (peerSegmentId == null) {
            return;
        }
        // On disconnect, an event is fired only for a peer that had been announced, reusing its
        // stored inputs and outputs with the flag false.
        if (!connected) {
            PerformerInfo inf = mapPeer.remove(peerSegmentId);
            if (inf != null) {
                pfmr.fireStreamEvent(new FlowUpdateEvent(pfmr, new PerformerInfo(
                    peerSegmentId, pfmr.getObjectIdAsString(), inf.getInputParamList(),
                    inf.getOutputParamList(), false)));
            }
            return;
        }
        // The receiver's node tells what the receiver does with the stream; its address is the
        // node name in the receiver's id (the socket's source address may be another loopback).
        String host;
        try {
            host = new ObjectId(peerSegmentId).getNodeName();
        } catch (IllegalArgumentException ex) {
            // This fallback runs when the id is not an ObjectId: it keeps the part of the socket
            // address before the last colon, so host:5004 gives host; a null address stays null,
            // and requestPerformerInfo then returns null.
            int colon = (peerAddress == null) ? -1 : peerAddress.lastIndexOf(':');
            host = (colon < 0) ? peerAddress : peerAddress.substring(0, colon);
        }
        String nodeAddr = host;
        RemoteMixerLink.execute(() -> {
            PerformerInfo remote = requestPerformerInfo(nodeAddr, peerSegmentId);
            // Without an answer, the receiver is described by this performer's own published
            // network outputs, for both its inputs and its outputs.
            List<IoParam> lsIn = (remote == null) ? getNetworkOutputParams()
                : remote.getInputParamList();
            List<IoParam> lsOut = (remote == null) ? getNetworkOutputParams()
                : remote.getOutputParamList();
            PerformerInfo inf = new PerformerInfo(peerSegmentId, pfmr.getObjectIdAsString(),
                lsIn, lsOut, true);
            // Fires only while the segment is still open and only for the first report of a peer,
            // so neither a repeated connected callback nor a close during the request adds an
            // event.
            if (isOpen() && mapPeer.putIfAbsent(peerSegmentId, inf) == null) {
                pfmr.fireStreamEvent(new FlowUpdateEvent(pfmr, inf));
            }
        });
    }

    private boolean isOpen() {
        return seg != null && seg.isOpened();
    }

    /** @return the inputs and outputs of a performer of another node, or null. */
    private static PerformerInfo requestPerformerInfo(String addr, String pfmrId) {
        // No address means no request; the caller then falls back to local data.
        if (addr == null) {
            return null;
        }
        JsonObject req = new JsonObject();
        req.addProperty(StreamControl.KEY_TYPE, TYPE_PERFORMER);
        req.addProperty(RemoteMixerLink.KEY_PERFORMER_ID, pfmrId);
        try {
            JsonObject ans = StreamControl.request(addr, req);
            JsonElement elem = ans.get(KEY_PERFORMER);
            return (elem == null) ? null : StreamControl.GSON.fromJson(elem, PerformerInfo.class);
        } catch (IOException | RuntimeException ex) {
            Log.debug(addr + ": " + ex); //$NON-NLS-1$
            return null;
        }
    }

    // ------------------------------------------------------------------ mixer

    /** Gives the mixer control's latest layout to the engine's mixer (returns at once). */
    void mixerLayoutChanged() {
        // seg is read once into a local because the field is volatile and may change; nothing
        // happens before open or for a performer that is not a mixer.
        NativeSegment s = seg;
        MixerController mixCtlr = pfmr.getPerformerController().getMixerController();
        NativeMixer mixer = (s == null) ? null : s.getMixer();
        if (mixer == null || mixCtlr == null) {
            return;
        }
        // Works from the Layout copy, so setters running on other threads do not change it midway.
        MixerController.Layout lay = mixCtlr.getLayout();
        List<Rectangle> lsRect = new ArrayList<>();
        List<Integer> lsSel = new ArrayList<>();
        // Selected tiles are passed as indexes into the rectangle list: tiles [A, B*, C*] give
        // rects [A, B, C] and selection [1, 2].
        for (TileRect tr : lay.tiles) {
            if (tr.isSelected()) {
                lsSel.add(lsRect.size());
            }
            lsRect.add(tr.getRect());
        }
        mixer.setTileList(lsRect, lsSel);
        // The box is pushed only once a box type has been set.
        if (lay.baseBoxType != null) {
            mixer.setBaseBox(lay.baseBoxType, lay.baseBox);
        }
        mixer.setBoxAlpha(lay.alpha);
        mixer.setInterpolation(lay.ipMethod);
        // Each placement goes to the box or to a tile according to its inBox flag; stale ids are
        // pruned only by MixerController.verifyNumVideoInputs.
        for (Map.Entry<String, MixerController.Placement> ent : lay.places.entrySet()) {
            MixerController.Placement pl = ent.getValue();
            if (pl.inBox) {
                mixer.setBoxInput(ent.getKey(), pl.rect, pl.ioRatio, pl.numReflectionLines);
            } else {
                mixer.setTileInput(ent.getKey(), pl.rect);
            }
        }
        // Captions and gains go only to inputs present now; an input without a caption gets null.
        for (NativeMixerInput in : mixer.getInputList()) {
            String id = in.getId();
            mixer.setCaption(id, lay.telops.get(id));
            Double vol = lay.volumes.get(id);
            // Without a mixer volume the input's own volume (PerformerController) stays.
            if (vol != null) {
                mixer.setAudioGain(id, vol);
            }
        }
    }

    /** @return the ids of the performers that feed this mixer now. */
    Set<String> getMixerInputIds() {
        // Returns an empty set when not open or not a mixer; MixerController.verifyNumVideoInputs
        // keeps only placements of these ids.
        Set<String> ids = new HashSet<>();
        NativeSegment s = seg;
        NativeMixer mixer = (s == null) ? null : s.getMixer();
        if (mixer != null) {
            for (NativeMixerInput in : mixer.getInputList()) {
                ids.add(in.getId());
            }
        }
        return ids;
    }

    @Override
    public void onMixerInputsChanged(List<NativeMixerInput> inputs) {
        // reportInputs compares the new id lists with the last ones and fires a MixerUpdateEvent
        // only on a change; the layout push is then posted to EventDispatcher.
        MixerController mixCtlr = pfmr.getPerformerController().getMixerController();
        if (mixCtlr != null) {
            mixCtlr.reportInputs(toReport(inputs));
        }
        // The layout (captions, gains) applies to inputs that came now.
        EventDispatcher.post(this::mixerLayoutChanged);
    }

    /** @return the mixer's inputs now. */
    MixerUpdateReport getMixerUpdateReport() {
        // Returns an empty report when not open or not a mixer.
        NativeSegment s = seg;
        NativeMixer mixer = (s == null) ? null : s.getMixer();
        return toReport((mixer == null) ? new ArrayList<>() : mixer.getInputList());
    }

    private static MixerUpdateReport toReport(List<NativeMixerInput> inputs) {
        List<MixerInputInfo> lsVid = new ArrayList<>();
        List<MixerInputInfo> lsAud = new ArrayList<>();
        for (NativeMixerInput in : inputs) {
            // The input's id is looked up as a performer of this node; when found, its description
            // and its first input's stream name replace the engine's input name.
            StreamPerformer inPfmr = StreamPerformer.getStreamPerformerById(in.getId());
            String stmName = in.getName();
            String desc = null;
            if (inPfmr != null) {
                desc = inPfmr.getDescription();
                List<IoParam> lsIn = inPfmr.getSegmentIo().getInputParamList();
                if (!lsIn.isEmpty() && lsIn.get(0).getStreamName() != null) {
                    stmName = lsIn.get(0).getStreamName();
                }
            }
            MixerInputInfo inf = new MixerInputInfo(in.getId(), stmName, desc, in.getWidth(),
                in.getHeight());
            // An input with both video and audio appears in both arrays as the same info object.
            if (in.hasVideo()) {
                lsVid.add(inf);
            }
            if (in.hasAudio()) {
                lsAud.add(inf);
            }
        }
        return new MixerUpdateReport(
            lsVid.toArray(new MixerInputInfo[0]), lsAud.toArray(new MixerInputInfo[0]));
    }

    // ------------------------------------------------------------------ engine callbacks

    @Override
    public void onVideoFrame(BufferedImage frame) {
        // Frames are dropped while no canvas is attached.
        VideoCanvas vidCvs = pfmr.getVideoCanvas();
        if (vidCvs != null) {
            vidCvs.setFrame(frame);
        }
    }

    @Override
    public void onEvent(int code, String text) {
        pfmr.fireStreamEvent(new SegmentEvent(pfmr, code, text));
    }

    @Override
    public void onRendererStatus(double fps, int dropped, int audBufDurationMs, int audBufFullness,
                                 double audRenderingData) {
        pfmr.fireStreamEvent(new RendererStatusEvent(pfmr, new RendererStatus(fps, dropped,
            audBufDurationMs, audBufFullness, audRenderingData)));
    }

    @Override
    public void onIoStatus(NativeIoStatus st) {
        // The first network param on the matching side names the stream and the source node;
        // without one, the engine's name and addresses are used.
        boolean isIn = st.isInput();
        IoParam prm = findNetworkParam(isIn);
        String stmName = (prm == null) ? st.getName() : prm.getStreamName();
        SystemProperty prop = SystemProperty.getCurrentProperty();
        String localId = prop.getNodeId().toString();
        IoStatus ioStat;
        if (isIn) {
            String srcId = (prm == null) ? null : prm.getString(IoParam.KEY_SOURCE_NODE_ID);
            String srcName = (prm == null) ? null : prm.getString(IoParam.KEY_SOURCE_NODE_NAME);
            ioStat = new IoStatus(pfmr.getObjectIdAsString(), true, stmName,
                (srcId == null) ? st.getSourceAddress() : srcId,
                (srcName == null) ? st.getSourceAddress() : srcName, localId, localAddr);
        } else {
            String dst = st.getDestinationAddress();
            ioStat = new IoStatus(pfmr.getObjectIdAsString(), false, stmName,
                localId, localAddr, dst, dst);
        }
        // The loss rate is lost over received plus lost: 95 packets with 5 lost gives 5/100 =
        // 0.05, and with no packets it is 0 instead of NaN.
        long lost = st.getPacketsLost();
        long total = st.getPackets() + lost;
        ioStat.setCounters(st.getBitRate(), st.getPacketOverflow(), lost,
            (total == 0) ? 0.0 : (double) lost / total, 0, 0);
        String key = st.getName() + '|' + st.getSourceAddress() + '|' + st.getDestinationAddress();
        // Rate samples are stored only for connections countsForMonitor accepts; the IoStatusEvent
        // is fired either way.
        if (countsForMonitor(isIn ? st.getSourceAddress() : st.getDestinationAddress())) {
            (isIn ? mapInRate : mapOutRate).put(key,
                new double[] {st.getBitRate(), System.currentTimeMillis()});
        }
        pfmr.fireStreamEvent(new IoStatusEvent(pfmr, ioStat));
        // Outgoing status is also split among the known receivers.
        if (!isIn) {
            fireReceiverStatus(st, stmName, localId);
        }
    }

    /**
     * Reports each receiver of the network output (their panels filter on their own ids); the
     * sink counts every connection, so each gets its share.
     */
    private void fireReceiverStatus(NativeIoStatus st, String stmName, String localId) {
        // Bit rate and overflow are divided evenly among the receivers, so 3 receivers on 900000
        // bps get 300000 each; ids that are not ObjectIds are skipped but still count in num.
        int num = mapPeer.size();
        for (String peerId : mapPeer.keySet()) {
            ObjectId oid;
            try {
                oid = new ObjectId(peerId);
            } catch (IllegalArgumentException ex) {
                continue;
            }
            IoStatus peerStat = new IoStatus(peerId, true, stmName, localId, localAddr,
                oid.getNodeId().toString(), oid.getNodeName());
            peerStat.setCounters(st.getBitRate() / num, st.getPacketOverflow() / num, 0, 0.0,
                0, 0);
            pfmr.fireStreamEvent(new IoStatusEvent(pfmr, peerStat));
        }
    }

    private IoParam findNetworkParam(boolean isIn) {
        List<IoParam> ls = isIn ? segIo.getInputParamList() : segIo.getOutputParamList();
        for (IoParam prm : ls) {
            if (prm.getIoType() == IoType.NETWORK) {
                return prm;
            }
        }
        return null;
    }

    /** Streams between two performers of this node count only with "including local I/O". */
    private boolean countsForMonitor(String peer) {
        if (SystemProperty.getCurrentProperty().isSysIncludingLocalIo() || peer == null) {
            return true;
        }
        // A null peer counts. Otherwise the port after the last colon is stripped and the host is
        // compared with the local address, with and without a leading slash, so /host:4000 is
        // local when localAddr is host.
        int colon = peer.lastIndexOf(':');
        String host = (colon < 0) ? peer : peer.substring(0, colon);
        return !host.equals(localAddr) && !host.equals("/" + localAddr); //$NON-NLS-1$
    }

    /** @return {incoming, outgoing} bits per second of this performer's network streams. */
    double[] getBitRates() {
        return new double[] {sumRates(mapInRate), sumRates(mapOutRate)};
    }

    /**
     * Only samples no older than RATE_LIFETIME are summed: at now = 10000 a sample stamped 7000
     * (3000 ms old) is ignored, while one stamped 8000 counts.
     */
    private static double sumRates(Map<String, double[]> map) {
        double sum = 0;
        long now = System.currentTimeMillis();
        for (double[] r : map.values()) {
            if (now - r[1] <= RATE_LIFETIME) {
                sum += r[0];
            }
        }
        return sum;
    }

    /** @return {incoming, outgoing} bits per second of all performers of this node. */
    static double[] getNodeBitRates() {
        double[] sum = new double[2];
        // Adds the live rates of every performer that has a pipeline.
        for (StreamPerformer p : StreamPerformer.getStreamPerformerList()) {
            Pipeline pl = p.getPipeline();
            if (pl != null) {
                double[] r = pl.getBitRates();
                sum[0] += r[0];
                sum[1] += r[1];
            }
        }
        return sum;
    }

    // ------------------------------------------------------------------ requests of other nodes

    /** Answers a stream port request other than the stream list. */
    static JsonObject handleRequest(String type, JsonObject req, String peerAddr) {
        // Mixer layout and mixer input requests go to RemoteMixerLink; the other requests need a
        // performer id that names a performer of this node.
        if (RemoteMixerLink.TYPE_MIXER_LAYOUT.equals(type)
            || RemoteMixerLink.TYPE_MIXER_INPUT.equals(type)
            || RemoteMixerLink.TYPE_MIXER_INPUTS.equals(type)) {
            return RemoteMixerLink.handleRequest(type, req);
        }
        String pfmrId = req.has(RemoteMixerLink.KEY_PERFORMER_ID)
            ? req.get(RemoteMixerLink.KEY_PERFORMER_ID).getAsString() : null;
        StreamPerformer target = StreamPerformer.getStreamPerformerById(pfmrId);
        if (target == null) {
            return StreamControl.error(String.format(
                Messages.getString("Pipeline.7"), pfmrId)); //$NON-NLS-1$
        }
        JsonObject ans = new JsonObject();
        if (TYPE_PERFORMER.equals(type)) {
            SegmentIo tgtIo = target.getSegmentIo();
            // The answer holds the target's inputs and outputs and whether it is STARTED; the
            // sender id is left null.
            PerformerInfo inf = new PerformerInfo(pfmrId, null, tgtIo.getInputParamList(),
                tgtIo.getOutputParamList(), target.getPerformerState() == PerformerState.STARTED);
            ans.add(KEY_PERFORMER, StreamControl.GSON.toJsonTree(inf));
        } else if (TYPE_CONNECT.equals(type)) {
            // A connect request needs a pipeline with a network sink; the sink then connects out
            // to the host and port the receiver sent in requestActiveSender.
            Pipeline pl = target.getPipeline();
            if (pl == null || pl.netSinkIndex < 0) {
                return StreamControl.error(String.format(
                    Messages.getString("Pipeline.8"), target.getDescription())); //$NON-NLS-1$
            }
            try {
                pl.seg.connectNetworkSink(pl.netSinkIndex, req.get(KEY_HOST).getAsString(),
                    req.get(KEY_PORT).getAsInt());
            } catch (IllegalStateException ex) {
                // An IllegalStateException from the engine becomes an error answer.
                return StreamControl.error(ex.getMessage());
            }
        } else {
            return StreamControl.error("unknown request: " + type); //$NON-NLS-1$
        }
        return ans;
    }
}
