/*
 * Defines the sink that Logs writes to: one method per severity, each with and without a Throwable
 * cause, plus a level check.
 */
package app.log;

/**
 * Backend logging implementations must implement this interface.
 */
public interface LogBackend {

  void logDebug(String category, String message);

  void logDebugWithCause(String category, String message, Throwable cause);

  void logError(String category, String message);

  void logErrorWithCause(String category, String message, Throwable cause);

  void logFailure(String category, String message);

  void logFailureWithCause(String category, String message, Throwable cause);

  void logVerbose(String category, String message);

  void logWarn(String category, String message);

  void logWarnWithCause(String category, String message, Throwable cause);

  /**
   * Callers ask this before logging, passing an android.util.Log priority such as Log.WARN.
   */
  boolean isLoggable(int level);
}
