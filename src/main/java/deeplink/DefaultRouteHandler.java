/*
 * Fallback route that hands the whole incoming Uri to a new app.deeplink.DeepLinkHandler on every
 * call, keeping no state between links.
 */
package deeplink;

import android.content.Context;
import android.net.Uri;

import app.deeplink.DeepLinkHandler;

/**
 * Any route the router does not know: the location is another brand's app, which is launched
 * with the link's query.
 */
public class DefaultRouteHandler implements RouteHandler {

    public DefaultRouteHandler() {
    }

    @Override
    public void handle(Context context, Uri uri) {
        new DeepLinkHandler().handleDeepLink(context, uri);
    }
}
