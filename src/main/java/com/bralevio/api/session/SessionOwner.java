/*
 * Keeps one session's members, in join order, and the sources they offer, guarded by the owner's
 * own lock. Each join, leave, source addition, deletion or removal bumps a sequence counter and
 * broadcasts a member or performer report to every member while still holding the lock; listener
 * events are fired only after the lock is released. Requests routed by the portal pass
 * checkOpened, so opened() must run before any join succeeds. When the session has a shared video
 * mixer, creating, feeding, unfeeding and deleting its receivers all run on one worker thread, in
 * the order they were queued. When the last member is removed, closeSession runs, and the owner
 * unregisters and ends in CLOSED.
 */
package com.bralevio.api.session;

import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionExceptionEvent;
import com.bralevio.api.event.SessionOwnerStateEvent;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.MfsException;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.util.Log;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;
import com.bralevio.protocol.StreamInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A session, hosted by the node with the portal function: its members, the streams they offer,
 * and the reports, messages and bells it passes between them. It ends when its last member
 * leaves.
 */
public class SessionOwner {

    private static final String OBJECT_NAME = "SessionOwner"; //$NON-NLS-1$

    private static final String FSTR_NOT_IN_SESSION =
        Messages.getString("SessionOwner.0"); //$NON-NLS-1$
    private static final String STR_SESSION_CLOSED =
        Messages.getString("SessionOwner.1"); //$NON-NLS-1$
    private static final String FSTR_CANNOT_MIX =
        Messages.getString("SessionOwner.2"); //$NON-NLS-1$

    /** The owners on this node that are open. */
    private static final List<SessionOwner> registered = new CopyOnWriteArrayList<>();

    /** A member and the connection it joined on. */
    private static class Member {
        final JoiningMemberInfo info;
        /**
         * Several members may share one connection, so the removal code compares connections by
         * identity.
         */
        final MessageConnection con;

        Member(JoiningMemberInfo info, MessageConnection con) {
            this.info = info;
            this.con = con;
        }
    }

    private final ObjectId ownerId;
    private final SessionProperty sesProp;
    private final List<SessionEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A LinkedHashMap keeps join order, so member arrays list members in the order they joined; it
     * is read and written only while holding this owner's lock.
     */
    private final Map<String, Member> members = new LinkedHashMap<>();
    private final List<SourcePerformerInfo> sources = new ArrayList<>();
    private SessionOwnerState state = SessionOwnerState.REGISTERING;
    /**
     * Set once by closeSession; checkOpened rejects requests from that moment, even before the
     * state becomes CLOSED.
     */
    private boolean closing = false;
    /**
     * The value sent with each report and with the join reply. Example: a join at 4 makes it 5,
     * and that join's report and reply both carry 5.
     */
    private long seq = 0;
    /**
     * Null while no member holds control; it is cleared when the holder is removed and is sent
     * back in the join reply's memberId.
     */
    private String mixerControlMemberId = null;
    /** The shared video mixer and, by source performer id, the receivers that feed it. */
    private volatile StreamPerformer sharedMixer = null;
    private final Map<String, StreamPerformer> mixerFeeds = new ConcurrentHashMap<>();
    /**
     * Stays null when the session has no shared mixer; addSource, unfeedSharedMixer and
     * stopSharedMixer then do nothing with the mixer.
     */
    private ExecutorService mixerWorker = null;

    /**
     * @param sesProp the session (a copy is kept, with the owner id filled in).
     */
    SessionOwner(SessionProperty sesProp) {
        this.ownerId = ObjectId.newObjectId(OBJECT_NAME);
        this.sesProp = new SessionProperty(sesProp);
        // The owner id is written into the kept copy, not into the argument.
        this.sesProp.setOwnerIdAsString(ownerId.getObjectIdAsString());
    }

    /**
     * Returns the sessions whose owners are on this node.
     * @return the list (a copy).
     */
    public static List<SessionProperty> getRegisteredSessionPropertyList() {
        List<SessionProperty> list = new ArrayList<>();
        // The copy-on-write list gives a snapshot, so owners opening or closing meanwhile do not
        // disturb the loop. The list is new, but its elements are the owners' own property
        // objects.
        for (SessionOwner owner : registered) {
            list.add(owner.getSessionProperty());
        }
        return list;
    }

    public ObjectId getObjectId() {
        return ownerId;
    }

    public String getObjectIdAsString() {
        return ownerId.getObjectIdAsString();
    }

    public SessionProperty getSessionProperty() {
        return sesProp;
    }

    public void addSessionEventListener(SessionEventListener listener) {
        listeners.add(listener);
    }

