/*
 * Supplies a form URL when the provider is called as a function.
 */
package payments

interface FormUrlProvider {
    operator fun invoke(): String
}
