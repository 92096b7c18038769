/*
 * Writes log lines to the Android log, prefixing each category with a fixed tag and appending the
 * stack trace when a cause is given. The write methods print without checking the level; filtering
 * is left to callers, which ask isLoggable first, as Logs does.
 */
package app.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * LogBackend implementation that writes through android.util.Log.
 */
public class AndroidLogger implements LogBackend {

  /**
   * One shared instance; the private constructor stops any other from being made.
   */
  public static final AndroidLogger INSTANCE = new AndroidLogger();

  /**
   * Nothing in this class changes it, so every line is tagged "unknown:" plus the category.
   */
  private String tag = "unknown";

  /**
   * Lowest severity that isLoggable accepts, fixed at WARN here.
   */
  private int level = Log.WARN;

  private AndroidLogger() {}

  public static AndroidLogger getInstance() {
    return INSTANCE;
  }

  private static String formatWithTrace(String message, Throwable cause) {
    // With a null cause the trace is empty, so the result is the message followed by a newline.
    return message + '\n' + stackTraceToString(cause);
  }

  private static String stackTraceToString(Throwable cause) {
    if (cause == null) {
      return "";
    }

    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    cause.printStackTrace(pw);
    return sw.toString();
  }

  private String tagged(String category) {
    // For example, category "Net" becomes "unknown:Net"; with a null tag the category is used
    // alone.
    if (tag != null) {
      return (tag + ':' + category);
    } else {
      return category;
    }
  }

  private void printLine(int level, String category, String message) {
    Log.println(level, tagged(category), message);
  }

  private void printLineWithCause(int level, String category, String message, Throwable cause) {
    Log.println(level, tagged(category), formatWithTrace(message, cause));
  }

  @Override
  public void logErrorWithCause(String category, String message, Throwable cause) {
    printLineWithCause(Log.ERROR, category, message, cause);
  }

  @Override
  public void logWarn(String category, String message) {
    printLine(Log.WARN, category, message);
  }

  @Override
  public void logWarnWithCause(String category, String message, Throwable cause) {
    printLineWithCause(Log.WARN, category, message, cause);
  }

  @Override
  public void logError(String category, String message) {
    printLine(Log.ERROR, category, message);
  }

  @Override
  public void logVerbose(String category, String message) {
    printLine(Log.VERBOSE, category, message);
  }

  @Override
  public void logFailure(String category, String message) {
    printLine(Log.ERROR, category, message);
  }

  @Override
  public void logFailureWithCause(String category, String message, Throwable cause) {
    printLineWithCause(Log.ERROR, category, message, cause);
  }

  @Override
  public void logDebug(String category, String message) {
    printLine(Log.DEBUG, category, message);
  }

  @Override
  public void logDebugWithCause(String category, String message, Throwable cause) {
    printLineWithCause(Log.DEBUG, category, message, cause);
  }

  @Override
  public boolean isLoggable(int level) {
    // Android priorities rise with severity, from VERBOSE (2) to ERROR (6). At WARN (5),
    // isLoggable(Log.ERROR) is true and isLoggable(Log.DEBUG) is false.
    return (this.level <= level);
  }
}
