/*
 * Shows a product's description, SKU header and image, with a list of branch stock below them in
 * two sections. The caller must set the public fields before the fragment resumes. On each resume,
 * setupViews fills the views from those fields and builds the list with an empty second section.
 * subscribeInventory then listens on the controller's all-branches result and error streams and
 * sends the request. The first result or error cancels both subscriptions. A result rebuilds the
 * adapter so that the returned branches fill the second section, and onPause cancels any
 * subscription still pending.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import app.services.BranchInformationController;
import app.services.ProductDetailsController;
import app.api.StringEventListener;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import koin.locator.ServiceLocator;
import logging.Logger;
import resources.Layouts;
import resources.StringRes;
import app.resources.ViewIds;
import app.ui.adapters.ItemListAdapter;
import data.models.SelectableItem;
import app.domain.InventoryStatus;
import callbacks.Callback;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.productDetail.inventorySuccess.BranchInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;

import rx.Subscription;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class AvailabilityFragment extends BaseFragment{

    /**
     * Both subscriptions are cancelled together, either in onPause or as soon as either stream
     * delivers once.
     */
    Subscription inventorySubscription;
    Subscription errorSubscription;
    private TextView headerText;
    private ImageView productImage;
    private ProductDetailsController controller;
    private StringEventListener listener;
    private Context context;
    private View rootView;
    private Typeface typeface;
    private FrameLayout overlay;
    private ItemListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView descriptionText;

    /**
     * Set by the caller and read only from onResume onward: description, sku and imageUrl feed the
     * views, and inventory supplies the first section and the header summaries.
     */
    public String description;
    public String imageUrl;
    public String sku;
    public DataInventory inventory;

    @Override
    protected int getLayoutId() {
        return Layouts.fragmentAvailability;
    }

    public void showPopup(final View view) {
        // Dims the screen by setting the overlay foreground's alpha to 120 of 255, and the dismiss
        // listener below sets it back to 0.
        overlay.getForeground().setAlpha(120);
        LayoutInflater inflater = (LayoutInflater) getHostActivity()
                .getLayoutInflater();
        View layout = inflater.inflate(Layouts.popupProductImage,null);
        // A width and height of -1 are MATCH_PARENT, so the popup covers the whole window.
        final PopupWindow popup = new PopupWindow(layout,-1,-1);

        // The dim is cleared however the popup closes, whether by the close layout or by the back
        // key while it has focus.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                overlay.getForeground().setAlpha(0);
            }
        });

        LinearLayout closeL = (LinearLayout) layout.findViewById(ViewIds.closeLayout);
        closeL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        ImageView imageView2 = (ImageView) layout.findViewById(ViewIds.popupImage);
        ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(context,imageUrl,imageView2);

        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The popup is centred on the overlay frame rather than placed beside the tapped view.
        popup.showAtLocation(rootView.<View>findViewById(ViewIds.overlayFrame), Gravity.CENTER, 0,
                0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops callbacks from reaching the adapter or views after the fragment
        // pauses, and onResume subscribes again.
        if (inventorySubscription != null) inventorySubscription.unsubscribe();
        if (errorSubscription != null) errorSubscription.unsubscribe();
        // The host hears onFirst on pause and onSecond on resume, each with this fragment's tag.
        listener.onFirst(getTag());
    }

    @Override
    public void onResume() {
        super.onResume();
        listener.onSecond(getTag());
        // The views are rebuilt and a new inventory request is sent on every resume, not just the
        // first.
        setupViews();
        subscribeInventory();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getHostActivity();
        // The host activity must implement StringEventListener, or this cast throws
        // ClassCastException.
        listener = (StringEventListener) getHostActivity();
        controller = ServiceLocator.get(ProductDetailsController.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        typeface = FontLoader.getTypeface(getHostActivity().getApplicationContext());

        headerText = (TextView) rootView.findViewById(ViewIds.headerText);
        LinearLayout textsL = (LinearLayout) rootView.findViewById(ViewIds.textsLayout);
        LinearLayout imagesL = (LinearLayout) rootView.findViewById(ViewIds.imagesLayout);
        descriptionText = (TextView) rootView.findViewById(ViewIds.descriptionText);
        productImage = (ImageView) rootView.findViewById(ViewIds.productImage);
        ImageView imageView2 = (ImageView) rootView.findViewById(ViewIds.secondaryImage);
        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.branchList);
        overlay = rootView.findViewById(ViewIds.overlayFrame);
        // The overlay starts undimmed.
        overlay.getForeground().setAlpha(0);

        // Any touch on the overlay clears the dim. Returning false leaves the event unconsumed, so
        // it still reaches the views underneath.
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                overlay.getForeground().setAlpha(0);
                return false;
            }
        });

        applyTypeface();

        return rootView ;
    }

    private void applyTypeface(){
        headerText.setTypeface(typeface);
        descriptionText.setTypeface(typeface);
        headerText.setVisibility(View.VISIBLE);
    }

    private void setupViews(){
        // Only the &quot; entity is turned into a double quote, and any other entities stay as
        // written.
        descriptionText.setText(description.replace("&quot;","\""));
        // The label string and the SKU are joined with no separator added.
        headerText.setText(context.getResources().getString(StringRes.skuLabel)+sku);

        ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(context,imageUrl,productImage);

        productImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                showPopup(productImage);
            }
        });

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getHostActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The second section starts empty, so only the first section and the second section's
        // header show until the response arrives.
        List<BranchInventory> listProducts = new ArrayList<>();
        adapter = new ItemListAdapter(getHostActivity(), buildItems(listProducts));
        recyclerView.setAdapter(adapter);
    }

    private List<SelectableItem> buildItems(List<BranchInventory> inventories){
        // The first section's title is two string resources joined by one space.
        String branchNameTmp = getHostActivity().getResources().getString(StringRes.firstSectionTitle) + " " + getHostActivity().getResources().getString(StringRes.firstSectionSuffix);
        // Inserts the preferred branch at index 0 of a copy of the shared inventory list, so it leads
        // the first section on every call.
        List<BranchInventory> firstSection = new ArrayList<>(inventory.branches);
        firstSection.add(0, inventory.preferredBranch);
        // For example, with a preferred branch P and shared branches B1 and B2, pages1 is [header,
        // P, B1, B2]. If the response returns three branches, pages2 has four items, so at most
        // eight rows result.
        List<SelectableItem> pages1 = buildSelectableItems(firstSection, branchNameTmp, false, true, false);
        List<SelectableItem> pages2 = buildSelectableItems(inventories, getHostActivity().getResources().getString(StringRes.secondSectionTitle), true, false, true);
        // Merge both sections, dropping duplicates while keeping their order
        LinkedHashSet<SelectableItem> hs = new LinkedHashSet<>();
        hs.addAll(pages1);
        hs.addAll(pages2);
        List<SelectableItem> itemSelectableList = new ArrayList<>();
        itemSelectableList.addAll(hs);
        return itemSelectableList;
    }

    private List<SelectableItem> buildSelectableItems(List<BranchInventory> inventories, String name, boolean moveToLastSection, boolean headerRow,
                                              boolean isBranchExpandable){
        SelectableItem header = new SelectableItem();
        // Items are told apart by key, so each row gets one.
        header.key = name;
        header.sectionName = name;
        // Only the first section passes headerRow as true, so only its header is enabled.
        header.enabled = headerRow;
        header.selected = true;
        header.moveToLastSection = moveToLastSection;
        header.changed = isBranchExpandable;
        header.subtitle = name;
        header.summary = inventory.summary;
        // The expandable flag is also stored as the text "true" or "false" in detail.
        header.detail = String.valueOf(isBranchExpandable);

        List<SelectableItem> selectableItems = new ArrayList<>();
        selectableItems.add(header);
        for (BranchInventory branchInventory : inventories) {
            SelectableItem selectableItem = new SelectableItem();
            selectableItem.key = name + ":" + branchInventory.branchId;
            selectableItem.sectionName = name;
            selectableItem.selected = false;
            selectableItem.label = branchInventory.branchName;
            // index holds the branch's available quantity rather than a position.
            selectableItem.index = branchInventory.qtyAvailable;
            selectableItem.subtitle = branchInventory.branchDetails;
            selectableItem.detail = branchInventory.availability;

            selectableItems.add(selectableItem);
        }
        return selectableItems;
    }

    private void updateAdapter(List<BranchInventory> branchInventory){
        // A new adapter replaces the old one instead of being updated. buildItems runs again, so
        // the first section is rebuilt from the shared inventory as well.
        adapter = new ItemListAdapter(getHostActivity(), buildItems(branchInventory));
        recyclerView.setAdapter(adapter);
    }

    private void subscribeInventory(){

        inventorySubscription = controller.allBranchesInventorySubject.subscribe(new Callback<SuccessResultsInventory>() {
            @Override
            public void call(SuccessResultsInventory inventory) {
                // Cancelling at once means only the first emission is handled, and the pending
                // error subscription is dropped too.
                inventorySubscription.unsubscribe();
                if (errorSubscription != null) errorSubscription.unsubscribe();
                // Only the first inventory entry's branches are used. An empty response or empty
                // branch list is only logged, leaving the list as setupViews built it.
                if (!inventory.inventories.isEmpty()) {
                    if (!inventory.inventories.get(0).branches.isEmpty()) {
                        updateAdapter(inventory.inventories.get(0).branches);
                    } else {
                        ServiceLocator.get(Logger.class).log(getTag(), 'e', "Emtpy branches coming for all branches section");
                    }
                } else {
                    ServiceLocator.get(Logger.class).log(getTag(), 'e', "Emtpy inventory response for all branches section");
                }

            }
        });

        errorSubscription = controller.allBranchesInventoryError.subscribe(new Callback<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error path mirrors the result path: it cancels both subscriptions, logs with
                // the flag set to true, and leaves the list unchanged.
                errorSubscription.unsubscribe();
                if (inventorySubscription != null) inventorySubscription.unsubscribe();
                ServiceLocator.get(Logger.class).logWithFlag(getTag(), 'e', "Emtpy inventory for all branches section", true);
            }
        });

        // The request asks for one material, this fragment's SKU, filtered to the AVAILABLE
        // status.
        String[] material = {sku};
        String[] availability = {InventoryStatus.AVAILABLE.toString()};
        Location loc = ServiceLocator.get(LocationTracker.class).getLastLocation();
        // The preferred branch id is read from the branch preferences map under "my_branch_id" and
        // cast to String, so a non-String value there throws ClassCastException.
        String[] myBranch = {(String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id")};
        boolean checkAllBranches = true; boolean detailedbranchInfo = true; boolean productLogger = false;
        // 2000 * 1000 * 1000 is 2,000,000,000, which is still below Integer.MAX_VALUE
        // (2,147,483,647), so the int product does not overflow. The subscriptions exist before
        // the request is sent.
        controller.requestInventoryAllBranches(loc, myBranch, material, availability, checkAllBranches, detailedbranchInfo, productLogger, 2000 * 1000 * 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
