/*
 * Shows a one-button alert whose message is a string resource formatted with an error detail.
 * newInstance stores the detail in the fragment arguments, which Android keeps when the fragment
 * is recreated, and onCreateDialog reads it back.
 */
package com.es.CEdev.coreFragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import resources.StringRes
import com.es.CEdev.utils.exeptions.UnprocessableEntityDialogArgumentException

class UnprocessableEntityDialog : DialogFragment() {

    private val TAG: String = InvalidEmailDialog::class.java.simpleName

    companion object {
        private const val KEY_ERROR_DETAIL = "unprocessableEntityDetail"

        @JvmStatic
        fun newInstance(errorDetail: String): UnprocessableEntityDialog =
            UnprocessableEntityDialog().apply {
                arguments = Bundle().apply {
                    putString(KEY_ERROR_DETAIL, errorDetail)
                }
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // newInstance always stores a non-null detail, so this throws only when the fragment was
        // created some other way without that argument.
        val detail = arguments?.getString(KEY_ERROR_DETAIL)
            ?: throw UnprocessableEntityDialogArgumentException("Error detail message cannot be null")

        return AlertDialog.Builder(
            activity ?: throw IllegalStateException("Activity cannot be null")
        ).setMessage(activity?.getString(StringRes.ERROR_MESSAGE_FORMAT, detail))
            .setPositiveButton(StringRes.OK) { _, _ -> dismiss() }
            .create()
    }
}
