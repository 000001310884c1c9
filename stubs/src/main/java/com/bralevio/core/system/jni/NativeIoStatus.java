// Stand-in for the native media module: counters of one network endpoint.
package com.bralevio.core.system.jni;

/**
 * Counters of one network source or sink, reported about once a second. Immutable.
 */
public final class NativeIoStatus {

    private final String name;
    private final boolean input;
    private final String sourceAddress;
    private final String destinationAddress;
    private final long bytes;
    private final long packets;
    private final double bitRate;
    private final long packetsLost;
    private final long packetOverflow;

    NativeIoStatus(String name, boolean input, String sourceAddress, String destinationAddress, long bytes,
            long packets, double bitRate, long packetsLost, long packetOverflow) {
        this.name = name;
        this.input = input;
        this.sourceAddress = sourceAddress;
        this.destinationAddress = destinationAddress;
        this.bytes = bytes;
        this.packets = packets;
        this.bitRate = bitRate;
        this.packetsLost = packetsLost;
        this.packetOverflow = packetOverflow;
    }

    /** The name given with the source or sink. */
    public String getName() { return name; }
    /** True for a network source (receive), false for a sink (send). */
    public boolean isInput() { return input; }
    /** "host:port" of the sending side, or null while not connected. */
    public String getSourceAddress() { return sourceAddress; }
    /** "host:port" of the receiving side, or null while not connected. */
    public String getDestinationAddress() { return destinationAddress; }
    /** Payload bytes since open. */
    public long getBytes() { return bytes; }
    /** Packets since open. */
    public long getPackets() { return packets; }
    /** Bits a second over the last interval. */
    public double getBitRate() { return bitRate; }
    /** Packets missing in the sequence (receive side). */
    public long getPacketsLost() { return packetsLost; }
    /** Packets dropped because the send queue was full. */
    public long getPacketOverflow() { return packetOverflow; }
}
