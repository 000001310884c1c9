package com.bralevio.api.session;

import com.bralevio.api.event.InterMemberMessageEvent;
import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerStateEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.RingBellEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionExceptionEvent;
import com.bralevio.api.event.SessionMemberStateEvent;
import com.bralevio.api.event.StreamEvent;
import com.bralevio.api.stream.IoParam;
import com.bralevio.api.stream.PerformerState;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsException;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.core.message.MessageHandler;
import com.bralevio.core.message.RequestRefusedException;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.PerformerInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;
import com.bralevio.protocol.StudioStatus;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This node's member of a session (one per process): it joins and leaves the session at its
 * portal, sends and receives the streams of the session, and passes messages, bells and the
 * session's reports to its listeners (on the thread that raises them).
 */
public class SessionMember {

    /**
     * Name given to ObjectId.newObjectId when a member id is made.
     */
    private static final String OBJECT_NAME = "SessionMember"; //$NON-NLS-1$

    private static final String STR_NO_SESSION_OWNER =
        Messages.getString("SessionMember.0"); //$NON-NLS-1$
    private static final String STR_NOT_IN_SESSION =
        Messages.getString("SessionMember.1"); //$NON-NLS-1$
    private static final String STR_SESSION_CLOSED =
        Messages.getString("SessionMember.2"); //$NON-NLS-1$
    private static final String STR_PORTAL_LOST =
        Messages.getString("SessionMember.3"); //$NON-NLS-1$
    private static final String FSTR_CANNOT_SEND =
        Messages.getString("SessionMember.4"); //$NON-NLS-1$
    private static final String FSTR_CANNOT_RECEIVE =
        Messages.getString("SessionMember.5"); //$NON-NLS-1$
    private static final String STR_NO_NETWORK_OUTPUT =
        Messages.getString("SessionMember.6"); //$NON-NLS-1$

    /**
     * Guarded by the class lock; leave clears it only while it still holds that same member.
     */
    private static SessionMember theInstance = null;

    static {
        // These run once, when the class loads, and each message goes to whichever member is
        // current then, so a replaced member no longer receives any.
        setHandler(SessionMessage.MEMBER_REPORT, SessionMember::evHn_MemberReport);
        setHandler(SessionMessage.PERFORMER_REPORT, SessionMember::evHn_PerformerReport);
        setHandler(SessionMessage.DELIVER_MESSAGE, SessionMember::evHn_Message);
        setHandler(SessionMessage.DELIVER_BELL, SessionMember::evHn_Bell);
        setHandler(SessionMessage.MIXER_CONTROL, SessionMember::evHn_MixerControl);
        setHandler(SessionMessage.CLOSED, SessionMember::evHn_Closed);
        // This acts only when the closed connection is the current member's portal connection.
        ConnectionManager.addConnectionCloseListener(SessionMember::connectionClosed);
    }

    /** A stream this member sends. */
    private static class LocalSource {
        final StreamPerformer pfmr;
        final SourcePerformerInfo info;

        LocalSource(StreamPerformer pfmr, SourcePerformerInfo info) {
            this.pfmr = pfmr;
            this.info = info;
        }
    }

    /** A stream this member receives. */
    private static class Sink {
        final RelayPointInfo info;
        final StreamPerformer pfmr;

        Sink(RelayPointInfo info, StreamPerformer pfmr) {
            this.info = info;
            this.pfmr = pfmr;
        }
    }

    private final ObjectId memberId;
    private final MemberProperty memProp;
    /**
     * Copy-on-write lists, because portal handler threads, the stream worker and performer
     * callbacks modify them while others iterate; loops see a snapshot, so removing entries during
     * a loop is allowed.
     */
    private final List<SessionEventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<LocalSource> localSources = new CopyOnWriteArrayList<>();
    private final List<Sink> sinks = new CopyOnWriteArrayList<>();
    /** The private mixers and the receivers of the mixers' outputs. */
    private final List<StreamPerformer> mixerPfmrs = new CopyOnWriteArrayList<>();
    /**
     * These stay null when no private mixer is used; setupMixers sets them while joining, and
     * setupSink reads them to choose where video and audio go.
     */
    private StreamPerformer vidMixer = null;
    private StreamPerformer audMixer = null;
    /** Streams are set up one after another, away from the caller. */
    private final ExecutorService streamWorker;
    /** Messages and bells are sent one after another, away from the caller (the EDT). */
    private final ExecutorService messageWorker;

