package com.bralevio.api.util;

import com.bralevio.api.system.SystemProperty;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The identity of this host on the network.
 */
public final class LocalId {

    private static final String LOOPBACK = "127.0.0.1"; //$NON-NLS-1$

    private LocalId() {
    }

    /**
     * Returns the addresses of this host's network interfaces that are up: IPv4 ones and global
     * IPv6 ones, loopback included. The configured local address is added when it is another
     * loopback address (such as 127.0.0.2, which reaches this host too).
     * @return the addresses as text, never empty.
     */
    public static String[] getIpAddresses() {
        List<String> lsAddr = new ArrayList<String>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp()) {
                    continue;
                }
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // IPv6 link-local and scoped addresses are skipped because their text carries
                    // a "%scope" suffix and they reach only one link.
                    if (addr instanceof Inet6Address && (addr.isLinkLocalAddress()
                        || ((Inet6Address) addr).getScopeId() != 0)) {
                        continue;
                    }
                    String text = addr.getHostAddress();
                    // One address can sit on several interfaces. The list keeps the first
                    // occurrence and the order of discovery.
                    if (!lsAddr.contains(text)) {
                        lsAddr.add(text);
                    }
                }
            }
        } catch (SocketException ex) {
            Log.warning(ex);
        }
        if (!lsAddr.contains(LOOPBACK)) {
            lsAddr.add(LOOPBACK);
        }
        String confAddr = SystemProperty.getCurrentProperty().getSysLocalIpAddress();
        // The configured address is added only when it is a loopback literal; any other configured
        // address is left out.
        if (confAddr != null && !lsAddr.contains(confAddr) && isLoopback(confAddr)) {
            lsAddr.add(confAddr);
        }
        return lsAddr.toArray(new String[0]);
    }

    /** Tells whether a literal address is a loopback one, without a name lookup. */
    private static boolean isLoopback(String addr) {
        // Only literal IPv4 or IPv6 text passes, so getByName below never does a name lookup for a
        // host name.
        if (!addr.matches("[0-9.]+|[0-9a-fA-F:]*:[0-9a-fA-F:.]*")) { //$NON-NLS-1$
            return false;
        }
        try {
            return InetAddress.getByName(addr).isLoopbackAddress();
        } catch (UnknownHostException ex) {
            return false;
        }
    }
}
