package com.bralevio.api.stream;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One input or output of a stream performer: its kind (IoType), its media format and a
 * String-keyed map of the other settings (stream name, description, addresses...).
 * <p>
 * A plain bean for JSON: the format is written with its class name (see StreamFormat), so a
 * saved parameter reads back into an equal one.
 */
public class IoParam {

    /** Device IO name, file path, mixer IO name or network stream name. */
    public static final String KEY_STREAM_NAME = "streamName"; //$NON-NLS-1$
    /** Description of the stream (user text). */
    public static final String KEY_DESCRIPTION = "description"; //$NON-NLS-1$
    /** Address of the node that serves a network stream (its stream information port). */
    public static final String KEY_SOURCE_NODE_ADDRESS = "sourceNodeAddress"; //$NON-NLS-1$
    /** Name of the node that serves a network stream. */
    public static final String KEY_SOURCE_NODE_NAME = "sourceNodeName"; //$NON-NLS-1$
    /** Node id (UUID) of the node that serves a network stream. */
    public static final String KEY_SOURCE_NODE_ID = "sourceNodeId"; //$NON-NLS-1$
    /** Object id of the performer that produces the media of this parameter. */
    public static final String KEY_SOURCE_OBJECT_ID = "sourceObjectId"; //$NON-NLS-1$
    /** Data host of a network stream. */
    public static final String KEY_HOST = "host"; //$NON-NLS-1$
    /** Data port of a network stream. */
    public static final String KEY_PORT = "port"; //$NON-NLS-1$
    /** ProtocolType name of a network stream. */
    public static final String KEY_PROTOCOL = "protocol"; //$NON-NLS-1$
    /** ConnectionMode name of a network stream. */
    public static final String KEY_CONNECTION_MODE = "connectionMode"; //$NON-NLS-1$
    /** Multicast group of a UDP stream. */
    public static final String KEY_MULTICAST_ADDRESS = "multicastAddress"; //$NON-NLS-1$
    /** "true" for an output added only as a local preview. */
    public static final String KEY_PREVIEW = "preview"; //$NON-NLS-1$
    /** "true" on the outputs of a mixer (its receivers are sinks of a remote mixer). */
    public static final String KEY_FROM_MIXER = "fromMixer"; //$NON-NLS-1$
    /** Index of the media within its stream (0 video or first, 1 audio or second). */
    public static final String KEY_MEDIA_INDEX = "mediaIndex"; //$NON-NLS-1$

    /**
     * A null type is read as UNKNOWN by getIoType, even after setIoType(null).
     */
    private IoType ioType = IoType.UNKNOWN;
    private StreamFormat format = null;
    /**
     * The insertion order shows in getParameterMap and toString. Map equality ignores it.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<>();

    /** For JSON. */
    public IoParam() {
    }

    /**
     * @param ioType kind of the input or output.
     * @param stmFmt its format (may be null).
     * @param streamName device IO name, file path, mixer IO name or network stream name.
     */
    public IoParam(IoType ioType, StreamFormat stmFmt, String streamName) {
        this.ioType = ioType;
        this.format = stmFmt;
        // A null streamName leaves the key absent.
        setString(KEY_STREAM_NAME, streamName);
    }

    /** Copy constructor. */
    public IoParam(IoParam other) {
        this.ioType = other.ioType;
        // The format is shared, while the map is copied, so setString on the copy leaves the
        // original alone.
        this.format = other.format;
        this.params = new LinkedHashMap<>(other.params);
    }

    public IoType getIoType() {
        return (ioType == null) ? IoType.UNKNOWN : ioType;
    }

    public void setIoType(IoType ioType) {
        this.ioType = ioType;
    }

    /** @return the coding of the format, or null. */
    public IoFormat getIoFormat() {
        return (format == null) ? null : format.getIoFormat();
    }

    /**
     * @return the format of this parameter (a VideoFormat, AudioFormat...), or null. Formats
     *     are not changed once made, so parameters may share them.
     */
    public StreamFormat getStreamFormat() {
        return format;
    }

    public String getStreamName() {
        return getString(KEY_STREAM_NAME);
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }

    public void setDescription(String desc) {
        setString(KEY_DESCRIPTION, desc);
    }

    /**
     * @return the address of the node serving this stream (network streams), or null.
     */
    public String getSourceAddress() {
        return getString(KEY_SOURCE_NODE_ADDRESS);
    }

    /**
     * @return id of the performer whose media this parameter carries (the key of the volume of
     *     that audio in a mixer), or null.
     */
    public String getSourceObjectIdAsString() {
        return getString(KEY_SOURCE_OBJECT_ID);
    }

    /**
     * @return a short text of how this input or output is connected, e.g.
     *     "TCP/PASSIVE 127.0.0.1:40001" or the device name.
     */
    public String getConnectionInfo() {
        IoType type = getIoType();
        StringBuilder sb = new StringBuilder();
        if (type == IoType.NETWORK) {
            String prot = getString(KEY_PROTOCOL);
            // No stored protocol shows as TCP.
            sb.append((prot == null) ? ProtocolType.TCP.name() : prot);
            String mode = getString(KEY_CONNECTION_MODE);
            if (mode != null) {
                sb.append('/').append(mode);
            }
            String host = getString(KEY_HOST);
            // Without a data host, the serving node's address is shown.
            if (host == null) {
                host = getSourceAddress();
            }
            if (host != null) {
                sb.append(' ').append(host);
                // The port is shown only when a host is known.
                String port = getString(KEY_PORT);
                if (port != null) {
                    sb.append(':').append(port);
                }
            }
            String mcAddr = getString(KEY_MULTICAST_ADDRESS);
            if (mcAddr != null) {
                sb.append(" multicast ").append(mcAddr); //$NON-NLS-1$
            }
        } else {
            // Other types show the type name and stream name, e.g. "DEVICE null" when no name is
            // set.
            sb.append(type.name()).append(' ').append(getStreamName());
        }
        return sb.toString();
    }

    /**
     * Every map access locks this parameter, so the getters and setters can be called from several
     * threads.
     */
    public synchronized String getString(String key) {
        return params.get(key);
    }

    /**
     * Sets a value; null removes the key.
     */
    public synchronized void setString(String key, String value) {
        // A null value is never stored, so a null from getString always means the key is absent.
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /**
     * @return a copy of every key and value, in insertion order.
     */
    public synchronized Map<String, String> getParameterMap() {
        return new LinkedHashMap<>(params);
    }

    boolean isPreview() {
        return Boolean.parseBoolean(getString(KEY_PREVIEW));
    }

    boolean isVideo() {
        return StreamFormat.isVideoFormat(getIoFormat());
    }

    boolean isAudio() {
        // MIDI is excluded, so audio here means sampled audio only.
        return StreamFormat.isAudioFormat(getIoFormat()) && getIoFormat() != IoFormat.MIDI;
    }

    boolean isMidi() {
        return getIoFormat() == IoFormat.MIDI;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof lets a subclass instance equal an IoParam.
        if (!(obj instanceof IoParam)) {
            return false;
        }
        IoParam other = (IoParam) obj;
        // Each map is copied under its own object's lock, so the comparison is not one atomic read
        // of both.
        return getIoType() == other.getIoType()
            && Objects.equals(format, other.format)
            && getParameterMap().equals(other.getParameterMap());
    }

    @Override
    public int hashCode() {
        // This hashes the same type, format and map that equals compares.
        return Objects.hash(getIoType(), format, getParameterMap());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getIoType()).append(' ');
        sb.append(format);
        sb.append(' ').append(getParameterMap());
        return sb.toString();
    }
}
