/*
 * Builds and shows popup dialogs with the material-dialogs library: each top-level function makes
 * a new MaterialDialog, sets a title, message, buttons or a single-choice list, then shows it.
 * Callers pass string resource ids or ready text plus lambdas, and a button tap or list pick calls
 * back into those lambdas. List pickers pass back either the zero-based index of the chosen item
 * or the item's own text, depending on the function. The functions near the end are aliases that
 * forward to the earlier builders. createBackgroundDialog is the exception: it returns an
 * AlertDialog that has not been shown. JvmName makes Java callers see all of these as static
 * methods of MaterialDialogs.
 */
@file:JvmName("MaterialDialogs")

package app.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.selveno.presentation.R
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The third lambda argument of listItemsSingleChoice is the chosen item's text, so
 * requestPartsList gets the label itself rather than its position. cancelOnTouchOutside(false)
 * stops a stray outside tap from closing the list, but Back can still cancel it, in which case the
 * callback never runs.
 */
fun showSingleChoiceList(context: Activity, models: List<String>, title: String, requestPartsList: (String) -> Unit) {
    MaterialDialog(context)
        .title(text = title)
        .cancelOnTouchOutside(false)
        .listItemsSingleChoice(items = models) { _, _, which ->
            requestPartsList(which.toString())
        }
        .show()
}

/**
 * The message resource is used as the title and no body text is set. positiveButton() is given no
 * label resource.
 */
fun showMessage(context: Context, messageRes: Int) {
    MaterialDialog(context).apply {
        title(messageRes)
        positiveButton()
        show()
    }
}

/**
 * No title is set here: only a body message and one labelled button, which just closes the dialog.
 */
fun showTitledMessage(context: Context, messageRes: Int, buttonRes: Int) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes)
        show()
    }
}

/**
 * The callback runs only from the positive button; closing the dialog any other way skips it.
 */
fun showConfirmDialog(context: Context, messageRes: Int, buttonRes: Int, callback: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { callback() }
        show()
    }
}

fun showThreeTextDialog(context: Context, titleRes: Int, messageRes: Int, buttonRes: Int) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(messageRes)
        positiveButton(buttonRes)
        show()
    }
}

/**
 * Cancel is placed on the neutral button, not the negative one. Each button runs its own lambda,
 * and closing with Back runs neither.
 */
fun showRetryDialog(
    context: Activity,
    @StringRes messageRes: Int,
    @StringRes retryRes: Int,
    @StringRes cancelRes: Int,
    retryClickEvent: () -> Unit,
    cancelClickEvent: () -> Unit
) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(retryRes) { retryClickEvent() }
        neutralButton(cancelRes) { cancelClickEvent() }
        show()
    }
}

/**
 * The callback gets the zero-based index into productsResultStrings; for example, picking the
 * third entry passes 2. The caller must therefore index a list in the same order it passed in.
 */
fun showProductChoiceList(
    context: Activity,
    titleRes: Int,
    productsResultStrings: List<String>,
    setupViewForProductFoundOnServerData: (Int) -> Unit
) {
    MaterialDialog(context).apply {
        title(titleRes)
        cancelOnTouchOutside(false)
        listItemsSingleChoice(items = productsResultStrings) { _, index, _ ->
            setupViewForProductFoundOnServerData(index)
        }
        show()
    }
}

/**
 * lifecycleOwner binds the dialog to the activity's lifecycle so the dialog is dismissed when the
 * activity is destroyed. The same dialog is returned so calls can be chained.
 */
fun applyDialogToActivity(materialDialog: MaterialDialog, activity: AppCompatActivity): MaterialDialog {
    return materialDialog.lifecycleOwner(activity)
}

/**
 * cancelable(false) blocks Back and outside taps, so the button is the only way out. The button
 * dismisses the dialog first and then finishes the activity.
 */
fun showFinishDialog(context: Activity, messageRes: Int, buttonRes: Int) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { dialog ->
            dialog.dismiss()
            context.finish()
        }
        cancelable(false)
        show()
    }
}

/**
 * With cancelable(false) a user can only leave through the button, which runs positiveFunction.
 */
fun showPositiveDialog(context: Activity, messageRes: Int, buttonRes: Int, positiveFunction: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { positiveFunction() }
        cancelable(false)
        show()
    }
}

