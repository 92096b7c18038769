/*
 * Shows a Material dialog, built from the caller's string resources, that blocks a curbside
 * check-in until the order is paid and leaves the payment to the caller's callback.
 */
package app.util

import android.app.Activity
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

/**
 * Tells the user an order must be paid before a curbside check-in; the pay button runs onPay,
 * the cancel button only closes the dialog.
 */
fun showErrorDialogOrderMustBePaidForDalratroCheckIn(
    context: Activity,
    @StringRes titleRes: Int,
    @StringRes payButtonRes: Int,
    @StringRes cancelButtonRes: Int,
    onPay: () -> Unit
) {
    // show builds and displays the dialog in one call and this function returns nothing, so the
    // caller holds no reference to dismiss it.
    MaterialDialog(context).show {
        title(titleRes)
        positiveButton(payButtonRes) { onPay() }
        negativeButton(cancelButtonRes)
    }
}
