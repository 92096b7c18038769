/*
 * Declares an invokable source that returns a list of integer account numbers.
 */
package app.account.usecase

interface AccountNumberListProvider{
    operator fun invoke(): List<Int>
}
