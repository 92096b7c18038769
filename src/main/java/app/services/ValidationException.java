/*
 * Checked Throwable carrying a list of error strings; catch (Exception) blocks won't catch it.
 */
package app.services;

import java.util.List;

public class ValidationException extends Throwable {
    private final List<String> errors;

    public ValidationException(List<String> errors) {
        this.errors = errors;
    }

    public List<String> getErrors() {
        return errors;
    }
}