/**
 * Only two buttons are added. The negative one cancels the dialog without running anything, and
 * cancelable(false) keeps the dialog open against Back and outside taps.
 */
fun showThreeButtonDialog(context: Activity, messageRes: Int, positiveRes: Int, negativeRes: Int, positiveFunction: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(positiveRes) { positiveFunction() }
        negativeButton(negativeRes) { it.cancel() }
        cancelable(false)
        show()
    }
}

/**
 * As in the product list, the callback receives the picked index, here into accountStrings.
 */
fun showAccountChoiceList(context: Activity, accountStrings: List<String>, titleRes: Int, getCustomerInformation: (Int) -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        cancelOnTouchOutside(false)
        listItemsSingleChoice(items = accountStrings) { _, index, _ ->
            getCustomerInformation(index)
        }
        show()
    }
}

fun showSignInDialog(context: Context, messageRes: Int, buttonRes: Int, signInForPricingClicked: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { signInForPricingClicked() }
        show()
    }
}

/**
 * Texts come from fixed resources. The negative button runs handlerCancel, but Back or an outside
 * tap closes the dialog without calling either handler.
 */
fun showProceedCancelDialog(context: Context, handlerProceed: () -> Unit, handlerCancel: () -> Unit) {
    MaterialDialog(context).apply {
        message(R.string.proceed_dialog_message)
        positiveButton(R.string.proceed_dialog_positive) { handlerProceed() }
        negativeButton(R.string.proceed_dialog_negative) { handlerCancel() }
        show()
    }
}

/**
 * The negative button has no handler and only closes the dialog.
 */
fun showUpdateAppDialog(context: Activity, openUpdateApp: () -> Unit) {
    MaterialDialog(context).apply {
        message(R.string.update_app_message)
        positiveButton(R.string.update_app_positive) { openUpdateApp() }
        negativeButton(R.string.update_app_negative)
        show()
    }
}

/**
 * Unlike the other account list, outside taps may close this one, and then storeCustomerInfo is
 * not called.
 */
fun showCustomerInfoList(context: Activity, title: String, accountStrings: List<String>, storeCustomerInfo: (Int) -> Unit) {
    MaterialDialog(context).apply {
        title(text = title)
        listItemsSingleChoice(items = accountStrings) { _, index, _ ->
            storeCustomerInfo(index)
        }
        show()
    }
}

/**
 * There are three outcomes. Save runs saveFromPopup, discard on the neutral button runs
 * discardFromPopup, and the negative button only closes the dialog.
 */
fun showSaveDiscardDialog(
    context: Activity,
    titleRes: Int,
    messageRes: Int,
    saveRes: Int,
    cancelRes: Int,
    discardRes: Int,
    saveFromPopup: () -> Unit,
    discardFromPopup: () -> Unit
) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(messageRes)
        positiveButton(saveRes) { saveFromPopup() }
        negativeButton(cancelRes)
        neutralButton(discardRes) { discardFromPopup() }
        show()
    }
}

/**
 * The message is ready text rather than a resource id, so the caller formats it before the call.
 */
fun showAhriLaunchDialog(context: Activity, titleRes: Int, message: String, positiveRes: Int, negativeRes: Int, launchAhriActivity: () -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(text = message)
        positiveButton(positiveRes) { launchAhriActivity() }
        negativeButton(negativeRes)
        show()
    }
}

fun showMessageDialog(context: Activity, titleRes: Int, message: String, buttonRes: Int) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(text = message)
        positiveButton(buttonRes)
        show()
    }
}

fun showProductFilterDialog(context: Context, titleRes: Int, messageString: String, positiveRes: Int, negativeRes: Int, productFilter: () -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(text = messageString)
        positiveButton(positiveRes) { productFilter() }
        negativeButton(negativeRes)
        show()
    }
}

fun showAhriMessageDialog(
    context: Activity,
    titleRes: Int,
    messageString: String,
    positiveRes: Int,
    negativeRes: Int,
    launchAhriActivity: () -> Unit
) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(text = messageString)
        positiveButton(positiveRes) { launchAhriActivity() }
        negativeButton(negativeRes)
        show()
    }
}

/**
 * Each findViewById is reached through ?., so if the buttons layout or a button is not found, that
 * description is skipped without an exception.
 */
