/*
 * Lists the sales orders held by the shared ReplacementPartsViewModel in a RecyclerView and hands
 * the tapped order back to that view model. A tap shows a loading spinner and calls
 * selectSalesOrderItem. If the order has no eligible parts, the onNoEligibleParts subject delivers
 * a message, which ends the spinner and appears in a dialog. Subscriptions live in a
 * CompositeDisposable that is cleared together with the view binding when the view is destroyed.
 */
package com.dallaria.presentation.coreFragments

import app.listing.SalesOrderAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.es.CEdev.framework.BaseFragment
import com.afollestad.materialdialogs.MaterialDialog
import app.ui.binding.ListScreenBinding
import app.warranty.InsetDividerItemDecoration
import app.rx.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.subscribeBy
import app.services.EntitlementPopUp as LoadingController
import logging.Logger
import app.claims.OrderItem
import koin.locator.ServiceLocator
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel
import app.warranty2.ReplacementPartsViewModel
import com.selveno.presentation.R

class ListOfOrdersFragment : BaseFragment() {

    /**
     * This is the class's simple name, the same value EligiblePartsToReplaceFragment exposes.
     */
    val fragmentTag = ListOfOrdersFragment::class.java.simpleName

    private var _listOfOrdersBinding: ListScreenBinding? = null
    /**
     * Looked up from Koin on first use instead of at construction.
     */
    private val loadingHandler: LoadingController by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get(LoadingController::class, null, null)
    }
    private val listOfOrdersViewModel: ReplacementPartsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(clazz = ReplacementPartsViewModel::class)
    }
    /**
     * Created once per fragment object, so it outlives the view. onDestroyView detaches it from
     * the RecyclerView before the binding is dropped.
     */
    private val adapter = SalesOrderAdapter()

    private val disposables = CompositeDisposable()
    /**
     * Passed as the inset of the row dividers. It stays 0 because nothing here changes it.
     */
    private var itemDecorationOffset = 0
    private lateinit var salesOrderItems: List<OrderItem>

    override fun getLayoutResId(): Int {
        return R.layout.list_screen
    }

    override fun onResume() {
        super.onResume()
        listOfOrdersViewModel.updateToolBarTitle(getString(R.string.list_of_orders_tittle))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(getLayoutResId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        listOfOrdersBinding.recyclerView.adapter = null
        _listOfOrdersBinding = null
        disposables.clear()
    }

    private val listOfOrdersBinding get() = _listOfOrdersBinding!!

    companion object Factory {
        fun newInstance(): ListOfOrdersFragment {
            return ListOfOrdersFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        _listOfOrdersBinding = ListScreenBinding.bind(view)

        // Read once on each view creation. Later changes in the view model do not reach the list
        // unless renderList runs again.
        salesOrderItems = listOfOrdersViewModel.salesOrderItems
        val layout = LinearLayoutManager(activity)
        listOfOrdersBinding.recyclerView.let {
            it.layoutManager = layout
            it.itemAnimator = DefaultItemAnimator()
            it.addItemDecoration(
                InsetDividerItemDecoration(
                    it.context,
                    layout.orientation,
                    itemDecorationOffset
                )
            )
            it.adapter = adapter
        }

        renderList(salesOrderItems)

        // Selecting an order loads its replacement parts
        adapter.selectionSubject
            .subscribeBy(onError = { error ->
                ServiceLocator.resolve(Logger::class.java).e(
                    "SelectFailedPartsForClaimFragment", 'e',
                    "Error getting click event on select order page${error.message}"
                )
            }) { salesOrderItem ->
                activity?.let { loadingHandler.show(it) }
                listOfOrdersViewModel.selectSalesOrderItem(salesOrderItem)
            }
            .addTo(disposables)

        listOfOrdersViewModel.onNoEligibleParts.subscribe { onNoEligibleParts(it) }.addTo(disposables)
    }

    private fun renderList(list: List<OrderItem>) {
        // Stopping the spinner also covers one still visible from an earlier selection when the
        // view is recreated.
        activity?.let { loadingHandler.stopSpinner(it) }
        adapter.submitList(list)
    }

    private fun onNoEligibleParts(errorMessage: String) {
        activity?.let { loadingHandler.stopSpinner(it) }
        showDialogWithMessageAndOkAction(errorMessage)
    }


    private fun showDialogWithMessageAndOkAction(errorMessage: String) {
        context?.let {
            // The view model's text is used as the dialog title as given, with no string resource.
            MaterialDialog(it)
                .title(null, errorMessage)
                .positiveButton(R.string.ok) { dialog -> dialog.dismiss() }
                .cornerRadius(null, R.dimen.dialogCornerRadius)
                .show()
        }
    }
}
