package com.bralevio.protocol;

/**
 * Counters of one network input or output of a performer, reported about once a second.
 */
public class IoStatus {

    /**
     * Names and ids stay null and counters 0 until set; the no-arg constructor leaves them so.
     */
    private String performerId = null;
    private boolean receiver = false;
    private String streamName = null;
    private String sourceNodeId = null;
    private String sourceNodeName = null;
    private String destinationNodeId = null;
    private String destinationNodeName = null;
    private double bitRate = 0;
    private long packetBufferOverflow = 0;
    private long packetLostCount = 0;
    private double packetLossRate = 0;
    private long sampleBufferOverflow = 0;
    private long sampleLostCount = 0;

    /** For JSON. */
    public IoStatus() {
    }

    /**
     * @param performerId the performer the input or output belongs to.
     * @param receiver true for an input.
     * @param streamName the network stream name.
     * @param srcNodeId the sender's node id; srcNodeName its name or address.
     * @param dstNodeId the receiver's node id; dstNodeName its name or address.
     */
    public IoStatus(String performerId, boolean receiver, String streamName,
                    String srcNodeId, String srcNodeName, String dstNodeId, String dstNodeName) {
        this.performerId = performerId;
        this.receiver = receiver;
        this.streamName = streamName;
        this.sourceNodeId = srcNodeId;
        this.sourceNodeName = srcNodeName;
        this.destinationNodeId = dstNodeId;
        this.destinationNodeName = dstNodeName;
    }

    /**
     * Sets the counters.
     * @param bitRate bits per second.
     */
    public void setCounters(double bitRate, long pktBufOverflow, long pktLost, double pktLossRate,
                            long smpBufOverflow, long smpLost) {
        // Each call replaces all six counters; nothing is added to earlier values.
        this.bitRate = bitRate;
        this.packetBufferOverflow = pktBufOverflow;
        this.packetLostCount = pktLost;
        this.packetLossRate = pktLossRate;
        this.sampleBufferOverflow = smpBufOverflow;
        this.sampleLostCount = smpLost;
    }

    /**
     * Returned as stored, so this may be null, unlike the getters below.
     */
    public String getPerformerIdAsString() {
        return performerId;
    }

    public boolean isReceiver() {
        return receiver;
    }

    public String getStreamName() {
        // String.valueOf turns null into "null", so these getters never return null.
        return String.valueOf(streamName);
    }

    public String getSourceNodeId() {
        return String.valueOf(sourceNodeId);
    }

    public String getSourceNodeName() {
        return String.valueOf(sourceNodeName);
    }

    public String getDestinationNodeId() {
        return String.valueOf(destinationNodeId);
    }

    public String getDestinationNodeName() {
        return String.valueOf(destinationNodeName);
    }

    /** @return bits per second. */
    public double getBitRate() {
        return bitRate;
    }

    public long getPacketBufferOverflow() {
        return packetBufferOverflow;
    }

    public long getPacketLostCount() {
        return packetLostCount;
    }

    /** @return lost packets per packet sent, 0..1. */
    public Double getPacketLossRate() {
        // The value is boxed from a primitive field, so it is never null.
        return packetLossRate;
    }

    public long getSampleBufferOverflow() {
        return sampleBufferOverflow;
    }

    public long getSampleLostCount() {
        return sampleLostCount;
    }

    @Override
    public String toString() {
        // An input names its source node and an output its destination; the bit rate is cut to a
        // whole number, 1500.9 shows "1500 bps".
        return "IoStatus[" + streamName + (receiver ? " from " : " to ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + (receiver ? sourceNodeName : destinationNodeName) + ", " + (long) bitRate + " bps]"; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