fun showAhriSearchDialog(context: Activity, titleRes: Int, message: String, positiveRes: Int, negativeRes: Int, searchAhriProduct: () -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(text = message)
        positiveButton(positiveRes) { searchAhriProduct() }
        negativeButton(negativeRes)
        // Accessibility descriptions for the action buttons and the whole dialog
        view.buttonsLayout?.findViewById<Button>(R.id.md_button_positive)?.contentDescription =
            context.getString(R.string.search_positive_description)
        view.buttonsLayout?.findViewById<Button>(R.id.md_button_negative)?.contentDescription =
            context.getString(R.string.search_negative_description)
        view.contentDescription = context.getString(R.string.dialog_content_description)
        show()
    }
}

/**
 * Follows the same accessibility pattern as the search dialog but with one button. The
 * descriptions are assigned before show(), so they are in place when the dialog appears.
 */
fun showContentDescriptionDialog(context: Context, titleRes: Int, messageRes: Int, buttonRes: Int) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(messageRes)
        positiveButton(buttonRes)
        view.buttonsLayout?.findViewById<Button>(R.id.md_button_positive)?.contentDescription =
            context.getString(R.string.positive_button_description)
        view.contentDescription = context.getString(R.string.dialog_content_description)
        show()
    }
}

/**
 * A button tap runs its own action, and because the dialog then closes, onDismissAction runs as
 * well. Back or an outside tap runs only onDismissAction.
 */
fun showActionDialog(
    context: Activity,
    messageRes: Int,
    positiveRes: Int,
    negativeRes: Int,
    positiveAction: () -> Unit,
    negativeAction: () -> Unit,
    onDismissAction: () -> Unit
) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(positiveRes) { positiveAction() }
        negativeButton(negativeRes) { negativeAction() }
        onDismiss { onDismissAction() }
        show()
    }
}

fun showRefrigerantChoice(
    context: Activity,
    titleRes: Int,
    negativeRes: Int,
    refrigerantStrings: List<String>,
    updateRefrigerant: (Int, MaterialDialog) -> Unit
) {
    MaterialDialog(context).apply {
        title(titleRes)
        negativeButton(negativeRes)
        // waitForPositiveButton = false makes a tap on an item call back at once rather than
        // waiting for a positive button, which this dialog lacks. The dialog itself is passed to
        // updateRefrigerant so the callback can act on it.
        listItemsSingleChoice(items = refrigerantStrings, waitForPositiveButton = false) { dialog, index, _ ->
            updateRefrigerant(index, dialog)
        }
        show()
    }
}

/**
 * serialNumber is captured when the dialog is built and passed unchanged next to the chosen item's
 * text.
 */
fun showEntitlementSearchList(context: Activity, models: List<String>, title: String, serialNumber: String, performEntitlementSearch: (String, String) -> Unit) {
    MaterialDialog(context).apply {
        title(text = title)
        cancelOnTouchOutside(false)
        listItemsSingleChoice(items = models) { _, _, which ->
            performEntitlementSearch(which.toString(), serialNumber)
        }
        show()
    }
}

fun showServiceBenchLinkDialog(
    context: Activity,
    titleRes: Int,
    messageRes: Int,
    positiveRes: Int,
    negativeRes: Int,
    setLinkToServiceBenchSetting: () -> Unit
) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(messageRes)
        positiveButton(positiveRes) { setLinkToServiceBenchSetting() }
        negativeButton(negativeRes)
        show()
    }
}

fun showUnitExchangeDialog(
    context: Activity,
    messageRes: Int,
    positiveRes: Int,
    negativeRes: Int,
    unitExchangeEvent: () -> Unit
) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(positiveRes) { unitExchangeEvent() }
        negativeButton(negativeRes)
        show()
    }
}

fun showRemovePartDialog(context: Activity, messageRes: Int, positiveRes: Int, negativeRes: Int, removePart: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(positiveRes) { removePart() }
        negativeButton(negativeRes)
        show()
    }
}

/**
 * Passes the chosen model's text, not its index.
 */
fun showModelPickerDialog(context: Activity, models: List<String>, title: String, performEntitlementSearch: (String) -> Unit) {
    MaterialDialog(context).apply {
        title(text = title)
        cancelOnTouchOutside(false)
        listItemsSingleChoice(items = models) { _, _, which ->
            performEntitlementSearch(which.toString())
        }
        show()
    }
}

