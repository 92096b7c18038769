/*
 * Shows the stored product search filters in a list and lets the user apply or clear them through
 * ProductFiltersViewModel. onCreate builds the views and registers the view model as a lifecycle
 * observer. onResume subscribes to its three LiveData fields and then asks it to load the stored
 * filters. Loaded filters become a new FilterTypeAdapter. An error, or a true value from a filter
 * apply, closes the screen.
 */
package com.selveno.presentation.productSearch

import res.LayoutRes
import resources.StringRes
import res.ViewId
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.productsearch.filter.FilterTypeModel
import app.productsearch.filter.FilterTypeAdapter
import app.util.ListDividerDecoration
import analytics.Analytics
import org.koin.androidx.viewmodel.ext.android.getViewModel

class ProductFiltersActivity : AppCompatActivity() {

    private var recyclerView: RecyclerView? = null

    /**
     * NONE skips locking, which relies on the first access coming from the main thread; that first
     * access happens in onCreate.
     */
    private val viewModel: ProductFiltersViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(clazz = ProductFiltersViewModel::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutRes.productFilters)
        lifecycle.addObserver(viewModel)

        setupTitle()
        setupRecyclerView()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()

        // These subscriptions come before loadStoredFilters, so that call's result reaches
        // onFilterTypesLoaded or onError. The filters are reloaded on every resume.
        viewModel.filtersLiveData.observe(this, { onFilterTypesLoaded(it) });
        viewModel.errorLiveData.observe(this, { onError(it) });
        viewModel.filterAppliedLiveData.observe(this, { onFilterApplied(it) })

        viewModel.loadStoredFilters()

        Analytics.trackScreen("Product Filter")
    }

    private fun onFilterTypesLoaded(filterTypes: List<FilterTypeModel>) {
        // Each load replaces the whole adapter instead of updating the old one.
        recyclerView?.adapter = FilterTypeAdapter(filterTypes)
    }

    /**
     * Every error, including the case where no filters are stored, closes the screen. The
     * Throwable itself is not inspected.
     */
    private fun onError(e: Throwable?) {
        this.finish()
    }

    /**
     * Only true closes the screen. The view model sets true after both apply and clear.
     */
    private fun onFilterApplied(wasFilterApplied: Boolean) {
        if (wasFilterApplied) {
            this.finish()
        }
    }

    /**
     * Bind click listeners to the views in this layout.
     */
    private fun bindClickListeners() {
        // Both lookups may give null. A missing button simply gets no listener.
        val clearTextView: TextView? = findViewById(ViewId.clearButton)
        val applyTextView: TextView? = findViewById(ViewId.applyButton)

        clearTextView?.setOnClickListener { onClearClicked(it) }
        applyTextView?.setOnClickListener { onApplyClicked(it) }
    }

    /**
     * Click listener for the clear button.
     */
    private fun onClearClicked(view: View?) {
        // Clearing runs a search with no filter selection, and the screen then closes through
        // filterAppliedLiveData.
        viewModel.clearFilters()
    }

    /**
     * Click listener for the apply button.
     */
    private fun onApplyClicked(view: View?) {
        viewModel.applySelectedFilters()
    }

    /**
     * Run initial setup of the [RecyclerView].
     */
    private fun setupRecyclerView() {
        recyclerView = findViewById(ViewId.filtersList)
        recyclerView?.run {
            // The layout manager must be set here, because the cast on the divider line below
            // depends on it.
            this.layoutManager = LinearLayoutManager(applicationContext)
            itemAnimator = DefaultItemAnimator().apply {
                // Turning off change animations makes item updates redraw in place, without a
                // cross-fade.
                supportsChangeAnimations = false
            }

            // The divider follows the manager's orientation, which defaults to vertical.
            addItemDecoration(ListDividerDecoration(context, (layoutManager as LinearLayoutManager).orientation, 0))
            // Keeps up to 20 rows that have scrolled off screen, so they can be shown again
            // without rebinding.
            setItemViewCacheSize(20)
        }
    }

    /**
     * Run initial setup of the title.
     */
    private fun setupTitle() {
        val titleView = findViewById<TextView>(ViewId.toolbarTitle);
        titleView?.text = getString(StringRes.filtersTitle);

        val filterIcon = findViewById<AppCompatImageView>(ViewId.toolbarIcon);
        // The filter icon in the toolbar is hidden on this screen.
        filterIcon?.visibility = View.GONE;
    }

    companion object {

        /**
         * Create an [Intent] to launch this activity.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ProductFiltersActivity::class.java)
        }
    }
}
