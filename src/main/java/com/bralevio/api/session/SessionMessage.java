package com.bralevio.api.session;

import com.bralevio.protocol.JoiningMemberInfo;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.MemberUpdateReport;
import com.bralevio.protocol.PerformerUpdateReport;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.SourcePerformerInfo;

/**
 * The body of the session messages between members and the portal; each type fills the fields
 * it needs.
 */
class SessionMessage {

    // member -> portal (requests)
    static final String STUDIO_LIST = "session.STUDIO_LIST"; //$NON-NLS-1$
    static final String SESSION_LIST = "session.SESSION_LIST"; //$NON-NLS-1$
    static final String OPEN = "session.OPEN"; //$NON-NLS-1$
    static final String JOIN = "session.JOIN"; //$NON-NLS-1$
    static final String LEAVE = "session.LEAVE"; //$NON-NLS-1$
    static final String ADD_SOURCE = "session.ADD_SOURCE"; //$NON-NLS-1$
    static final String DELETE_SOURCE = "session.DELETE_SOURCE"; //$NON-NLS-1$
    static final String MESSAGE = "session.MESSAGE"; //$NON-NLS-1$
    static final String BELL = "session.BELL"; //$NON-NLS-1$
    static final String TAKE_MIXER_CONTROL = "session.TAKE_MIXER_CONTROL"; //$NON-NLS-1$

    // portal -> member (notifications)
    static final String MEMBER_REPORT = "member.MEMBER_REPORT"; //$NON-NLS-1$
    static final String PERFORMER_REPORT = "member.PERFORMER_REPORT"; //$NON-NLS-1$
    static final String DELIVER_MESSAGE = "member.MESSAGE"; //$NON-NLS-1$
    static final String DELIVER_BELL = "member.BELL"; //$NON-NLS-1$
    static final String MIXER_CONTROL = "member.MIXER_CONTROL"; //$NON-NLS-1$
    static final String CLOSED = "member.CLOSED"; //$NON-NLS-1$

    /**
     * The owner id of the session; the portal finds the owner for each request by it, and
     * notifications carry the sending owner's id.
     */
    String ownerId = null;
    /** The member that sends (requests) or receives (notifications). */
    String memberId = null;
    /**
     * The member a message or a bell goes to.
     */
    String dstMemberId = null;
    MemberSetupInfo setupInfo = null;
    SourcePerformerInfo source = null;
    /**
     * The performer id of the source that a DELETE_SOURCE request removes.
     */
    String performerId = null;
    String srcMemberName = null;
    /**
     * The message text; a bell carries none.
     */
    String text = null;
    /** Counts the changes of a session, so a member keeps only the newest lists. */
    long seq = 0;
    MemberUpdateReport memberReport = null;
    PerformerUpdateReport performerReport = null;
    /**
     * The members and sources filled in only in the reply to JOIN, together with seq and sesProp.
     */
    JoiningMemberInfo[] members = null;
    SourcePerformerInfo[] sources = null;
    SessionProperty sesProp = null;

    SessionMessage() {
    }

    /**
     * Notifications leave memberId null when they go to every member; MIXER_CONTROL uses it for
     * the member now in control.
     */
    SessionMessage(String ownerId, String memberId) {
        this.ownerId = ownerId;
        this.memberId = memberId;
    }
}
