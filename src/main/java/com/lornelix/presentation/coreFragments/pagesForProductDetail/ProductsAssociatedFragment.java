/*
 * Lists products associated with a product and reacts to taps on them. onCreate reads the product
 * list and an optional inventory map from the arguments; onCreateView attaches an InventoryAdapter
 * and may open an add-to-cart dialog for the first product. onResume subscribes to the adapter's
 * item and info click streams and onPause unsubscribes them, so both handlers run only while the
 * fragment is resumed. Info taps either send cart parameters through guestSubject or cartSubject,
 * or open the preferred branch's details.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.lornelix.presentation.coreFragments.AddToCartDialogFragment;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;

import items.DetailItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.api.StringEventListener;

import app.data.BaseViewModel;

import app.account.usecase.PreferredBranchIdProvider;

import app.navigation2.NavigationIntents;

import resources.IdRes;
import app.resources.ViewIds;

import app.ui.adapters.InventoryAdapter;

import app.util.AppPreferences;
import app.util.ProductMpnUtils;

import app.domain.Brand2;

import koin.locator.ServiceLocator;

import rx.Subscription;

import rx.functions.Action1;

import subjects.BehaviorSubject2;

import app.config.AppConfig;

public class ProductsAssociatedFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ArrayList<DetailItem> products;
    private InventoryAdapter productAdapter;
    private LinkedHashMap<String, DataInventory> inventoryMap;
    private Subscription productClickSubscription;
    private Subscription branchClickSubscription;
    private View rootView;
    /**
     * Public so outside code can observe them; guestSubject receives null when a guest taps add to
     * cart, and cartSubject receives the list of parameter maps.
     */
    public BehaviorSubject2<Object> guestSubject;
    public BehaviorSubject2<Object> cartSubject;
    StringEventListener host;

    @Override
    protected int getLayoutId() {
        return ViewIds.fragmentProductsAssociated;
    }

    /**
     * A signed-in user without an ecommerce account gets no emission on either subject.
     */
    private void emitProducts(ArrayList<HashMap<String, String>> cartProducts) {
        if (!ServiceLocator.get(BaseViewModel.class).isSignedIn()) {
            guestSubject.onNext(null);
        } else if (ServiceLocator.get(BaseViewModel.class).getCustomerInfo().hasEcommerceAccount) {
            cartSubject.onNext(cartProducts);
        }
    }

    /**
     * A null item gives an empty map; otherwise the map holds quantity "1" and the item's
     * productId.
     */
    private HashMap<String, String> buildCartParams(Object p) {
        if (p == null) {
            return new HashMap<>();
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("qty", "1");
        params.put("product_id", ((DetailItem) p).productId);
        // region_code is added only when the configured brand code equals Brand2.CE's string form,
        // so other brands send just qty and product_id.
        if (AppConfig.brandCode.equals(Brand2.CE.toString())) {
            params.put("region_code", ServiceLocator.get(BaseViewModel.class).getStatusLabel(true));
        }
        return params;
    }

    /**
     * Opens a new product details screen for the given id rather than replacing this fragment.
     */
    private void openProductDetails(String id) {
        Intent intent = new Intent(getBaseActivity(), ProductDetailsFragmentActivity.class);
        intent.putExtra("productDetailsHeilerNum", id);
        intent.putExtra("currentFragment", "productDetails");
        getBaseActivity().startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        host = (StringEventListener) getBaseActivity();

        // The argument keys must match those used by the code that creates this fragment; an
        // absent key yields null.
        products = (ArrayList<DetailItem>) getArguments().getSerializable("producsAssociatedKey");
        inventoryMap = (LinkedHashMap<String, DataInventory>) getArguments().getSerializable("producsAssociatedInventoryKey");

        guestSubject = BehaviorSubject2.create();
        cartSubject = BehaviorSubject2.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView = rootView.findViewById(IdRes.associatedProductsRecycler);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity().getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the inventory map only when one was passed in the arguments.
        if (inventoryMap != null) {
            productAdapter = new InventoryAdapter(getBaseActivity(), products, inventoryMap);
        } else {
            productAdapter = new InventoryAdapter(getBaseActivity(), products);
        }
        recyclerView.setAdapter(productAdapter);

        /*HERE TELL THE FRAGMENT TO ADD THE "ADD TO CART" POPUP*/
        if (ServiceLocator.get(AppPreferences.class).getShowProdsPopup(getBaseActivity()) && !products.isEmpty()) {
            showAddToCartDialog();
        }
        return rootView;
    }

    private void showAddToCartDialog() {
        // The dialog gets the first product's MPN, taken through ProductMpnUtils, and its
        // description.
        DetailItem item = products.get(0);
        String product_number = ProductMpnUtils.getMpn(item);
        String product_description = item.description;
        AddToCartDialogFragment dialog = AddToCartDialogFragment.newInstance(
                product_number, product_description, "addToCartAssociatedProductSearch");
        dialog.show(getBaseActivity().getSupportFragmentManager(), "addToCartAssociatedProductSearch");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Depends on onResume having run, since the subscriptions are created there; each pause
        // ends the pair that the previous resume created.
        productClickSubscription.unsubscribe();
        branchClickSubscription.unsubscribe();
        host.onFirst("ProductsAssociatedFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh subscription on each resume, so taps that occur while paused are not handled.
        productClickSubscription = productAdapter.itemClicks.subscribe(new Action1<DetailItem>() {
            @Override
            public void call(DetailItem detailItem) {
                openProductDetails(detailItem.productId);
            }
        });

        branchClickSubscription = productAdapter.infoClicks.subscribe(new Action1<Object>() {
            @Override
            public void call(Object detailItem) {
                // Non-branch DetailItems are added to the cart as a one-element list; anything
                // else falls to the else branch.
                if (detailItem instanceof DetailItem && !((DetailItem) detailItem).isBranch) {
                    ArrayList<HashMap<String, String>> cartProducts = new ArrayList<>();
                    cartProducts.add(buildCartParams(detailItem));
                    emitProducts(cartProducts);
                } else {
                    // Branch items open branch details for the user's preferred branch id, not an
                    // id taken from the tapped item, and only while the fragment is attached to an
                    // activity.
                    if (detailItem instanceof DetailItem && getBaseActivity() != null) {
                        Intent branchDetailIntent = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(getBaseActivity());
                        String extraValue = ServiceLocator.get(PreferredBranchIdProvider.class).invoke();
                        String extraKey = "branchDetailsId";
                        String fragmentKey = "currentFragment";
                        String fragmentValue = "branchDetails";
                        branchDetailIntent.putExtra(fragmentKey, fragmentValue);
                        branchDetailIntent.putExtra(extraKey, extraValue);
                        startActivity(branchDetailIntent);
                    }
                }
            }
        });

        // Paired with onFirst in onPause, so the host learns when this fragment becomes active or
        // inactive.
        host.onSecond("ProductsAssociatedFragment");
    }
}
