package com.bralevio.api.util;

/**
 * A node listed in the settings (relay server, shared node, source node): a name, a host name or
 * address, and whether the row is selected for use.
 */
public class NodeInfo {

    private String nodeName;
    private String hostnameOrAddress;
    private boolean selected;

    public NodeInfo(String nodeName, String hostnameOrAddress, boolean selected) {
        this.nodeName = nodeName;
        this.hostnameOrAddress = hostnameOrAddress;
        this.selected = selected;
    }

    /** Copy constructor. */
    public NodeInfo(NodeInfo other) {
        // Strings cannot change, so sharing them still leaves the copy independent of the
        // original.
        this(other.nodeName, other.hostnameOrAddress, other.selected);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getHostnameOrAddress() {
        return hostnameOrAddress;
    }

    public void setHostnameOrAddress(String hostnameOrAddress) {
        this.hostnameOrAddress = hostnameOrAddress;
    }

    /** Returns the address to connect to (the host name or address as entered). */
    public String getNodeAddress() {
        return hostnameOrAddress;
    }

    /** The text shown in combo boxes: the node name. */
    @Override
    public String toString() {
        // Falls back to the address, and to "null" when both are null, so the combo never shows an
        // empty row from a null name.
        return nodeName != null ? nodeName : String.valueOf(hostnameOrAddress);
    }
}
