/*
 * Carries a single validity flag from a validation check.
 */
package data.validation;

public class ValidationResult {
    public boolean valid;

    public ValidationResult(String errorMessage, boolean valid) {
        this.valid = valid;
    }
}
