/*
 * Warns that an email address is invalid, offering a suggested correction when there is one, and
 * reports the yes or no answer to the target fragment. onAttach takes the target fragment as the
 * listener and dismisses if it does not implement the interface. onCreateDialog reads an
 * EmailValidation parcelable from the arguments under "emailValidation". Callers must set both the
 * target fragment and that argument before showing.
 */
package com.es.CEdev.coreFragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.es.CEdev.utils.exeptions.InvalidEmailDialogIllegalArgumentException
import com.selveno.domain.models.authentication.EmailValidation
import koin.ext.getKoin
import logging.Logger
import resources.StringRes
import utils.InvalidEmailDialogListener

class InvalidEmailDialog : DialogFragment() {
    private val tag = InvalidEmailDialog::class.java.simpleName
    /**
     * Lazy with no locking, so the first access must not race across threads.
     */
    val logger by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<Logger>(Logger::class, null, null) }

    /**
     * Assigned in onAttach only when the target fragment implements the listener interface.
     */
    lateinit var listener: InvalidEmailDialogListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Verify that the host fragment implements the callback interface
        if (targetFragment is InvalidEmailDialogListener) {
            listener = targetFragment as InvalidEmailDialogListener
        } else {
            logger.log(tag, 'e',"Target fragment must implement InvalidEmailDialogListener Interface.", true)
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val emailValidation: EmailValidation? = arguments?.getParcelable("emailValidation")

        // Missing arguments fail at once with a dedicated exception instead of showing a dialog
        // with nothing to report.
        if (emailValidation == null) {
            throw InvalidEmailDialogIllegalArgumentException("EmailValidation in InvalidEmailDialog cannot be null")
        }

        // The flag picks which message is shown and is passed back on both buttons, so the
        // listener knows whether a suggestion was offered.
        val suggestionAvailable = (emailValidation.suggestion != null)

        val alertMessage = if(suggestionAvailable){
            activity?.getString(StringRes.invalid_email_message_suggestion, emailValidation.suggestion)
        }else{
            activity?.getString(StringRes.invalid_email_message)
        }

        val alertDialog: AlertDialog = AlertDialog.Builder(activity ?: throw IllegalStateException("Activity cannot be null"))
        .setMessage(alertMessage)
        .setPositiveButton(StringRes.popup_optional_update_button_yes) { dialog, _ ->
            listener.onDialogPositiveClick(emailValidation, suggestionAvailable)
            dismiss()
        }
        .setNegativeButton(StringRes.popup_optional_update_button_no) { dialog, _ ->
            listener.onDialogNegativeClick(emailValidation, suggestionAvailable)
            dismiss()
        }.create()

        return alertDialog
    }

    companion object
}
