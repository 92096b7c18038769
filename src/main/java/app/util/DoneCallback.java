/*
 * Callback interface with one method, signalling that work has finished.
 */
package app.util;

public interface DoneCallback {
    void onDone();
}