fun showAppSettingsDialog(context: Activity, launchApplicationDetailsSettings: () -> Unit) {
    MaterialDialog(context).apply {
        message(R.string.app_settings_message)
        positiveButton(R.string.app_settings_positive) { launchApplicationDetailsSettings() }
        show()
    }
}

/**
 * storeUserFirstTime runs only from the button; closing with Back or an outside tap leaves it
 * uncalled.
 */
fun showFirstTimeDialog(context: Activity, messageRes: Int, buttonRes: Int, storeUserFirstTime: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { storeUserFirstTime() }
        show()
    }
}

fun showFinishWithLinkDialog(context: Activity, messageRes: Int, buttonRes: Int, finishActivity: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes)
        // finishActivity is tied to dismissal, so closing the dialog by the button or any other
        // way ends the flow.
        onDismiss { finishActivity() }
        view.buttonsLayout?.findViewById<Button>(R.id.md_button_positive)?.contentDescription =
            context.getString(R.string.finish_positive_description)
        // contentLayout is accessed without ?., unlike buttonsLayout. If the message TextView is
        // not found, the ?. after findViewById still skips the assignment.
        view.contentLayout.findViewById<TextView>(R.id.md_text_message)?.contentDescription =
            context.getString(R.string.finish_message_description)
        show()
    }
}

/**
 * The callback receives the index into dateOptions.
 */
fun showDateOptionsDialog(context: Activity, titleRes: Int, dateOptions: List<String>, setupAvailablePrizes: (Int) -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        listItemsSingleChoice(items = dateOptions) { _, index, _ ->
            setupAvailablePrizes(index)
        }
        show()
    }
}

/**
 * cancel() closes the dialog as a cancellation, the same path Back takes, and no caller action
 * runs.
 */
fun showDismissDialog(context: Activity, messageRes: Int, buttonRes: Int) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { it.cancel() }
        show()
    }
}

fun showLanguageChooser(
    context: Activity,
    currentLanguage: String,
    languages: List<String>,
    title: String,
    textView: TextView,
    storeApplicationSettings: (String) -> Unit,
    setLanguage: (String) -> Unit,
    startSplashActivity: (Activity) -> Unit
) {
    MaterialDialog(context).apply {
        title(text = title)
        listItemsSingleChoice(items = languages) { _, _, text ->
            // The second and third entries are French and Spanish, anything else is English
            val language = when (text) {
                languages[1] -> {
                    "fr"
                }
                languages[2] -> {
                    "es"
                }
                else -> {
                    "en"
                }
            }

            // Picking the language already in use only closes the dialog. Otherwise the label is
            // updated, the choice is stored and applied, and startSplashActivity is called last
            // with this activity.
            if (currentLanguage != language) {
                textView.text = text
                storeApplicationSettings(language)
                setLanguage(language)
                startSplashActivity(context)
            } else {
                dismiss()
            }
        }
        show()
    }
}

fun showAuthenticationDialog(context: Activity, messageRes: Int, buttonRes: Int, launchAuthenticationActivity: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { launchAuthenticationActivity() }
        show()
    }
}

/**
 * There is no check against the current market, so every pick updates the TextView and calls
 * updateMarket, even when the same market is picked again.
 */
fun showMarketChooser(context: Activity, markets: List<String>, title: String, textView: TextView, updateMarket: (String) -> Unit) {
    MaterialDialog(context).apply {
        title(text = title)
        listItemsSingleChoice(items = markets) { _, _, text ->
            textView.text = text
            updateMarket(text.toString())
        }
        show()
    }
}

fun showUpdatePromptDialog(context: Activity, openUpdateApp: () -> Unit) {
    MaterialDialog(context).apply {
        message(R.string.update_prompt_message)
        positiveButton(R.string.update_prompt_positive) { openUpdateApp() }
        // Only outside taps are blocked. Back still closes this prompt, so openUpdateApp may never
        // run.
        cancelOnTouchOutside(false)
        show()
    }
}

/**
 * The dialog is created but not shown, so the caller must call show(). The view and the
 * dialog_background drawable are applied first, and a null window skips the background.
 */
fun createBackgroundDialog(context: Activity, dialogView: View) = AlertDialog.Builder(context).create().apply {
    setView(dialogView)
    window?.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_background))
}

fun showBackPressedDialog(context: Activity, messageRes: Int, buttonRes: Int, onBackPressed: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(buttonRes) { onBackPressed() }
        show()
    }
}

