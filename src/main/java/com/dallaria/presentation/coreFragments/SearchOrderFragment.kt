/*
 * Runs a screen where the user picks a search type from a spinner, types a term and starts a sales
 * order or replacement-part lookup through a view model shared with the activity. The spinner
 * options arrive as LiveData; picking one relabels the input and switches between a parts list and
 * the submit button. Text changes stream into the view model's filter. Part clicks and the submit
 * button build a SearchOrderCriteria, show a progress popup, then call the view model search.
 * Error, empty and loading results come back through Rx subjects and LiveData, which hide the
 * popup, show dialogs or restore the form, and all view-bound state is released in onDestroyView.
 */
package com.dallaria.presentation.coreFragments

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.es.CEdev.framework.BaseFragment
import com.jakewharton.rxbinding2.widget.RxTextView
import app.ui.binding.SearchOrderBinding
import app.warranty.InsetDividerItemDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import logging.Logger
import app.claims.FilterFieldDescriptorData
import app.claims.SearchOrderCriteria
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent
import app.services.EntitlementPopUp
import app.listing.ReplacementPartAdapter
import ui.adapter.SpinnerTextAdapter
import app.util.FormFieldBinder
import app.warranty2.ReplacementPartsViewModel
import com.selveno.presentation.R

class SearchOrderFragment : BaseFragment() {

    private var _binding: SearchOrderBinding? = null
    /**
     * Throws while _binding is null, that is before onCreateView or after onDestroyView, so any
     * callback that fires outside that window would crash here.
     */
    private val binding get() = _binding!!
    val logTag: String = SearchOrderFragment::class.java.simpleName
    /**
     * Stays null until the spinner first reports a selection; while null, submit clicks and part
     * clicks skip every search that needs its codeValue.
     */
    private var selectedOrder: FilterFieldDescriptorData? = null
    lateinit var orderSearchByAdapter: SpinnerTextAdapter
    private lateinit var replacementPartsAdapter: ReplacementPartAdapter
    private var recyclerView: RecyclerView? = null
    /**
     * The view model is scoped to the activity, so searchQuery, selectedPosition and
     * isSearchActive outlive this fragment's view and are read back when the view is rebuilt.
     */
    private val viewModel: ReplacementPartsViewModel by sharedViewModel()
    private val progressHelper: EntitlementPopUp = KoinJavaComponent.get(EntitlementPopUp::class.java)
    /**
     * Both hints are compared case-insensitively with the selected option's display text to choose
     * a search branch or list visibility.
     */
    private val salesOrderHint = "Sales Order number"
    private val replacementPartHint = "Replacement Part"
    private val itemSpacing = 16

    /**
     * Replaced on every criteria emission; the spinner listener indexes this list by position, so
     * it must be the same list the adapter shows.
     */
    private var orders = listOf<FilterFieldDescriptorData>()

    /**
     * Holds every Rx subscription of the current view; clear() in onDestroyView disposes them but
     * leaves the container usable, so initViews can add new ones for the next view.
     */
    private val disposables = CompositeDisposable()

