/*
 * Callback interface that receives a URL chosen by the user.
 */
package app.util;

public interface UrlCallback {
    void onUrlSelected(String url);
}
