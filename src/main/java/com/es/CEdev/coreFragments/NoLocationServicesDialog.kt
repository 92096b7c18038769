/*
 * Tells the user that location services are off and offers to continue without them or to open the
 * system location settings. The custom layout's two buttons are wired in bindButtons before the
 * view is placed in an AlertDialog.
 */
package com.es.CEdev.coreFragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import resources.IdRes
import app.resources.ViewIds

class NoLocationServicesDialog() : DialogFragment() {
    val dialogTag = NoLocationServicesDialog::class.java.simpleName

    companion object Factory {
        @JvmStatic
        fun newInstance() = NoLocationServicesDialog()
    }

    private fun bindButtons(view: View) {

        view.findViewById<Button>(IdRes.btn_continue).setOnClickListener {
            dismiss()
        }

        view.findViewById<Button>(IdRes.btn_settings).setOnClickListener {
            // Opens the system location source settings; the dialog is closed on both buttons, so
            // returning to the app shows no dialog.
            requireActivity().startActivity(Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        val view = layoutInflater.inflate(ViewIds.no_location_services_dialog, null)

        bindButtons(view)

        return AlertDialog.Builder(this.activity ?: throw IllegalStateException("Activity cannot be null"))
                .setView(view)
                .create()
    }
}
