/*
 * Shows a dialog telling the user they are not allowed, and passes the outcome to a
 * CompletableObserver. showNotAllowed chooses the title text from the branch name, uses the branch
 * hours as the description, shows the fragment and then attaches a UserIsNotAllowedResultListener.
 * onCreateView adds accessibility descriptions to the base dialog's buttons and texts before
 * handing off to the base class.
 */
package com.dalratro.presentation.dialogs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import com.selveno.presentation.R

class UserIsNotAllowedDialogFragment : BaseDialogFragment() {

    companion object Factory {

        private val LOG_TAG = UserIsNotAllowedDialogFragment::class.java.simpleName

        fun showNotAllowed(branchName: String,
                           branchHours: String,
                           positiveAction: CompletableObserver,
                           context: Context,
                           fragmentManager: FragmentManager): BaseDialogFragment {

            val fragment = UserIsNotAllowedDialogFragment()

            // A non-empty branchName is formatted into the with-branch text, while an empty one
            // selects the generic text, which takes no argument.
            val desc = if (branchName.isNotEmpty()) {
                context.getString(R.string.dalratro_pickup_order_no_check_in_allowed_with_branch, branchName)
            } else {
                context.getString(R.string.dalratro_pickup_order_no_check_in_allowed)
            }

            // branchHours is passed through unchanged as the description, so an empty value gives
            // an empty description.
            fragment.arguments = BaseDialogFragment.argumentsBuilder.buildArguments(
                    title = desc,
                    description = branchHours,
                    notHighlightedButtonText = context.getString(R.string.dalratro_unable_to_open_branch_cancelAction),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_user_not_allowed_action_highlighted)
            )

            fragment.show(fragmentManager, LOG_TAG)

            // The listener is attached after show(). Its start() completes the observer and its
            // stop() fails it.
            fragment.setListener(UserIsNotAllowedResultListener(positiveAction))

            return fragment
        }
    }

    /**
     * Every lookup uses safe calls, so a null contentView or a missing id leaves that description
     * unset without throwing. The view returned is whatever the base class creates.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        contentView?.findViewById<Button>(R.id.btnHighlightedAction)?.contentDescription = context?.getString(R.string.dalratro_my_orders_button_call_branch_button_cd)

        contentView?.findViewById<Button>(R.id.dalratro_element_cancelButton)?.contentDescription = context?.getString(R.string.dalratro_my_orders_button_cancel_button_cd)

        contentView?.findViewById<TextView>(R.id.tvTitle)?.contentDescription = context?.getString(R.string.dalratro_title_hours_textView_cd)

        contentView?.findViewById<TextView>(R.id.dalratro_element_description)?.contentDescription = context?.getString(R.string.dalratro_description_hours_textView_cd)


        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
