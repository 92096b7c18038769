/*
 * Tells the user there is no active branch and offers two buttons: one closes the dialog, the
 * other opens the branch information screen. onCreateDialog inflates the custom layout, wires both
 * buttons and wraps the view in a plain AlertDialog.
 */
package com.es.CEdev.coreFragments

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.DialogFragment
import koin.locator.ServiceLocator
import app.navigation2.NavigationIntents
import resources.IdRes
import app.resources.ViewIds

class NoActiveBranchDialog() : DialogFragment() {
    val logTag = NoActiveBranchDialog::class.java.simpleName

    companion object Factory {
        @JvmStatic
        fun newInstance() = NoActiveBranchDialog()
    }

    private fun bindButtons(view: View) {

        view.findViewById<Button>(IdRes.buttonLater).setOnClickListener {
            dismiss()
        }

        view.findViewById<Button>(IdRes.buttonSetBranch).setOnClickListener {
            val activity = requireActivity()
            // The target screen is decided by the NavigationIntents service; this code only adds
            // an extra to the intent it returns.
            val intent = ServiceLocator.get(NavigationIntents::class.java)
                .createBranchInformationIntent(activity)
            // The "branchLookup" extra is passed under "currentFragment" in the branch information intent.
            intent.putExtra("currentFragment", "branchLookup")
            activity.startActivity(intent)
            // Dismissed after startActivity, so the branch information screen opens and the dialog is
            // closed.
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = requireActivity()
        // Inflated with a null parent because the AlertDialog, not a container, hosts the view.
        val view = layoutInflater.inflate(ViewIds.no_active_branch_dialog, null)

        bindButtons(view)

        return AlertDialog.Builder(this.activity ?: throw IllegalStateException("Activity cannot be null"))
                .setView(view)
                .create()
    }
}
