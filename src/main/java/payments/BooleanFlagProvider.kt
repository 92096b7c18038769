/*
 * A single on/off switch, read by calling the provider as a function.
 */
package payments

interface BooleanFlagProvider {
    operator fun invoke(): Boolean
}
