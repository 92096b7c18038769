/*
 * Callback that receives a single Boolean result through onResult.
 */
package app.account.usecase

interface BooleanCallback {
    fun onResult(result: Boolean)
}
