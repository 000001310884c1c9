package com.bralevio.api.stream;

import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.event.StreamEventListener;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.api.viewer.VideoCanvas;
import com.bralevio.protocol.PerformerInfo;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One media pipeline ("segment") of this node, built from a SegmentIo: it reads its inputs
 * (devices, files, network streams, or a mixer's inputs) and plays or sends them to its outputs.
 * <p>
 * States: IDLE -open- OPENED -start- STARTED; stop goes back to OPENED, close to IDLE, delete
 * ends in FINAL. Every change is sent as a PerformerStateEvent. Events reach the listeners on
 * the stream event thread, one after the other; a listener may remove itself meanwhile.
 */
public class StreamPerformer {

    /** The object name of performer ids. */
    private static final String STR_OBJECT_NAME = "StreamPerformer"; //$NON-NLS-1$

    /** All performers of this node that are not deleted yet. */
    private static final List<StreamPerformer> lsPfmr = new CopyOnWriteArrayList<>();

    private final ObjectId objId;
    private final SegmentIo segIo;
    private final VideoCanvas vidCvs;
    private final MixerController mixCtlr;
    private final PerformerController pfmrCtlr;
    private final List<StreamEventListener> lsListener = new CopyOnWriteArrayList<>();

    /** Serialises open/start/stop/close/delete of this performer. */
    private final Object opLock = new Object();
    /**
     * Volatile so the getters can read it without opLock.
     */
    private volatile PerformerState state = PerformerState.IDLE;
    private volatile Pipeline pipeline = null;

    /**
     * Creates a performer in the IDLE state and registers it. Its canvas (for video played by
     * it) exists from here on.
     * @param segIo its inputs and outputs (copied).
     * @return the new performer.
     * @throws StreamException when the segment has no input or no output, or names a mixer that
     *     exists already.
     * @throws SystemException when the node is not set up.
     */
    public static StreamPerformer newInstance(SegmentIo segIo)
            throws StreamException, SystemException {
        if (segIo == null || segIo.getInputParamList().isEmpty()) {
            throw new StreamException(Messages.getString("StreamPerformer.0")); //$NON-NLS-1$
        }
        if (segIo.getOutputParamList().isEmpty()) {
            throw new StreamException(Messages.getString("StreamPerformer.1")); //$NON-NLS-1$
        }
        // Copied so later changes by the caller do not reach the performer; the constructor writes
        // ids into this copy.
        SegmentIo copy = new SegmentIo(segIo);
        String mixName = getMixerIoName(copy);
        // The duplicate-mixer check and the add form one step under this lock, so two concurrent
        // creations cannot register the same mixer name.
        synchronized (lsPfmr) {
            if (mixName != null) {
                for (StreamPerformer pfmr : lsPfmr) {
                    if (mixName.equals(pfmr.getMixerIoName())) {
                        throw new StreamException(String.format(
                            Messages.getString("StreamPerformer.2"), mixName)); //$NON-NLS-1$
                    }
                }
            }
            StreamPerformer pfmr;
            try {
                pfmr = new StreamPerformer(copy);
            } catch (RuntimeException ex) {
                throw new SystemException(Messages.getString("StreamPerformer.3"), ex); //$NON-NLS-1$
            }
            lsPfmr.add(pfmr);
            return pfmr;
        }
    }

    /** @return a new, changeable list of the performers of this node. */
    public static List<StreamPerformer> getStreamPerformerList() {
        return new ArrayList<>(lsPfmr);
    }

    /** @return the performer with that object id string, or null. */
    public static StreamPerformer getStreamPerformerById(String objIdString) {
        if (objIdString == null) {
            return null;
        }
        for (StreamPerformer pfmr : lsPfmr) {
            if (objIdString.equals(pfmr.objId.getObjectIdAsString())) {
                return pfmr;
            }
        }
        return null;
    }

    /** @return the mixers of this node that other streams can feed. */
    public static List<MixerSource> getMixerSourceList() {
        List<MixerSource> ls = new ArrayList<>();
        for (StreamPerformer pfmr : lsPfmr) {
            String mixName = pfmr.getMixerIoName();
            if (mixName == null) {
                continue;
            }
            StreamFormat vidFmt = null;
            StreamFormat audFmt = null;
            // When there are several video or audio inputs, the last one's format is used.
            for (IoParam prm : pfmr.segIo.getInputParamList()) {
                if (prm.isVideo()) {
                    vidFmt = prm.getStreamFormat();
                } else if (prm.isAudio()) {
                    audFmt = prm.getStreamFormat();
                }
            }
            ls.add(new MixerSource(mixName, pfmr.segIo.getDescription(), vidFmt, audFmt));
        }
        return ls;
    }

    /** @return the performer that is the mixer of that IO name, or null. */
    static StreamPerformer getMixerPerformer(String mixIoName) {
        for (StreamPerformer pfmr : lsPfmr) {
            // A null name matches no performer.
            if (mixIoName != null && mixIoName.equals(pfmr.getMixerIoName())) {
                return pfmr;
            }
        }
        return null;
    }

    /** Deletes every performer (node shutdown). */
    static void deleteAll() {
        // Iterates a copy because delete removes each performer from the list.
        for (StreamPerformer pfmr : getStreamPerformerList()) {
            pfmr.delete();
        }
    }

    private static String getMixerIoName(SegmentIo segIo) {
        for (IoParam prm : segIo.getInputParamList()) {
            if (prm.getIoType() == IoType.MIXER) {
                return prm.getStreamName();
            }
        }
        return null;
    }

    private StreamPerformer(SegmentIo segIo) {
        this.objId = ObjectId.newObjectId(STR_OBJECT_NAME);
        this.segIo = segIo;
        String idStr = objId.getObjectIdAsString();
        boolean isMixer = getMixerIoName(segIo) != null;
        for (IoParam prm : segIo.getInputParamList()) {
            // Local inputs carry this performer's id so receivers can name it as their source;
            // network inputs keep the sender's id, which getUpperInfoArray reads.
            if (prm.getIoType() != IoType.NETWORK) {
                prm.setString(IoParam.KEY_SOURCE_OBJECT_ID, idStr);
            }
        }
        for (IoParam prm : segIo.getOutputParamList()) {
            if (prm.getIoType() == IoType.NETWORK) {
                // Marks network outputs when this performer is a mixer; otherwise null is set.
                prm.setString(IoParam.KEY_FROM_MIXER, isMixer ? Boolean.TRUE.toString() : null);
            }
        }
        // The canvas size may be null when no device output has a VideoFormat.
        this.vidCvs = IoChecker.hasRenderableVideo(segIo) ? new VideoCanvas(getVideoSize()) : null;
        // A mixer controls itself, and a receiver of a remote mixer gets a controller for that
        // mixer; any other performer gets none.
        this.mixCtlr = isMixer ? new MixerController(this) : newRemoteMixerController(segIo);
        // Needs mixCtlr, so it must be built after it.
        this.pfmrCtlr = new PerformerController(this, mixCtlr);
    }

    /**
     * @return for the receiver of a mixer's output, the control of that mixer; else null.
     */
    private MixerController newRemoteMixerController(SegmentIo segIo) {
        if (!IoChecker.isSinkOfRemoteVideoMixer(segIo) && !IoChecker.isSinkOfRemoteAudioMixer(segIo)) {
            return null;
        }
        for (IoParam prm : segIo.getInputParamList()) {
            String addr = prm.getSourceAddress();
            String mixId = prm.getString(IoParam.KEY_SOURCE_OBJECT_ID);
            // The first network input with both a sender address and a sender id is taken as the
            // mixer.
            if (prm.getIoType() == IoType.NETWORK && addr != null && mixId != null) {
                return new MixerController(this, addr, mixId);
            }
        }
        return null;
    }

    /** @return the size of the first video played by this performer, or null. */
    private Dimension getVideoSize() {
        for (IoParam prm : segIo.getOutputParamList()) {
            StreamFormat fmt = prm.getStreamFormat();
            // Only device outputs count as played video.
            if (prm.getIoType() == IoType.DEVICE && fmt instanceof VideoFormat) {
                VideoFormat vf = (VideoFormat) fmt;
                return new Dimension(vf.getWidth(), vf.getHeight());
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ state

    /**
     * Prepares the inputs and outputs (devices, files, connections). IDLE to OPENED; nothing
     * happens in any other state but FINAL.
     * @throws StreamException when an input or output cannot be prepared; the performer then
     *     stays IDLE.
     */
    public void open() throws StreamException {
        synchronized (opLock) {
            checkNotFinal();
            if (state != PerformerState.IDLE) {
                return;
            }
            // A new pipeline for each open. On failure it is closed so partly prepared inputs and
            // outputs are released, and pipeline stays null.
            Pipeline pl = new Pipeline(this);
            try {
                pl.open();
            } catch (StreamException ex) {
                pl.close();
                throw ex;
            }
            // Set only after a successful open, so getPipeline never returns a half-opened
            // pipeline.
            pipeline = pl;
            // Controller settings made while closed are applied to each new pipeline.
            pl.setVolume(pfmrCtlr.getAudioVolume());
            pl.setAudioBuffer(pfmrCtlr.isAutoBufferFlush(), pfmrCtlr.getUpperBoundOfDataLength(),
                pfmrCtlr.getOverTimes());
            pl.setMidiDelay(pfmrCtlr.getPlayoutDelay());
            setState(PerformerState.OPENED);
        }
    }

    /**
     * Starts the media. OPENED to STARTED; nothing happens when started.
     * @throws StreamException when the performer is not open or the media cannot start.
     */
    public void start() throws StreamException {
        synchronized (opLock) {
            checkNotFinal();
            if (state == PerformerState.STARTED) {
                return;
            }
            // IDLE is refused rather than opened implicitly.
            if (state != PerformerState.OPENED) {
                throw new StreamException(String.format(
                    Messages.getString("StreamPerformer.4"), getDescription())); //$NON-NLS-1$
            }
            // If start throws, the state stays OPENED.
            pipeline.start();
            setState(PerformerState.STARTED);
        }
    }

    /**
     * Pauses the media. STARTED to OPENED; nothing happens in other states.
     * @throws StreamException when the performer is deleted.
     */
    public void stop() throws StreamException {
        synchronized (opLock) {
            checkNotFinal();
            if (state != PerformerState.STARTED) {
                return;
            }
            pipeline.stop();
            setState(PerformerState.OPENED);
        }
    }

    /**
     * Releases the inputs and outputs (stopping first when started). To IDLE; nothing happens
     * when idle.
     * @throws StreamException when the performer is deleted.
     */
    public void close() throws StreamException {
        synchronized (opLock) {
            checkNotFinal();
            closeInLock();
        }
    }

    private void closeInLock() {
        // Stops before closing. Each step sends its own event, so STARTED goes to OPENED and then
        // to IDLE.
        if (state == PerformerState.STARTED) {
            pipeline.stop();
            setState(PerformerState.OPENED);
        }
        if (state == PerformerState.OPENED) {
            Pipeline pl = pipeline;
            // Cleared before close so other threads never see a pipeline that is being closed.
            pipeline = null;
            pl.close();
            setState(PerformerState.IDLE);
        }
    }

    /**
     * Closes and unregisters the performer; it ends in FINAL. Never throws; nothing happens
     * when deleted already.
     */
    public void delete() {
        synchronized (opLock) {
            if (state == PerformerState.FINAL) {
                return;
            }
            try {
                // A failing close must not stop the unregistering; delete never throws.
                closeInLock();
            } catch (RuntimeException ex) {
                Log.debug(ex);
            }
            // From here on, the mixer name is free for newInstance.
            lsPfmr.remove(this);
            if (mixCtlr != null) {
                RemoteMixerLink.forget(mixCtlr);
            }
            // FINAL is the last state; checkNotFinal then refuses every other operation.
            setState(PerformerState.FINAL);
        }
    }

    /**
     * Cuts off a receiver of this performer's network outputs.
     * @param remoteId the receiving performer's id.
     * @throws StreamException when the performer is deleted.
     */
    public void shrink(ObjectId remoteId) throws StreamException {
        synchronized (opLock) {
            checkNotFinal();
            // The pipeline is null unless the performer is open, and then there is no receiver to
            // cut off.
            Pipeline pl = pipeline;
            if (pl != null && remoteId != null) {
                pl.disconnectReceiver(remoteId.getObjectIdAsString());
            }
        }
    }

    private void checkNotFinal() throws StreamException {
        if (state == PerformerState.FINAL) {
            throw new StreamException(String.format(
                Messages.getString("StreamPerformer.5"), getDescription())); //$NON-NLS-1$
        }
    }

    /**
     * Called only under opLock, so the old and new states of consecutive events chain.
     */
    private void setState(PerformerState newState) {
        PerformerState preState = state;
        state = newState;
        fireStreamEvent(new PerformerStateEvent(this, preState, newState));
    }

    // ------------------------------------------------------------------ events

    public void addStreamEventListener(StreamEventListener lsnr) {
        if (lsnr != null && !lsListener.contains(lsnr)) {
            lsListener.add(lsnr);
        }
    }

    public void removeStreamEventListener(StreamEventListener lsnr) {
        lsListener.remove(lsnr);
    }

    /**
     * Sends an event to the listeners on the stream event thread (returns at once).
     */
    void fireStreamEvent(StreamEvent ev) {
        // Listeners run later on the event thread, so an event can arrive after the state has
        // changed again; the event's own states are the ones to go by.
        EventDispatcher.post(() -> {
            // Iterates a snapshot, so a listener that removes itself does not disturb the loop.
            for (StreamEventListener lsnr : lsListener) {
                try {
                    lsnr.update(ev);
                } catch (RuntimeException ex) {
                    Log.error(ex);
                }
            }
        });
    }

    // ------------------------------------------------------------------ getters

    public ObjectId getObjectId() {
        return objId;
    }

    public String getObjectIdAsString() {
        return objId.getObjectIdAsString();
    }

    /** @return the performer's own SegmentIo (network outputs carry their address once open). */
    public SegmentIo getSegmentIo() {
        return segIo;
    }

    public PerformerController getPerformerController() {
        return pfmrCtlr;
    }

    public PerformerState getPerformerState() {
        return state;
    }

    /** @return the canvas of the video this performer plays, or null when it plays none. */
    public VideoCanvas getVideoCanvas() {
        return vidCvs;
    }

    /**
     * @return the performers this one receives from (one per network input with a known
     *     sender); never null.
     */
    public PerformerInfo[] getUpperInfoArray() {
        List<PerformerInfo> ls = new ArrayList<>();
        List<String> lsId = new ArrayList<>();
        for (IoParam prm : segIo.getInputParamList()) {
            String upperId = prm.getString(IoParam.KEY_SOURCE_OBJECT_ID);
            // Only network inputs name a sender, and each sender is listed once even when several
            // inputs come from it.
            if (prm.getIoType() != IoType.NETWORK || upperId == null || lsId.contains(upperId)) {
                continue;
            }
            lsId.add(upperId);
            ls.add(new PerformerInfo(getObjectIdAsString(), upperId,
                segIo.getInputParamList(), segIo.getOutputParamList(),
                state == PerformerState.STARTED));
        }
        return ls.toArray(new PerformerInfo[0]);
    }

    /** @return true when the performer passes a network stream on to the network. */
    public boolean isRelayPerformer() {
        // A relay takes a network stream in and sends it out, rendering no video or audio locally.
        return IoChecker.hasInputStream(segIo) && IoChecker.hasOutputStream(segIo)
            && !IoChecker.hasRenderableVideo(segIo) && !IoChecker.hasRenderableAudio(segIo);
    }

    /** @return the IO name of the mixer this performer is, or null. */
    String getMixerIoName() {
        return getMixerIoName(segIo);
    }

    Pipeline getPipeline() {
        return pipeline;
    }

    String getDescription() {
        return segIo.getDescription();
    }

    @Override
    public String toString() {
        return getDescription() + " (" + objId.getReadableForm() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
