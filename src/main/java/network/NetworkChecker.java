/*
 * Reads connectivity from ConnectivityManager's active network. isConnected answers once;
 * observeConnectivity wraps a connectivity broadcast receiver in an Observable, and
 * observeConnection and observeNetwork are an alias of it and an inverted view of it.
 */
package network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import koin.locator.ServiceLocator;
import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Tells whether the device has a connected network, once or as a stream of changes.
 */
public class NetworkChecker {

    public boolean isConnected(Context context) {
        // A null context, or a missing connectivity service, counts as offline rather than
        // failing.
        if (context == null) {
            return false;
        }
        ConnectivityManager manager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * The same check on the application context that Koin holds.
     */
    public static boolean isConnected() {
        // Builds a throwaway checker and takes its context from the service locator.
        return new NetworkChecker().isConnected(ServiceLocator.get(Context.class));
    }

    /**
     * Emits the current state, then each change, until unsubscribed.
     */
    public Observable<Boolean> observeConnectivity(final Context context) {
        // Unlike isConnected, this needs a non-null context; the application context keeps
        // registration and unregistration on one object that outlives any activity.
        final Context appContext = context.getApplicationContext();
        // LATEST keeps only the newest value for a slow subscriber, and distinctUntilChanged drops
        // repeats, so broadcasts giving true, true, false emit only true, false.
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                final BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        emitter.onNext(isConnected(appContext));
                    }
                };
                // The current state goes out before registering, so a subscriber gets a value at
                // once.
                emitter.onNext(isConnected(appContext));
                appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        // Runs on unsubscribe, so the receiver stays registered only while someone
                        // is subscribed.
                        appContext.unregisterReceiver(receiver);
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST).distinctUntilChanged();
    }

    public Observable<Boolean> observeConnection(Context context) {
        return observeConnectivity(context);
    }

    /**
     * Whether the screen waits for a network: true while offline (the upgrade screen shows its
     * spinner), false once connected.
     */
    public Observable<Boolean> observeNetwork(Context context) {
        return observeConnectivity(context).map(new rx.functions.Func1<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean connected) {
                // Example: offline gives true, connected gives false.
                return !connected;
            }
        });
    }
}
