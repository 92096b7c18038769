/*
 * Callback contract for a three-way choice: confirm, dismiss or cancel.
 */
package app.callback

interface ActionListener {
    fun onConfirm()
    fun onDismiss()
    fun onCancel()
}
