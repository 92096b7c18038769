/*
 * Static logging entry points that check the backend's level, then pass a tag and text to the one
 * LogBackend chosen when the class loads. Methods that take a Class use its simple name as the
 * tag, and the others use the given tag unchanged. The format variants call String.format only
 * after the level check, so filtered calls do no formatting. With AndroidLogger at its WARN level,
 * the debug and verbose methods print nothing.
 */
package app.log;

import android.util.Log;

/**
 * Stateless logging facade on top of the project's LogBackend implementation.
 */
public class Logs {

  /**
   * Set once in the static block to the AndroidLogger instance; nothing in this class replaces it.
   */
  private static LogBackend logger;

  static {
    logger = AndroidLogger.getInstance();
  }

  /**
   * For example, errorForClass(Foo.class, "x") checks ERROR, then logs under the tag "Foo", which
   * AndroidLogger prints as "unknown:Foo".
   */
  public static void errorForClass(Class<?> category, String message) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logError(classTag(category), message);
    }
  }

  /**
   * Goes to logFailureWithCause, while errorForClassWithCause below goes to logErrorWithCause;
   * AndroidLogger prints both at ERROR with the stack trace.
   */
  public static void errorForClassCause(Class<?> category, String message, Throwable throwable) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logFailureWithCause(classTag(category), message, throwable);
    }
  }

  public static void errorForClassWithCause(Class<?> category, String message, Throwable throwable) {
    if (logger.isLoggable(Log.ERROR))
      logger.logErrorWithCause(classTag(category), message, throwable);
  }

  public static void errorForClassFormat(Class<?> category, String message, Object... variables) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logError(classTag(category), formatMessage(message, variables));
    }
  }

  /**
   * The throwable comes before the format because the varargs must be the last parameter.
   */
  public static void errorForClassCauseFormat(Class<?> category, Throwable throwable, String message, Object... args) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logFailureWithCause(classTag(category), formatMessage(message, args), throwable);
    }
  }

  public static void errorTagged(String category, String message) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logError(category, message);
    }
  }

  public static void errorTaggedWithCause(String category, String message, Throwable throwable) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logFailureWithCause(category, message, throwable);
    }
  }

  public static void errorTaggedFormat(String category, String format, Object... args) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logError(category, formatMessage(format, args));
    }
  }

  /**
   * Goes to logFailure, which AndroidLogger prints at ERROR just like logError.
   */
  public static void failureTagged(String category, String message) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logFailure(category, message);
    }
  }

  /**
   * Traced with AndroidLogger: isLoggable(Log.DEBUG) compares WARN (5) <= DEBUG (3), which is
   * false, so nothing is formatted or printed.
   */
  public static void debugForClassWithArg(Class<?> category, String format, Object arg) {
    if (logger.isLoggable(Log.DEBUG)) {
      logger.logDebug(classTag(category), formatMessage(format, arg));
    }
  }

  public static void verboseForClass(Class<?> category, String message) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(classTag(category), message);
    }
  }

  public static void verboseForClassWithArg(Class<?> category, String format, Object arg) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(classTag(category), formatMessage(format, arg));
    }
  }

  public static void verboseForClassWithTwoArgs(
    Class<?> category, String format, Object arg1, Object arg2
  ) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(classTag(category), formatMessage(format, arg1, arg2));
    }
  }

  /**
   * VERBOSE is checked here and again inside verboseForClass before anything is printed.
   */
  public static void verboseForClassWithThreeArgs(
    Class<?> category, String format, Object arg1, Object arg2, Object arg3
  ) {
    if (isLoggable(Log.VERBOSE)) {
      verboseForClass(category, formatMessage(format, arg1, arg2, arg3));
    }
  }

  public static void verboseForClassWithFourArgs(
    Class<?> category, String format, Object arg1, Object arg2, Object arg3, Object arg4
  ) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(classTag(category), formatMessage(format, arg1, arg2, arg3, arg4));
    }
  }

  public static void verboseForClassFormat(Class<?> category, String format, Object... args) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(classTag(category), formatMessage(format, args));
    }
  }

  public static void verboseFormat(String category, String format, Object... args) {
    if (logger.isLoggable(Log.VERBOSE)) {
      logger.logVerbose(category, formatMessage(format, args));
    }
  }

  public static void warnForClass(Class<?> category, String message) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarn(classTag(category), message);
    }
  }

  public static void warnForClassWithCause(Class<?> category, String cause, Throwable throwable) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarnWithCause(classTag(category), cause, throwable);
    }
  }

  public static void warnForClassFormat(Class<?> category, String format, Object... args) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarn(classTag(category), formatMessage(format, args));
    }
  }

  /**
   * Same two-step check: WARN is tested here and again in warnForClassWithCause.
   */
  public static void warnForClassCauseFormat(Class<?> category, Throwable cause, String format, Object... args) {
    if (isLoggable(Log.WARN))
      warnForClassWithCause(category, formatMessage(format, args), cause);
  }

  public static void warnTagged(String category, String message) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarn(category, message);
    }
  }

  public static void warnTaggedWithCause(String category, String cause, Throwable throwable) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarnWithCause(category, cause, throwable);
    }
  }

  public static void warnTaggedFormat(String category, String format, Object... args) {
    if (logger.isLoggable(Log.WARN)) {
      logger.logWarn(category, formatMessage(format, args));
    }
  }

  public static void failureTaggedFormat(String category, String format, Object... args) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logFailure(category, formatMessage(format, args));
    }
  }

  public static void warnWithCauseFormat(String category, Throwable cause, String format, Object... args) {
    if (logger.isLoggable(Log.WARN))
      logger.logWarnWithCause(category, formatMessage(format, args), cause);
  }

  /**
   * Goes to logErrorWithCause, which prints at ERROR with the stack trace.
   */
  public static void failureTaggedWithCause(String category, String message, Throwable throwable) {
    if (logger.isLoggable(Log.ERROR)) {
      logger.logErrorWithCause(category, message, throwable);
    }
  }



  /**
   * A null Locale means String.format applies no localization. For example, formatMessage("%d of
   * %s", 3, "x") gives "3 of x"; a format that needs more arguments than it is given throws an
   * IllegalFormatException from the log method that called it.
   */
  private static String formatMessage(String format, Object... args) {
    return String.format(null, format, args);
  }

  /**
   * Uses only the simple name, so classes with the same simple name in different packages share a
   * tag.
   */
  private static String classTag(Class<?> category) {
    return category.getSimpleName();
  }

  public static void debugMessage(String category, String message) {
    if (logger.isLoggable(Log.DEBUG)) {
      logger.logDebug(category, message);
    }
  }

  public static void debugWithCause(String category, String message, Throwable cause) {
    if (logger.isLoggable(Log.DEBUG)) {
      logger.logDebugWithCause(category, message, cause);
    }
  }

  public static void debugWithArg(String category, String format, Object arg) {
    if (logger.isLoggable(Log.DEBUG)) {
      logger.logDebug(category, formatMessage(format, arg));
    }
  }



  /**
   * Asks the backend directly, so a caller can skip building costly arguments when the level is
   * filtered out.
   */
  public static boolean isLoggable(int severity) {
    return logger.isLoggable(severity);
  }
}
