/*
 * Contract for reading first and last names as non-null strings.
 */
package app.account.usecase

interface NameProvider{
    fun firstName(): String
    fun lastName(): String
}
