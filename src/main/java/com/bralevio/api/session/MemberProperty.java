package com.bralevio.api.session;

import com.bralevio.api.system.AuthenticationData;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.protocol.MemberSetupInfo;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;

import java.util.Date;

/**
 * The settings of a member in a session: the session, the member name, how streams are received,
 * the mixers used, join and leave times. Kept in session histories (JSON).
 */
public class MemberProperty {

    private static final String PROP_USER_NAME = "user.name"; //$NON-NLS-1$

    private SessionProperty sessionProperty = null;
    private String memberName = null;
    private boolean autoReceive = false;
    private boolean sharedVideoMixerUsed = false;
    private boolean privateVideoMixerUsed = false;
    private PerformerIo privateVideoMixerIO = null;
    private boolean privateAudioMixerUsed = false;
    private PerformerIo privateAudioMixerIO = null;
    /** Join and leave times in ms (0: not yet). */
    private long joinTime = 0;
    private long leaveTime = 0;
    private MemberSetupInfo memberSetupInfo = null;
    /**
     * Created up front so a new member has runtime info before any JSON read.
     */
    private MemberRuntimeInfo memberRuntimeInfo = new MemberRuntimeInfo();

    /** For JSON. */
    public MemberProperty() {
    }

    /**
     * Other fields keep their defaults: not auto-receiving, no mixers, not joined.
     */
    public MemberProperty(SessionProperty sesProp) {
        this.sessionProperty = sesProp;
    }

    /**
     * Returns the name a member gets unless the user enters another: the default user of the
     * settings, else the login name of this computer.
     */
    public static String getDefaultMemberName() {
        // Reads the stored authentication data of the current settings on each call.
        String encDat = SystemProperty.getCurrentProperty().getSysAuthenticationData();
        String name = new AuthenticationData(encDat).getUserName();
        if (name == null || name.isEmpty()) {
            // Falls back to the JVM's user.name property when no default user is stored.
            name = System.getProperty(PROP_USER_NAME);
        }
        return name;
    }

    public SessionProperty getSessionProperty() { return sessionProperty; }
    public void setSessionProperty(SessionProperty sesProp) { this.sessionProperty = sesProp; }

    public String getMemberName() { return memberName; }
    public void setMemberName(String memberName) { this.memberName = memberName; }

    /** True: every source of the session is received automatically. */
    public boolean isAutoReceive() { return autoReceive; }
    public void setAutoReceive(boolean autoReceive) { this.autoReceive = autoReceive; }

    public boolean isSharedVideoMixerUsed() { return sharedVideoMixerUsed; }
    public void setSharedVideoMixerUsed(boolean used) { this.sharedVideoMixerUsed = used; }

    public boolean isPrivateVideoMixerUsed() { return privateVideoMixerUsed; }
    public void setPrivateVideoMixerUsed(boolean used) { this.privateVideoMixerUsed = used; }

    public PerformerIo getPrivateVideoMixerIO() { return privateVideoMixerIO; }
    public void setPrivateVideoMixerIO(PerformerIo pfmrIo) { this.privateVideoMixerIO = pfmrIo; }

    public boolean isPrivateAudioMixerUsed() { return privateAudioMixerUsed; }
    public void setPrivateAudioMixerUsed(boolean used) { this.privateAudioMixerUsed = used; }

    public PerformerIo getPrivateAudioMixerIO() { return privateAudioMixerIO; }
    public void setPrivateAudioMixerIO(PerformerIo pfmrIo) { this.privateAudioMixerIO = pfmrIo; }

    /** The time the member joined; now when it has not joined yet. */
    public Date getJoinTime() {
        // Zero means not joined, so each call then returns a new current time; a stored epoch time
        // also reads as unset.
        return new Date(joinTime != 0 ? joinTime : System.currentTimeMillis());
    }

    /**
     * Null stores 0, which the getter reads as not yet joined.
     */
    public void setJoinTime(Date time) { this.joinTime = (time != null) ? time.getTime() : 0; }

    /** The time the member left; now while it is still in the session (never null). */
    public Date getLeaveTime() {
        return new Date(leaveTime != 0 ? leaveTime : System.currentTimeMillis());
    }

    /**
     * Null stores 0, so the member counts as still in the session.
     */
    public void setLeaveTime(Date time) { this.leaveTime = (time != null) ? time.getTime() : 0; }

    /** The member id and name told to the session (set when the member is created). */
    public MemberSetupInfo getMemberSetupInfo() { return memberSetupInfo; }
    public void setMemberSetupInfo(MemberSetupInfo setupInfo) { this.memberSetupInfo = setupInfo; }

    public MemberRuntimeInfo getMemberRuntimeInfo() {
        // A JSON read or setMemberRuntimeInfo(null) can leave this null; it is rebuilt empty so
        // callers never get null.
        if (memberRuntimeInfo == null) {
            memberRuntimeInfo = new MemberRuntimeInfo();
        }
        return memberRuntimeInfo;
    }

    public void setMemberRuntimeInfo(MemberRuntimeInfo info) { this.memberRuntimeInfo = info; }
}