    /** Closes the session: every member is told and put out. */
    public void closeSession() {
        List<Member> told;
        synchronized (this) {
            // A second call returns at once, so members are told CLOSED only once.
            if (closing) {
                return;
            }
            closing = true;
            told = new ArrayList<>(members.values());
            // Clearing the maps under the lock makes any later removeMember for these members find
            // nothing and return early, so no leave reports follow the close.
            members.clear();
            sources.clear();
        }
        SessionMessage msg = new SessionMessage(getObjectIdAsString(), null);
        for (Member mem : told) {
            send(mem, SessionMessage.CLOSED, msg);
            // The connection is no longer kept alive, whether or not the send succeeded.
            mem.con.setKeptAlive(false);
        }
        SessionPortal.ownerClosed(this);
        stopSharedMixer();
        setState(SessionOwnerState.CLOSED);
    }

    //------------------------------------------------------------
    // Package: requests routed by the portal
    //------------------------------------------------------------

    synchronized SessionOwnerState getState() {
        return state;
    }

    /**
     * Starts the session's shared video mixer on this node (when the session has one); its
     * output becomes the session's export output.
     */
    void startSharedMixer() throws MfsException {
        // Without a mixer or its IO nothing is created and mixerWorker stays null.
        if (!sesProp.hasSharedVideoMixer() || sesProp.getSharedVideoMixerIo() == null) {
            return;
        }
        SegmentIo segIo = sesProp.getSharedVideoMixerIo().restoreSegmentIo();
        // If this throws, no worker is created and the export output is not set.
        sharedMixer = SessionStreams.newPerformer(segIo);
        // A daemon thread, so the pending mixer work does not keep the JVM running.
        mixerWorker = Executors.newSingleThreadExecutor(r -> {
            Thread th = new Thread(r, "SharedMixerFeeds"); //$NON-NLS-1$
            th.setDaemon(true);
            return th;
        });
        sesProp.setExportOutput(
            new StreamInfo(SessionStreams.getNetworkOutputs(sharedMixer.getSegmentIo())));
    }

    /** Registered at the portal: open for members. */
    void opened() {
        // From here checkOpened passes, because state becomes OPENED.
        registered.add(this);
        setState(SessionOwnerState.OPENED);
    }

    /**
     * A member joins; every member (the new one too) gets the member report.
     * @return the reply: members and sources now in the session.
     */
    SessionMessage join(MessageConnection con, MemberSetupInfo setupInfo) throws SessionException {
        SessionMessage reply = new SessionMessage(getObjectIdAsString(), null);
        MemberUpdateReport rep;
        synchronized (this) {
            checkOpened();
            String memId = setupInfo.getMemberIdAsString();
            JoiningMemberInfo info = new JoiningMemberInfo(memId, setupInfo.getMemberName());
            // A second join with the same member id replaces the entry; it keeps its original
            // position in the map but gets the new connection.
            members.put(memId, new Member(info, con));
            con.setKeptAlive(true);
            seq++;
            rep = new MemberUpdateReport(MemberUpdateReport.ReportType.JOIN_MEMBER_INFO,
                info.getMemberName(), getMemberArray());
            // The new member is already in the map, so it receives this report too.
            broadcast(SessionMessage.MEMBER_REPORT, newReport(rep, null));
            reply.seq = seq;
            reply.members = getMemberArray();
            reply.sources = sources.toArray(new SourcePerformerInfo[0]);
            reply.sesProp = sesProp;
            // memberId here carries the current mixer-control holder and may be null.
            reply.memberId = mixerControlMemberId;
        }
        fireEvent(new MemberUpdateReportEvent(this, rep));
        return reply;
    }

    /** A member leaves; its sources go away and the others get the reports. */
    void leave(String memberId) throws SessionException {
        Member mem;
        synchronized (this) {
            // The lookup holds the lock, but removal runs outside it; removeMember checks again,
            // so two leaves racing for the same member are processed once.
            mem = members.get(memberId);
            if (mem == null) {
                throw new SessionException(String.format(FSTR_NOT_IN_SESSION, memberId));
            }
        }
        removeMember(mem);
    }

    /** The connection of some members closed: they are out. */
    void connectionClosed(MessageConnection con) {
        List<Member> gone = new ArrayList<>();
        synchronized (this) {
            // Members are only collected under the lock; each removal then takes the lock itself
            // and fires its events outside it.
            for (Member mem : members.values()) {
                if (mem.con == con) {
                    gone.add(mem);
                }
            }
        }
        for (Member mem : gone) {
            removeMember(mem);
        }
    }

