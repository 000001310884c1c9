package com.bralevio.api.system;

import com.bralevio.api.event.PropertyUpdateListener;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SharedNodeInfo;
import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.SourceNodeInfo;
import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.stream.WmvFormat;
import com.bralevio.api.util.Log;
import com.bralevio.api.util.ObjectIo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings of this node.
 * <p>There is one live instance ({@link #getCurrentProperty()}), read from the settings file in
 * the user folder at the first call (defaults when there is none). The property pages fill
 * scratch copies ({@link #newInstance()}) to check their values, write into the live instance
 * and then call {@link #applyUpdates()}, which saves it and tells the listeners.</p>
 * <p>Getters and setters of arrays copy them, so a table that edits the objects it shows does
 * not change the settings before Apply.</p>
 */
public class SystemProperty {

    /** The folder under the user's home that holds this program's files. */
    private static final String USER_FOLDER = ".bralevio"; //$NON-NLS-1$
    /** The settings file in the user folder. */
    private static final String PROPERTY_FILE = "SystemProperty.json"; //$NON-NLS-1$
    /** The default log file in the user folder. */
    private static final String LOG_FILE = "log.txt"; //$NON-NLS-1$

    /** The multimedia framework values. */
    private static final String FRAMEWORK_DIRECTSHOW = "DirectShow"; //$NON-NLS-1$
    /** The name of the default MPEG-2 decoder (the native module lists it first). */
    public static final String DEFAULT_MPEG2_DECODER = "Default MPEG-2 Decoder"; //$NON-NLS-1$

    /**
     * A null or empty local address is taken as this value when isUpdated compares addresses.
     */
    private static final String LOOPBACK = "127.0.0.1"; //$NON-NLS-1$

    /** For copies: every field, nulls included. */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
        .serializeSpecialFloatingPointValues().create();

    /** The live instance. */
    private static volatile SystemProperty current = null;

    /** Told about every applyUpdates(). */
    private static final List<PropertyUpdateListener> listeners =
        new CopyOnWriteArrayList<PropertyUpdateListener>();

    /** The id of this node, kept in the settings file. */
    private UUID nodeId = UUID.randomUUID();

    // System: message connection ------------------------------------------------------
    /** The local IP address of this node; null for loopback. */
    private String sysLocalIpAddress = null;
    /** The TCP port of the message connections. */
    private int sysMessagePortNumber = 26701;
    /** Time-out for a response message [ms]. */
    private int sysToutResponseMessage = 5000;
    /** Time-out for a TCP connection [ms]. */
    private int sysToutTCPConnection = 5000;
    /** Time-out for the user to give the user information [ms]. */
    private int sysToutUserInformation = 60000;
    /** Time-out for an LDAP response [ms]. */
    private int sysToutLdapResponse = 5000;
    /** Time-out for a stream performer's operation [ms]. */
    private int sysToutStreamPerformer = 10000;
    /** Idle time after which a message connection is closed [ms]. */
    private int sysToutIdleConnection = 300000;
    /** The minimum interval of keep-alive messages [ms]. */
    private int sysKeepAliveMinInterval = 10000;
    /** The maximum interval of keep-alive messages [ms]. */
    private int sysKeepAliveMaxInterval = 30000;

    // System: user and LDAP -----------------------------------------------------------
    /** Whether users sign in through the LDAP server. */
    private boolean sysLdapServerUsed = false;
    /** The LDAP server's host name or address. */
    private String sysLdapServerAddress = "127.0.0.1";
    /** The LDAP server's port. */
    private int sysLdapPortNumber = 389;
    /** The base DN of the user entries. */
    private String sysBaseDnForUsers = "ou=users,dc=example,dc=com";
    /** The base DN of the studio entries. */
    private String sysBaseDnForStudios = "ou=studios,dc=example,dc=com";
    /** The default user name and password, encoded by AuthenticationData. */
    private String sysAuthenticationData = defaultAuthenticationData();

    // System: log ---------------------------------------------------------------------
    /** Whether the log is also written to the log file. */
    private boolean sysLogOutput = false;
    /** The log file. */
    private String sysLogFileName = defaultLogFileName();
    /** Whether a summary of each message packet is logged. */
    private boolean sysLogMessagePacketSummary = false;
    /** Whether each message packet is logged in full. */
    private boolean sysLogMessagePacketDetail = false;
    /** Whether report packets are logged. */
    private boolean sysLogReportPacket = false;
    /** Whether the resource status is logged. */
    private boolean sysLogResourceStatus = false;
    /** Whether the system event queue is logged. */
    private boolean sysLogSystemEventQueue = false;
    /** Whether debug lines are logged. */
    private boolean sysLogDebug = false;

    // System: resource monitor --------------------------------------------------------
    /** The top of the bit rate graph [bps]. */
    private int sysMaxBitrateOnMonitor = 10000000;
    /** Whether local I/O counts in the bit rates. */
    private boolean sysIncludingLocalIo = false;
    /** The number of samples of the moving average. */
    private int sysNumOfMaSamples = 10;
    /** The number of samples of the standard deviation. */
    private int sysNumOfSdSamples = 10;
    /** The standard deviation below which a value counts as stable. */
    private double sysSdToleranceValue = 5.0;

    // System: remote control ----------------------------------------------------------
    /** Whether remote commands are accepted. */
    private boolean sysRpcEnabled = false;
    /** The TCP port of the remote commands. */
    private int sysRpcPortNumber = 26703;
    /** Idle time after which a remote command connection is closed [s]. */
    private int sysRpcIdleTime = 60;

    // System: video and audio mixer ---------------------------------------------------
    /** The format of the system video mixer. */
    private VideoFormat sysVideoMixerFormat = new VideoFormat(IoFormat.RGB24, 640, 480, 30.0);
    /** The format of the system audio mixer. */
    private AudioFormat sysAudioMixerFormat = new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0);
    /** Whether the mixer size is limited. */
    private boolean sysVidMixLimitApplied = false;
    /** The width limit of the mixer. */
    private int sysVidMixLimitWidth = 1920;
    /** The height limit of the mixer. */
    private int sysVidMixLimitHeight = 1080;
    /** The speed of moving pictures in the mixer (0.1 to 1.0). */
    private double sysVidMixMovingSpeed = 0.5;
    /** How long an ended input stays in the mixer [s]. */
    private int sysVidMixMaxEosTime = 10;
    /** Whether a countdown is shown on an ended input. */
    private boolean sysVidMixEosCountdown = true;
    /** Whether ended inputs are deleted from the mixer. */
    private boolean sysMixAutoDelete = false;
    /** Whether the mixer output is exported. */
    private boolean sysMixOutUsed = false;
    /** The local address of the export. */
    private String sysMixOutMapalAddress = "127.0.0.1";
    /** The video port of the export. */
    private int sysMixOutVideoPortNumber = 26710;
    /** The audio port of the export. */
    private int sysMixOutAudioPortNumber = 26711;
    /** Whether exported data carry the format. */
    private boolean sysMixOutWithFormatInfo = true;
    /** Whether exported samples carry their length. */
    private boolean sysMixOutWithSampleLength = true;

    // System: multimedia framework ----------------------------------------------------
    /** "DirectShow" or "Media Foundation"; null for DirectShow. */
    private String sysMultimediaFramework = FRAMEWORK_DIRECTSHOW;

    // Session -------------------------------------------------------------------------
    /** Whether this node is a portal server. */
    private boolean sesPortalServer = false;
    /** Whether this node is a relay (session) server. */
    private boolean sesRelayServer = false;
    /** Whether this node shares its resources. */
    private boolean sesSharedNode = false;
    /** The relay servers (never null). */
    private RelayServerInfo[] relayServerInfoArray = new RelayServerInfo[0];
    /** The shared nodes. */
    private SharedNodeInfo[] sesSharedNodeInfoArray = new SharedNodeInfo[0];

    // Stream: connection --------------------------------------------------------------
    /** The description sent with this node's streams. */
    private String stmSourceDescription = "";
    /** The port of the streams. */
    private int stmStreamPortNumber = 26702;
    /** The minimum interval of receiver reports [ms]. */
    private int stmReceiverReportMinInterval = 1000;
    /** The maximum interval of receiver reports [ms]. */
    private int stmReceiverReportMaxInterval = 5000;
    /** Time-out for sending [ms]. */
    private int stmSendTimeout = 5000;
    /** The socket send buffer [bytes]. */
    private int stmSocketSendBuffer = 1048576;
    /** The socket receive buffer [bytes]. */
    private int stmSocketReceiveBuffer = 1048576;
    /** The TTL of multicast streams. */
    private int stmStreamTtl = 16;
    /** The source nodes. */
    private SourceNodeInfo[] stmSourceNodeInfoArray = new SourceNodeInfo[0];

    // Stream: video -------------------------------------------------------------------
    /** The payload size of video packets [bytes]. */
    private int stmVidPayloadSize = 1400;
    /** The length of the video packet queue [s]. */
    private double stmVidPacketQueueLength = 1.0;
    /** The number of video sample buffers. */
    private int stmVidNumSamples = 4;
    /** The length of the M2TS packet queue [s]. */
    private double stmM2tsPacketQueueLength = 1.0;
    /** The number of M2TS sample buffers. */
    private int stmM2tsNumSamples = 8;
    /** Whether the M2TS packet buffer is flushed automatically. */
    private boolean stmM2tsAutoFlushUsed = true;

    // Stream: audio -------------------------------------------------------------------
    /** The payload size of audio packets [bytes]. */
    private int stmAudPayloadSize = 1400;
    /** The length of the audio packet queue [s]. */
    private double stmAudPacketQueueLength = 0.5;
    /** The number of audio sample buffers. */
    private int stmAudNumSamples = 8;
    /** Audio captures per second. */
    private double stmAudCaptureRate = 50.0;
    /** Audio file reads per second. */
    private double stmAudFileInputRate = 50.0;
    /** Whether the audio buffer is flushed automatically. */
    private boolean stmAudAutoFlushUsed = true;
    /** The upper bound of buffered audio [s]. */
    private double stmAudUpperBound = 0.5;
    /** How many times the bound may be exceeded before a flush. */
    private int stmAudOverTimes = 3;

    // Stream: MIDI --------------------------------------------------------------------
    /** MIDI captures per second. */
    private double stmMidiCaptureRate = 100.0;
    /** The size of a MIDI data buffer [bytes]. */
    private int stmMidiDataBuffer = 1024;
    /** The number of MIDI data buffers. */
    private int stmMidiNumDataBuffers = 16;
    /** The payload size of MIDI packets [bytes]. */
    private int stmMidiPayloadSize = 1400;
    /** The length of the MIDI packet queue [s]. */
    private double stmMidiPacketQueueLength = 0.5;
    /** The playout delay of MIDI [ms]. */
    private int stmMidiPlayoutDelay = 100;

    // Stream: external connection -----------------------------------------------------
    /** Whether the external connection is used. */
    private boolean stmExtConnectionUsed = false;
    /** The address of the external connection. */
    private String stmExtConnectionAddress = "127.0.0.1";
    /** The port of the external connection. */
    private int stmExtConnectionPortNumber = 26720;
    /** The number of DV sample buffers. */
    private int stmExtDvsdNumSamples = 8;
    /** The number of M2TS sample buffers. */
    private int stmExtM2tsNumSamples = 8;
    /** The stream type of M2TS video (2: MPEG-2 video). */
    private int stmExtM2tsVideoType = 2;
    /** The PID of M2TS video. */
    private int stmExtM2tsVideoPid = 4113;
    /** The stream type of M2TS audio (3: MPEG-1 audio). */
    private int stmExtM2tsAudioType = 3;
    /** The PID of M2TS audio. */
    private int stmExtM2tsAudioPid = 4352;

    // Codec ---------------------------------------------------------------------------
    /** The MPEG-2 decoder. */
    private String decMpeg2FilterName = DEFAULT_MPEG2_DECODER;
    /** The deinterlace mode of the default MPEG-2 decoder: "0" off, "1" on. */
    private String decMpeg2DeintMode = "1";
    /** Whether the WMV decoder uses DXVA. */
    private boolean decWmvDxvaEnabled = true;
    /** The WMV encoder formats; null when there are none. */
    private WmvFormat[] encWmvFormatArray = defaultWmvFormats();

    // External filters ----------------------------------------------------------------
    /** The source filters in execution order. */
    private String[] extSourceFilterNames = new String[0];
    /** The video encoders in execution order. */
    private String[] extVideoEncoderNames = new String[0];
    /** The audio encoders in execution order. */
    private String[] extAudioEncoderNames = new String[0];

    // getters and setters ======================================================================

    // System: message connection ------------------------------------------------------
    /** Returns the local IP address of this node; null for loopback. */
    public String getSysLocalIpAddress() {
        return sysLocalIpAddress;
    }

    public void setSysLocalIpAddress(String v) {
        // isUpdated counts a change here as needing a restart. It compares after null and empty
        // become loopback.
        this.sysLocalIpAddress = v;
    }

    /** Returns the TCP port of the message connections. */
    public int getSysMessagePortNumber() {
        return sysMessagePortNumber;
    }

    public void setSysMessagePortNumber(int v) {
        // isUpdated counts a change of this port as needing a restart.
        this.sysMessagePortNumber = v;
    }

    /** Returns time-out for a response message [ms]. */
    public int getSysToutResponseMessage() {
        return sysToutResponseMessage;
    }

    public void setSysToutResponseMessage(int v) {
        this.sysToutResponseMessage = v;
    }

    /** Returns time-out for a TCP connection [ms]. */
    public int getSysToutTcpConnection() {
        return sysToutTCPConnection;
    }

    public void setSysToutTCPConnection(int v) {
        this.sysToutTCPConnection = v;
    }

    /** Returns time-out for the user to give the user information [ms]. */
    public int getSysToutUserInformation() {
        return sysToutUserInformation;
    }

    public void setSysToutUserInformation(int v) {
        this.sysToutUserInformation = v;
    }

    /** Returns time-out for an LDAP response [ms]. */
    public int getSysToutLdapResponse() {
        return sysToutLdapResponse;
    }

    public void setSysToutLdapResponse(int v) {
        this.sysToutLdapResponse = v;
    }

    /** Returns time-out for a stream performer's operation [ms]. */
    public int getSysToutStreamPerformer() {
        return sysToutStreamPerformer;
    }

    public void setSysToutStreamPerformer(int v) {
        this.sysToutStreamPerformer = v;
    }

    /** Returns idle time after which a message connection is closed [ms]. */
    public int getSysToutIdleConnection() {
        return sysToutIdleConnection;
    }

    public void setSysToutIdleConnection(int v) {
        this.sysToutIdleConnection = v;
    }

    /** Returns the minimum interval of keep-alive messages [ms]. */
    public int getSysKeepAliveMinInterval() {
        return sysKeepAliveMinInterval;
    }

    public void setSysKeepAliveMinInterval(int v) {
        this.sysKeepAliveMinInterval = v;
    }

    /** Returns the maximum interval of keep-alive messages [ms]. */
    public int getSysKeepAliveMaxInterval() {
        return sysKeepAliveMaxInterval;
    }

    public void setSysKeepAliveMaxInterval(int v) {
        this.sysKeepAliveMaxInterval = v;
    }


    // System: user and LDAP -----------------------------------------------------------
    /** Returns whether users sign in through the LDAP server. */
    public boolean isSysLdapServerUsed() {
        return sysLdapServerUsed;
    }

    public void setSysLdapServerUsed(boolean v) {
        this.sysLdapServerUsed = v;
    }

    /** Returns the LDAP server's host name or address. */
    public String getSysLdapServerAddress() {
        return sysLdapServerAddress;
    }

    public void setSysLdapServerAddress(String v) {
        this.sysLdapServerAddress = v;
    }

    /** Returns the LDAP server's port. */
    public int getSysLdapPortNumber() {
        return sysLdapPortNumber;
    }

    public void setSysLdapPortNumber(int v) {
        this.sysLdapPortNumber = v;
    }

    /** Returns the base DN of the user entries. */
    public String getSysBaseDnForUsers() {
        return sysBaseDnForUsers;
    }

    public void setSysBaseDnForUsers(String v) {
        this.sysBaseDnForUsers = v;
    }

    /** Returns the base DN of the studio entries. */
    public String getSysBaseDnForStudios() {
        return sysBaseDnForStudios;
    }

    public void setSysBaseDnForStudios(String v) {
        this.sysBaseDnForStudios = v;
    }

    /** Returns the default user name and password, encoded by AuthenticationData. */
    public String getSysAuthenticationData() {
        // The stored form made by AuthenticationData. A new instance defaults to the JVM's
        // user.name with an empty password; a missing user.name gives an empty user.
        return sysAuthenticationData;
    }

    public void setSysAuthenticationData(String v) {
        this.sysAuthenticationData = v;
    }


    // System: log ---------------------------------------------------------------------
    /** Returns whether the log is also written to the log file. */
    public boolean isSysLogOutput() {
        return sysLogOutput;
    }

    public void setSysLogOutput(boolean v) {
        this.sysLogOutput = v;
    }

    /** Returns the log file. */
    public String getSysLogFileName() {
        return sysLogFileName;
    }

    public void setSysLogFileName(String v) {
        this.sysLogFileName = v;
    }

    /** Returns whether a summary of each message packet is logged. */
    public boolean isSysLogMessagePacketSummary() {
        return sysLogMessagePacketSummary;
    }

    public void setSysLogMessagePacketSummary(boolean v) {
        this.sysLogMessagePacketSummary = v;
    }

    /** Returns whether each message packet is logged in full. */
    public boolean isSysLogMessagePacketDetail() {
        return sysLogMessagePacketDetail;
    }

    public void setSysLogMessagePacketDetail(boolean v) {
        this.sysLogMessagePacketDetail = v;
    }

    /** Returns whether report packets are logged. */
    public boolean isSysLogReportPacket() {
        return sysLogReportPacket;
    }

    public void setSysLogReportPacket(boolean v) {
        this.sysLogReportPacket = v;
    }

    /** Returns whether the resource status is logged. */
    public boolean isSysLogResourceStatus() {
        // The resource monitor reads this every period, so a change applies at the next measure.
        return sysLogResourceStatus;
    }

    public void setSysLogResourceStatus(boolean v) {
        this.sysLogResourceStatus = v;
    }

    /** Returns whether the system event queue is logged. */
    public boolean isSysLogSystemEventQueue() {
        return sysLogSystemEventQueue;
    }

    public void setSysLogSystemEventQueue(boolean v) {
        this.sysLogSystemEventQueue = v;
    }

    /** Returns whether debug lines are logged. */
    public boolean isSysLogDebug() {
        return sysLogDebug;
    }

    public void setSysLogDebug(boolean v) {
        this.sysLogDebug = v;
    }


    // System: resource monitor --------------------------------------------------------
    /** Returns the top of the bit rate graph [bps]. */
    public int getSysMaxBitrateOnMonitor() {
        return sysMaxBitrateOnMonitor;
    }

    public void setSysMaxBitrateOnMonitor(int v) {
        this.sysMaxBitrateOnMonitor = v;
    }

    /** Returns whether local I/O counts in the bit rates. */
    public boolean isSysIncludingLocalIo() {
        return sysIncludingLocalIo;
    }

    public void setSysIncludingLocalIo(boolean v) {
        this.sysIncludingLocalIo = v;
    }

    /** Returns the number of samples of the moving average. */
    public int getSysNumOfMaSamples() {
        // The resource monitor reads this every period and uses at least 1, so 0 or a negative
        // value acts as 1.
        return sysNumOfMaSamples;
    }

    public void setSysNumOfMaSamples(int v) {
        this.sysNumOfMaSamples = v;
    }

    /** Returns the number of samples of the standard deviation. */
    public int getSysNumOfSdSamples() {
        // The resource monitor uses at least 2, so lower values act as 2. The deviation stays -1
        // until that many measures exist.
        return sysNumOfSdSamples;
    }

    public void setSysNumOfSdSamples(int v) {
        this.sysNumOfSdSamples = v;
    }

    /** Returns the standard deviation below which a value counts as stable. */
    public double getSysSdToleranceValue() {
        return sysSdToleranceValue;
    }

    public void setSysSdToleranceValue(double v) {
        this.sysSdToleranceValue = v;
    }


    // System: remote control ----------------------------------------------------------
    /** Returns whether remote commands are accepted. */
    public boolean isSysRpcEnabled() {
        return sysRpcEnabled;
    }

    public void setSysRpcEnabled(boolean v) {
        // isUpdated counts a change here as needing a restart.
        this.sysRpcEnabled = v;
    }

    /** Returns the TCP port of the remote commands. */
    public int getSysRpcPortNumber() {
        return sysRpcPortNumber;
    }

    public void setSysRpcPortNumber(int v) {
        // isUpdated counts a change of this port as needing a restart.
        this.sysRpcPortNumber = v;
    }

    /** Returns idle time after which a remote command connection is closed [s]. */
    public int getSysRpcIdleTime() {
        return sysRpcIdleTime;
    }

    public void setSysRpcIdleTime(int v) {
        this.sysRpcIdleTime = v;
    }


    // System: video and audio mixer ---------------------------------------------------
    /** Returns the format of the system video mixer. */
    public VideoFormat getSysVideoMixerFormat() {
        // The object itself is returned, not a copy as with the arrays. MfsNode reads it when
        // activate starts the system mixer.
        return sysVideoMixerFormat;
    }

    public void setSysVideoMixerFormat(VideoFormat v) {
        this.sysVideoMixerFormat = v;
    }

    /** Returns the format of the system audio mixer. */
    public AudioFormat getSysAudioMixerFormat() {
        // The object itself is returned, not a copy. MfsNode reads it when activate starts the
        // system mixer.
        return sysAudioMixerFormat;
    }

    public void setSysAudioMixerFormat(AudioFormat v) {
        this.sysAudioMixerFormat = v;
    }

    /** Returns whether the mixer size is limited. */
    public boolean isSysVidMixLimitApplied() {
        return sysVidMixLimitApplied;
    }

    public void setSysVidMixLimitApplied(boolean v) {
        this.sysVidMixLimitApplied = v;
    }

    /** Returns the width limit of the mixer. */
    public int getSysVidMixLimitWidth() {
        return sysVidMixLimitWidth;
    }

    public void setSysVidMixLimitWidth(int v) {
        this.sysVidMixLimitWidth = v;
    }

    /** Returns the height limit of the mixer. */
    public int getSysVidMixLimitHeight() {
        return sysVidMixLimitHeight;
    }

    public void setSysVidMixLimitHeight(int v) {
        this.sysVidMixLimitHeight = v;
    }

    /** Returns the speed of moving pictures in the mixer (0.1 to 1.0). */
    public double getSysVidMixMovingSpeed() {
        return sysVidMixMovingSpeed;
    }

    public void setSysVidMixMovingSpeed(double v) {
        this.sysVidMixMovingSpeed = v;
    }

    /** Returns how long an ended input stays in the mixer [s]. */
    public int getSysVidMixMaxEosTime() {
        return sysVidMixMaxEosTime;
    }

    public void setSysVidMixMaxEosTime(int v) {
        this.sysVidMixMaxEosTime = v;
    }

    /** Returns whether a countdown is shown on an ended input. */
    public boolean isSysVidMixEosCountdown() {
        return sysVidMixEosCountdown;
    }

    public void setSysVidMixEosCountdown(boolean v) {
        this.sysVidMixEosCountdown = v;
    }

    /** Returns whether ended inputs are deleted from the mixer. */
    public boolean isSysMixAutoDelete() {
        return sysMixAutoDelete;
    }

    public void setSysMixAutoDelete(boolean v) {
        this.sysMixAutoDelete = v;
    }

    /** Returns whether the mixer output is exported. */
    public boolean isSysMixOutUsed() {
        return sysMixOutUsed;
    }

    public void setSysMixOutUsed(boolean v) {
        this.sysMixOutUsed = v;
    }

    /** Returns the local address of the export. */
    public String getSysMixOutMapalAddress() {
        return sysMixOutMapalAddress;
    }

    public void setSysMixOutMapalAddress(String v) {
        this.sysMixOutMapalAddress = v;
    }

    /** Returns the video port of the export. */
    public int getSysMixOutVideoPortNumber() {
        return sysMixOutVideoPortNumber;
    }

    public void setSysMixOutVideoPortNumber(int v) {
        this.sysMixOutVideoPortNumber = v;
    }

    /** Returns the audio port of the export. */
    public int getSysMixOutAudioPortNumber() {
        return sysMixOutAudioPortNumber;
    }

    public void setSysMixOutAudioPortNumber(int v) {
        this.sysMixOutAudioPortNumber = v;
    }

    /** Returns whether exported data carry the format. */
    public boolean isSysMixOutWithFormatInfo() {
        return sysMixOutWithFormatInfo;
    }

    public void setSysMixOutWithFormatInfo(boolean v) {
        this.sysMixOutWithFormatInfo = v;
    }

    /** Returns whether exported samples carry their length. */
    public boolean isSysMixOutWithSampleLength() {
        return sysMixOutWithSampleLength;
    }

    public void setSysMixOutWithSampleLength(boolean v) {
        this.sysMixOutWithSampleLength = v;
    }


    // System: multimedia framework ----------------------------------------------------
    /** Returns "DirectShow" or "Media Foundation"; null for DirectShow. */
    public String getSysMultimediaFramework() {
        // null stands for DirectShow. isUpdated compares after that substitution, so null and
        // "DirectShow" count as equal.
        return sysMultimediaFramework;
    }

    public void setSysMultimediaFramework(String v) {
        // isUpdated counts a change here as needing a restart.
        this.sysMultimediaFramework = v;
    }


    // Session -------------------------------------------------------------------------
    /** Returns whether this node is a portal server. */
    public boolean isSesPortalServer() {
        return sesPortalServer;
    }

    public void setSesPortalServer(boolean v) {
        // isUpdated counts a change here as needing a restart.
        this.sesPortalServer = v;
    }

    /** Returns whether this node is a relay (session) server. */
    public boolean isRelayServer() {
        return sesRelayServer;
    }

    public void setRelayServer(boolean v) {
        // isUpdated counts a change here as needing a restart.
        this.sesRelayServer = v;
    }

    /** Returns whether this node shares its resources. */
    public boolean isSesSharedNode() {
        // When true, getSharedResourceStatusList puts this node's own status first.
        return sesSharedNode;
    }

    public void setSesSharedNode(boolean v) {
        // isUpdated counts a change here as needing a restart.
        this.sesSharedNode = v;
    }

    /** Returns a copy of the relay servers (never null). */
    public RelayServerInfo[] getRelayServerInfoArray() {
        // Never null: loading replaces a null array with an empty one, and so do the setter and
        // this copy. Elements are copied and null elements are kept.
        return copyOf(relayServerInfoArray, new RelayServerInfo[0]);
    }

    public void setRelayServerInfoArray(RelayServerInfo[] v) {
        // A copy is stored, so later edits to the caller's array or its elements do not reach the
        // settings.
        this.relayServerInfoArray = copyOf(v, new RelayServerInfo[0]);
    }

    /** Returns a copy of the shared nodes. */
    public SharedNodeInfo[] getSesSharedNodeInfoArray() {
        // Loading patches only the relay array, so this array can be null when the settings file
        // held null. MfsNode checks for null.
        return copyOf(sesSharedNodeInfoArray, new SharedNodeInfo[0]);
    }

    public void setSesSharedNodeInfoArray(SharedNodeInfo[] v) {
        this.sesSharedNodeInfoArray = copyOf(v, new SharedNodeInfo[0]);
    }


    // Stream: connection --------------------------------------------------------------
    /** Returns the description sent with this node's streams. */
    public String getStmSourceDescription() {
        return stmSourceDescription;
    }

    public void setStmSourceDescription(String v) {
        this.stmSourceDescription = v;
    }

    /** Returns the port of the streams. */
    public int getStmStreamPortNumber() {
        return stmStreamPortNumber;
    }

    public void setStmStreamPortNumber(int v) {
        // isUpdated counts a change of this port as needing a restart.
        this.stmStreamPortNumber = v;
    }

    /** Returns the minimum interval of receiver reports [ms]. */
    public int getStmReceiverReportMinInterval() {
        return stmReceiverReportMinInterval;
    }

    public void setStmReceiverReportMinInterval(int v) {
        this.stmReceiverReportMinInterval = v;
    }

    /** Returns the maximum interval of receiver reports [ms]. */
    public int getStmReceiverReportMaxInterval() {
        return stmReceiverReportMaxInterval;
    }

    public void setStmReceiverReportMaxInterval(int v) {
        this.stmReceiverReportMaxInterval = v;
    }

    /** Returns time-out for sending [ms]. */
    public int getStmSendTimeout() {
        return stmSendTimeout;
    }

    public void setStmSendTimeout(int v) {
        this.stmSendTimeout = v;
    }

    /** Returns the socket send buffer [bytes]. */
    public int getStmSocketSendBuffer() {
        return stmSocketSendBuffer;
    }

    public void setStmSocketSendBuffer(int v) {
        this.stmSocketSendBuffer = v;
    }

    /** Returns the socket receive buffer [bytes]. */
    public int getStmSocketReceiveBuffer() {
        return stmSocketReceiveBuffer;
    }

    public void setStmSocketReceiveBuffer(int v) {
        this.stmSocketReceiveBuffer = v;
    }

    /** Returns the TTL of multicast streams. */
    public int getStmStreamTtl() {
        return stmStreamTtl;
    }

    public void setStmStreamTtl(int v) {
        this.stmStreamTtl = v;
    }

    /** Returns a copy of the source nodes. */
    public SourceNodeInfo[] getStmSourceNodeInfoArray() {
        // Like the shared nodes, this can be null when the settings file held null.
        return copyOf(stmSourceNodeInfoArray, new SourceNodeInfo[0]);
    }

    public void setStmSourceNodeInfoArray(SourceNodeInfo[] v) {
        this.stmSourceNodeInfoArray = copyOf(v, new SourceNodeInfo[0]);
    }


    // Stream: video -------------------------------------------------------------------
    /** Returns the payload size of video packets [bytes]. */
    public int getStmVidPayloadSize() {
        return stmVidPayloadSize;
    }

    public void setStmVidPayloadSize(int v) {
        this.stmVidPayloadSize = v;
    }

    /** Returns the length of the video packet queue [s]. */
    public double getStmVidPacketQueueLength() {
        return stmVidPacketQueueLength;
    }

    public void setStmVidPacketQueueLength(double v) {
        this.stmVidPacketQueueLength = v;
    }

    /** Returns the number of video sample buffers. */
    public int getStmVidNumSamples() {
        return stmVidNumSamples;
    }

    public void setStmVidNumSamples(int v) {
        this.stmVidNumSamples = v;
    }

    /** Returns the length of the M2TS packet queue [s]. */
    public double getStmM2tsPacketQueueLength() {
        return stmM2tsPacketQueueLength;
    }

    public void setStmM2tsPacketQueueLength(double v) {
        this.stmM2tsPacketQueueLength = v;
    }

    /** Returns the number of M2TS sample buffers. */
    public int getStmM2tsNumSamples() {
        return stmM2tsNumSamples;
    }

    public void setStmM2tsNumSamples(int v) {
        this.stmM2tsNumSamples = v;
    }

    /** Returns whether the M2TS packet buffer is flushed automatically. */
    public boolean isStmM2tsAutoFlushUsed() {
        return stmM2tsAutoFlushUsed;
    }

    public void setStmM2tsAutoFlushUsed(boolean v) {
        this.stmM2tsAutoFlushUsed = v;
    }


    // Stream: audio -------------------------------------------------------------------
    /** Returns the payload size of audio packets [bytes]. */
    public int getStmAudPayloadSize() {
        return stmAudPayloadSize;
    }

    public void setStmAudPayloadSize(int v) {
        this.stmAudPayloadSize = v;
    }

    /** Returns the length of the audio packet queue [s]. */
    public double getStmAudPacketQueueLength() {
        return stmAudPacketQueueLength;
    }

    public void setStmAudPacketQueueLength(double v) {
        this.stmAudPacketQueueLength = v;
    }

    /** Returns the number of audio sample buffers. */
    public int getStmAudNumSamples() {
        return stmAudNumSamples;
    }

    public void setStmAudNumSamples(int v) {
        this.stmAudNumSamples = v;
    }

    /** Returns audio captures per second. */
    public double getStmAudCaptureRate() {
        return stmAudCaptureRate;
    }

    public void setStmAudCaptureRate(double v) {
        this.stmAudCaptureRate = v;
    }

    /** Returns audio file reads per second. */
    public double getStmAudFileInputRate() {
        return stmAudFileInputRate;
    }

    public void setStmAudFileInputRate(double v) {
        this.stmAudFileInputRate = v;
    }

    /** Returns whether the audio buffer is flushed automatically. */
    public boolean isStmAudAutoFlushUsed() {
        return stmAudAutoFlushUsed;
    }

    public void setStmAudAutoFlushUsed(boolean v) {
        this.stmAudAutoFlushUsed = v;
    }

    /** Returns the upper bound of buffered audio [s]. */
    public double getStmAudUpperBound() {
        return stmAudUpperBound;
    }

    public void setStmAudUpperBound(double v) {
        this.stmAudUpperBound = v;
    }

    /** Returns how many times the bound may be exceeded before a flush. */
    public int getStmAudOverTimes() {
        return stmAudOverTimes;
    }

    public void setStmAudOverTimes(int v) {
        this.stmAudOverTimes = v;
    }


    // Stream: MIDI --------------------------------------------------------------------
    /** Returns MIDI captures per second. */
    public double getStmMidiCaptureRate() {
        return stmMidiCaptureRate;
    }

    public void setStmMidiCaptureRate(double v) {
        this.stmMidiCaptureRate = v;
    }

    /** Returns the size of a MIDI data buffer [bytes]. */
    public int getStmMidiDataBuffer() {
        return stmMidiDataBuffer;
    }

    public void setStmMidiDataBuffer(int v) {
        this.stmMidiDataBuffer = v;
    }

    /** Returns the number of MIDI data buffers. */
    public int getStmMidiNumDataBuffers() {
        return stmMidiNumDataBuffers;
    }

    public void setStmMidiNumDataBuffers(int v) {
        this.stmMidiNumDataBuffers = v;
    }

    /** Returns the payload size of MIDI packets [bytes]. */
    public int getStmMidiPayloadSize() {
        return stmMidiPayloadSize;
    }

    public void setStmMidiPayloadSize(int v) {
        this.stmMidiPayloadSize = v;
    }

    /** Returns the length of the MIDI packet queue [s]. */
    public double getStmMidiPacketQueueLength() {
        return stmMidiPacketQueueLength;
    }

    public void setStmMidiPacketQueueLength(double v) {
        this.stmMidiPacketQueueLength = v;
    }

    /** Returns the playout delay of MIDI [ms]. */
    public int getStmMidiPlayoutDelay() {
        return stmMidiPlayoutDelay;
    }

    public void setStmMidiPlayoutDelay(int v) {
        this.stmMidiPlayoutDelay = v;
    }


    // Stream: external connection -----------------------------------------------------
    /** Returns whether the external connection is used. */
    public boolean isStmExtConnectionUsed() {
        return stmExtConnectionUsed;
    }

    public void setStmExtConnectionUsed(boolean v) {
        // isUpdated counts a change here as needing a restart.
        this.stmExtConnectionUsed = v;
    }

    /** Returns the address of the external connection. */
    public String getStmExtConnectionAddress() {
        return stmExtConnectionAddress;
    }

    public void setStmExtConnectionAddress(String v) {
        // isUpdated compares this as given and counts a change as needing a restart. Unlike the
        // local address, null and empty count as different.
        this.stmExtConnectionAddress = v;
    }

    /** Returns the port of the external connection. */
    public int getStmExtConnectionPortNumber() {
        return stmExtConnectionPortNumber;
    }

    public void setStmExtConnectionPortNumber(int v) {
        // isUpdated counts a change of this port as needing a restart.
        this.stmExtConnectionPortNumber = v;
    }

    /** Returns the number of DV sample buffers. */
    public int getStmExtDvsdNumSamples() {
        return stmExtDvsdNumSamples;
    }

    public void setStmExtDvsdNumSamples(int v) {
        this.stmExtDvsdNumSamples = v;
    }

    /** Returns the number of M2TS sample buffers. */
    public int getStmExtM2tsNumSamples() {
        return stmExtM2tsNumSamples;
    }

    public void setStmExtM2tsNumSamples(int v) {
        this.stmExtM2tsNumSamples = v;
    }

    /** Returns the stream type of M2TS video (2: MPEG-2 video). */
    public int getStmExtM2tsVideoType() {
        return stmExtM2tsVideoType;
    }

    public void setStmExtM2tsVideoType(int v) {
        this.stmExtM2tsVideoType = v;
    }

    /** Returns the PID of M2TS video. */
    public int getStmExtM2tsVideoPid() {
        return stmExtM2tsVideoPid;
    }

    public void setStmExtM2tsVideoPid(int v) {
        this.stmExtM2tsVideoPid = v;
    }

    /** Returns the stream type of M2TS audio (3: MPEG-1 audio). */
    public int getStmExtM2tsAudioType() {
        return stmExtM2tsAudioType;
    }

    public void setStmExtM2tsAudioType(int v) {
        this.stmExtM2tsAudioType = v;
    }

    /** Returns the PID of M2TS audio. */
    public int getStmExtM2tsAudioPid() {
        return stmExtM2tsAudioPid;
    }

    public void setStmExtM2tsAudioPid(int v) {
        this.stmExtM2tsAudioPid = v;
    }


    // Codec ---------------------------------------------------------------------------
    /** Returns the MPEG-2 decoder. */
    public String getDecMpeg2FilterName() {
        return decMpeg2FilterName;
    }

    public void setDecMpeg2FilterName(String v) {
        this.decMpeg2FilterName = v;
    }

    /** Returns the deinterlace mode of the default MPEG-2 decoder: "0" off, "1" on. */
    public String getDecMpeg2DeintMode() {
        return decMpeg2DeintMode;
    }

    public void setDecMpeg2DeintMode(String v) {
        this.decMpeg2DeintMode = v;
    }

    /** Returns whether the WMV decoder uses DXVA. */
    public boolean getDecWmvDxvaEnabled() {
        return decWmvDxvaEnabled;
    }

    public void setDecWmvDxvaEnabled(boolean v) {
        this.decWmvDxvaEnabled = v;
    }

    /** Returns a copy of the WMV encoder formats; null when there are none. */
    public WmvFormat[] getEncWmvFormatArray() {
        // Each format is copied with its copy constructor, description included. null stays null
        // and an empty array stays empty.
        return copyOf(encWmvFormatArray, null);
    }

    public void setEncWmvFormatArray(WmvFormat[] v) {
        this.encWmvFormatArray = copyOf(v, null);
    }


    // External filters ----------------------------------------------------------------
    /** Returns a copy of the source filters in execution order. */
    public String[] getExtSourceFilterNames() {
        // A shallow clone is enough since Strings cannot change; null stays null.
        return extSourceFilterNames == null ? null : extSourceFilterNames.clone();
    }

    public void setExtSourceFilterNames(String[] v) {
        this.extSourceFilterNames = v == null ? null : v.clone();
    }

    /** Returns a copy of the video encoders in execution order. */
    public String[] getExtVideoEncoderNames() {
        return extVideoEncoderNames == null ? null : extVideoEncoderNames.clone();
    }

    public void setExtVideoEncoderNames(String[] v) {
        this.extVideoEncoderNames = v == null ? null : v.clone();
    }

    /** Returns a copy of the audio encoders in execution order. */
    public String[] getExtAudioEncoderNames() {
        return extAudioEncoderNames == null ? null : extAudioEncoderNames.clone();
    }

    public void setExtAudioEncoderNames(String[] v) {
        this.extAudioEncoderNames = v == null ? null : v.clone();
    }


    // static members ---------------------------------------------------------------------------

    /** Creates an instance with the default values. */
    private SystemProperty() {
    }

    /**
     * Returns the live settings. The first call reads the settings file (defaults when there is
     * none or it cannot be read); it works before the node runtime exists.
     * @return the live instance.
     */
    public static SystemProperty getCurrentProperty() {
        // The volatile read skips the lock once the settings are loaded. The second check inside
        // the lock stops two first callers from loading twice.
        SystemProperty prop = current;
        if (prop != null) {
            return prop;
        }
        // Only the thread that loads sets these; other threads reach the end with both unset.
        Exception loadErr = null;
        boolean isNew = false;
        synchronized (SystemProperty.class) {
            if (current == null) {
                SystemProperty loaded = null;
                File file = getPropertyFile();
                if (file.isFile()) {
                    try {
                        // Any read or parse failure leaves loaded null, so the defaults are used
                        // and the error is logged.
                        loaded = (SystemProperty) ObjectIo.loadAsJson(file.getPath(),
                            SystemProperty.class);
                    } catch (IOException | RuntimeException ex) {
                        loadErr = ex;
                    }
                }
                if (loaded == null) {
                    loaded = new SystemProperty();
                    isNew = true;
                }
                // A file without a node id gets a new one here. It is written to the file only at
                // the next save.
                if (loaded.nodeId == null) {
                    loaded.nodeId = UUID.randomUUID();
                }
                // Keeps the relay array never null for files that lack it or hold null. The other
                // arrays are not patched.
                if (loaded.relayServerInfoArray == null) {
                    loaded.relayServerInfoArray = new RelayServerInfo[0];
                }
                current = loaded;
            }
            prop = current;
        }
        // Logged outside the lock: Log reads the settings too.
        if (loadErr != null) {
            Log.warning(SystemException.getMessageWithCause(loadErr));
        }
        // Only a fresh default instance is saved. After a load error the unreadable file is left
        // as it is, not overwritten with defaults.
        if (isNew && loadErr == null) {
            // Keeps the node id from now on.
            try {
                save(prop);
            } catch (IOException ex) {
                Log.warning(ex);
            }
        }
        return prop;
    }

    /**
     * Returns a scratch copy of the live settings.
     * @return a new instance holding the current values.
     */
    public static SystemProperty newInstance() {
        // Changes to the copy reach nothing until they are written into the live instance and
        // applied.
        return getCurrentProperty().copy();
    }

    /**
     * Returns a new instance holding the default values (the node id is this node's).
     * @return the defaults.
     */
    public static SystemProperty getDefaultProperty() {
        // A new instance carries a random node id, so this node's id is put back. This call also
        // loads the live settings if needed.
        SystemProperty def = new SystemProperty();
        def.nodeId = getCurrentProperty().nodeId;
        return def;
    }

    /**
     * Saves the live settings to the settings file and tells the listeners.
     * @throws IOException if the file cannot be written (the listeners are told anyway).
     */
    public static void applyUpdates() throws IOException {
        SystemProperty prop = getCurrentProperty();
        try {
            // Listeners are told even when saving fails, and the IOException is thrown after them.
            // A listener that throws stops the remaining ones, and its exception replaces the
            // IOException.
            save(prop);
        } finally {
            for (PropertyUpdateListener lsn : listeners) {
                // Runs on the calling thread and passes the live instance itself, not a copy.
                lsn.propertyUpdate(prop);
            }
        }
    }

    /**
     * Returns the folder of this program's files under the user's home, creating it if missing.
     * @return the folder, without a trailing separator.
     */
    public static String getUserFolderName() {
        // Checked on every call, including the call made for each new instance's default log file
        // name.
        File folder = new File(System.getProperty("user.home"), USER_FOLDER); //$NON-NLS-1$
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder.getPath();
    }

    private static File getPropertyFile() {
        return new File(getUserFolderName(), PROPERTY_FILE);
    }

    private static synchronized void save(SystemProperty prop) throws IOException {
        // Synchronized on the class, so the first-load save and applyUpdates never write the file
        // at the same time.
        ObjectIo.saveAsJson(getPropertyFile().getPath(), prop);
    }

    // listeners --------------------------------------------------------------------------------

    /** Adds a listener told after each {@link #applyUpdates()}. */
    public void addPropertyUpdateListener(PropertyUpdateListener lsn) {
        // The list is static, so a listener added through any instance, a scratch copy included,
        // hears every applyUpdates.
        if (lsn != null && !listeners.contains(lsn)) {
            listeners.add(lsn);
        }
    }

    public void removePropertyUpdateListener(PropertyUpdateListener lsn) {
        listeners.remove(lsn);
    }

    // instance members -------------------------------------------------------------------------

    /** Returns the id of this node. */
    public UUID getNodeId() {
        return nodeId;
    }

    /**
     * Tells whether the other settings differ from these in a setting that takes effect only
     * after a restart: local address, ports, remote control, multimedia framework, node
     * functions and the external connection.
     * @param other the settings to compare.
     * @return true when a restart is needed.
     */
    public boolean isUpdated(SystemProperty other) {
        return !Objects.equals(localAddress(sysLocalIpAddress), localAddress(other.sysLocalIpAddress))
            || sysMessagePortNumber != other.sysMessagePortNumber
            || sysRpcEnabled != other.sysRpcEnabled
            || sysRpcPortNumber != other.sysRpcPortNumber
            || !Objects.equals(framework(sysMultimediaFramework),
                framework(other.sysMultimediaFramework))
            || sesPortalServer != other.sesPortalServer
            || sesRelayServer != other.sesRelayServer
            || sesSharedNode != other.sesSharedNode
            || stmStreamPortNumber != other.stmStreamPortNumber
            || stmExtConnectionUsed != other.stmExtConnectionUsed
            || !Objects.equals(stmExtConnectionAddress, other.stmExtConnectionAddress)
            || stmExtConnectionPortNumber != other.stmExtConnectionPortNumber;
    }

    /** null and empty mean loopback. */
    private static String localAddress(String addr) {
        return addr == null || addr.isEmpty() ? LOOPBACK : addr;
    }

    /** null means DirectShow. */
    private static String framework(String name) {
        return name == null ? FRAMEWORK_DIRECTSHOW : name;
    }

    /** A deep copy. */
    private SystemProperty copy() {
        // Gson skips static fields, so the listeners and the live instance stay shared.
        // serializeNulls makes a null field come back as null instead of its default.
        // serializeSpecialFloatingPointValues lets NaN or infinite doubles through, where Gson
        // would otherwise throw. Each field is rebuilt as its declared type, so a subclass held in
        // a field declared as its base comes back as the base type. The private constructor runs
        // first, so the field initializers run and are then overwritten.
        return GSON.fromJson(GSON.toJson(this), SystemProperty.class);
    }

    // defaults ---------------------------------------------------------------------------------

    private static String defaultAuthenticationData() {
        // Evaluated for each new instance, scratch copies and defaults included. An empty user
        // still gives a stored form, that of ":".
        String user = System.getProperty("user.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
        return new AuthenticationData(user, "").getAuthenticationData(); //$NON-NLS-1$
    }

    private static String defaultLogFileName() {
        // Also creates the user folder, through getUserFolderName.
        return getUserFolderName() + File.separator + LOG_FILE;
    }

    private static WmvFormat[] defaultWmvFormats() {
        // Two CBR formats: the WmvFormat() defaults at 1 Mbps and 640x480, and 500 kbps at 320x240
        // with the same other values.
        return new WmvFormat[] {
            new WmvFormat(),
            new WmvFormat(500000, 320, 240, 24, 30.0, false, 3000, 80, 90, 10, 3, 0),
        };
    }

    // copies of arrays ---------------------------------------------------------------------------

    private static RelayServerInfo[] copyOf(RelayServerInfo[] a, RelayServerInfo[] ifNull) {
        // null gives the caller's fallback. The relay getter and setter pass an empty array, so
        // they never yield null.
        if (a == null) {
            return ifNull;
        }
        RelayServerInfo[] c = new RelayServerInfo[a.length];
        for (int i = 0; i < a.length; i++) {
            // Each element is copied through its copy constructor, so a table that edits the
            // elements leaves the settings unchanged. Null elements stay null.
            c[i] = a[i] == null ? null : new RelayServerInfo(a[i]);
        }
        return c;
    }

    private static SharedNodeInfo[] copyOf(SharedNodeInfo[] a, SharedNodeInfo[] ifNull) {
        if (a == null) {
            return ifNull;
        }
        SharedNodeInfo[] c = new SharedNodeInfo[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i] == null ? null : new SharedNodeInfo(a[i]);
        }
        return c;
    }

    private static SourceNodeInfo[] copyOf(SourceNodeInfo[] a, SourceNodeInfo[] ifNull) {
        if (a == null) {
            return ifNull;
        }
        SourceNodeInfo[] c = new SourceNodeInfo[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i] == null ? null : new SourceNodeInfo(a[i]);
        }
        return c;
    }

    private static WmvFormat[] copyOf(WmvFormat[] a, WmvFormat[] ifNull) {
        // Here null gives null, matching "null when there are none" for the WMV formats.
        if (a == null) {
            return ifNull;
        }
        WmvFormat[] c = new WmvFormat[a.length];
        for (int i = 0; i < a.length; i++) {
            c[i] = a[i] == null ? null : new WmvFormat(a[i]);
        }
        return c;
    }
}
