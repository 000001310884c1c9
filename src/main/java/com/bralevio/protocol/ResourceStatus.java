package com.bralevio.protocol;

/**
 * The load of a node: CPU use and the bit rates of its streams, with moving averages and
 * standard deviations. A negative value means "not known".
 */
public class ResourceStatus {

    private String nodeName = null;
    /**
     * Statistics start at -1, meaning not known. Bit rates start at 0, so an unfilled status reads
     * as no traffic rather than unknown.
     */
    private double cpuUsage = -1;
    private double cpuAverage = -1;
    private double cpuStandardDeviation = -1;
    private double outgoingBitRate = 0;
    private double outgoingStandardDeviation = -1;
    private double incomingBitRate = 0;
    private double incomingStandardDeviation = -1;

    /** For JSON. */
    public ResourceStatus() {
    }

    /**
     * @param nodeName the node measured.
     * @param cpuUsage percent (0-100); cpuAverage its moving average; cpuSd the deviation.
     * @param outBitRate bits per second sent; outSd its deviation.
     * @param inBitRate bits per second received; inSd its deviation.
     */
    public ResourceStatus(String nodeName, double cpuUsage, double cpuAverage, double cpuSd,
                          double outBitRate, double outSd, double inBitRate, double inSd) {
        // Values are stored as given; nothing checks the 0-100 range or the sign.
        this.nodeName = nodeName;
        this.cpuUsage = cpuUsage;
        this.cpuAverage = cpuAverage;
        this.cpuStandardDeviation = cpuSd;
        this.outgoingBitRate = outBitRate;
        this.outgoingStandardDeviation = outSd;
        this.incomingBitRate = inBitRate;
        this.incomingStandardDeviation = inSd;
    }

    public String getNodeName() {
        return nodeName;
    }

    public double getCpuUsage() {
        return cpuUsage;
    }

    public double getCpuAverage() {
        return cpuAverage;
    }

    public double getCpuStandardDeviation() {
        return cpuStandardDeviation;
    }

    public double getOutgoingBitRate() {
        return outgoingBitRate;
    }

    public double getOutgoingStandardDeviation() {
        return outgoingStandardDeviation;
    }

    public double getIncomingBitRate() {
        return incomingBitRate;
    }

    public double getIncomingStandardDeviation() {
        return incomingStandardDeviation;
    }

    @Override
    public String toString() {
        // The two bit-rate deviations are not printed. A "not known" value prints as it is, so a
        // missing CPU reading shows as "CPU -1.0%".
        return String.format("%s: CPU %.1f%% (avg %.1f, sd %.2f), out %.0f bps, in %.0f bps", //$NON-NLS-1$
            nodeName, cpuUsage, cpuAverage, cpuStandardDeviation, outgoingBitRate, incomingBitRate);
    }
}
