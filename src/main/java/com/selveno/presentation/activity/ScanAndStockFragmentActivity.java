/*
 * Hosts the scan-and-stock flow. On create it reads list, job and supplier data from the launching
 * intent, builds four fragments and shows the one named by the currentFragment extra. While the
 * scan list is shown, onSecond subscribes to its subjects: a selected item opens the confirmation
 * fragment, a list id opens the summary, and emitted visibility and job id values update the scan
 * menu item and the stored job id. onFirst drops those subscriptions. Menu state lives in
 * visibility flags that updateMenuItems applies once the menu exists, and the scan item's
 * ScannerActivity result either marks the list for reload or passes back a job id.
 */
package com.selveno.presentation.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;
import com.selveno.domain.models.stock.stockCardList.StockListItem;
import com.selveno.domain.models.stock.stockCardList.SupplierForConduit;
import com.selveno.presentation.coreFragments.scanAndStock.ScanConfirmationFragment;
import com.selveno.presentation.coreFragments.scanAndStock.ScanListFragment;
import com.selveno.presentation.coreFragments.scanAndStock.ScanTruckJobInformationFragment;
import com.selveno.presentation.coreFragments.scanAndStock.SummaryListFragment;

import app.base.BaseActivity2;
import rx.functions.Action1;
import app.api.StringEventListener;
import logging.Logger;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import rx.Subscription;
import app.domain.ScanMode;
import koin.locator.ServiceLocator;
import app.util.AppPreferences;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * Also acts as the StringEventListener whose onFirst and onSecond receive fragment log tags, so
 * toolbar and menu state follow the fragment being shown.
 */
public class ScanAndStockFragmentActivity extends BaseActivity2 implements StringEventListener
{
    // Fragments and FragmentHandling
    private ScanListFragment                    scanListFragment;
    /**
     * Each fragment is created once per initFromIntent call and reused, so navigating to it again
     * rewrites its arguments instead of building a new instance.
     */
    private ScanConfirmationFragment            scanConfirmationFragment;
    private SummaryListFragment                 summaryListFragment;
    private ScanTruckJobInformationFragment     truckJobInfoFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    // Scan and Stock Information from Activity Intent {
    private String currentFragment;
    private String listType;
    private String listName;
    private boolean autoApprove;
    private boolean enterPoNumber;
    private ArrayList<SupplierForConduit>supplierBranchInfo;
    private PendingJob pendingJob;
    /**
     * Filled with Bundle.getInt, so a missing extra gives 0 rather than null.
     */
    private Integer listId;
    private Integer jobId;
    private ScanListItem scanItem;
    // } end Scan and Stock Information from Activity Intent

    private Subscription visibilitySubscription;
    private Subscription scanConfirmationSubscription;
    private Subscription summarySubscription;
    private Subscription jobIdSubscription;

    private Toolbar toolbar;
    private boolean fromManualPick;
    private boolean fromNeedItems;

