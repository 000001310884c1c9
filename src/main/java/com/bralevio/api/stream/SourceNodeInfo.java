package com.bralevio.api.stream;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.api.util.NodeInfo;

/**
 * A node whose streams this node may receive (stream settings).
 */
public class SourceNodeInfo extends NodeInfo {

    public SourceNodeInfo(String nodeName, String hostnameOrAddress, boolean selected) {
        super(nodeName, hostnameOrAddress, selected);
    }

    /** Copy constructor. */
    public SourceNodeInfo(SourceNodeInfo other) {
        super(other);
    }

    /**
     * Looks up the name of a source node in the settings' table.
     * @param address a host name or address.
     * @return the node name of the first row with that address; the address itself when there
     *     is none.
     */
    public static String getSourceNodeName(String address) {
        // A null address gives null, not a lookup.
        if (address == null) {
            return null;
        }
        SourceNodeInfo[] infArray = SystemProperty.getCurrentProperty().getStmSourceNodeInfoArray();
        if (infArray != null) {
            for (SourceNodeInfo inf : infArray) {
                // Addresses match ignoring case; a matching row without a name is passed over, so
                // a later row may supply it.
                if (address.equalsIgnoreCase(inf.getHostnameOrAddress())
                    && inf.getNodeName() != null) {
                    return inf.getNodeName();
                }
            }
        }
        // An address with no named row is shown as it is.
        return address;
    }
}