    /** A member offers a source stream. */
    void addSource(String memberId, SourcePerformerInfo src) throws SessionException {
        PerformerUpdateReport rep;
        synchronized (this) {
            checkMember(memberId);
            sources.add(src);
            rep = newSourceReport(PerformerUpdateReport.ReportType.ADD_SOURCE_PERFORMER_INFO,
                src.getPerformerIdAsString());
            if (mixerWorker != null) {
                // The feed runs later on the worker thread, after this lock is released.
                mixerWorker.execute(() -> feedSharedMixer(src));
            }
        }
        fireEvent(new PerformerUpdateReportEvent(this, rep));
    }

    /** A member deleted a source stream. */
    void deleteSource(String memberId, String performerId) throws SessionException {
        PerformerUpdateReport rep;
        synchronized (this) {
            checkMember(memberId);
            // Every source with this performer id is removed.
            boolean found = sources.removeIf(
                src -> src.getPerformerIdAsString().equals(performerId));
            // An unknown performer id returns silently: no report, no event, and seq is unchanged.
            if (!found) {
                return;
            }
            rep = newSourceReport(PerformerUpdateReport.ReportType.DELETE_SOURCE_PERFORMER_INFO,
                performerId);
            unfeedSharedMixer(performerId);
        }
        fireEvent(new PerformerUpdateReportEvent(this, rep));
    }

    /** Passes a message or a bell (text null) from one member to another. */
    synchronized void forward(String srcMemberId, String dstMemberId, String text)
            throws SessionException {
        // Both ends must be members of an open session, or a SessionException is thrown.
        Member src = checkMember(srcMemberId);
        Member dst = checkMember(dstMemberId);
        SessionMessage msg = new SessionMessage(getObjectIdAsString(), dstMemberId);
        msg.srcMemberName = src.info.getMemberName();
        msg.text = text;
        String type = (text != null) ? SessionMessage.DELIVER_MESSAGE : SessionMessage.DELIVER_BELL;
        try {
            // Unlike broadcasts, a failed send here reaches the caller as a SessionException.
            dst.con.send(type, msg);
        } catch (SystemException ex) {
            throw new SessionException(ex.getMessage(), ex);
        }
    }

    /** A member takes the control of the shared mixer; every member is told. */
    synchronized void takeMixerControl(String memberId) throws SessionException {
        checkMember(memberId);
        // Control is simply handed over, and every member, the taker included, gets MIXER_CONTROL.
        mixerControlMemberId = memberId;
        broadcast(SessionMessage.MIXER_CONTROL,
            new SessionMessage(getObjectIdAsString(), memberId));
    }

    //------------------------------------------------------------
    // Private
    //------------------------------------------------------------

    /** Feeds the video of a source into the shared mixer (mixer worker). */
    private void feedSharedMixer(SourcePerformerInfo src) {
        // The volatile field is read once, so this task works with one mixer throughout.
        StreamPerformer mixer = sharedMixer;
        if (mixer == null) {
            return;
        }
        SegmentIo rcvIo = SessionStreams.newReceiverIo(
            SessionStreams.getNetworkOutputs(src.getPerformerIo().restoreSegmentIo()),
            SessionStreams.getMixerIoName(mixer), null, false);
        // A null IO means no receiver was built, and this source is not fed.
        if (rcvIo == null) {
            return;
        }
        try {
            mixerFeeds.put(src.getPerformerIdAsString(), SessionStreams.newPerformer(rcvIo));
        } catch (MfsException ex) {
            SessionException sesEx = new SessionException(
                String.format(FSTR_CANNOT_MIX, src.getPerformerIdAsString()), ex);
            fireEvent(new SessionExceptionEvent(this, sesEx));
        }
    }

    private void unfeedSharedMixer(String performerId) {
        if (mixerWorker != null) {
            mixerWorker.execute(() -> {
                // No feed exists when feeding failed or built no receiver, so there may be nothing
                // to delete.
                StreamPerformer feed = mixerFeeds.remove(performerId);
                if (feed != null) {
                    feed.delete();
                }
            });
        }
    }

    private void stopSharedMixer() {
        ExecutorService worker = mixerWorker;
        if (worker == null) {
            return;
        }
        // Queued after any pending feeds and unfeeds, so it deletes every receiver they created
        // before deleting the mixer.
        worker.execute(() -> {
            for (StreamPerformer feed : mixerFeeds.values()) {
                feed.delete();
            }
            mixerFeeds.clear();
            sharedMixer.delete();
        });
        // Tasks already queued, this one included, still run; the worker accepts no new tasks.
        worker.shutdown();
    }

