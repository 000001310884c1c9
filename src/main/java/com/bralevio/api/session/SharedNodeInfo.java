package com.bralevio.api.session;

import com.bralevio.api.util.NodeInfo;

/**
 * A node that shares its resources with this node (session settings).
 */
public class SharedNodeInfo extends NodeInfo {

    /**
     * This adds nothing to NodeInfo; the type marks a node that shares resources.
     */
    public SharedNodeInfo(String nodeName, String hostnameOrAddress, boolean selected) {
        super(nodeName, hostnameOrAddress, selected);
    }

    /** Copy constructor. */
    public SharedNodeInfo(SharedNodeInfo other) {
        super(other);
    }
}
