package com.bralevio.api.system;

import java.util.UUID;

/**
 * A snapshot of a message connection, listed by the console (ctrl M).
 */
public class MessageConnectionStatus {

    /**
     * Every field is final: the snapshot does not follow the connection, so newer counts need a
     * new snapshot.
     */
    private final String nodeNameOrAddress;
    private final UUID nodeId;
    private final String type;
    private final String userName;
    private final int numIncomingPackets;
    private final int numOutgoingPackets;
    private final int idleTime;

    /**
     * @param nodeNameOrAddress the peer's name or address.
     * @param nodeId the peer's node id; null when not known yet.
     * @param type the kind of connection (e.g. incoming, outgoing).
     * @param userName the signed-in user; null for none.
     * @param numIncomingPackets packets received.
     * @param numOutgoingPackets packets sent.
     * @param idleTimeSec seconds since the last packet.
     */
    public MessageConnectionStatus(String nodeNameOrAddress, UUID nodeId, String type,
            String userName, int numIncomingPackets, int numOutgoingPackets, int idleTimeSec) {
        this.nodeNameOrAddress = nodeNameOrAddress;
        this.nodeId = nodeId;
        this.type = type;
        this.userName = userName;
        this.numIncomingPackets = numIncomingPackets;
        this.numOutgoingPackets = numOutgoingPackets;
        // Kept in seconds, as passed; the field name carries no unit.
        this.idleTime = idleTimeSec;
    }

    public String getNodeNameOrAddress() {
        return nodeNameOrAddress;
    }

    public UUID getNodeId() {
        return nodeId;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public int getNumIncomingPackets() {
        return numIncomingPackets;
    }

    public int getNumOutgoingPackets() {
        return numOutgoingPackets;
    }

    /** Returns the seconds since the last packet. */
    public int getIdleTime() {
        return idleTime;
    }
}
