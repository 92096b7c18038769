/*
 * Shows the options dialog for a list of orders and turns the user's choice into one Boolean for
 * the caller's observer. Confirming runs a check-in validation and then opens a pickup screen.
 * Cancelling ends the flow at once, and dismissing the dialog cancels the pickups of every passed
 * order. Clicking an order emits it through a relay; that triggers an express-order load in the
 * view model, and the loaded order goes out through navigation. Click subscriptions and
 * child-dialog disposables share the inherited disposables, which showCheckIn and onDestroy clear.
 */
package com.dalratro.presentation.fragments

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.callback.ActionListener
import alnerix.DalratroCardOrder
import com.dalratro.presentation.activities.DalratroPickupActivity
import com.dalratro.presentation.activities.DalratroUnauthorizedPickupActivity
import com.dalratro.presentation.dialogs.DalratroOptionsDialogFragment
import com.selveno.domain.models.orders.ExpressOrder
import app.config.AppConfig
import io.reactivex.rxjava3.kotlin.addTo
import org.koin.androidx.viewmodel.ext.android.getViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import koin.locator.ServiceLocator
import app.navigation2.NavigationIntents
import app.rx.RelaySubject
import app.velrotor.ExpressOrderViewModel

/**
 * Hosts the dalratro options dialog and reports one Boolean to the caller's observer: true only
 * after a pickup cancel completes, false on every other exit.
 */
internal class DalratroOptionsFragment : BaseMessageFragment() {

    /**
     * Assigned in onCreate from the serialized argument and read by the dialog and cancelPickup,
     * so touching it before onCreate throws.
     */
    private lateinit var orders: ArrayList<DalratroCardOrder>

    /**
     * Resolved lazily with no synchronization, so it must be first accessed from a single thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ExpressOrderViewModel>()
    }

    /**
     * Handed to the options dialog; what the dialog emits reaches onOrderClicked through the
     * subscription made in onActivityCreated.
     */
    private val orderClickObservable: RelaySubject<DalratroCardOrder> = RelaySubject.create()

    /**
     * Null until create assigns it; every report uses a safe call, so results reached before
     * assignment are dropped.
     */
    private var observer: SingleObserver<Boolean>? = null

    private var poOrder = false

    /**
     * Lets the companion's create assign the observer after show.
     */
    private var setObserver: (SingleObserver<Boolean>)?
        get() = observer
        set(value) {
            observer = value
        }

    private fun onOrderClicked(order: DalratroCardOrder) {
        activity?.let { spinner.startSpinner(it) }
        // No value is returned here; the outcome arrives through the expressOrder or error
        // LiveData observed in onActivityCreated.
        viewModel.getExpressOrder(order, poOrder)
    }

    private fun onOrderLoaded(order: ExpressOrder) {
        spinner.hide()
        sendExpressOrder(order)
        observer?.onSuccess(false)
        dismiss()
    }

    /**
     * The throwable is not passed on, so the caller sees the same false as after a successful
     * load.
     */
    private fun onOrderError(t: Throwable) {
        spinner.hide()
        observer?.onSuccess(false)
        dismiss()
    }

    /**
     * With the check on, only an authenticated e-commerce user gets the pickup screen and a false
     * result; anyone else gets the unauthorized pickup screen while this fragment stays open and
     * reports nothing. For example, with the AppConfig flag false the pickup screen opens directly
     * and false is reported.
     */
    private fun launchPickup(context: Context, checkPreviousPoUsage: Boolean) {
        if (checkPreviousPoUsage) {
            if (viewModel.isAuthenticated() && viewModel.isECommerce()) {
                context.startActivity(DalratroPickupActivity.createIntent(context))
                observer?.onSuccess(false)
                dismiss()
            } else {
                context.startActivity(DalratroUnauthorizedPickupActivity.createIntent(context))
            }
        } else {
            context.startActivity(DalratroPickupActivity.createIntent(context))
            observer?.onSuccess(false)
            dismiss()
        }
    }

    private fun sendExpressOrder(order: ExpressOrder) {
        context?.let {
            val handler = ServiceLocator.get(NavigationIntents::class.java)
            handler.notifyResult(it, order)
        } ?: run {
            // A missing context is reported on the inherited validationObserver, not on the
            // Boolean observer.
            validationObserver?.onError(Throwable("The context is null"))
        }
    }