fun showOrderNotificationDialog(
    context: Activity,
    messageRes: Int,
    positiveRes: Int,
    negativeRes: Int,
    setUserOrderNotificationSettings: () -> Unit
) {
    MaterialDialog(context).apply {
        message(messageRes)
        positiveButton(positiveRes) { setUserOrderNotificationSettings() }
        negativeButton(negativeRes)
        show()
    }
}

/**
 * Only the positive button runs submitRor; the negative button just closes the dialog.
 */
fun showRorSubmitDialog(context: Activity, messageRes: Int, positiveRes: Int, negativeRes: Int, submitRor: () -> Unit) {
    MaterialDialog(context).apply {
        message(messageRes)
        negativeButton(negativeRes)
        positiveButton(positiveRes) { submitRor() }
        show()
    }
}

// The same dialogs under the names other screens call them

fun showAlert(context: Context, messageRes: Int, titleRes: Int) = showDialog(context, titleRes, messageRes)

/**
 * A titled message whose button runs the action.
 */
fun showAlert(context: Context, titleRes: Int, messageRes: Int, action: () -> Unit) {
    MaterialDialog(context).apply {
        title(titleRes)
        message(messageRes)
        // No label resource is passed to the button, and action runs when it is tapped.
        positiveButton { action() }
        show()
    }
}

/**
 * The empty trailing lambda selects the four-argument showAlert, giving a title, a message and a
 * button that only closes. The three-argument showAlert forwards here with its arguments put back
 * into title-then-message order.
 */
fun showDialog(context: Context, titleRes: Int, messageRes: Int) = showAlert(context, titleRes, messageRes) {}

/**
 * Same as showAlert with the action; both names lead to the same dialog.
 */
fun showDialog(context: Context, titleRes: Int, messageRes: Int, action: () -> Unit) = showAlert(context, titleRes, messageRes, action)

/**
 * Forwards to showThreeTextDialog: title, message and a labelled button that only closes.
 */
fun showError(context: Context, titleRes: Int, messageRes: Int, buttonRes: Int) = showThreeTextDialog(context, titleRes, messageRes, buttonRes)

/**
 * Overloads showMessage by arity. Four arguments give a title, raw text and a button, while the
 * two-argument form shows its message resource as a title.
 */
fun showMessage(context: Activity, titleRes: Int, message: String, buttonRes: Int) = showMessageDialog(context, titleRes, message, buttonRes)

/**
 * Forwards to showProductFilterDialog, which accepts a Context, so no Activity is required.
 */
fun showChoice(context: Context, titleRes: Int, message: String, positiveRes: Int, negativeRes: Int, action: () -> Unit) =
    showProductFilterDialog(context, titleRes, message, positiveRes, negativeRes, action)

/**
 * Message and button only, with no title, via showTitledMessage.
 */
fun showNotice(context: Context, messageRes: Int, buttonRes: Int) = showTitledMessage(context, messageRes, buttonRes)

/**
 * The callback receives the chosen index into items.
 */
fun showListDialog(context: Activity, titleRes: Int, items: List<String>, onItemChosen: (Int) -> Unit) =
    showDateOptionsDialog(context, titleRes, items, onItemChosen)

/**
 * The action runs on the positive button; the negative button only closes.
 */
fun showConfirmation(context: Activity, messageRes: Int, positiveRes: Int, negativeRes: Int, action: () -> Unit) =
    showRemovePartDialog(context, messageRes, positiveRes, negativeRes, action)

/**
 * A warning with a confirming and a cancelling button; only confirming runs the callback.
 */
fun showAlert(context: Activity, messageRes: Int, positiveRes: Int, negativeRes: Int, callback: () -> Unit) =
    showConfirmation(context, messageRes, positiveRes, negativeRes, callback)

/**
 * Both buttons close the dialog and run the callback, as does dismissing it.
 */
fun showConfirmDialog(context: Activity, titleRes: Int, messageRes: Int, positiveRes: Int, negativeRes: Int, callback: () -> Unit) {
    // show { } applies the block and then shows the dialog. Because neither button has its own
    // handler, callback cannot tell which button, if any, closed the dialog.
    MaterialDialog(context).show {
        title(titleRes)
        message(messageRes)
        positiveButton(positiveRes)
        negativeButton(negativeRes)
        onDismiss { callback() }
    }
}