    /**
     * Guarded by this object's lock, like portalCon, members, sources and both sequence numbers.
     */
    private SessionMemberState state = SessionMemberState.OUT_OF_SESSION;
    private MessageConnection portalCon = null;
    /**
     * Starts empty so getJoiningMemberInfoArray never returns null.
     */
    private JoiningMemberInfo[] members = new JoiningMemberInfo[0];
    /**
     * With -1, the first report is taken at any seq of 0 or more. A later report is taken when its
     * seq is not lower: after seq 5, seq 4 is dropped and seq 5 replaces the list again.
     */
    private long memberSeq = -1;
    /**
     * Stays null until a join reply or a report brings sources.
     */
    private SourcePerformerInfo[] sources = null;
    private long sourceSeq = -1;
    /**
     * Volatile because the join, portal handler threads and getSharedMixerControl write it, and
     * hasSharedMixerControl reads it without a lock.
     */
    private volatile String mixerControlMemberId = null;
    /**
     * Set once and never reset, so a member is left only once; a new member needs newInstance.
     */
    private boolean leaving = false;

    private SessionMember(MemberProperty memProp) {
        this.memberId = ObjectId.newObjectId(OBJECT_NAME);
        this.memProp = memProp;
        memProp.setMemberSetupInfo(
            new MemberSetupInfo(memberId.getObjectIdAsString(), memProp.getMemberName()));
        memProp.setJoinTime(null);
        memProp.setLeaveTime(null);
        // Daemon threads, so the workers never keep the process alive.
        this.streamWorker = Executors.newSingleThreadExecutor(
            r -> newDaemon(r, "SessionStreamWorker")); //$NON-NLS-1$
        this.messageWorker = Executors.newSingleThreadExecutor(
            r -> newDaemon(r, "SessionMessageWorker")); //$NON-NLS-1$
    }

    private static Thread newDaemon(Runnable r, String name) {
        Thread th = new Thread(r, name);
        th.setDaemon(true);
        return th;
    }

    //------------------------------------------------------------
    // Static
    //------------------------------------------------------------

    /**
     * Returns the member of this process.
     * @return the member, null when there is none.
     */
    public static synchronized SessionMember getInstance() {
        return theInstance;
    }

    /** Tells whether the member of this process is in a session (joining, in it). */
    public static synchronized boolean isInSession() {
        // The member lock is taken while the class lock is held; code must never take the class
        // lock while holding a member's lock.
        if (theInstance == null) {
            return false;
        }
        SessionMemberState st = theInstance.getState();
        // REMOVING_ALL and OUT_OF_SESSION do not count as in the session.
        return st == SessionMemberState.JOINING || st == SessionMemberState.SETTING_UP_MIXER_SINK
            || st == SessionMemberState.IN_SESSION;
    }

    /**
     * Makes the member of this process (it replaces the one before). The member gets a new id,
     * written into the member property.
     * @param memProp the member property.
     * @return the member (not yet joined).
     */
    public static SessionMember newInstance(MemberProperty memProp) {
        // The previous member is not left here; its own later leave leaves the new member in
        // place.
        SessionMember mfMem = new SessionMember(memProp);
        synchronized (SessionMember.class) {
            theInstance = mfMem;
        }
        return mfMem;
    }

    /**
     * Opens a new session at the portal of the session property, which then hosts its owner.
     * The owner id and the portal name are written into the session property.
     * @param sesProp the session property.
     * @throws SessionException the portal cannot be reached or refuses the session.
     */
    public static void setupNewSession(SessionProperty sesProp) throws SessionException {
        try {
            MessageConnection con = ConnectionManager.getInstance()
                .prepareMessageConnection(null, sesProp.getPortalServerAddress());
            SessionMessage msg = new SessionMessage();
            msg.sesProp = sesProp;
            SessionProperty reply = request(con, SessionMessage.OPEN, msg, SessionProperty.class);
            // Only the owner id and the portal name are taken from the reply.
            sesProp.setOwnerIdAsString(reply.getOwnerIdAsString());
            sesProp.setPortalServerName(reply.getPortalServerName());
        } catch (SystemException ex) {
            throw new SessionException(ex.getMessage(), ex);
        }
    }

