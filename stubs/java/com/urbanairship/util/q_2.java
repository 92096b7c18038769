/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.util;

/**
 * Holder of the network monitor's listener type (the app's copy of the monitor is
 * app.core.NetworkMonitor).
 */
public final class q_2 {
    private q_2() {
    }

    /** Told whether a network is connected. */
    public interface a_2 {
        void a(boolean isConnected);
    }
}
