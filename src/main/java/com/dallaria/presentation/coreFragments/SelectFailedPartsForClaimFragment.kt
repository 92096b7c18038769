/*
 * Shows the selectable failed parts for a warranty claim, driven by a view model shared with the
 * host activity. onViewCreated wires the two buttons and the recycler view, then hands the adapter
 * and buttons to observeViewModel, which links view model live data to the loading popup, header
 * labels, an end dialog and the list contents. Each emission from the adapter's loadingSubject
 * re-reads the view model's selection to enable or disable both buttons. The binding and the Rx
 * subscription live only from onCreateView to onDestroyView.
 */
package com.dallaria.presentation.coreFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import app.claims.WarrantyUnitInformation
import com.afollestad.materialdialogs.MaterialDialog
import com.es.CEdev.framework.BaseFragment
import com.dallaria.presentation.activity.WarrantyClaimActivity
import app.ui.binding.ScrollListBinding
import app.util.ListDividerDecoration as PaddedDividerItemDecoration
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import app.listing.FilterableItemAdapter
import com.selveno.presentation.R
import app.services.EntitlementPopUp
import app.util.FontLoader
import app.warranty2.FailedPartsViewModel as SelectFailedPartsViewModel
import com.afollestad.materialdialogs.callbacks.onDismiss
import koin.locator.ServiceLocator
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class SelectFailedPartsForClaimFragment : BaseFragment() {

    companion object {
        /**
         * The argument Bundle stays empty, so the screen's data comes only from the shared view
         * model.
         */
        fun newInstance(): SelectFailedPartsForClaimFragment {
            val fragment = SelectFailedPartsForClaimFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutResId(): Int = R.layout.fragment_select_failed_parts_for_claim
    /**
     * getSharedViewModel scopes the instance to the host activity, so other fragments of that
     * activity see the same selection state; NONE lazy mode assumes main-thread access only.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(clazz = SelectFailedPartsViewModel::class)
    }
    /**
     * Holds the loadingSubject subscription; clear() in onDestroyView disposes it but keeps the
     * container usable when a new view is created.
     */
    private val disposables = CompositeDisposable()

    private var _binding: ScrollListBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so only touch it while the view
     * exists.
     */
    private val binding: ScrollListBinding
        get() = _binding!!

    /**
     * Stays 0 here and is passed as the divider padding in onViewCreated.
     */
    private var dividerPadding = 0


    private fun onCancelClick(activity: FragmentActivity, view: View) {
        activity.finish()
    }

    private fun onNextClick(activity: FragmentActivity, view: View) {
        // The selection is saved before the next activity starts, so that screen can read the
        // saved parts.
        viewModel.saveSelectedParts()
        startActivity(WarrantyClaimActivity.createIntent(activity, false, false))
    }

    private fun observeViewModel(
        activity: FragmentActivity,
        adapter: FilterableItemAdapter,
        cancelButton: Button,
        nextButton: Button
    ) {
        // Observers use viewLifecycleOwner, so they stop at onDestroyView and are added again on
        // the next onViewCreated without piling up.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { toggleLoader(activity, it) }
        viewModel.unitInfoLiveData.observe(viewLifecycleOwner) { bindPartDetails(it) }
        viewModel.emptyLiveData.observe(viewLifecycleOwner) { showFinishDialog(activity, it) }
        viewModel.itemsLiveData.observe(viewLifecycleOwner) { adapter.submitList(it) }

        // On each emission both buttons are enabled only when hasSelectedParts() is true; after an
        // error the Rx stream ends, so later clicks no longer update the buttons.
        adapter.loadingSubject
                .subscribeBy(onError = ClickErrorLogger, onNext = {
                    cancelButton.isEnabled = viewModel.hasSelectedParts()
                    nextButton.isEnabled = viewModel.hasSelectedParts()
                }).addTo(disposables)
    }

    /**
     * The popup is resolved from the locator on every call, once for show and once for hide.
     */
    private fun toggleLoader(activity: FragmentActivity, show: Boolean) {
        if (show) ServiceLocator.resolve(EntitlementPopUp::class.java)
            .show(activity)
        else ServiceLocator.resolve(EntitlementPopUp::class.java).hide(activity)
    }

    /**
     * Each emission refills the three labels from the view model's serial number, model number and
     * owner name values.
     */
    private fun bindPartDetails(unitInformation: WarrantyUnitInformation) {
            binding.headerLabel.text = viewModel.serialNumber
            binding.messageText.text = viewModel.modelNumber
            binding.footerLabel.text = viewModel.ownerName
    }

    private fun showFinishDialog(
        activity: FragmentActivity,
        showFinishDialog: Boolean
    ) {
        // The dialog appears when the emitted value is false; a true value does nothing, and the
        // positive button also finishes the activity.
        if (!showFinishDialog) {
            // the dismiss callback closes the screen as well
            MaterialDialog(activity)
                    .title(res = R.string.select_failed_parts_message)
                    .positiveButton { activity.finish() }
                    .cornerRadius(res = R.dimen.dialog_corner_radius)
                .onDismiss { activity.finish() }
                .show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager attaches the returned root itself.
        _binding = ScrollListBinding.inflate(inflater, container, false)
        val root: View = binding.root
        FontLoader.getCustomRegularFontTypeFace(getHostActivity())
        FontLoader.getCustomBoldFontTypeFace(getHostActivity())
        return root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is released first so later reads fail fast, then the subscription is
        // cleared.
        _binding = null
        disposables.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment is not attached; the activity is captured once and passed into
        // every handler.
        val activity = requireActivity()
        val cancelButton = binding.secondaryButton.apply {
            setOnClickListener { onCancelClick(activity, it) }
        }

        val nextButton = binding.primaryButton.apply {
            setOnClickListener { onNextClick(activity, it) }
        }

        val recyclerView = binding.recyclerView
        // The layout manager's default vertical orientation is passed to the divider decoration so
        // the dividers run across the list.
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.apply {
            this.layoutManager = layoutManager
            this.itemAnimator = DefaultItemAnimator()
            this.addItemDecoration(
                PaddedDividerItemDecoration(
                    recyclerView.context,
                    layoutManager.orientation,
                    dividerPadding
                )
            )
        }
        val adapter = FilterableItemAdapter(viewModel)
        recyclerView.adapter = adapter

        // Observation starts last, after the adapter and both buttons exist, because the observers
        // use all three.
        observeViewModel(activity, adapter, cancelButton, nextButton)
    }
}