    /**
     * Asks a portal for its studios and their use.
     * @param portalAddr the address of the portal.
     * @return the studios (never null).
     * @throws SystemException the portal cannot be reached.
     * @throws SessionException the portal refuses.
     */
    public static List<StudioStatus> getStudioStatusList(String portalAddr)
            throws SystemException, SessionException {
        MessageConnection con =
            ConnectionManager.getInstance().prepareMessageConnection(null, portalAddr);
        StudioStatus[] array =
            request(con, SessionMessage.STUDIO_LIST, null, StudioStatus[].class);
        // Copied into an ArrayList so callers may add to it and remove from it.
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Asks a portal for the sessions open there.
     * @param portalAddr the address of the portal.
     * @return the sessions (never null), with the portal address set.
     * @throws SystemException the portal cannot be reached.
     * @throws SessionException the portal refuses.
     */
    public static List<SessionProperty> getSessionPropertyList(String portalAddr)
            throws SystemException, SessionException {
        MessageConnection con =
            ConnectionManager.getInstance().prepareMessageConnection(null, portalAddr);
        SessionProperty[] array =
            request(con, SessionMessage.SESSION_LIST, null, SessionProperty[].class);
        for (SessionProperty sesProp : array) {
            // The reply does not carry the address, so it is set here; joinSession connects to it.
            sesProp.setPortalServerAddress(portalAddr);
        }
        return new ArrayList<>(Arrays.asList(array));
    }

    /** Tells whether the member of this process joined with the session's shared video mixer. */
    public static boolean isSharedMixerUsed() {
        SessionMember mfMem = getInstance();
        return mfMem != null && isInSession() && mfMem.memProp.isSharedVideoMixerUsed()
            && mfMem.memProp.getSessionProperty().hasSharedVideoMixer();
    }

    /** Tells whether the member of this process holds the control of the shared mixer. */
    public static boolean hasSharedMixerControl() {
        SessionMember mfMem = getInstance();
        // False while no member holds the control (id null).
        return mfMem != null && mfMem.getObjectIdAsString().equals(mfMem.mixerControlMemberId);
    }

    //------------------------------------------------------------
    // Public
    //------------------------------------------------------------

    public String getObjectIdAsString() {
        return memberId.getObjectIdAsString();
    }

    public String getMemberName() {
        return memProp.getMemberName();
    }

    public MemberProperty getMemberProperty() {
        return memProp;
    }

    public void addSessionEventListener(SessionEventListener listener) {
        listeners.add(listener);
    }

    /**
     * Joins the session of the member property at its portal. Streams offered in the session
     * are received at once when the member receives automatically.
     * @throws SystemException the portal cannot be reached.
     * @throws SessionException the session refuses the member.
     */
    public void joinSession() throws SystemException, SessionException {
        // The state stays JOINING if a step below throws; delete() then moves it through
        // REMOVING_ALL to OUT_OF_SESSION.
        setState(SessionMemberState.JOINING);
        SessionProperty sesProp = memProp.getSessionProperty();
        String ownerId = sesProp.getOwnerIdAsString();
        if (ownerId == null) {
            throw new SessionException(STR_NO_SESSION_OWNER);
        }
        MessageConnection con = ConnectionManager.getInstance()
            .prepareMessageConnection(null, sesProp.getPortalServerAddress());
        SessionMessage msg = newMessage();
        msg.setupInfo = memProp.getMemberSetupInfo();
        // portalCon is set only after the portal accepts, so until then requests fail as not in
        // session and connectionClosed ignores this connection.
        SessionMessage reply = request(con, SessionMessage.JOIN, msg, SessionMessage.class);
        synchronized (this) {
            portalCon = con;
        }
        // Kept alive for the whole session; leave turns this off.
        con.setKeptAlive(true);
        memProp.setJoinTime(new Date());
        sesProp.setPortalServerName(reply.sesProp.getPortalServerName());
        sesProp.setExportOutput(reply.sesProp.getExportOutput());
        mixerControlMemberId = reply.memberId;
        // The reply's single seq is used for both the members and the sources.
        updateMembers(reply.seq, reply.members);
        updateSources(reply.seq, reply.sources);
        try {
            setupMixers();
        } catch (MfsException ex) {
            throw new SessionException(ex.getMessage(), ex);
        }
        // Must come before the loop, because receiveAutomatically acts only in IN_SESSION; reports
        // that arrived while joining updated the sources but started no receivers.
        setState(SessionMemberState.IN_SESSION);

        // the sources now (reports may have come while joining)
        for (SourcePerformerInfo src : getSourcePerformerInfoArray()) {
            receiveAutomatically(src);
        }
    }

    /**
     * Leaves the session: the member's streams are removed and the member of this process is
     * cleared. States: REMOVING_ALL, then OUT_OF_SESSION.
     */
    public void leaveSession() {
        // Same as delete().
        leave(true);
    }

    /** Removes the member (e.g. after a failed join), leaving the session when in it. */
    public void delete() {
        leave(true);
    }

    /**
     * Sends a stream to the session: a performer is made from the I/O and announced to the
     * session (in the background; a failure comes as a SessionExceptionEvent).
     * @param segIo the I/O of the stream (with an outgoing network stream).
     */
    public void addSourceStream(final SegmentIo segIo) {
        // After leave the worker is shut down, so execute logs the task and drops it.
        execute(streamWorker, () -> setupSourceStream(segIo));
    }

    /**
     * Receives a stream of the session (in the background; a failure comes as a
     * SessionExceptionEvent). A stream already received is not received twice. Asked for by the
     * user, its video is shown even when the shared mixer mixes it.
     * @param srcPfmrInf the source.
     */
    public void setupSinkStream(final SourcePerformerInfo srcPfmrInf) {
        // Not automatic, so the shared mixer does not take this video.
        execute(streamWorker, () -> setupSink(srcPfmrInf, false));
    }

    /** The streams this member sends (never null). */
    public SourcePerformerInfo[] getLocalSourcePerformerInfoArray() {
        List<SourcePerformerInfo> list = new ArrayList<>();
        for (LocalSource src : localSources) {
            list.add(src.info);
        }
        return list.toArray(new SourcePerformerInfo[0]);
    }

    /** The streams offered in the session (null before the member joined). */
    public synchronized SourcePerformerInfo[] getSourcePerformerInfoArray() {
        // A shallow copy: callers cannot change the member's array, but they share its elements.
        return (sources != null) ? sources.clone() : null;
    }

    /** The members in the session (never null). */
    public synchronized JoiningMemberInfo[] getJoiningMemberInfoArray() {
        return members.clone();
    }

    /** The streams this member receives (never null). */
    public RelayPointInfo[] getRelayPointInfoArray() {
        List<RelayPointInfo> list = new ArrayList<>();
        for (Sink sink : sinks) {
            list.add(sink.info);
        }
        return list.toArray(new RelayPointInfo[0]);
    }

    /**
     * Returns the performer with the id when it carries a stream this member sends into the
     * session: one of its sources, or a receiver of one of them (a mixer input that is such a
     * stream is this member's own voice coming back).
     * @param pfmrId the performer id.
     * @return the performer information, or null when it is not one of them.
     */
    public PerformerInfo getPerformerInfoInStreamGraph(String pfmrId) {
        // For each own source, the source itself is checked first, then every receiver of that
        // source; a receiver is returned with the source id as its upper id.
        for (LocalSource src : localSources) {
            String srcId = src.pfmr.getObjectIdAsString();
            if (srcId.equals(pfmrId)) {
                return newPerformerInfo(src.pfmr, null);
            }
            for (Sink sink : sinks) {
                if (sink.pfmr.getObjectIdAsString().equals(pfmrId)
                        && sink.info.getSetupInfo().getSourcePerformerId().equals(srcId)) {
                    return newPerformerInfo(sink.pfmr, srcId);
                }
            }
        }
        return null;
    }

    /**
     * Sends a text to a member (in the background).
     * @param dstMemId the id of the member.
     * @param text the text.
     */
    public void dispatchInterMemberMessage(String dstMemId, String text) {
        SessionMessage msg = newMessage();
        msg.dstMemberId = dstMemId;
        msg.text = text;
        // The message is built on the caller's thread and sent in order with the other messages
        // and bells.
        execute(messageWorker, () -> requestInSession(SessionMessage.MESSAGE, msg));
    }

    /**
     * Rings the bell of a member (in the background).
     * @param dstMemId the id of the member.
     */
    public void ringRemoteBell(String dstMemId) {
        SessionMessage msg = newMessage();
        msg.dstMemberId = dstMemId;
        execute(messageWorker, () -> requestInSession(SessionMessage.BELL, msg));
    }

    /**
     * Takes the control of the session's shared mixer (the other members lose it); a failure
     * comes as a SessionExceptionEvent.
     */
    public void getSharedMixerControl() {
        try {
            // Runs on the caller's thread and blocks until the portal answers; the local holder is
            // set at once, without waiting for the MIXER_CONTROL report.
            requestOrThrow(SessionMessage.TAKE_MIXER_CONTROL, newMessage());
            mixerControlMemberId = getObjectIdAsString();
        } catch (SystemException | SessionException ex) {
            fireException(ex);
        }
    }

    //------------------------------------------------------------
    // Private: state and events
    //------------------------------------------------------------

    private synchronized SessionMemberState getState() {
        return state;
    }

    /**
     * The event is fired outside the lock, on the calling thread, so listeners can call back into
     * the member.
     */
    private void setState(SessionMemberState newState) {
        SessionMemberState preState;
        synchronized (this) {
            preState = state;
            state = newState;
        }
        fireEvent(new SessionMemberStateEvent(this, preState, newState));
    }

    private void fireEvent(SessionEvent ev) {
        for (SessionEventListener listener : listeners) {
            try {
                listener.update(ev);
            } catch (RuntimeException ex) {
                Log.error(ex);
            }
        }
    }

    private void fireException(MfsException ex) {
        // A SessionException is passed on as it is; any other error is wrapped with its message.
        SessionException sesEx = (ex instanceof SessionException) ? (SessionException) ex
            : new SessionException(ex.getMessage(), ex);
        fireEvent(new SessionExceptionEvent(this, sesEx));
    }

    private SessionMessage newMessage() {
        // Reads the owner id when the message is built.
        return new SessionMessage(memProp.getSessionProperty().getOwnerIdAsString(),
            getObjectIdAsString());
    }

    private static void execute(ExecutorService worker, Runnable task) {
        try {
            // A shut-down executor rejects new tasks with a RuntimeException.
            worker.execute(task);
        } catch (RuntimeException ex) {
            // the member is gone
            Log.debug(ex.toString());
        }
    }

    //------------------------------------------------------------
    // Private: leaving
    //------------------------------------------------------------

    /**
     * @param tellPortal whether to tell the portal (not when the session closed).
     */
    private void leave(boolean tellPortal) {
        MessageConnection con;
        boolean joined;
        // Only the first call goes on. Taking portalCon under the lock makes later requests and
        // connectionClosed see no connection.
        synchronized (this) {
            if (leaving) {
                return;
            }
            leaving = true;
            con = portalCon;
            portalCon = null;
            // A member that never joined fires no state events while leaving.
            joined = (state != SessionMemberState.OUT_OF_SESSION);
        }
        memProp.setLeaveTime(new Date());
        if (joined) {
            setState(SessionMemberState.REMOVING_ALL);
        }
        // The LEAVE request is sent only when told to and the connection is still open. A failure
        // is only logged, because leaving goes on anyway.
        if (tellPortal && joined && con != null && !con.isClosed()) {
            try {
                request(con, SessionMessage.LEAVE, newMessage(), SessionMessage.class);
            } catch (SystemException | SessionException ex) {
                Log.debug(ex);
            }
        }
        if (con != null) {
            con.setKeptAlive(false);
        }
        // shutdownNow interrupts a running stream setup and drops queued ones; shutdown lets
        // queued messages run, and tasks handed over later are dropped by execute.
        streamWorker.shutdownNow();
        messageWorker.shutdown();
        // The loops run over snapshots, so performer callbacks that remove entries during delete
        // do no harm.
        for (Sink sink : sinks) {
            sink.pfmr.delete();
        }
        sinks.clear();
        for (LocalSource src : localSources) {
            src.pfmr.delete();
        }
        localSources.clear();
        for (StreamPerformer pfmr : mixerPfmrs) {
            pfmr.delete();
        }
        mixerPfmrs.clear();
        // OUT_OF_SESSION is fired only when REMOVING_ALL was.
        if (joined) {
            setState(SessionMemberState.OUT_OF_SESSION);
        }
        synchronized (SessionMember.class) {
            // A member made later by newInstance stays current.
            if (theInstance == this) {
                theInstance = null;
            }
        }
    }

    //------------------------------------------------------------
    // Private: streams (stream worker)
    //------------------------------------------------------------

    private void setupSourceStream(SegmentIo segIo) {
        StreamPerformer pfmr = null;
        try {
            pfmr = SessionStreams.newPerformer(segIo);
            SourcePerformerInfo info = new SourcePerformerInfo(getObjectIdAsString(),
                pfmr.getObjectIdAsString(), new PerformerIo(pfmr.getSegmentIo()));
            LocalSource src = new LocalSource(pfmr, info);
            // Listed before ADD_SOURCE, so getPerformerInfoInStreamGraph already finds it.
            localSources.add(src);
            final StreamPerformer srcPfmr = pfmr;
            pfmr.addStreamEventListener(ev -> {
                // remove returns true only once, so DELETE_SOURCE is sent at most once for this
                // source.
                if (isFinal(ev) && localSources.remove(src)) {
                    SessionMessage msg = newMessage();
                    msg.performerId = srcPfmr.getObjectIdAsString();
                    execute(messageWorker,
                        () -> requestInSession(SessionMessage.DELETE_SOURCE, msg));
                }
            });
            SessionMessage msg = newMessage();
            msg.source = info;
            requestOrThrow(SessionMessage.ADD_SOURCE, msg);
        } catch (MfsException ex) {
            // Any failed step deletes the performer made so far; the message names the segment's
            // description.
            if (pfmr != null) {
                pfmr.delete();
            }
            fireException(new SessionException(String.format(FSTR_CANNOT_SEND,
                segIo.getDescription()), ex));
        }
    }

    /**
     * @param auto received automatically: with the shared mixer, its video is left to the mixer.
     */
    private void setupSink(SourcePerformerInfo srcInf, boolean auto) {
        String srcId = srcInf.getPerformerIdAsString();
        // Setups run one at a time on the stream worker, so this check and the add below cannot
        // interleave with another setup for the same source.
        for (Sink sink : sinks) {
            if (sink.info.getSetupInfo().getSourcePerformerId().equals(srcId)) {
                return;
            }
        }
        StreamPerformer pfmr = null;
        try {
            List<IoParam> srcOuts = SessionStreams.getNetworkOutputs(
                srcInf.getPerformerIo().restoreSegmentIo());
            // A source without a network output cannot be received.
            if (srcOuts.isEmpty()) {
                throw new SessionException(STR_NO_NETWORK_OUTPUT);
            }
            // video: private mixer, none (mixed by the shared mixer), or the renderer
            String vidTarget = (vidMixer != null) ? SessionStreams.getMixerIoName(vidMixer)
                : (auto && isSharedMixerUsedByMe()) ? null : ""; //$NON-NLS-1$
            String audTarget = (audMixer != null) ? SessionStreams.getMixerIoName(audMixer)
                : ""; //$NON-NLS-1$
            SegmentIo rcvIo = SessionStreams.newReceiverIo(srcOuts, vidTarget, audTarget, true);
            // Nothing to receive: no sink is recorded and no event is fired.
            if (rcvIo == null) {
                return;
            }
            pfmr = SessionStreams.newPerformer(rcvIo);
            Sink sink = new Sink(new RelayPointInfo(srcId), pfmr);
            sinks.add(sink);
            pfmr.addStreamEventListener(ev -> {
                // Also removed by a performer report for its source; a second remove does nothing.
                if (isFinal(ev)) {
                    sinks.remove(sink);
                }
            });
        } catch (MfsException ex) {
            if (pfmr != null) {
                pfmr.delete();
            }
            fireException(new SessionException(String.format(FSTR_CANNOT_RECEIVE, srcId), ex));
        }
    }

    /**
     * Sets up the private mixers and the receivers of the mixers' outputs (the shared mixer's
     * too); state SETTING_UP_MIXER_SINK when there is any.
     */
    private void setupMixers() throws MfsException {
        // Order: private video mixer, private audio mixer, then the shared mixer's export output,
        // each followed by a receiver of its outputs.
        MemberRuntimeInfo rtInf = memProp.getMemberRuntimeInfo();
        List<List<IoParam>> mixOuts = new ArrayList<>();
        if (memProp.isPrivateVideoMixerUsed() && memProp.getPrivateVideoMixerIO() != null) {
            vidMixer = newMixer(memProp.getPrivateVideoMixerIO().restoreSegmentIo());
            List<IoParam> outs = SessionStreams.getNetworkOutputs(vidMixer.getSegmentIo());
            rtInf.setPrivateVideoMixerOutputInfo(new StreamInfo(outs));
            mixOuts.add(outs);
        }
        if (memProp.isPrivateAudioMixerUsed() && memProp.getPrivateAudioMixerIO() != null) {
            audMixer = newMixer(memProp.getPrivateAudioMixerIO().restoreSegmentIo());
            List<IoParam> outs = SessionStreams.getNetworkOutputs(audMixer.getSegmentIo());
            rtInf.setPrivateAudioMixerOutputInfo(new StreamInfo(outs));
            mixOuts.add(outs);
        }
        // The export output comes from the join reply, stored in the session property before this
        // runs.
        if (isSharedMixerUsedByMe()) {
            mixOuts.add(memProp.getSessionProperty().getExportOutput().restoreIoParamList());
        }
        // Without mixers, the state stays JOINING until joinSession sets IN_SESSION.
        if (mixOuts.isEmpty()) {
            return;
        }
        setState(SessionMemberState.SETTING_UP_MIXER_SINK);
        for (List<IoParam> outs : mixOuts) {
            SegmentIo rcvIo =
                SessionStreams.newReceiverIo(outs, "", "", false); //$NON-NLS-1$ //$NON-NLS-2$
            // A null receiver I/O means no receiver is made for those outputs.
            if (rcvIo != null) {
                mixerPfmrs.add(SessionStreams.newPerformer(rcvIo));
            }
        }
    }

    private StreamPerformer newMixer(SegmentIo segIo) throws MfsException {
        StreamPerformer mixer = SessionStreams.newPerformer(segIo);
        // Listed before its outputs are read, so leave deletes the mixer even if a later step
        // throws.
        mixerPfmrs.add(mixer);
        return mixer;
    }

    /** Tells whether this member joined with the session's shared video mixer. */
    private boolean isSharedMixerUsedByMe() {
        SessionProperty sesProp = memProp.getSessionProperty();
        return memProp.isSharedVideoMixerUsed() && sesProp.hasSharedVideoMixer()
            && sesProp.getExportOutput() != null;
    }

    private static boolean isFinal(StreamEvent ev) {
        return ev instanceof PerformerStateEvent
            && ((PerformerStateEvent) ev).getCurrentState() == PerformerState.FINAL;
    }

    private static PerformerInfo newPerformerInfo(StreamPerformer pfmr, String upperId) {
        SegmentIo segIo = pfmr.getSegmentIo();
        return new PerformerInfo(pfmr.getObjectIdAsString(), upperId, segIo.getInputParamList(),
            segIo.getOutputParamList(), pfmr.getPerformerState() == PerformerState.STARTED);
    }

    /** Receives a source of another member when the member receives automatically. */
    private void receiveAutomatically(SourcePerformerInfo src) {
        // Only automatic receiving, only in IN_SESSION, and never this member's own sources.
        if (memProp.isAutoReceive() && getState() == SessionMemberState.IN_SESSION
                && !getObjectIdAsString().equals(src.getMemberIdAsString())) {
            execute(streamWorker, () -> setupSink(src, true));
        }
    }

    //------------------------------------------------------------
    // Private: requests
    //------------------------------------------------------------

    private static <T> T request(MessageConnection con, String type, Object body, Class<T> cls)
            throws SystemException, SessionException {
        try {
            return con.request(type, body, cls);
        } catch (RequestRefusedException ex) {
            // A refusal becomes a SessionException that keeps only the message.
            throw new SessionException(ex.getMessage());
        }
    }

    private void requestOrThrow(String type, SessionMessage msg)
            throws SystemException, SessionException {
        MessageConnection con;
        // The request is sent outside the lock, so a slow portal blocks neither leave nor the
        // handlers.
        synchronized (this) {
            con = portalCon;
        }
        if (con == null) {
            throw new SessionException(STR_NOT_IN_SESSION);
        }
        request(con, type, msg, SessionMessage.class);
    }

    /** Sends a request to the session; a failure comes as a SessionExceptionEvent. */
    private void requestInSession(String type, SessionMessage msg) {
        try {
            requestOrThrow(type, msg);
        } catch (SystemException | SessionException ex) {
            fireException(ex);
        }
    }

    //------------------------------------------------------------
    // Private: what the portal tells (connection worker threads)
    //------------------------------------------------------------

    private interface Handler {
        void handle(SessionMember mfMem, SessionMessage msg);
    }

    /** Passes a message for the current member of its session to the handler. */
    private static void setHandler(String type, Handler handler) {
        // Runs on connection threads. Messages are dropped when there is no member, or when the
        // owner id is null or belongs to another session; the handler result is always null.
        MessageHandler msgHandler = (MessageConnection con, JsonElement body) -> {
            SessionMessage msg = ConnectionManager.fromJsonTree(body, SessionMessage.class);
            SessionMember mfMem = getInstance();
            if (mfMem != null && msg.ownerId != null && msg.ownerId.equals(
                    mfMem.memProp.getSessionProperty().getOwnerIdAsString())) {
                handler.handle(mfMem, msg);
            }
            return null;
        };
        ConnectionManager.setMessageHandler(type, msgHandler);
    }

    private synchronized boolean updateMembers(long seq, JoiningMemberInfo[] array) {
        // A report older than the last one taken, or one without a list, leaves the stored list as
        // it is.
        if (seq < memberSeq || array == null) {
            return false;
        }
        memberSeq = seq;
        members = array;
        return true;
    }

    private synchronized boolean updateSources(long seq, SourcePerformerInfo[] array) {
        if (seq < sourceSeq || array == null) {
            return false;
        }
        sourceSeq = seq;
        sources = array;
        return true;
    }

    private static void evHn_MemberReport(SessionMember mfMem, SessionMessage msg) {
        mfMem.updateMembers(msg.seq, msg.memberReport.getJoiningMemberInfoArray());
        mfMem.fireEvent(new MemberUpdateReportEvent(mfMem, msg.memberReport));
    }

    private static void evHn_PerformerReport(SessionMember mfMem, SessionMessage msg) {
        mfMem.updateSources(msg.seq, msg.performerReport.getSourcePerformerInfoArray());
        mfMem.fireEvent(new PerformerUpdateReportEvent(mfMem, msg.performerReport));
        // Only ADD_SOURCE_PERFORMER_INFO starts a receiver, and only for the source it names;
        // every other report type deletes the receivers of the named source.
        switch (msg.performerReport.getReportType()) {
        case ADD_SOURCE_PERFORMER_INFO:
            String addedId = msg.performerReport.getUpdatedSourcePerformerId();
            for (SourcePerformerInfo src : msg.performerReport.getSourcePerformerInfoArray()) {
                if (src.getPerformerIdAsString().equals(addedId)) {
                    mfMem.receiveAutomatically(src);
                }
            }
            break;
        default:
            // the source is gone: so is its receiver
            String goneId = msg.performerReport.getUpdatedSourcePerformerId();
            for (Sink sink : mfMem.sinks) {
                if (sink.info.getSetupInfo().getSourcePerformerId().equals(goneId)) {
                    // Removing during the loop is allowed because the loop runs over a snapshot.
                    mfMem.sinks.remove(sink);
                    sink.pfmr.delete();
                }
            }
            break;
        }
    }

    private static void evHn_Message(SessionMember mfMem, SessionMessage msg) {
        // Delivered only when the report names this member.
        if (mfMem.getObjectIdAsString().equals(msg.memberId)) {
            mfMem.fireEvent(new InterMemberMessageEvent(mfMem, msg.srcMemberName, msg.text));
        }
    }

    private static void evHn_Bell(SessionMember mfMem, SessionMessage msg) {
        if (mfMem.getObjectIdAsString().equals(msg.memberId)) {
            mfMem.fireEvent(new RingBellEvent(mfMem, msg.srcMemberName));
        }
    }

    private static void evHn_MixerControl(SessionMember mfMem, SessionMessage msg) {
        mfMem.mixerControlMemberId = msg.memberId;
    }

    /** The session closed: the member leaves (on its own thread). */
    private static void evHn_Closed(SessionMember mfMem, SessionMessage msg) {
        // Leaving runs on its own thread, not the connection thread; the exception event comes
        // first, then the leave state events. LEAVE is not sent because the session is closed.
        newDaemon(() -> {
            mfMem.fireException(new SessionException(STR_SESSION_CLOSED));
            mfMem.leave(false);
        }, "SessionClosed").start(); //$NON-NLS-1$
    }

    /** The connection to the portal closed: the member is out of the session. */
    private static void connectionClosed(MessageConnection con) {
        SessionMember mfMem = getInstance();
        if (mfMem == null) {
            return;
        }
        synchronized (mfMem) {
            // A closed connection that is not the current portal connection is ignored; after
            // leave portalCon is null, so later closes are ignored too.
            if (mfMem.portalCon != con) {
                return;
            }
        }
        newDaemon(() -> {
            mfMem.fireException(new SessionException(STR_PORTAL_LOST));
            mfMem.leave(false);
        }, "SessionPortalLost").start(); //$NON-NLS-1$
    }
}
