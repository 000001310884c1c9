package com.bralevio.api.session;

import com.bralevio.api.util.NodeInfo;

/**
 * A relay (portal) server in the settings. relayEnabled tells whether streams of a session
 * opened there go through the server.
 */
public class RelayServerInfo extends NodeInfo {

    /**
     * Not final, because setRelayEnabled can change the setting after the server info is built.
     */
    private boolean relayEnabled;

    public RelayServerInfo(String nodeName, String hostnameOrAddress, boolean selected,
            boolean relayEnabled) {
        super(nodeName, hostnameOrAddress, selected);
        this.relayEnabled = relayEnabled;
    }

    /** Copy constructor. */
    public RelayServerInfo(RelayServerInfo other) {
        // NodeInfo copies the node fields, then the flag is copied, so changing the copy's flag
        // leaves the other object as it was.
        super(other);
        this.relayEnabled = other.relayEnabled;
    }

    public boolean isRelayEnabled() {
        return relayEnabled;
    }

    public void setRelayEnabled(boolean relayEnabled) {
        this.relayEnabled = relayEnabled;
    }
}