    private void removeMember(Member mem) {
        MemberUpdateReport memRep;
        PerformerUpdateReport pfmrRep = null;
        boolean lastLeft;
        String memId = mem.info.getMemberIdAsString();
        synchronized (this) {
            // Null means the member was already removed, by a concurrent removal or by
            // closeSession.
            if (members.remove(memId) == null) {
                return;
            }
            if (memId.equals(mixerControlMemberId)) {
                mixerControlMemberId = null;
            }
            // Each of the member's sources is broadcast separately with its own seq, but only the
            // last report is kept for the event. Example: with seq 5 and two sources, the source
            // reports carry 6 and 7, the leave report 8, and listeners see only the report
            // carrying 7.
            for (Iterator<SourcePerformerInfo> it = sources.iterator(); it.hasNext();) {
                SourcePerformerInfo src = it.next();
                if (memId.equals(src.getMemberIdAsString())) {
                    it.remove();
                    unfeedSharedMixer(src.getPerformerIdAsString());
                    pfmrRep = newSourceReport(
                        PerformerUpdateReport.ReportType.REMOVE_SOURCE_PERFORMER_INFO,
                        src.getPerformerIdAsString());
                }
            }
            seq++;
            memRep = new MemberUpdateReport(MemberUpdateReport.ReportType.LEAVE_MEMBER_INFO,
                mem.info.getMemberName(), getMemberArray());
            // Broadcast after removal, so the leaving member does not receive its own leave
            // report.
            broadcast(SessionMessage.MEMBER_REPORT, newReport(memRep, null));
            boolean stillUsed = false;
            for (Member other : members.values()) {
                stillUsed |= (other.con == mem.con);
            }
            // The connection stays kept alive while any remaining member still uses it.
            if (!stillUsed) {
                mem.con.setKeptAlive(false);
            }
            lastLeft = members.isEmpty();
        }
        if (pfmrRep != null) {
            fireEvent(new PerformerUpdateReportEvent(this, pfmrRep));
        }
        fireEvent(new MemberUpdateReportEvent(this, memRep));
        // closeSession runs outside the lock, after the leave events.
        if (lastLeft) {
            // the last member left: the session ends (its studio is free again)
            closeSession();
        }
    }

    /** Makes a source report and sends it to every member (holding the lock). */
    private PerformerUpdateReport newSourceReport(PerformerUpdateReport.ReportType type,
            String performerId) {
        // Callers hold the lock; this both updates seq and reads sources.
        seq++;
        PerformerUpdateReport rep = new PerformerUpdateReport(type, performerId,
            sources.toArray(new SourcePerformerInfo[0]));
        broadcast(SessionMessage.PERFORMER_REPORT, newReport(null, rep));
        return rep;
    }

    private SessionMessage newReport(MemberUpdateReport memRep, PerformerUpdateReport pfmrRep) {
        SessionMessage msg = new SessionMessage(getObjectIdAsString(), null);
        // The seq current at this moment is copied, so it matches the change just made.
        msg.seq = seq;
        msg.memberReport = memRep;
        msg.performerReport = pfmrRep;
        return msg;
    }

    private JoiningMemberInfo[] getMemberArray() {
        // Sized from the map and filled in join order; callers hold the lock.
        JoiningMemberInfo[] array = new JoiningMemberInfo[members.size()];
        int i = 0;
        for (Member mem : members.values()) {
            array[i++] = mem.info;
        }
        return array;
    }

    private void broadcast(String type, SessionMessage msg) {
        // Callers hold the lock, since the member map is not thread-safe.
        for (Member mem : members.values()) {
            send(mem, type, msg);
        }
    }

    private static void send(Member mem, String type, SessionMessage msg) {
        try {
            mem.con.send(type, msg);
        } catch (SystemException ex) {
            // A failed send is only logged, so one broken connection does not stop delivery to the
            // rest.
            Log.debug(ex);
        }
    }

    private void checkOpened() throws SessionException {
        // Rejects requests before opened() has run, while the state is still REGISTERING, and once
        // closeSession has begun.
        if (state != SessionOwnerState.OPENED || closing) {
            throw new SessionException(STR_SESSION_CLOSED);
        }
    }

    private Member checkMember(String memberId) throws SessionException {
        // The session is checked before the member, so a closing session reports closed rather
        // than unknown member.
        checkOpened();
        Member mem = members.get(memberId);
        if (mem == null) {
            throw new SessionException(String.format(FSTR_NOT_IN_SESSION, memberId));
        }
        return mem;
    }

    private void setState(SessionOwnerState newState) {
        SessionOwnerState preState;
        // Only the swap holds the lock; unregistering and listeners run outside it.
        synchronized (this) {
            preState = state;
            state = newState;
        }
        if (newState == SessionOwnerState.CLOSED) {
            registered.remove(this);
        }
        fireEvent(new SessionOwnerStateEvent(this, preState, newState));
    }

    private void fireEvent(SessionEvent ev) {
        for (SessionEventListener listener : listeners) {
            try {
                // A listener's runtime exception is logged, and the remaining listeners still get
                // the event.
                listener.update(ev);
            } catch (RuntimeException ex) {
                Log.error(ex);
            }
        }
    }
}
