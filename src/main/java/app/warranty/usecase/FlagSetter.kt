/*
 * Contract for setting a single boolean flag; it returns nothing.
 */
package app.warranty.usecase

interface FlagSetter {
    fun setFlag(flag: Boolean)
}
