/*
 * Receives the untyped result of a LookupTask on the main thread, to be cast according to the
 * lookup mode.
 */
package app.refrigerant;

public interface ResultListener {
  void onResult(Object result);
}