    private fun cancelPickup() {
        if (fragmentManager != null) {
            // Maps orders to their ids; two orders with ids A and B give [A, B].
            val orderIds = ArrayList(orders.map { order ->
                order.orderId
            })
            CancelDalratroPickupFragment.launch(orderIds,
                object : CompletableObserver {
                    override fun onComplete() {
                        observer?.onSuccess(true)
                        dismiss()
                    }

                    override fun onSubscribe(disposable: Disposable) {
                        // Kept in disposables so onDestroy can dispose the cancel flow.
                        disposables.add(disposable)
                    }

                    override fun onError(onError: Throwable) {
                        observer?.onSuccess(false)
                        dismiss()
                    }
                }, parentFragmentManager)
        } else {
            // Without a fragment manager no cancel is attempted and false is reported.
            observer?.onSuccess(false)
            dismiss()
        }
    }

    private fun showOptionsDialog() {
        if (parentFragmentManager != null) {
            // Confirm leads to check-in, cancel reports false, and dismiss cancels the pickups.
            val listener = object : ActionListener {
                override fun onConfirm() {
                    showCheckIn()
                }

                override fun onCancel() {
                    observer?.onSuccess(false)
                    dismiss()
                }

                override fun onDismiss() {
                    cancelPickup()
                }
            }
            // Called from onCreate, so the dialog is shown before onActivityCreated subscribes to
            // the relay.
            DalratroOptionsDialogFragment.show(listener, parentFragmentManager, orders, orderClickObservable)
        }
    }

    fun showCheckIn() {
        val checkInObserver = object : CompletableObserver {
            override fun onComplete() {
                // Clearing here also disposes the order-click subscription added in
                // onActivityCreated.
                disposables.clear()
                context?.let {
                    launchPickup(it, AppConfig.shouldCheckPreviousPoSubmission)
                }
            }

            override fun onSubscribe(disposable: Disposable) {
                disposables.add(disposable)
            }

            override fun onError(onError: Throwable) {
                observer?.onSuccess(false)
                dismiss()
            }
        }
        parentFragmentManager?.let { CheckInValidationFragment.show(checkInObserver, it) }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Both LiveData observers follow the lifecycle owner, so loads finishing after it is
        // destroyed are not delivered.
        viewModel.expressOrder.observe(this.lifecycleOwner, ::onOrderLoaded)
        viewModel.error.observe(this.lifecycleOwner, ::onOrderError)
        val orderClickSubscription = orderClickObservable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onOrderClicked)
        orderClickSubscription.addTo(disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments
        if (arguments != null) {
            this@DalratroOptionsFragment.orders =
                arguments.getSerializable(ORDERS) as ArrayList<DalratroCardOrder>
            this@DalratroOptionsFragment.poOrder = arguments.getBoolean(IS_PO_ORDER)
            this@DalratroOptionsFragment.showOptionsDialog()
        } else {
            // No arguments means no orders, so creation fails instead of showing an empty dialog.
            throw IllegalArgumentException("Argument object is null")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Clears the view model along with the subscriptions so no load result outlives the
        // fragment.
        viewModel.clear()
    }

    companion object {
        private const val ORDERS = "dalratro_orders"
        private const val IS_PO_ORDER = "dalratro_is_po_order"
        private val TAG = DalratroOptionsFragment::class.java.simpleName

        /**
         * Creates a new instance of [DalratroOptionsFragment]
         */
        fun create(
            orders: ArrayList<DalratroCardOrder>,
            isPoOrder: Boolean,
            singleObserver: SingleObserver<Boolean>,
            fragmentManager: FragmentManager
        ) = DalratroOptionsFragment().also {
            // Arguments are set before show so onCreate can read them.
            val arguments = Bundle().apply {
                putSerializable(ORDERS, orders)
                putBoolean(IS_PO_ORDER, isPoOrder)
            }
            it.arguments = arguments
            it.show(fragmentManager, TAG)
            it.setObserver = singleObserver
        }
    }
}
