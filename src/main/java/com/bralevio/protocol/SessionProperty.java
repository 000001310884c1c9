package com.bralevio.protocol;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The properties of one session: where it is (portal, relay, studio), its name, the shared video
 * mixer and the id of its owner. Sent in messages and kept in session histories (JSON).
 */
public class SessionProperty {

    /**
     * Quoted parts are literal text. MMdd is month and day, and HHmm is the 24-hour time, giving
     * names such as "Session0412_1530".
     */
    private static final String FMT_DEFAULT_NAME = "'Session'MMdd'_'HHmm"; //$NON-NLS-1$

    private String portalServerAddress = null;
    private String portalServerName = null;
    private String relayServerAddress = null;
    private boolean alwaysRelay = false;
    private String studioId = null;
    private String studioName = null;
    private String sessionName = null;
    private boolean sharedVideoMixer = false;
    private PerformerIo sharedVideoMixerIo = null;
    private String ownerIdAsString = null;
    private StreamInfo exportOutput = null;

    public SessionProperty() {
    }

    /** Copy constructor (the objects inside are shared). */
    public SessionProperty(SessionProperty other) {
        // A null argument throws NullPointerException. sharedVideoMixerIo and exportOutput end up
        // as the same objects in both copies, so changing them through one shows in the other.
        this.portalServerAddress = other.portalServerAddress;
        this.portalServerName = other.portalServerName;
        this.relayServerAddress = other.relayServerAddress;
        this.alwaysRelay = other.alwaysRelay;
        this.studioId = other.studioId;
        this.studioName = other.studioName;
        this.sessionName = other.sessionName;
        this.sharedVideoMixer = other.sharedVideoMixer;
        this.sharedVideoMixerIo = other.sharedVideoMixerIo;
        this.ownerIdAsString = other.ownerIdAsString;
        this.exportOutput = other.exportOutput;
    }

    /** Returns a session name made from the current time, e.g. "Session0412_1530". */
    public static String getDefaultSessionName() {
        // SimpleDateFormat is not thread-safe, so a new one is made on each call. The JVM's
        // default time zone applies.
        return new SimpleDateFormat(FMT_DEFAULT_NAME).format(new Date());
    }

    public String getPortalServerAddress() { return portalServerAddress; }
    public void setPortalServerAddress(String addr) { this.portalServerAddress = addr; }

    /** The name of the portal node; filled in by the portal. */
    public String getPortalServerName() { return portalServerName; }
    public void setPortalServerName(String name) { this.portalServerName = name; }

    public String getRelayServerAddress() { return relayServerAddress; }
    public void setRelayServerAddress(String addr) { this.relayServerAddress = addr; }

    public boolean isAlwaysRelay() { return alwaysRelay; }
    public void setAlwaysRelay(boolean alwaysRelay) { this.alwaysRelay = alwaysRelay; }

    public String getStudioId() { return studioId; }
    /**
     * setStudioID and setStudioId write the same field, so either spelling works.
     */
    public void setStudioID(String studioId) { this.studioId = studioId; }
    public void setStudioId(String studioId) { this.studioId = studioId; }

    public String getStudioName() { return studioName; }
    public void setStudioName(String studioName) { this.studioName = studioName; }

    public String getSessionName() { return sessionName; }
    public void setSessionName(String sessionName) { this.sessionName = sessionName; }

    public boolean hasSharedVideoMixer() { return sharedVideoMixer; }
    public void setSharedVideoMixer(boolean used) { this.sharedVideoMixer = used; }

    public PerformerIo getSharedVideoMixerIo() { return sharedVideoMixerIo; }
    public void setSharedVideoMixerIo(PerformerIo pfmrIo) { this.sharedVideoMixerIo = pfmrIo; }

    /** The id of the session owner; set when the portal registers the session. */
    public String getOwnerIdAsString() { return ownerIdAsString; }
    public void setOwnerIdAsString(String ownerId) { this.ownerIdAsString = ownerId; }

    /** The output of the shared video mixer (null without one). */
    public StreamInfo getExportOutput() { return exportOutput; }
    public void setExportOutput(StreamInfo exportOutput) { this.exportOutput = exportOutput; }

    /** The session name (shown in combo boxes and history lists). */
    @Override
    public String toString() {
        // Null when no name has been set.
        return sessionName;
    }
}
