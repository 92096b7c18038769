/*
 * Declares an invokable source of a region code, which may be null.
 */
package app.account.usecase

interface RegionCodeProvider{
     operator fun invoke(): String?
}
