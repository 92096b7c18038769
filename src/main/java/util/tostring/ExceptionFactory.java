/*
 * Builds a RuntimeException with the message "label: parent message" and the parent as its cause.
 */
package util.tostring;

public class ExceptionFactory {

  public static RuntimeException wrap(String label, Throwable parent) {
    RuntimeException re = new RuntimeException(label + ": " + parent.getMessage());
    re.initCause(parent);
    return re;
  }

}
