/*
 * Single-method callback that hands one string result to the listener.
 */
package app.api;

public interface StringResultListener {
    void onResult(String t);
}
