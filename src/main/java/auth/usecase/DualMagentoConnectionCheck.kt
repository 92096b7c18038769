/*
 * Boolean check that M2EnabledUserCheckImpl evaluates first, before its login-state checks.
 */
package auth.usecase

internal interface DualMagentoConnectionCheck {
    fun invoke(): Boolean
}
