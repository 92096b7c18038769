/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.util;

/**
 * The network monitor; this stand-in holds only its listener type (the app's copy of the monitor
 * is app.core.NetworkMonitor).
 */
public final class NetworkMonitor {
    private NetworkMonitor() {
    }

    /** Told whether a network is connected. */
    public interface ConnectionListener {
        void onConnectionChange(boolean isConnected);
    }
}
