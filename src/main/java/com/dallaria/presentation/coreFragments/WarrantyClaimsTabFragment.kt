/*
 * Shows a two-page pager of general and parts fragments for a warranty claim, sharing a view model
 * with the host activity. onViewCreated builds the pages, then configureTabs colors the tabs,
 * links them to the pager and adds a selection listener. That listener acts only on the parts tab,
 * opening a claim-type dialog or requesting a refresh, depending on the view model flag read once
 * at setup. Live data can switch the tabs to a warning palette or force the parts tab, and
 * onResume picks a tab from the same flag. Because these selections can fire the listener, one
 * code path may open the dialog or trigger a refresh.
 */
package com.dallaria.presentation.coreFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.es.CEdev.customViews.CustomViewPager
import com.es.CEdev.framework.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.dallaria.presentation.activity.ListOfOrdersActivity
import com.dallaria.presentation.activity.SelectPartsForClaimActivity
import app.ui.binding.TabPagerBinding
import io.reactivex.disposables.CompositeDisposable
import ui.adapter.FragmentTabAdapter
import com.selveno.presentation.R
import app.util.FontLoader
import app.warranty2.SalesOrderWarrantyViewModel
import com.afollestad.materialdialogs.callbacks.onDismiss
import org.koin.androidx.viewmodel.ext.android.getSharedViewModel

class WarrantyClaimsTabFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_warranty_claims_tab

    companion object {
        fun newInstance(): WarrantyClaimsTabFragment {
            // The argument Bundle stays empty; state comes from the activity-scoped view model.
            return WarrantyClaimsTabFragment().apply {
                this.arguments = Bundle()
            }
        }
    }

    private val disposables = CompositeDisposable()
    /**
     * Scoped to the host activity by getSharedViewModel; NONE lazy mode assumes main-thread access
     * only.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getSharedViewModel(clazz = SalesOrderWarrantyViewModel::class)
    }

    private var _binding: TabPagerBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView.
     */
    private val binding: TabPagerBinding
        get() = _binding!!

    private fun applyWarningColors(tabs: TabLayout, hasWarnings: Boolean) {
        // A false value changes nothing, so once the warning palette is applied it stays until
        // configureTabs runs again on a new view.
        if (hasWarnings) {
            tabs.setSelectedTabIndicatorColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.warranty_tab_warning
                )
            )
            // The first color is for unselected tab text and the second for the selected tab.
            tabs.setTabTextColors(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.warranty_tab_text
                ), ContextCompat.getColor(
                    requireContext(),
                    R.color.warranty_tab_warning_selected_text
                )
            )
        }
    }

    private fun configureTabs(
        tabs: TabLayout,
        viewPager: CustomViewPager,
        activity: FragmentActivity,
        warrantyFlow: Boolean?
    ) {
        //set tab color
        tabs.setSelectedTabIndicatorColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.warranty_tab_accent
            )
        )
        tabs.setTabTextColors(
            ContextCompat.getColor(
                requireContext(),
                R.color.warranty_tab_text
            ), ContextCompat.getColor(
                requireContext(),
                R.color.warranty_tab_accent
            )
        )

        // The tabs and their titles come from the pager adapter, which onViewCreated sets before
        // calling this method.
        tabs.setupWithViewPager(viewPager)

        // warrantyFlow is captured here, so later changes to the view model flag do not affect
        // this listener until the view is recreated.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                //do nothing
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                //do nothing
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {

                //make sure it is the parts tab
                if (tab?.position == 1 && warrantyFlow == true) {
                    showClaimTypeDialog(activity, tabs)
                }

                if (tab?.position == 1 && warrantyFlow == false) {
                    viewModel.triggerRefresh()
                }
            }

        })
    }

    private fun showClaimTypeDialog(
        activity: FragmentActivity,
        tabs: TabLayout
    ) {
            // Both buttons store the view model's current flag through its save method, then start
            // their activity. With the library's default auto-dismiss, either button also fires
            // onDismiss.
            MaterialDialog(activity)
                .title(res = R.string.warranty_claim_type_title)
                .positiveButton(R.string.no_warranty_claim) {
                    //set viewmodel order partial flow
                    viewModel.saveIsFromRheemWarranty(viewModel.fromRheemWarranty)

                    //go to non warranty flow
                    startActivity(
                        ListOfOrdersActivity.createIntent(
                            activity
                        )
                    )
                }
                .negativeButton(R.string.warranty) {
                    //set viewmodel order partial flow
                    viewModel.saveIsFromRheemWarranty(viewModel.fromRheemWarranty)

                    //go to warranty flow
                    startActivity(
                        SelectPartsForClaimActivity.createIntent(
                            activity
                        )
                    )
                }
                .cornerRadius(res = R.dimen.dialog_corner_radius)
        .onDismiss {
            // Moving back to tab 0 does not reopen the dialog, because the listener only acts on
            // position 1.
            tabs.getTabAt(0)?.select()
        }.also { dialog ->
            //Use a smaller text size for the dialog buttons
            dialog.view.buttonsLayout?.run {
                findViewById<Button>(R.id.dialog_negative_button)?.apply {
                    this.textSize = 12f
                }
                findViewById<Button>(R.id.dialog_positive_button)?.apply {
                    this.textSize = 12f
                }
            }
            // Binds the dialog to the view lifecycle, so it is dismissed when this fragment's view
            // is destroyed.
            dialog.lifecycleOwner(viewLifecycleOwner)
        }.show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = TabPagerBinding.inflate(inflater, container, false)
        // The root is a ConstraintLayout.
        val root: ConstraintLayout = binding.root
        FontLoader.getCustomRegularFontTypeFace(getHostActivity())
        FontLoader.getCustomBoldFontTypeFace(getHostActivity())
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The binding is released before the container is cleared.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()
        // True selects tab 0 and false selects tab 1. Selecting a tab that is already selected
        // only reaches onTabReselected. A change to tab 1 runs the listener, so with both flags
        // false it triggers a refresh.
        if (viewModel.fromRheemWarranty) {
            binding.tabs?.getTabAt(0)?.select()
        } else if (!viewModel.fromRheemWarranty) {
            binding.tabs?.getTabAt(1)?.select()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = requireActivity()

        val viewPager = binding.viewPager
        val tabs = binding.tabs
        // A limit of 2 with two pages keeps both child fragments alive while switching.
        viewPager?.offscreenPageLimit = 2

        // The titles follow the same order as the fragments below, and index 1 is the parts tab
        // that the listener and the tab-selection calls use.
        val dataTitles = listOf(
            activity.getString(R.string.warranty_claims_general_tab_title),
            activity.getString(R.string.warranty_claims_parts_tab_title)
        )
        val data: List<BaseFragment> = listOf(
            WarrantyGeneralFragment.createInstance(),
            WarrantyPartsFragment.createInstance()
        )
        // childFragmentManager nests the pages under this fragment, so their lifecycle follows
        // this fragment's.
        viewPager?.adapter =
            FragmentTabAdapter(
                childFragmentManager,
                data,
                dataTitles
            )

        // The pager adapter must be set before this call so that setupWithViewPager can build the
        // tabs.
        configureTabs(tabs, viewPager, activity, viewModel.fromRheemWarranty)

        // Each emitted Boolean is treated as a warning flag; only true changes the colors.
        viewModel.poNumberLiveData.observe(viewLifecycleOwner) { hasWarnings ->
            applyWarningColors(tabs, hasWarnings)
        }

        // Selecting the parts tab here can trigger the listener's dialog or refresh, depending on
        // the flag captured at setup.
        viewModel.refreshLiveData.observe(viewLifecycleOwner) { toPartsTab ->
            selectPartsTabIfNeeded(tabs, toPartsTab)
        }
    }

    private fun selectPartsTabIfNeeded(tabs: TabLayout, toPartsTab: Boolean) {
        //select parts tab if we are here
        if (toPartsTab) {
            tabs.getTabAt(1)?.select()
        }
    }
}
