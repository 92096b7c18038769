/*
 * Shows a signed-in user's pickup orders and runs the check-in, all through the activity-scoped
 * view model. onCreateView finds the list, the empty text and the check-in button. onViewCreated
 * ties them to the view model's LiveData, which drive the list adapter, the empty state, button
 * enabling, the loading indicator, finishing the activity, and the failure and retry dialogs.
 * Dialog and QR-payment subscriptions share one CompositeDisposable that is cleared when the view
 * is destroyed. Each order row can start a QR payment, which opens the payment screen on success.
 */
package com.dalratro.presentation.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import alnerix.DalratroCheckInRequest
import app.account.usecase.ProductLookup
import app.account.usecase.RegionCodeProvider
import app.navigation2.ModuleViewProvider
import app.services.EntitlementPopUp
import app.velrotor.DalratroViewModel
import com.dalratro.presentation.dialogs.DalratroNotificationTypeErrorDialogFragment
import com.selveno.domain.models.orders.ExpressOrder
import com.selveno.presentation.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.kotlin.addTo
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import payment.qr.CreateQrPaymentRequest
import ui.dalratro.DalratroPickupAdapter

/**
 * Curbside pickup for a signed-in user: the orders ready at the branch, the vehicle details and
 * the notification choices, and the check-in button. Works on the hosting activity's
 * DalratroViewModel, which loads the orders.
 */
class DalratroPickupFragment : Fragment() {

    /**
     * create takes no arguments, because all state comes from the shared view model.
     */
    companion object FACTORY {
        fun create(): DalratroPickupFragment = DalratroPickupFragment()
    }

    /**
     * sharedViewModel scopes the view model to the hosting activity, so this fragment sees the
     * same orders, branch details and selection as the activity.
     */
    private val viewModel: DalratroViewModel by sharedViewModel()
    private val spinner: EntitlementPopUp by inject()
    private val qrPaymentCreator: ProductLookup by inject()
    private val regionCodeProvider: RegionCodeProvider by inject()
    private val qrPaymentNavigator: ModuleViewProvider by inject()
    /**
     * Holds the retry, failure-dialog and QR-payment subscriptions. clear disposes them but keeps
     * the container usable if the view is created again.
     */
    private val disposables = CompositeDisposable()

    private lateinit var list: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var checkInButton: Button

    /**
     * The lateinit views are assigned here, before onViewCreated starts observing, so the
     * observers find them set.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_dalratro_pickup, container, false)
        list = view.findViewById(R.id.dalratro_pickup_list)
        emptyText = view.findViewById(R.id.dalratro_pickup_empty)
        checkInButton = view.findViewById(R.id.dalratro_pickup_check_in)
        list.layoutManager = LinearLayoutManager(requireContext())
        checkInButton.setOnClickListener { checkIn() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(viewModel) {
            // Each items emission builds a fresh adapter with the branch details read at that
            // moment, and passes createQrPayment as the row action.
            itemsLiveData.observe(viewLifecycleOwner) { items ->
                list.adapter = DalratroPickupAdapter(
                    requireActivity(), items, branchName, branchPhoneNumber, branchDay, branchHours,
                    true, ::createQrPayment
                )
            }
            // The hasOrders value shows exactly one of the list and the empty text.
            hasOrdersLiveData.observe(viewLifecycleOwner) { hasOrders ->
                list.visibility = if (hasOrders) View.VISIBLE else View.GONE
                emptyText.visibility = if (hasOrders) View.GONE else View.VISIBLE
            }
            enabledLiveData.observe(viewLifecycleOwner) { checkInButton.isEnabled = it }
            loadingLiveData.observe(viewLifecycleOwner) { loading ->
                if (loading) spinner.show(activity) else spinner.hide(activity)
            }
            // A true value finishes the hosting activity, and false does nothing.
            canCheckInLiveData.observe(viewLifecycleOwner) { checkedIn ->
                if (checkedIn) activity?.finish()
            }
            // A true value opens the check-in failure dialog, and false is ignored; the timeout
            // stream below works the same way with the retry dialog.
            emptyLiveData.observe(viewLifecycleOwner) { failed ->
                if (failed) showCheckInFailed()
            }
            timeoutLiveData.observe(viewLifecycleOwner) { timedOut ->
                if (timedOut) showRetry()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This uses clear rather than dispose because the fragment may outlive its view and reuse
        // the container for a new one.
        disposables.clear()
    }

    private fun checkIn() {
        // A blocked check-in only shows the notification-type error dialog and sends nothing.
        if (viewModel.isCheckInBlocked()) {
            DalratroNotificationTypeErrorDialogFragment.showNotificationTypeErrorDialog(requireContext(), parentFragmentManager)
            return
        }
        val vehicle = viewModel.getSelectedItem()
        // The request is built from the view model's branch, user, region and order data plus the
        // selected vehicle. The notification types are null when there is no order data.
        viewModel.checkInDalratro(
            DalratroCheckInRequest(
                viewModel.branchId,
                viewModel.fullName,
                viewModel.userEmail,
                null,
                viewModel.regionCode,
                vehicle.vehicleType,
                vehicle.vehicleLocation,
                viewModel.getDalratroOrders(),
                viewModel.getOrderData()?.notificationTypes
            )
        )
    }

    private fun showCheckInFailed() {
        // Completing the dialog reloads the orders, and an error from it finishes the activity.
        // Its subscription is tracked so that it ends with the view.
        DalratroOrderErrorFragment.create(
            requireContext(), getString(R.string.dalratro_checkin_failed), parentFragmentManager,
            object : CompletableObserver {
                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }

                override fun onComplete() {
                    viewModel.loadOrders()
                }

                override fun onError(e: Throwable) {
                    activity?.finish()
                }
            }
        )
    }

    private fun showRetry() {
        // This has the same outcome as the failure dialog: completion reloads the orders, and an
        // error finishes the activity.
        RetryTimeoutFragment.showRetryDialog(requireActivity(), parentFragmentManager, object : CompletableObserver {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onComplete() {
                viewModel.loadOrders()
            }

            override fun onError(e: Throwable) {
                activity?.finish()
            }
        })
    }

    /**
     * Creates a QR payment for the order and opens its payment summary.
     */
    private fun createQrPayment(order: ExpressOrder): Any {
        // The loading indicator is shown before the request and hidden on both success and
        // failure.
        spinner.show(activity)
        // A missing customer id, branch id or region code is sent as an empty string, and the
        // order's id is the only one in the list. The request runs on the IO scheduler and is
        // handled on the main thread, where activities are started and dialogs shown. The returned
        // value is the Disposable that addTo hands back, which disposables also holds.
        return qrPaymentCreator.lookupProduct(
            CreateQrPaymentRequest(
                order.customerId?.toString() ?: "",
                order.branchId ?: "",
                listOf(order.orderId),
                regionCodeProvider() ?: ""
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ qrCode ->
                spinner.hide(activity)
                startActivity(qrPaymentNavigator.createIntentFor(qrCode))
            }, {
                spinner.hide(activity)
                // A failed payment reuses the check-in failure dialog, so completing that dialog
                // reloads the orders.
                showCheckInFailed()
            })
            .addTo(disposables)
    }
}
