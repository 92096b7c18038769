package com.dalratro.presentation.dialogs

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.util.AppPreferences
import com.es.CEdev.customViews.BaseDialogFragment
import io.reactivex.rxjava3.core.CompletableObserver
import koin.locator.ServiceLocator
import com.selveno.presentation.R
import java.util.Locale

class OutOfRangeDialogFragment : BaseDialogFragment() {

    companion object Factory {

        private val LOG_TAG = OutOfRangeDialogFragment::class.java.simpleName

        fun showOutOfRangeDialog(validateRange: CompletableObserver,
                           context: Context,
                           fragmentManager: FragmentManager,
                           milesAwayFromBranch: String,
                           nearestBranchName: String,
                           maximumRadiusMessage: String): BaseDialogFragment {

            val fragment = OutOfRangeDialogFragment()

            val appPreferences = ServiceLocator.get(AppPreferences::class.java)

            // A missing dalratro title falls back to "pickup"; a present title is lower-cased with
            // the device's default locale, so casing rules follow the user's language.
            val pickUpOrDalraTroText: String = appPreferences.getDalratroTitle(context)?.lowercase(Locale.getDefault()) ?: "pickup"

            // The title format takes three arguments in this order: radius message, branch name,
            // then the pickup or dalratro word.
            fragment.arguments = BaseDialogFragment.argumentsBuilder.buildArguments(
                    title = context.getString(R.string.dalratro_pickup_dialog_out_of_range_title).format(maximumRadiusMessage, nearestBranchName, pickUpOrDalraTroText),
                    description = context.getString(R.string.dalratro_pickup_dialog_out_of_range_description).format(milesAwayFromBranch, nearestBranchName),
                    notHighlightedButtonText = context.getString(R.string.dalratro_out_of_range_secondary),
                    highlightedButtonText = context.getString(R.string.dalratro_pickup_dialog_out_of_range_highlighted)
            )

            // The listener is attached only after show(), so it must be set before any button can
            // be tapped for the result to reach validateRange.
            fragment.show(fragmentManager, LOG_TAG)

            // Both outcomes terminate validateRange, so this dialog settles it exactly once per
            // tap.
            fragment.setListener(OutOfRangeResultListener(validateRange))

            return fragment
        }
    }
}
