/*
 * Accepts a Uri only when it is non-null, has a scheme and prints as a non-empty string.
 */
package util;

import android.net.Uri;

/**
 * Tells a link the app can route from an empty or missing one.
 */
public class UriValidator {
    public static boolean isValid(Uri uri) {
        return uri != null && uri.getScheme() != null && !uri.toString().isEmpty();
    }
}