    /**
     * Opens the confirmation fragment for the emitted ScanListItem. The value must be a
     * ScanListItem, or the cast throws ClassCastException.
     */
    private Action1<Object> scanItemCallback = new Action1<Object>() {
        @Override
        public void call(Object value)
        {
            Bundle bundle = new Bundle();

            ScanListItem selectedItem = (ScanListItem) value;

            bundle.putString("scanItemListCode", selectedItem.productNum);
            bundle.putString("stockListTypeKey", listType);
            bundle.putParcelable("scanItemList", selectedItem);
            bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranchInfo);

            // When the fragment already has an arguments bundle, its contents are replaced in
            // place rather than swapping the bundle object, so the fragment keeps the same
            // instance with only the new item's data.
            if (scanConfirmationFragment.getArguments() == null)
            {
                scanConfirmationFragment.setArguments(bundle);
            }
            else
            {
                scanConfirmationFragment.getArguments().clear();
                scanConfirmationFragment.getArguments().putAll(bundle);
            }

            showFragment(scanConfirmationFragment, "scanConfirmation", false);
        }
    };

    /**
     * Opens the summary fragment for the emitted list id, which must be an Integer. The shared
     * list settings go along with it.
     */
    private Action1<Object> summaryCallback = new Action1<Object>() {
        @Override
        public void call(Object value)
        {
            Bundle bundle = new Bundle();

            bundle.putInt("stockListIdKey", (Integer) value);
            bundle.putBoolean("stockListAutoApprove", autoApprove);
            bundle.putBoolean("stockListEnterPoNumber", enterPoNumber);
            bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranchInfo);
            bundle.putString("stockListNameKey", listName);
            bundle.putString("stockListTypeKey", listType);

            // Old arguments are cleared before the new bundle is set, so keys from an earlier
            // summary do not linger in the previous bundle object.
            if (summaryListFragment.getArguments() != null)
                summaryListFragment.getArguments().clear();

            summaryListFragment.setArguments(bundle);
            showFragment(summaryListFragment, "scanConfirmation", false);
        }
    };

    /**
     * Applies an emitted Boolean to the scan menu item; any other type fails the cast.
     */
    private Action1<Object> visibilityCallback = new Action1<Object>() {
        @Override
        public void call(Object visible)
        {
            boolean visibility = (boolean) visible;

            if (scanMenuItem != null)
            {
                scanMenuItem.setVisible(visibility);
            }
            else
            {
                // When the menu item is not inflated yet, the flag keeps the emitted value for
                // updateMenuItems to apply once the menu exists.
                scanMenuVisible = visibility;
            }
        }
    };
  
    /**
     * A null emission is ignored, so jobId keeps its previous value. Otherwise the Integer is
     * unboxed into jobId, which the scan menu item later passes to ScannerActivity.
     */
    private Action1<Object> jobIdCallback = new Action1<Object>() {
        @Override
        public void call(Object emittedJobId) {
            if (emittedJobId != null) {
                jobId = (int) emittedJobId;
            }
        }
    };

    /**
     * No action is taken on flag changes.
     */
    @Override
    public void onFlagChanged(Boolean aBoolean) {

    }

    /**
     * Replaces all four fragment fields with new, unattached instances; this must run before any
     * showFragment call that uses them.
     */
    private void createFragments()
    {
        scanListFragment = new ScanListFragment();
        scanConfirmationFragment = new ScanConfirmationFragment();
        summaryListFragment = new SummaryListFragment();
        truckJobInfoFragment = new ScanTruckJobInformationFragment();
    }


    /**
     * Reads the launch extras into fields, then builds the fragments and shows the starting one.
     * The first fragment is added to the back stack in every branch.
     */
    @SuppressLint("CommitTransaction")
    private void initFromIntent()
    {
        // Extras that are present but empty skip all reads, leaving the fields at their defaults
        // and logging an error.
        if ( !getIntent().getExtras().isEmpty())
        {
            // get fragment implementation flag from the intent
            if (getIntent().getExtras().getString("currentFragment") != null)
            {
                currentFragment = getIntent().getExtras().getString("currentFragment");
            }
            else
            {
                logger.log("ScanAndStockFragmentActivity", 'e',"Scan and Stock Fragment Activity could not find currentFragment in Intent Extras.");
            }

            // Pull data shared by all fragments
            autoApprove = getIntent().getExtras().getBoolean("stockListAutoApprove");
            // An absent list type becomes an empty string, so later checks see "" rather than
            // null.
            listType = getIntent().getExtras().getString("stockListTypeKey") != null ? getIntent().getExtras().getString("stockListTypeKey") : "";
            enterPoNumber = getIntent().getExtras().getBoolean("stockListEnterPoNumber");

            // Supplier branches, the pending job and the scan item come from a nested bundle.
            // Without it, these three fields stay null and are passed on as null.
            Bundle bundle = getIntent().getBundleExtra("commonBundleForAllScanAndStockItems");
            if (bundle != null)
            {
                supplierBranchInfo = bundle.getParcelableArrayList("stockConduitSupplierBranchInfo");
                pendingJob = bundle.getParcelable("stockListPendingJobKey");
                scanItem = bundle.getParcelable("scanItemList");
            }
            listId = getIntent().getExtras().getInt("stockListIdKey");
            jobId = getIntent().getExtras().getInt("stockListJobIdKey");
            listName = getIntent().getExtras().getString("stockListNameKey");
            // Both origin flags default to false; each is forwarded only to the fragment that uses
            // it below.
            fromManualPick = getIntent().getExtras().getBoolean("fromManualPick", false);
            fromNeedItems = getIntent().getExtras().getBoolean("fromNeedItems", false);
        }
        else
        {
            logger.log("ScanAndStockFragmentActivity", 'e',"Scan and Stock Fragment Activity Intent Extras were empty.");
        }

        // The fragments are created after the extras are read, so the argument bundles below can
        // be filled from the fields.
        createFragments();
        // The name match ignores case, e.g. "ScanConfirmation" selects the confirmation branch. A
        // name that matches no branch shows no fragment.
        if (currentFragment.equalsIgnoreCase("scanAndStock"))
        {
            setBackEnabled(true);
            showFragment(scanListFragment, "ScanListFragment", true);
        }
        else if (currentFragment.equalsIgnoreCase("scanConfirmation"))
        {
            setBackEnabled(true);
            // The confirmation fragment gets the list and job ids, pending job and scan item
            // directly, because no list selection happens before it.
            Bundle bundle = new Bundle();

            bundle.putString("stockListTypeKey", listType);
            bundle.putParcelable("scanItemList", scanItem);
            bundle.putParcelable("stockListPendingJobKey", pendingJob);
            bundle.putInt("stockListIdKey", listId);
            bundle.putInt("stockListJobIdKey", jobId);
            bundle.putBoolean("fromManualPick", fromManualPick);
            bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranchInfo);

            scanConfirmationFragment.setArguments(bundle);
            showFragment(scanConfirmationFragment, "ScanConfirmationFragment", true);
        }
        else if (currentFragment.equalsIgnoreCase("summaryList"))
        {
            setBackEnabled(true);
            showFragment(summaryListFragment, "SummaryListFragment", true);
        }
        else if (currentFragment.equalsIgnoreCase("scanTruckJobInformation"))
        {
            // The truck job screen disables the default back handling; onSecond later sets up its
            // own up indicator.
            setBackEnabled(false);
            Bundle bundle = new Bundle();

            bundle.putParcelable("stockListPendingJobKey", pendingJob);
            bundle.putInt("stockListIdKey", listId);
            bundle.putInt("stockListJobIdKey", jobId);
            bundle.putString("stockListTypeKey", listType);
            bundle.putString("stockListNameKey", listName);
            bundle.putBoolean("stockListAutoApprove", autoApprove);
            bundle.putBoolean("fromNeedItems", fromNeedItems);
            bundle.putParcelableArrayList("stockConduitSupplierBranchInfo", supplierBranchInfo);

            truckJobInfoFragment.setArguments(bundle);
            showFragment(truckJobInfoFragment, ScanTruckJobInformationFragment.TAG, true);
        }
    }

    /**
     * Shows the given Fragment in the fragment container.
     *
     * @param fragment = the fragment to be shown
     */
    @SuppressLint("CommitTransaction")
    private void showFragment(BaseFragment fragment, String logTag, boolean addToBackStack)
    {
        // Keep references to the fragment manager and the transaction in use
        fragmentManager = getSupportFragmentManager();
        // The transaction is kept in a field and handed to commitFragment, which places the
        // fragment in fragment_container.
        fragmentTransaction = fragmentManager.beginTransaction();

        commitFragment(fragmentTransaction, fragment, addToBackStack, logTag, IdRes.fragment_container);
    }

    /**
     * Releases the scan-list subscriptions. Only the scanAndStock launch mode holds any, so the
     * other branches have nothing to undo.
     */
    @Override
    public void onFirst(String logTag)
    {
        // First remove menu reference items from the fragment being hidden
        if (currentFragment.equalsIgnoreCase("scanAndStock"))
        {
            visibilitySubscription.unsubscribe();
            scanConfirmationSubscription.unsubscribe();
            summarySubscription.unsubscribe();
            jobIdSubscription.unsubscribe();
        }
        else if (currentFragment.equalsIgnoreCase("scanConfirmation"))
        {
            // No menu items set here yet
        }
        else if (currentFragment.equalsIgnoreCase("summaryList"))
        {
            // No menu items set yet.
        }
    }

    /**
     * Sets the toolbar title and menu flags for the fragment named by logTag, then pushes the
     * flags to the menu.
     */
    @Override
    public void onSecond(String logTag)
    {
        // Second replace menu reference items being shown with items from this fragment
        if (logTag.equalsIgnoreCase("ScanListFragment"))
        {
            // Manage updating Toolbar title for current fragment
            setToolbarTitle((listName != null && !listName.isEmpty()) ? listName : getResources().getString(StringRes.scan_list_title));

            showBackArrow = false;
            scanMenuVisible = true;
            searchMenuVisible = false;
            scrollToTopVisible = true;
            visualInspectVisible = false;

            // Subscriptions are made each time the scan list comes forward, so the callbacks act
            // only on emissions after this point.
            visibilitySubscription = scanListFragment.listVisibleSubject.subscribe(visibilityCallback);
            scanConfirmationSubscription = scanListFragment.itemSelectedSubject.subscribe(scanItemCallback);
            summarySubscription = scanListFragment.stockListIdSubject.subscribe(summaryCallback);
            jobIdSubscription = scanListFragment.jobIdSubject.subscribe(jobIdCallback);
        }
        else if (logTag.equalsIgnoreCase("ScanConfirmationFragment"))
        {
            // Manage updating Toolbar title for current fragment
            setToolbarTitle(getResources().getString(StringRes.scan_confirmation_title));

            showBackArrow = false;
            scanMenuVisible = false;
            // The visual inspection toggle is offered only for lists that are not of replenishment
            // type.
            visualInspectVisible = !StockListItem.isReplenishmentType(listType);
            searchMenuVisible = false;
            scrollToTopVisible = false;
        }
        else if (logTag.equalsIgnoreCase("SummaryListFragment"))
        {
            // Manage updating Toolbar title for current fragment
            setToolbarTitle(getResources().getString(StringRes.summary_list_title));

            // Only these two flags change here; search, scroll-to-top and visual inspect keep
            // whatever the previous fragment set.
            showBackArrow = true;
            scanMenuVisible = false;
        }
        else if (logTag.equalsIgnoreCase(ScanTruckJobInformationFragment.TAG))
        {
            // Back handling is turned off, and the action bar's home-as-up button with a custom
            // indicator is shown instead.
            setBackEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(DrawableRes.home_as_up_indicator);

            // Manage updating Toolbar title for current fragment
            setToolbarTitle(getResources().getString(StringRes.truck_job_information_title));

            showBackArrow	 = true;
        }

        // Update menu items
        updateMenuItems();

    }

    /**
     * Applies the visibility flags and click handlers to the toolbar menu items. Each item is
     * null-checked because this runs both from onCreateOptionsMenu and from onSecond, which can
     * come before the menu is inflated.
     */
    public void updateMenuItems()
    {
        if (scrollToTopItem != null)
        {
            // The click listener returns false and does nothing else, so the scroll-to-top
            // behaviour comes from ScanListFragment's own setup of the item.
            scrollToTopItem.setVisible(scrollToTopVisible);
            scrollToTopItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return false;
                }
            });

            scanListFragment.setupScrollToTopMenuItem(scrollToTopItem);
        }

        if (scanMenuItem != null)
        {
            scanMenuItem.setVisible(scanMenuVisible);
            scanMenuItem.setIcon(ContextCompat.getDrawable(this, DrawableRes.scan_icon));
            scanMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    // Focus moves to the scan list view, if it has one, before the scanner opens.
                    if (scanListFragment.getView() != null)
                        scanListFragment.getView().requestFocus();

                    // Launches the scanner in scan-and-stock mode with the current list type, ids
                    // and supplier branches, so scans are recorded against this list and job.
                    Intent intent = new Intent(getBaseContext(), ScannerActivity.class);
                    intent.putExtra("scanerModekey", ScanMode.SCAN_AND_STOCK);
                    intent.putExtra("stockListTypeKey", listType);
                    intent.putExtra("stockListIdKey", listId);
                    intent.putExtra("stockListJobIdKey", jobId);
                    intent.putExtra("stockConduitSupplierBranchInfo", supplierBranchInfo);

                    // Request code 1 is sent, but onActivityResult acts on any returned result
                    // without checking the code.
                    startActivityForResult(intent, 1);
                    return false;
                }
            });
        }

        if (visualInspectItem != null)
        {
            visualInspectItem.setVisible(visualInspectVisible);
            // The icon reflects the stored preference at the time the menu is updated.
            boolean visualInspect = preferences.isVisualInspect(activity);
            visualInspectItem.setIcon(AppUtils.getDrawableCompat(activity, visualInspect ? DrawableRes.visual_inspect_on : DrawableRes.visual_inspect_off));

            visualInspectItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Stores the inverse of the current setting, then reads it back to choose the
                    // icon. For example, a setting of off becomes on and shows visual_inspect_on.
                    // Focus then returns to the confirmation input field.
                    ServiceLocator.get(AppPreferences.class).setVisualInspect(
                            activity, !preferences.isVisualInspect(activity));
                    visualInspectItem.setIcon(AppUtils.getDrawableCompat(activity,
                            (preferences.isVisualInspect(activity)) ? DrawableRes.visual_inspect_on : DrawableRes.visual_inspect_off));
                    scanConfirmationFragment.focusInputField();
                    return false;
                }
            });
        }
    }

    @Override
    protected int getToolbarId()
    {
        return IdRes.toolbar;
    }

    /**
     * For non-replenishment lists, any return flags the scan list to reload its inventory. For
     * replenishment lists, the returned job id is copied into the scan list fragment; a missing
     * key there gives 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (listType != null && !StockListItem.isReplenishmentType(listType))
        {
            scanListFragment.needsInventoryReload = true;
        }
        else if (listType != null && StockListItem.isReplenishmentType(listType) && data != null && data.getExtras() != null)
        {
            scanListFragment.jobId = data.getExtras().getInt("stockListJobIdKey");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity reference is stored before anything else, because updateMenuItems uses it
        // for preference reads and drawables.
        activity = this;

        toolbar = findViewById(getToolbarId());
        setupToolbar(toolbar);
        // The logger must be set before initFromIntent, which logs when extras or currentFragment
        // are missing.
        logger = ServiceLocator.get(Logger.class);

        initFromIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);

        updateMenuItems();
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears the scan-stock-in-use preference set in onResume.
        preferences.setScanStockInUse(this, false);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Marked as in use on every resume; the flag stays true until onDestroy clears it.
        preferences.setScanStockInUse(this, true);
    }
}
