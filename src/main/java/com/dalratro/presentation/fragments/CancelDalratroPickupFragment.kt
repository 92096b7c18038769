/*
 * Asks the user to confirm cancelling pickup for a list of order ids and, once confirmed, requests
 * the cancellation and reports the outcome to the validation observer. onCreate reads the ids from
 * the arguments and opens the confirmation dialog. Confirming shows the spinner and calls
 * fetchDalratroPopup, whose popupReady and popupError results are observed from onActivityCreated.
 * On each exit path the observer is called and then dismiss. launch builds the argument bundle and
 * hands over to the base launch, using the class's simple name as the tag.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import com.dalratro.presentation.dialogs.CancelDalratroPickupDialogFragment
import app.velrotor.DalratroPopupViewModel
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.selveno.presentation.R

internal class CancelDalratroPickupFragment : BaseMessageFragment() {

    /**
     * Set in onCreate. Because it is lateinit, reading it earlier throws.
     */
    private lateinit var orderIds: ArrayList<String>

    private val viewModel: DalratroPopupViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A missing bundle or a missing key fails fast with IllegalArgumentException, before
            // any dialog opens.
            orderIds = getStringArrayList("cancel_order_ids") ?: throw IllegalArgumentException("cancel_order_ids argument is null")
        } ?: throw IllegalArgumentException("Argument object is null")
        // The fetch starts only after the user confirms, so the result observers registered later
        // in onActivityCreated are in place by then.
        showCancelDialog()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel.apply {
            // A true value completes the observer. A false value is turned into an error. Both
            // paths then dismiss.
            popupReady.observe(lifecycleOwner) { onDalratroPickupCancelled ->
                if (onDalratroPickupCancelled) {
                    validationObserver?.onComplete()
                    dismiss()
                } else {
                    validationObserver?.onError(Throwable("There was an unexpected error cancelling the dalratro pickup"))
                    dismiss()
                }
            }
            // Shows a short toast and passes the original throwable on unchanged.
            popupError.observe(lifecycleOwner) { error ->
                Toast.makeText(context, R.string.cancel_dalratro_pickup_error, Toast.LENGTH_SHORT)
                    .show()
                validationObserver?.onError(error)
                dismiss()
            }
        }
    }

    private fun showCancelDialog() {
        // Without a context or manager no dialog can open, so the observer gets an error at once.
        if (context != null && parentFragmentManager != null) {
            CancelDalratroPickupDialogFragment.showCancelPickupDialog(object : CompletableObserver {
                override fun onSubscribe(disposable: Disposable) {
                    // Dialog subscriptions go into the shared disposables, so onDestroy disposes
                    // them.
                    disposables.add(disposable)
                }
                override fun onComplete() {
                    if (activity != null) {
                        spinner.show(activity)
                    }
                    viewModel.fetchDalratroPopup(orderIds)
                }

                // The dialog reports that the user declined through onError, and that throwable is
                // forwarded as is.
                override fun onError(onUserDidNotWantToCancel: Throwable) {
                    validationObserver?.onError(onUserDidNotWantToCancel)
                    dismiss()
                }
            }, requireContext(), parentFragmentManager)
        } else {
            validationObserver?.onError(Throwable("Context, Activity or FragmentManager is null"))
            dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.clear()
    }

    internal companion object {

        private val TAG = CancelDalratroPickupFragment::class.java.simpleName

        @Suppress("LongParameterList")
        fun launch(
            orderIds: ArrayList<String>,
            validationObserver: CompletableObserver,
            fragmentManager: FragmentManager
        ): CancelDalratroPickupFragment {
            val fragment = CancelDalratroPickupFragment()
            val args = Bundle()
            // The key must match the one read in onCreate.
            args.putStringArrayList("cancel_order_ids", orderIds)
            fragment.arguments = args

            return BaseMessageFragment.launch(fragment, validationObserver, fragmentManager, TAG) as CancelDalratroPickupFragment
        }
    }
}
