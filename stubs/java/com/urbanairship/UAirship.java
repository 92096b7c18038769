/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

/**
 * The SDK's entry point. The real SDK takes off from its own manifest provider; this stand-in takes
 * off on first use with the running application. Tags and the named user are kept on the device;
 * nothing is sent to a push service.
 */
public class UAirship {
    private static volatile UAirship shared;
    private static Context applicationContext;

    private final AirshipChannel channel;
    private final PushManager pushManager;
    private final NamedUser namedUser;

    private UAirship(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.urbanairship.preferences", Context.MODE_PRIVATE);
        channel = new AirshipChannel(preferences);
        namedUser = new NamedUser(preferences);
        pushManager = new PushManager(namedUser);
    }

    /** Takes off with the application; later calls keep the first instance. */
    public static synchronized UAirship takeOff(Application application) {
        if (shared == null) {
            applicationContext = application.getApplicationContext();
            shared = new UAirship(applicationContext);
        }
        return shared;
    }

    /** The shared instance. */
    public static UAirship shared() {
        UAirship airship = shared;
        // When takeOff has never run, the SDK's shared() throws IllegalStateException; this stub
        // takes off here instead, with the application found by getApplicationContext().
        return airship != null ? airship : takeOff((Application) getApplicationContext());
    }

    public static Context getApplicationContext() {
        // Before takeoff the SDK throws IllegalStateException; this stub asks ActivityThread for
        // the current application and throws only if that lookup fails.
        if (applicationContext == null) {
            try {
                Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                applicationContext = ((Application) application).getApplicationContext();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Takeoff must be called first.", e);
            }
        }
        return applicationContext;
    }

    /** The channel (tags, channel id). */
    public AirshipChannel getChannel() {
        return channel;
    }

    /** The push manager. */
    public PushManager getPushManager() {
        return pushManager;
    }

    /** The named user. */
    public NamedUser getNamedUser() {
        return namedUser;
    }
}
