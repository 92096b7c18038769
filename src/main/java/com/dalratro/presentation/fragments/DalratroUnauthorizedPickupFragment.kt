/*
 * The guest curbside check-in form built from a layout: text inputs for name, company, phone and
 * vehicle type, two order check boxes, and one check box per notification type. The
 * activity-scoped view model fills the inputs through LiveData and receives the typed values only
 * when check-in is tapped. Success finishes the activity, failure shows a toast and keeps the
 * form, and a timeout offers a retry that reloads the notification settings. Subscriptions from
 * the retry dialog are cleared with the view.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.services.EntitlementPopUp
import app.velrotor.DalratroUnauthorizedPageViewModel
import com.dalratro.presentation.dialogs.DalratroNotificationTypeErrorDialogFragment
import com.selveno.domain.models.notification.NotificationType
import com.selveno.presentation.R
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Curbside check-in for a user without an e-commerce account: contact and vehicle details, what
 * to do at the branch (place or pick up an order) and the notification choices. Works on the
 * hosting activity's DalratroUnauthorizedPageViewModel, which loads the stored details.
 */
class DalratroUnauthorizedPickupFragment : Fragment() {

    companion object {
        fun newInstance(): DalratroUnauthorizedPickupFragment = DalratroUnauthorizedPickupFragment()
    }

    /**
     * The view model is shared with the activity, so values copied in checkIn stay in the same
     * view model that the activity uses.
     */
    private val viewModel: DalratroUnauthorizedPageViewModel by sharedViewModel()
    private val spinner: EntitlementPopUp by inject()
    private val disposables = CompositeDisposable()

    private lateinit var fullNameInput: EditText
    private lateinit var companyNameInput: EditText
    private lateinit var phoneNumberInput: EditText
    private lateinit var vehicleTypeInput: EditText
    private lateinit var placeOrderCheck: CheckBox
    private lateinit var pickupOrderCheck: CheckBox
    private lateinit var notificationTypesContainer: LinearLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dalratro_unauthorized_pickup, container, false)
        // The branch summary is read once when the view is created, and later changes to it are
        // not shown.
        view.findViewById<TextView>(R.id.dalratro_guest_branch).text = viewModel.branchSummary
        fullNameInput = view.findViewById(R.id.dalratro_guest_full_name)
        companyNameInput = view.findViewById(R.id.dalratro_guest_company_name)
        phoneNumberInput = view.findViewById(R.id.dalratro_guest_phone_number)
        vehicleTypeInput = view.findViewById(R.id.dalratro_guest_vehicle_type)
        placeOrderCheck = view.findViewById(R.id.dalratro_guest_place_order)
        pickupOrderCheck = view.findViewById(R.id.dalratro_guest_pickup_order)
        notificationTypesContainer = view.findViewById(R.id.dalratro_guest_notification_types)
        view.findViewById<Button>(R.id.dalratro_guest_check_in).setOnClickListener { checkIn() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // Each emission overwrites its input, including anything the user has typed.
            fullNameLive.observe(viewLifecycleOwner) { fullNameInput.setText(it) }
            companyNameLive.observe(viewLifecycleOwner) { companyNameInput.setText(it) }
            phoneNumberLive.observe(viewLifecycleOwner) { phoneNumberInput.setText(it) }
            vehicleTypeLive.observe(viewLifecycleOwner) { vehicleTypeInput.setText(it) }
            // Every list emission rebuilds all the notification check boxes.
            notificationTypesLive.observe(viewLifecycleOwner, ::showNotificationTypes)
            loadingLive.observe(viewLifecycleOwner) { loading ->
                if (loading) spinner.show(activity) else spinner.hide(activity)
            }
            // A false value shows a long toast and keeps the form filled, so the user can tap
            // check-in again.
            checkInSucceededLive.observe(viewLifecycleOwner) { succeeded ->
                if (succeeded) {
                    activity?.finish()
                } else {
                    Toast.makeText(requireContext(), R.string.dalratro_checkin_failed, Toast.LENGTH_LONG).show()
                }
            }
            timeoutLive.observe(viewLifecycleOwner) { timedOut ->
                if (timedOut) showRetry()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear keeps the container usable if the view is created again.
        disposables.clear()
    }

    private fun showNotificationTypes(types: List<NotificationType>) {
        // Old check boxes are removed first, so repeated emissions do not stack rows.
        notificationTypesContainer.removeAllViews()
        types.forEach { type ->
            val check = CheckBox(requireContext())
            check.text = type.notificationType
            check.isChecked = type.selected
            // Toggling writes straight into the NotificationType object from the list, so the view
            // model sees the choice without a separate copy step.
            check.setOnCheckedChangeListener { _, isChecked -> type.selected = isChecked }
            notificationTypesContainer.addView(check)
        }
    }

    /**
     * Copies the form into the view model's check-in data, then checks in unless a required
     * notification is missing.
     */
    private fun checkIn() {
        // Each tap overwrites the view model's values with the current form contents.
        viewModel.userFullName = fullNameInput.text.toString()
        // The view model keeps the company name in its userEmail field (see loadCompanyName).
        viewModel.userEmail = companyNameInput.text.toString()
        viewModel.vehicleType = vehicleTypeInput.text.toString()
        viewModel.placeOrder.contactId = phoneNumberInput.text.toString()
        // The two check boxes are independent, so both, either or neither order choice can be
        // marked as selected.
        viewModel.placeOrder.isSelected = placeOrderCheck.isChecked
        viewModel.pickupOrder.isSelected = pickupOrderCheck.isChecked
        // When needsPickupNotice is true, the copied values stay in the view model but checkIn is
        // not called.
        if (viewModel.needsPickupNotice()) {
            DalratroNotificationTypeErrorDialogFragment.showNotificationTypeErrorDialog(requireContext(), parentFragmentManager)
            return
        }
        viewModel.checkIn()
    }

    private fun showRetry() {
        // Completing the dialog reloads the notification settings and an error finishes the
        // activity. The subscription is tracked and cleared with the view.
        RetryTimeoutFragment.showRetryDialog(requireActivity(), parentFragmentManager, object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onComplete() {
                viewModel.loadNotificationSettings()
            }

            override fun onError(e: Throwable) {
                activity?.finish()
            }
        })
    }
}
