/*
 * Reports network connectivity changes to one ConnectionListener through a ConnectivityManager
 * callback. setListener stores the listener and then calls registerCallback. From then on the
 * system's onAvailable reaches the listener as true and onLost as false. registerCallback returns
 * early once callbackRegistered is set. A registration that throws SecurityException leaves the
 * flag false, so a later call tries again.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.urbanairship.UAirship;
import com.urbanairship.util.NetworkMonitor.ConnectionListener;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkMonitor {

    /**
     * May be null; events that arrive while it is null are dropped.
     */
    private ConnectionListener listener;

    private boolean callbackRegistered;

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            if (listener != null) {
                listener.onConnectionChange(true);
            }
        }

        @Override
        public void onLost(@NonNull Network network) {
            if (listener != null) {
                listener.onConnectionChange(false);
            }
        }
    };

    public void registerCallback() {
        if (callbackRegistered) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) UAirship.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // API 24 and up tracks only the system default network. Older versions get events for
            // any network offering internet capability.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
            else {
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback);
            }
            callbackRegistered = true;
        }
        catch (SecurityException e) {
            // Registering needs the network-state permission. Without it, the exception is logged
            // and the monitor stays unregistered.
            com.urbanairship.Logger.warn(e, "NetworkMonitor failed to register network callback!");
        }
    }

    /**
     * The callback is registered only once, so setting the listener more than once only replaces
     * the listener.
     */
    public void setListener(ConnectionListener listener) {
        // Assigned before registering so that the callback, once live, already forwards to this
        // listener.
        this.listener = listener;
        registerCallback();
    }
}
