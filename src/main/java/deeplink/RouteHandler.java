/*
 * Each route gets one method: the router passes the Context and the full incoming Uri, and the
 * handler returns nothing.
 */
package deeplink;

import android.content.Context;
import android.net.Uri;

/**
 * Handles one route of RouterActivity; implementations need a public no-argument constructor,
 * as the router creates them by reflection.
 */
public interface RouteHandler {
    void handle(Context context, Uri uri);
}