    companion object {
        fun newInstance(): SearchOrderFragment {
            return SearchOrderFragment().apply {
                arguments = Bundle().apply { }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.list_screen

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        _binding = SearchOrderBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The adapter exists only after criteria have arrived, so this check avoids an
        // UninitializedPropertyAccessException when the view goes away first.
        if (::orderSearchByAdapter.isInitialized) {
            orderSearchByAdapter.detachContext()
        }
        recyclerView?.adapter = null
        recyclerView = null
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // Subscriptions are added once per view in initViews and cleared in onDestroyView.
        viewModel.loadSearchOrderCriteria()
        viewModel.updateToolBarTitle(getString(R.string.order_search_title))
        // Restores the saved query into the input, which raises a text change that reaches
        // filterOrders unless the text is unchanged.
        binding.queryInput.input.setText(viewModel.searchQuery)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()
        initViews(activity)
    }

    /**
     * setupSearchLabel runs first because it reads isSearchActive to decide whether the form is
     * hidden before any results arrive.
     */
    private fun initViews(activity: FragmentActivity) {
        setupSearchLabel()
        observeViewModel()
        skipSetup()
        bindSearchEvents()
        setupReplacementParts(activity)
    }

    /**
     * Does nothing when the fragment has no context, so the message is dropped rather than shown
     * later.
     */
    private fun showDialog(message: String) {
        context?.let { context ->
            MaterialDialog(context)
                .title(text = message)
                .positiveButton(R.string.button_ok) { dialog ->
                    dialog.dismiss()
                }
                .cornerRadius(res = R.dimen.cardview_radius_standard)
                .show()
        }
    }

    private fun setupSearchLabel() {
        val searchText = requireContext().resources.getString(R.string.claims_search_term_label)
        displaySearchHint(searchText)
    }

    /**
     * Builds one colored label used as both label and hint; it is called again on each spinner
     * selection with "Enter <option>", reapplying the input settings each time. When a search is
     * active, the whole form is hidden so only results remain.
     */
    private fun displaySearchHint(searchText: String) {
        val customText = FormFieldBinder(context).buildColoredLabel(searchText)

        binding.queryInput.label.text = customText
        binding.queryInput.input.hint = customText
        binding.queryInput.input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        binding.queryInput.input.imeOptions = EditorInfo.IME_ACTION_DONE
        context?.let {
            binding.queryInput.input.setTextColor(ContextCompat.getColor(it, R.color.search_term_text))
        }

        if (viewModel.isSearchActive) {
            binding.sortSpinner.visibility = View.GONE
            binding.queryInput.visibility = View.GONE
            binding.extraText.visibility = View.GONE
            binding.submitButton.visibility = View.GONE
        }
    }

    private fun skipSetup() {
    }

    private fun observeViewModel() {
        // The LiveData observer follows the view lifecycle, while the three Rx subscriptions live
        // until disposables is cleared in onDestroyView.
        viewModel.searchOrderCriteriaLiveData.observe(viewLifecycleOwner) { criteria -> onOrdersChanged(criteria) }
        viewModel.onNoEligibleParts.subscribe { onNoEligibleParts(it) }.addTo(disposables)
        viewModel.loadErrorSubject.subscribe { onSalesOrderError(it) }.addTo(disposables)
        viewModel.emptySubject.subscribe { onNoSalesOrders(it) }.addTo(disposables)

    }

    /**
     * A null emission is ignored and the current spinner options stay.
     */
    private fun onOrdersChanged(criteria: List<FilterFieldDescriptorData>?) {
        criteria?.let { setOrders(it) }
    }

    private fun onNoEligibleParts(msg: String) {
        showErrorMessage(msg)
    }

    private fun onSalesOrderError(it: Boolean){
        showLookupError()
    }

    private fun onNoSalesOrders(it: Boolean){
        showNoOrdersFound()
    }

    private fun setOrders(orders: List<FilterFieldDescriptorData>) {
        this.orders = orders
        setupOrderSpinner()
    }

    /**
     * Rebuilds the adapter on every criteria emission. Because the lateinit adapter survives
     * onDestroyView, a rebuilt view counts as a later setup: if the user had picked position 2 and
     * returns, the spinner reopens at 2.
     */
    private fun setupOrderSpinner() {
        // Only the very first setup starts at the first option; later ones restore the saved position
        val isFirstSetup = !::orderSearchByAdapter.isInitialized
        val adapter = SpinnerTextAdapter(
            requireContext(),
            orders
        ) { dataObject -> (dataObject as FilterFieldDescriptorData).display }

        orderSearchByAdapter = adapter
        binding.sortSpinner.adapter = orderSearchByAdapter

        binding.sortSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The position indexes the same orders list handed to the adapter above.
                selectedOrder = orders[position]
                viewModel.selectedPosition = position
                val selectedOption = selectedOrder?.display
                binding.queryInput.label.text = selectedOption
                displaySearchHint("Enter $selectedOption")
                // Only the replacement-part option with filtered items shows the list instead of
                // the submit button; any other option, or an empty list, shows the button and
                // hides the list.
                if (selectedOption?.equals(replacementPartHint, ignoreCase = true) == true &&
                    !viewModel.filteredItems.isNullOrEmpty()) {
                    recyclerView?.visibility = View.VISIBLE
                    binding.submitButton.visibility = View.GONE
                } else {
                    recyclerView?.visibility = View.GONE
                    binding.submitButton.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
        // The listener above then applies the label and visibility for whichever position is set
        // here.
        if (isFirstSetup) {
            binding.sortSpinner.setSelection(0)
        } else {
            binding.sortSpinner.setSelection(viewModel.selectedPosition)
        }
    }

    private fun bindSearchEvents() {
        // RxBinding emits the current text on subscribe and then every change;
        // distinctUntilChanged drops repeats, such as setting the same saved query again.
        RxTextView.textChangeEvents(binding.queryInput.input)
            .map { it.text().toString() }
            .distinctUntilChanged()
            .subscribe { sequence -> filterOrders(sequence) }
            .addTo(disposables)

        binding.submitButton.setOnClickListener {
            onSearchClicked()
        }
    }

    private fun setupReplacementParts(activity: FragmentActivity) {
        // The divider takes its orientation from the layout manager just created, so the two stay
        // aligned.
        recyclerView = binding.itemList.apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(
                InsetDividerItemDecoration(
                    activity,
                    (layoutManager as LinearLayoutManager).orientation,
                    itemSpacing
                )
            )
        }

        replacementPartsAdapter = ReplacementPartAdapter()
        recyclerView?.adapter = replacementPartsAdapter

        viewModel.searchResults.observe(viewLifecycleOwner) { parts ->
            replacementPartsAdapter.submitList(parts)
        }

        // A Boolean result from a replacement request restores the form; false also shows the
        // no-replacement-parts dialog.
        viewModel.loadingSubject.subscribe { onReplacementRequestResult(it, activity) }.addTo(disposables)

        viewModel.loadingLiveData.observe(viewLifecycleOwner ) { toggleProgress(activity, it) }

        // Errors on the click stream are only logged. A click builds criteria from the selected
        // order's code and the part's product number, hides the list and searches; with no
        // selected order the click is ignored.
        replacementPartsAdapter.replacementSubject.subscribeBy(onError = { error ->
            KoinJavaComponent.get<Logger>(Logger::class.java)
                .log(
                    logTag,
                    'e',
                    "Error getting click event on select replacement parts on Warranty Search Order page" + error.message
                )
        }, onNext = { part ->
            selectedOrder?.let {
                val request = SearchOrderCriteria(it.codeValue, part.mincronProductNumber)
                progressHelper.show(activity)
                recyclerView?.visibility = View.GONE
                viewModel.searchSalesOrderItems(request)
            }

        }).addTo(disposables)
    }

    /**
     * Example: option "sales order number" with term "123" searches eligible parts by that sales
     * order; option "Replacement Part" with term "abc" saves "abc" as searchQuery and searches
     * with criteria (codeValue, "abc"). A blank term shows the empty text without searching.
     */
    private fun onSearchClicked() {
        // The search type is the selected option's display text. A value that differs from the
        // hint strings below sends the search down the other branch.
        val searchBy = selectedOrder?.display.orEmpty()
        val searchTerm = binding.queryInput.input.text.toString()
        if (searchTerm.isNotBlank()) {
            if (!searchBy.equals(salesOrderHint, ignoreCase = true)) {
                hideSearchResults()
                selectedOrder?.let { order ->
                    val request = SearchOrderCriteria(order.codeValue, searchTerm)
                    activity?.let { progressHelper.show(it) }
                    viewModel.searchQuery = searchTerm
                    viewModel.searchSalesOrderItems(request)
                }
            } else {
                hideSearchResults()
                activity?.let { progressHelper.show(it) }
                viewModel.searchEligiblePartsBySalesOrder(searchTerm)
            }
        } else {
            showSearchResults()
        }
    }

    /**
     * Filters only when the view model holds items. A whitespace-only query such as "  " is sent
     * as "", so clearing the input resets the filter.
     */
    private fun filterOrders(query: String) {
        if (!viewModel.filteredItems.isNullOrEmpty()) {
            if (query.isNotBlank()) {
                viewModel.filter.filter(query)
            } else {
                viewModel.filter.filter("")
            }
        }
    }

    /**
     * With the replacement-part option, items present and the list hidden, the list is shown and
     * the button is left as it is. In any other case, including a null recyclerView, only the
     * submit button is made visible.
     */
    private fun updateListVisibility() {
        val searchBy = selectedOrder?.display.orEmpty()
        if (searchBy.equals(replacementPartHint, ignoreCase = true) && recyclerView?.isShown == false &&
            !viewModel.filteredItems.isNullOrEmpty()) {
            recyclerView?.visibility = View.VISIBLE
            return
        }
        binding.submitButton.visibility = View.VISIBLE
    }

    private fun hideSearchResults() {
        binding.emptyText.visibility = View.GONE
    }

    /**
     * Hides the progress popup, restores the list or button and reports the failure; all of it is
     * skipped when no activity is attached.
     */
    private fun showLookupError() {
        activity?.let {
            progressHelper.hide(it)
            updateListVisibility()
            showDialog(it.getString(R.string.order_look_up_error_message))
        }
    }

    private fun showNoOrdersFound() {
        updateListVisibility()
        activity?.let {
            progressHelper.hide(it)
            showDialog(it.getString(R.string.warranty_no_orders_found))
        }
    }

    private fun showErrorMessage(message: String) {
        activity?.let {
            progressHelper.hide(it)
            showDialog(message)
        }
    }

    private fun showSearchResults() {
        binding.emptyText.visibility = View.VISIBLE
    }

    /**
     * Makes visible again the four controls that displaySearchHint hides during an active search,
     * and resets isSearchActive so the next view setup keeps the form visible.
     */
    private fun onReplacementRequestResult(result: Boolean, activity: FragmentActivity) {
        binding.sortSpinner.visibility = View.VISIBLE
        binding.queryInput.visibility = View.VISIBLE
        binding.extraText.visibility = View.VISIBLE
        binding.submitButton.visibility = View.VISIBLE
        viewModel.isSearchActive = false
        if (!result) {
            MaterialDialog(activity)
                .title(R.string.warranty_search_order_no_replacement_parts)
                .positiveButton(R.string.button_ok) {
                    it.dismiss()
                }
                .cornerRadius(res = R.dimen.cardview_radius_standard)
                .show()
        }
    }

    /**
     * Resolves EntitlementPopUp from Koin on each call and shows or hides it to match the loading
     * flag; with a null activity nothing happens.
     */
    private fun toggleProgress(activity: FragmentActivity?, loading: Boolean) {
        if (loading) {
            activity?.let {
                KoinJavaComponent.get<EntitlementPopUp>(EntitlementPopUp::class.java).show(it)
            }
        } else {
            activity?.let {
                KoinJavaComponent.get<EntitlementPopUp>(EntitlementPopUp::class.java).hide(it)
            }
        }
    }
}
