/*
 * Runs one product screen that loads a product, a bundle or AHRI match results named by the
 * launching intent, and swaps reused fragments into one container. Controller subjects bring the
 * data back: onResume subscribes to the detail subject, whose handler stores productDetail and its
 * spec map before showing the screen named by currentFragment, and onPause drops and replaces
 * those subjects. onSecond subscribes to the subjects of the fragment whose tag it receives and
 * onFirst drops them, sharing subscription fields across fragments. An AHRI search rebuilds the
 * shared search controller's filters, subscribes fresh result subjects and lets AhriSearchCallback
 * pick the next screen or dialog.
 */
package com.lornelix.presentation.activity;

import app.services.AnalyticsController;
import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import app.services.PartsListController;
import app.services.ProductDetailsController;
import app.services.SearchController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.api.StringEventListener;
import app.base.BaseActivity2;
import kotlin.jvm.functions.Function0;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.util.AppUtils;
import app.util.AuthNavigator;
import util.ExportHelper;
import app.util.MaterialDialogs;
import network.NetworkChecker;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.coreFragments.BranchLookupFragment;
import com.lornelix.presentation.coreFragments.PartsListFragment;
import com.lornelix.presentation.coreFragments.SupersedesFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.AvailabilityFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsAhriFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsDocsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductDetailsSpecsFragment;
import com.lornelix.presentation.coreFragments.pagesForProductDetail.ProductsAssociatedFragment;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.search.ahri.AhriResultsData;

import rx.functions.Action1;

import logging.Logger;

import items.DetailItem;
import items.DetailListParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import session.SessionChecker;

import events.EventSubject;

import kotlin.Unit;

import io.reactivex.rxjava3.functions.Consumer;

import app.domain.Brand2;

import koin.locator.ServiceLocator;
import app.data.BaseViewModel;

import rx.Subscription;

import app.config.AppConfig;

import app.navigation2.NavigationIntents;

/**
 * Keeps every piece of screen state in fields that its anonymous callbacks read and write.
 * Subscription fields are reassigned as the current fragment changes, so each field holds only its
 * latest subscription.
 */
public class ProductDetailsFragmentActivity extends BaseActivity2 implements StringEventListener {
    /**
     * Sent with every local and remote log entry from this activity.
     */
    private static String TAG = "ProductDetailsFragmentActivity";
    private Logger logger;
    /**
     * Non-null only when the activity is recreated. In that case handleIntent skips the intent,
     * and onRestoreInstanceState restores the product and screen name instead.
     */
    private Bundle savedState;
    /**
     * Read from the intent only for AHRI launches, defaulting to true. showAhriResults passes it
     * to the AHRI fragment as detailsHidden.
     */
    private boolean certificateHasPim;
    
    // Controllers
    private ContractorAssistController contractorAssistController;
    /**
     * The shared SearchController. fetchProduct replaces its filters map and its ahriResults and
     * ahriError subjects on every AHRI search.
     */
    private SearchController productDetailsRepository;
    private AnalyticsController analyticsTracker;
    /**
     * Its subjects deliver product details, cart replies and associated products.
     * unsubscribeProductDetail replaces its two detail subjects with new BehaviorSubjects on every
     * pause.
     */
    private ProductDetailsController productDetailsService;
    /**
     * Supplies the branch id for the associated products request and the saved branch preferences
     * read by checkBranchId.
     */
    private BranchInformationController branchRepository;
    
    // Activity Values
    public SuccessResultsProductDetail productDetail;
    /**
     * Spec map of the loaded product, replaced whenever a detail arrives and handed by reference
     * to the specs fragment. It starts as an empty map.
     */
    public LinkedHashMap<String, String> furnaceOptions = new LinkedHashMap<>();
    /**
     * Set only when the intent carries a non-empty itemId; showProductDetails passes it to the
     * details fragment as productId.
     */
    private String itemId;
    /**
     * Product key sent with the detail requests. It is set to an empty string on the empty-product
     * path.
     */
    private String heilerNumber;
    /**
     * Names the screen to show, taken from the intent or the saved state. onSecond overwrites it
     * for the parts and documents fragments, so startSearch picks the matching search mode and a
     * state save remembers that screen.
     */
    private String currentFragment;
    /**
     * Tag of the fragment last passed to onFirst, onSecond or showTitleForFragment. onBackPressed
     * looks up the current fragment with it.
     */
    private String currentTag;
    /**
     * Same object as this, assigned in onCreate. Anonymous callbacks use it as their context and
     * popup owner.
     */
    private Activity activity;
    /**
     * Package-private so AhriSearchRunnable can build its navigation intent from the application
     * context.
     */
    Context appContext;
    /**
     * Both are read from the intent by loadProductFromIntent. isBundle selects the Rx bundle fetch
     * and lets onResume restart it; fromBarcodeScanner is forwarded to product searches.
     */
    private boolean isBundle, fromBarcodeScanner;
    /**
     * Passed unchanged to ExportHelper.export by exportMenuListener.
     */
    private boolean exportEnabled;
    private File exportFile;
    /**
     * Flag changes from the listener interface need no action on this screen.
     */
    @Override
    public void onFlagChanged(Boolean expanded) {
    }
    
    // Fragment management and subscriptions
    private FragmentManager fragmentManager;
    /**
     * Each show method that calls replaceFragment directly first stores a newly begun transaction
     * here.
     */
    private FragmentTransaction fragmentTransaction;
    private Toolbar toolbar;
    /**
     * Holds only the bundle detail fetch. clear in onPause disposes it and leaves the container
     * empty, which is how onResume sees that the fetch must start again.
     */
    private CompositeDisposable bundleSubscriptions;
    /**
     * Field names do not follow the subjects they hold. For example, supersedesSubscription holds
     * the details fragment's pickupSubject and docsSubscription holds an inventory event. Check
     * subscribeFragments and onSecond before reusing a field.
     */
    private Subscription productDetailSubscription;
    private Subscription productDetailErrorSubscription;
    private Subscription ahriResultsSubscription;
    private Subscription ahriErrorSubscription;
    private Subscription stockSubscription;
    /**
     * Package-private because AhriSearchRunnable unsubscribes it once a search result arrives.
     */
    Subscription searchSubscription;
    private Subscription availabilitySubscription;
    private Subscription searchErrorSubscription;
    private Subscription toolbarSubscription;
    private Subscription ahriMatchSubscription;
    private Subscription specsSubscription;
    private Subscription supersedesSubscription;
    private Subscription inventorySubscription;
    private Subscription docsSubscription;
    private Subscription productDetailsSubscription;
    private Subscription partsSubscription;
    private Subscription specsClickSubscription;
    private Subscription supersedesClickSubscription;
    private Subscription associatedSubscription;
    private Subscription addToCartSubscription;
    private Subscription inventoryErrorSubscription;
    private Subscription partsErrorSubscription;
    /**
     * Returning false reports the click as not consumed, so the menu's default handling still runs
     * after the export.
     */
    private MenuItem.OnMenuItemClickListener exportMenuListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            ExportHelper.export(exportEnabled, activity, exportFile, getString(StringRes.export_title), getString(StringRes.export_message));
            return false;
        }
    };
    
    /*********** Fragments ***********/
    public AvailabilityFragment availabilityFragment;
    /**
     * Every fragment instance is created once in initFragments and reused. The show methods set
     * public fields or arguments on it before each replace.
     */
    public ProductDetailsFragment productDetailFragment;
    public ProductDetailsSpecsFragment specsFragment;
    public PartsListFragment partsListFragment;
    public ProductDetailsDocsFragment docsFragment;
    public ProductDetailsAhriFragment ahriFragment;
    public ProductsAssociatedFragment productsAssociatedFragment;
    public SupersedesFragment supersedesFragment;
    
    /**
     * The documents fragment's criteria event switches to the parts list, and partsLoadedCallback
     * below switches back. The two screens therefore toggle into each other, and onSecond keeps
     * only the current one's subscription.
     */
    private Action1 docsLoadedCallback = new Action1() {
        @Override
        public void call(Object value) {
            showParts(true);
        }
    };
    private Action1 partsLoadedCallback = new Action1() {
        @Override
        public void call(Object value) {
            showDocs(true);
        }
    };
    /**
     * Subscribed to the AHRI fragment's branch click. The value must be an ArrayList, or the cast
     * throws.
     */
    private Action1 associatedListCallback = new Action1() {
        @Override
        public void call(Object value) {
            showAssociatedList((ArrayList) value);
        }
    };
    /**
     * Subscribed to the details fragment's branchSubject in onSecond. The value must be a
     * DetailListParams.
     */
    private Action1 associatedBundleCallback = new Action1() {
        @Override
        public void call(Object value) {
            showAssociatedWithInventory((DetailListParams) value);
        }
    };
    /**
     * Stores the product and its spec map before showRequestedFragment, because every show method
     * reads productDetail and most call getData() without a null check.
     */
    private Action1<Object> productDetailCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            productDetail = (SuccessResultsProductDetail) o;
            furnaceOptions = productDetail.getData().getSpecMap();
            showRequestedFragment();
        }
    };
    private Action1<Object> productDetailErrorCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            // The value must be an Exception, not merely a Throwable, or this cast throws before
            // the popup is dismissed.
            Exception error = (Exception)o;
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
            logger.logRemote(TAG, 'e', "ProductDetailsFailureHandler: " + error.getMessage(), true);
            // Any detail failure closes the screen after the remote log entry.
            finish();
        }
    };
    /**
     * Used by several fragments' guest or stock events. A user who is not logged in is sent to
     * login; a logged-in user gets the stock access message.
     */
    private Action1<Object> stockCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            if (!ServiceLocator.get(BaseViewModel.class).isLoggedIn()) {
                AuthNavigator.startLogin(currentActivity);
            } else {
                MaterialDialogs.showTitledMessage(currentActivity, StringRes.stock_access_message, android.R.string.ok);
            }
        }
    };
    private Action1<Object> noOpCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            // Events from this subject are ignored
        }
    };
    /**
     * Sends a list of items to the cart. While online it subscribes one-shot handlers for success,
     * add error and session error, sends the request, then shows the popup that the first handler
     * to fire dismisses. Offline it only shows the no-network message and subscribes nothing.
     */
    private Action1<Object> addToCartCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            if (NetworkChecker.isConnected()) {
                // Subscribing before addItemsToCart is called lets a reply emitted during the call
                // still reach this handler.
                addToCartSubscription = productDetailsService.addToCartSubject.subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                Toast.makeText(activity, activity.getResources().getString(StringRes.added_to_cart_message), Toast.LENGTH_SHORT).show();
                                // Unsubscribing inside the handler makes it fire once. The next
                                // cart request subscribes again and overwrites the field.
                                addToCartSubscription.unsubscribe();
                                productDetailsService.refreshCartItemCount();
                            }
                        });
                    }
                });
            
                // inventoryErrorSubscription holds the add-to-cart error subject here, not an
                // inventory one.
                inventoryErrorSubscription = productDetailsService.addToCartError.subscribe(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                inventoryErrorSubscription.unsubscribe();
                                Toast.makeText(activity, activity.getResources().getString(StringRes.add_to_cart_error_message), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            
                // partsErrorSubscription holds the cart session error subject here.
                partsErrorSubscription = productDetailsService.cartSessionError.subscribe(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                partsErrorSubscription.unsubscribe();
                                Toast.makeText(activity, activity.getResources().getString(StringRes.cart_session_error_message), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            
                // The event value must be a List, sent as a single request.
                productDetailsService.addItemsToCart((List) o);

                // The popup is posted to the UI thread after the request has been sent; one of the
                // three handlers above dismisses it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ServiceLocator.get(EntitlementPopUp.class).show(activity);
                    }
                });
            } else {
                MaterialDialogs.showTitledMessage(activity, StringRes.no_network_message, android.R.string.ok);
            }
        }
    };
    /**
     * Single-item version of addToCartCallback, used for the details fragment's add-with-options
     * event. It checks authentication through IsUserAuthenticatedUseCase before checking the
     * network, and sends one HashMap item through addItemToCart. It reuses the same three
     * subscription fields, so a new request overwrites them.
     */
    private Action1<Object> ahriCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            if (ServiceLocator.get(IsUserAuthenticatedUseCase.class).value()) {
                if (NetworkChecker.isConnected()) {
                        addToCartSubscription = productDetailsService.addToCartSubject.subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object o) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                        Toast.makeText(activity, activity.getResources().getString(StringRes.added_to_cart_message), Toast.LENGTH_SHORT).show();
                                        addToCartSubscription.unsubscribe();
                                        productDetailsService.refreshCartItemCount();
                                    }
                                });
                            }
                        });

                        inventoryErrorSubscription = productDetailsService.addToCartError.subscribe(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                        inventoryErrorSubscription.unsubscribe();
                                        Toast.makeText(activity, activity.getResources().getString(StringRes.add_to_cart_error_message), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                        partsErrorSubscription = productDetailsService.cartSessionError.subscribe(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                        partsErrorSubscription.unsubscribe();
                                        Toast.makeText(activity, activity.getResources().getString(StringRes.cart_session_error_message), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });

                    // The event value must be a HashMap describing one item.
                    productDetailsService.addItemToCart((HashMap) o);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ServiceLocator.get(EntitlementPopUp.class).show(activity);
                        }
                    });
                } else {
                    MaterialDialogs.showTitledMessage(activity, StringRes.no_network_message, android.R.string.ok);
                }
            } else {
                // Unauthenticated users get a message only; no request or subscription is made.
                MaterialDialogs.showTitledMessage(activity, StringRes.not_authenticated_message, android.R.string.ok);
            }
        }
    };
    /**
     * The value must be a DataInventory. It opens the availability screen for the loaded product.
     */
    private Action1<Object> inventoryCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            DataInventory inventory = (DataInventory)o;
            showAvailability(inventory);
        }
    };
    /**
     * Wired to the details fragment's pickupSubject. It shows the supersedes fragment with
     * addToStack false.
     */
    private Action1<Object> specsClickCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            showSupersedes(false);
        }
    };
    /**
     * Wired to the details fragment's shipSubject. It opens the separate specifications activity
     * instead of a fragment here.
     */
    private Action1<Object> supersedesCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            // The stand-alone specifications screen takes the product as a search item.
            com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch productInfo = new com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch();
            productInfo.setProductId(productDetail.getData().productId);
            productInfo.setProductNum(productDetail.getData().productNum);
            productInfo.setMpn(productDetail.getData().mpn);
            // This screen takes productName as the title, while AhriSearchRunnable uses
            // shortDescription.
            productInfo.setTitle(productDetail.getData().productName);
            productInfo.setImageUrl(productDetail.getData().imageUrl);
            startActivity(new Intent(ProductDetailsFragmentActivity.this, com.selveno.presentation.activity.SpecificationsFragmentActivity.class).putExtra("productInfo", productInfo));
        }
    };
    /**
     * Wired to contactSubject; opens the parts list through showFragment.
     */
    private Action1<Object> partsClickCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            showParts(false);
        }
    };
    /**
     * Wired to tradeSubject; opens the documents screen through showFragment.
     */
    private Action1<Object> docsClickCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            showDocs(false);
        }
    };
    /**
     * Searches without a furnace, retryCheck on and in stock only. Trace: with equipmentType
     * "Straight Cool", the filters get system_type StraightCool, has_furnace 0 and stock_only
     * true. An empty result opens the retry dialog, whose action searches again without stock_only
     * and with retry off.
     */
    private Action1<Object> ahriSearchCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            HashMap options = (HashMap)o;
            fetchProduct(true, true, options, true);
        }
    };
    /**
     * Same as ahriSearchCallback but with a furnace. Trace: with equipmentType "Straight Cool" the
     * filters get system_type CoolHeat, has_furnace 1 and the four furnace bounds from the
     * options, plus stock_only true.
     */
    private Action1<Object> ahriMatchCallback = new Action1<Object>() {
        @Override
        public void call(Object o) {
            HashMap options = (HashMap)o;
            fetchProduct(false, true, options, true);
        }
    };

    /**
     * Sets no fields of its own. Every service and fragment is set up in onCreate.
     */
    public ProductDetailsFragmentActivity() {
        // Search expansion callback; created here but never kept or subscribed
        new Action1<Object>() {
            @Override
            public void call(Object o) {
                Boolean expanded = (Boolean) o;
                searchMenuItem.setVisible(!expanded);
                if (expanded) {
                    getSupportActionBar().setElevation(4.0F);
                } else {
                    getSupportActionBar().setElevation(0.0F);
                }
            }
        };
    }

    /**
     * Sends one usage report with category "Product", type "Bundle" or "Detail", and the product
     * id under usage_key.
     */
    private void trackProductView(String productId, boolean isBundle) {
        String type = "";
        if (isBundle) type = "Bundle";
        else type = "Detail";
        
        HashMap<String, Object> usageParams = analyticsTracker.newUsageParams("Product", type);
        usageParams.put("usage_key", productId);

        analyticsTracker.sendReport(usageParams);
    }

    /**
     * Asks for the part list and the supersedes history only when the product's flags say they
     * exist. It does nothing until productDetail and its data are present.
     */
    private void updateFavorites() {
        if (productDetail != null && productDetail.getData() != null) {
            if (productDetail.getData().hasPartsList) {
                ServiceLocator.get(PartsListController.class).requestPartList(productDetail.getData().getProductNumber());
            }
            if (productDetail.getData().hasSupersedes) {
                ServiceLocator.get(PartsListController.class).requestSupersedesHistory(productDetail.getData().mpn);
            }
        }
    }

    /**
     * First tries to pop back to an entry named with the fragment's full class name. Flag 0 keeps
     * that entry itself on the stack. Only when nothing was popped is the fragment put into the
     * container, with addToStack false.
     */
    private void showFragment(BaseFragment nextMenuFragment, String backStackName) {
        final String stackName = nextMenuFragment.getClass().getName();
        
        fragmentManager = getSupportFragmentManager();
        boolean fragmentPopped = fragmentManager.popBackStackImmediate(stackName, 0);
        
        if (!fragmentPopped) {
            replaceFragment(
                fragmentManager.beginTransaction(), 
                nextMenuFragment, 
                false, backStackName, 
                IdRes.fragment_container
            );
        }
    }

    /**
     * Reads the intent only on a fresh start; recreation goes through onRestoreInstanceState
     * instead. It assumes the intent has an extras bundle, and getExtras returning null would
     * throw here.
     */
    private void handleIntent() {
        if (!getIntent().getExtras().isEmpty() && savedState == null) {
            parseCurrentFragment();
            
            // The AHRI route shows nothing now; requestAhriMatch shows the results once the
            // associated products arrive.
            if (currentFragment.equals("productDetailsAhri")) {
                certificateHasPim = getIntent().getBooleanExtra("searchResultsByCertificateHasPim", true);
                loadAhriFromIntent();
            } else {
                // A missing or empty product number leads to showEmptyProduct instead of a
                // request. getString with a default returns the default for a missing key.
                if (!getIntent().getExtras().getString("productDetailsHeilerNum", "").isEmpty()) {
                    setToolbarTitle(getResources().getString(StringRes.product_details_title));

                    ServiceLocator.get(EntitlementPopUp.class).show(this);
                    if (!getIntent().getExtras().getString("itemId", "").isEmpty()) {
                        itemId = getIntent().getExtras().getString("itemId", "");
                    }
                    loadProductFromIntent();
                } else {
                    showEmptyProduct();
                }
            }
            checkBranchId();
        } else if (getIntent().getExtras().isEmpty() && savedState == null) {
            logger.logRemote(TAG, 'e', "Product Details Activity Intent Extras were empty.", true);
            throw new IllegalArgumentException("Activity can not find extras");
        }
    }

    // ===============================================================================================
    // ====== Setup Methods ==========================================================================
    // ===============================================================================================

    private void addSystemTypeParams(boolean noFurnace, HashMap<String, Object> additionalOptions) {
        // These values go into system_type. Which one is used depends on equipmentType and
        // noFurnace.
        final String CoolHeat = "CoolHeat";
        final String StraightCool = "StraightCool";
        final String HeatPumpHybrid = "HeatPumpHybrid";
        final String HeatPump = "HeatPump";
        final String PackagedUnits = "PackagedUnits";

        // A new map drops every filter of the previous search, including stock_only. fetchProduct
        // therefore decides stock_only only after this method returns.
        productDetailsRepository.filters = new LinkedHashMap<>();
        // Matches are searched against the loaded product's mpn as the outdoor model, so
        // productDetail must be loaded first.
        productDetailsRepository.filters.put("outdoor_mpn", productDetail.getData().mpn);

        // The brand filter is copied only when the options carry a non-null brand.
        if (additionalOptions.get("brand") != null) {
            productDetailsRepository.filters.put("brand", additionalOptions.get("brand"));
        }

        // equipmentType must be present in the options, because a null value throws at equals
        // below.
        String systemType = (String)additionalOptions.get("equipmentType");

        // "Packaged" ignores noFurnace and sets no furnace flags or bounds.
        if (systemType.equals("Packaged")) {
            productDetailsRepository.filters.put("system_type", PackagedUnits);
        } else {
            if (systemType.equals("Straight Cool")) {
                if (noFurnace) {
                    productDetailsRepository.filters.put("system_type", StraightCool);
                    productDetailsRepository.filters.put("has_furnace", 0);
                    productDetailsRepository.filters.put("full_furnace_info", 0);
                } else {
                    productDetailsRepository.filters.put("system_type", CoolHeat);
                    productDetailsRepository.filters.put("has_furnace", 1);
                    productDetailsRepository.filters.put("full_furnace_info", 1);

                    // Bounds are copied as given, so a key missing from the options stores null
                    // under that filter name.
                    productDetailsRepository.filters.put("afue_min", additionalOptions.get("afue_min"));
                    productDetailsRepository.filters.put("afue_max", additionalOptions.get("afue_max"));
                    productDetailsRepository.filters.put("output_heating_capacity_min", additionalOptions.get("output_heating_capacity_min"));
                    productDetailsRepository.filters.put("output_heating_capacity_max", additionalOptions.get("output_heating_capacity_max"));
                }
            } else {
                // Every equipment type other than "Packaged" and "Straight Cool" is treated as a
                // heat pump, for example HeatPump when noFurnace is true.
                if (noFurnace) {
                    productDetailsRepository.filters.put("system_type", HeatPump);
                    productDetailsRepository.filters.put("has_furnace", 0);
                    productDetailsRepository.filters.put("full_furnace_info", 0);
                } else {
                    productDetailsRepository.filters.put("system_type", HeatPumpHybrid);
                    productDetailsRepository.filters.put("has_furnace", 1);
                    productDetailsRepository.filters.put("full_furnace_info", 1);

                    productDetailsRepository.filters.put("afue_min", additionalOptions.get("afue_min"));
                    productDetailsRepository.filters.put("afue_max", additionalOptions.get("afue_max"));
                    productDetailsRepository.filters.put("output_heating_capacity_min", additionalOptions.get("output_heating_capacity_min"));
                    productDetailsRepository.filters.put("output_heating_capacity_max", additionalOptions.get("output_heating_capacity_max"));
                }
            }
        }
    }

    /**
     * Besides setting the toolbar, this sets inherited flags for home-as-up, search, overflow and
     * export. onFirst calls it again when the availability screen is left, turning home-as-up back
     * off.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);
        
        showToolbar(true);

        homeAsUpEnabled = false;
        showSearchItem = true;
        showOverflowItem = true;
        showExportItem = true;
    }

    /**
     * Used while the availability fragment is current; it shows the back indicator in place of the
     * plain toolbar.
     */
    private void setupToolbarWithUp() {
        homeAsUpEnabled = true;
        toolbar = (Toolbar) findViewById(getToolbarId());
        setToolbar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(DrawableRes.ic_back);
    }

    /**
     * Package-private so AhriSearchRunnable can call it. Posting to the UI thread lets the AHRI
     * error handler call it from whatever thread delivers the error.
     */
    final void showNoDataDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                MaterialDialogs.showThreeTextDialog(currentActivity, StringRes.ahri_match_title, StringRes.no_ahri_matches_message, android.R.string.ok);
            }
        });
    }

    /**
     * Maps currentFragment, ignoring case, to a show method called with addToStack true.
     * currentFragment must be set first, and an unknown value is logged and then thrown. Example:
     * "productdetailsspecs" reaches showSpecs.
     */
    private void showRequestedFragment() {
        if (currentFragment.equalsIgnoreCase("productDetails")) {
            showProductDetails(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsSupersedes")) {
            showSupersedes(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsSpecs")) {
            showSpecs(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            showParts(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            showDocs(true);
        } else if (currentFragment.equalsIgnoreCase("productDetailsAhri")) {
            // AHRI results are shown once the associated products have loaded
        } else {
            logger.log(TAG, 'e', "Product Details Activity fragmentToShow returned unexpected string.");
            throw new IllegalArgumentException("fragmentToShow returned unexpected string");
        }
    }

    /**
     * Overwrites the results' entries with the associated products and hands the data and the PIM
     * flag to the reused AHRI fragment. A failed associated-products request still reaches here
     * with an empty list.
     */
    @SuppressLint("CommitTransaction")
    private void showAhriResults(boolean addToStack, AhriResultsData results, List<DetailItem> associatedProducts) {
        beforeFragmentChange();
        fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();

        results.entries = associatedProducts;

        ahriFragment.ahriData = results;
        ahriFragment.detailsHidden = certificateHasPim;

        replaceFragment(
            fragmentTransaction,
            ahriFragment,
            addToStack,
            "ProductDetailsAhriFragment",
            IdRes.fragment_container
        );
    }

    /**
     * Never adds to the back stack. It copies the description, image and item id (as sku) from the
     * loaded product next to the inventory.
     */
    @SuppressLint("CommitTransaction")
    private void showAvailability(DataInventory inventory) {
        beforeFragmentChange();
        fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        availabilityFragment.description = productDetail.getData().shortDescription;
        availabilityFragment.imageUrl = productDetail.getData().imageUrl;
        availabilityFragment.sku = productDetail.getData().itemId;
        availabilityFragment.inventory = inventory;
                    
        replaceFragment(
            fragmentTransaction,
            availabilityFragment,
            false,
            "ProductDetailsAvailabilityFragment",
            IdRes.fragment_container
        );
    }

    /**
     * addToStack is not used; showFragment decides how the fragment is shown. The documents key is
     * the product number.
     */
    @SuppressLint("CommitTransaction")
    private void showDocs(boolean addToStack) {
        beforeFragmentChange();
        Bundle bundle = new Bundle();
        bundle.putString("documentsCriteriaKey", productDetail.getData().getProductNumber());
        bundle.putString("documentsDescription", productDetail.getData().shortDescription);
        bundle.putString("documentsImageUrl", productDetail.getData().imageUrl);

        bundle.putBoolean("documentsVisibility", true);
        // Fills the existing arguments bundle when there is one, rather than calling setArguments
        // a second time on the reused fragment.
        if (docsFragment.getArguments() != null) {
            docsFragment.getArguments().clear();
            docsFragment.getArguments().putAll(bundle);
        } else {
            docsFragment.setArguments(bundle);
        }
        
        showFragment(
            docsFragment,
            "ProductDetailsDocsFragment"
        );
    }

    /**
     * Does its work only when the product data is loaded; otherwise it writes a remote log. On the
     * empty-product path, the new SuccessResultsProductDetail's getData() decides which branch
     * runs.
     */
    @SuppressLint("CommitTransaction")
    private void showProductDetails(boolean addToStack) {
        if (productDetail != null && productDetail.getData() != null) {
            productDetailFragment.productDetail = productDetail;
            productDetailFragment.productId = itemId;
            beforeFragmentChange();
            showToolbar(true);

            replaceFragment(
                this.fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction(),
                productDetailFragment,
                addToStack,
                "ProductDetailsFragment",
                IdRes.fragment_container
            );

            // A non-empty bundle product id makes the analytics type "Bundle".
            trackProductView(productDetail.getData().productId, !productDetail.getData().getBundleProductId().isEmpty());
        } else {
            logger.logRemote(TAG, 'e', "null product detail data inside showProductDetailsFragment", true);
        }
    }

    /**
     * Like showDocs, this ignores addToStack. It sends the brand, product number and short
     * description as the parts list criteria.
     */
    @SuppressLint("CommitTransaction")
    private void showParts(boolean addToStack) {
        beforeFragmentChange();
        Bundle bundle = new Bundle();

        bundle.putString("partsListBrandKey", productDetail.getData().brandName);
        bundle.putString("partsListCriteriaKey", productDetail.getData().getProductNumber());
        bundle.putString("partsListModelDescription", productDetail.getData().shortDescription);
        bundle.putBoolean("partsListVisibility", true);
        
        // Reuses the existing arguments bundle in the same way as showDocs.
        if (partsListFragment.getArguments() != null) {
            partsListFragment.getArguments().clear();
            partsListFragment.getArguments().putAll(bundle);
        } else {
            partsListFragment.setArguments(bundle);
        }

        showFragment(
            partsListFragment,
            "PartsListFragment"
        );
    }

    /**
     * The specs fragment receives furnaceOptions itself, not a copy. A later product load assigns
     * a new map to the field, and the fragment keeps the old one.
     */
    @SuppressLint("CommitTransaction")
    private void showSpecs(boolean addToStack) {
        beforeFragmentChange();
        fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        specsFragment.description = productDetail.getData().shortDescription;
        specsFragment.productNumber = productDetail.getData().getProductNumber();
        specsFragment.imageUrl = productDetail.getData().imageUrl;
        specsFragment.specs = furnaceOptions;

        replaceFragment(
            fragmentTransaction,
            specsFragment,
            addToStack,
            "ProductDetailsSpecsFragment",
            IdRes.fragment_container
        );
    }

    /**
     * Hands the whole product detail to the supersedes fragment and shows the toolbar before
     * replacing.
     */
    @SuppressLint("CommitTransaction")
    private void showSupersedes(boolean addToStack) {
        beforeFragmentChange();
        showToolbar(true);
        fragmentTransaction = (fragmentManager = getSupportFragmentManager()).beginTransaction();
        supersedesFragment.productDetail = productDetail;

        replaceFragment(
            fragmentTransaction,
            supersedesFragment,
            addToStack,
            "SupersedesFragment",
            IdRes.fragment_container
        );
    }

    /**
     * Unlike showDocs and showParts, this always calls setArguments with the new bundle after
     * emptying the old one.
     */
    private void showAssociated(Bundle arguments) {
        // Clear Arguments
        if (productsAssociatedFragment.getArguments() != null) {
            productsAssociatedFragment.getArguments().clear();
        }
        productsAssociatedFragment.setArguments(arguments);

        showFragment(
            productsAssociatedFragment,
            "ProductsAssociatedFragment"
        );
    }

    /**
     * order.items must be an ArrayList of DetailItem to be stored as Serializable. The inventory
     * map is cast through Object to LinkedHashMap and added only when present. The keys are used
     * exactly as spelled.
     */
    private void showAssociatedWithInventory(DetailListParams order) {
        Bundle bundle = new Bundle();
        ArrayList<DetailItem> detailItems = (ArrayList<DetailItem>) order.items;

        bundle.putSerializable("producsAssociatedKey", detailItems);

        if (order.inventoryByKey != null) {
            LinkedHashMap<String, Integer> stock = (LinkedHashMap<String, Integer>) (Object) order.inventoryByKey;
            bundle.putSerializable("producsAssociatedInventoryKey", stock);
        }

        showAssociated(bundle);
    }

    /**
     * Sends the product list alone, with no inventory map.
     */
    private void showAssociatedList(ArrayList<DetailItem> products) {
        Bundle bundle = new Bundle();

        bundle.putSerializable("producsAssociatedKey", products);

        showAssociated(bundle);
    }

    /**
     * Package-private for AhriSearchRunnable, and posted to the UI thread. The dialog gets a retry
     * action built from the same furnace choice and options as the search that came back empty.
     */
    final void showAddToCartDialog(final boolean noFurnace, final HashMap<String, Object> additionalOptions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MaterialDialogs.showAhriMessageDialog(
                    currentActivity,
                    StringRes.ahri_match_title,
                    AppUtils.buildDescriptionText(appContext),
                    StringRes.dialog_positive,
                    StringRes.dialog_negative,
                    buildRetryAction(noFurnace, additionalOptions)
                );
            }
        });
    }

    /**
     * The retry keeps noFurnace and the options but turns retryCheck and stock_only off. Trace:
     * the first search (true, true, options, true) is empty and shows this dialog; the retry
     * (true, false, options, false) shows the no-matches dialog if it is also empty, so the retry
     * cannot loop.
     */
    private Function0<Unit> buildRetryAction(final boolean noFurnace, final HashMap<String, Object> additionalOptions) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                fetchProduct(noFurnace, false, additionalOptions, false);
                // Returns null in place of a Unit value; the result is not used here.
                return null;
            }
        };
    }

    // ===============================================================================================
    // ====== Event Methods ==========================================================================
    // ===============================================================================================
    private void subscribeProductDetail() {
        // Called on every resume. After the first pause these are the new BehaviorSubjects, which
        // replay their latest value, so a detail delivered while paused still reaches the
        // callbacks.
        productDetailSubscription = productDetailsService.productDetailSubject.subscribe(productDetailCallback);
        productDetailErrorSubscription = productDetailsService.productDetailError.subscribe(productDetailErrorCallback);
    }

    /**
     * Wires the details fragment's events to their handlers. The guest event gets the login or
     * stock prompt, quantity edits are ignored, add-with-options adds one item, pickup shows
     * supersedes and ship opens the specifications activity. Inventory shows availability, contact
     * and trade open parts and documents, and equipment and filter start AHRI searches without and
     * with a furnace.
     */
    private void subscribeFragments() {
        stockSubscription = productDetailFragment.addToCartSubject.subscribe(stockCallback);
        toolbarSubscription = productDetailFragment.quantityEditSubject.subscribe(noOpCallback);
        specsSubscription = productDetailFragment.addToCartWithOptionsSubject.subscribe(ahriCallback);
        supersedesSubscription = productDetailFragment.pickupSubject.subscribe(specsClickCallback);
        inventorySubscription = productDetailFragment.shipSubject.subscribe(supersedesCallback);
        docsSubscription = productDetailFragment.inventoryDetailSubject.subscribe(inventoryCallback);
        productDetailsSubscription = productDetailFragment.contactSubject.subscribe(partsClickCallback);
        partsSubscription = productDetailFragment.tradeSubject.subscribe(docsClickCallback);
        specsClickSubscription = productDetailFragment.equipmentSubject.subscribe(ahriSearchCallback);
        supersedesClickSubscription = productDetailFragment.filterSubject.subscribe(ahriMatchCallback);
    }

    private void unsubscribeProductDetail() {
        ServiceLocator.get(PartsListController.class).resetSubjects();
        // Assumes subscribeProductDetail has run, which onResume always does before any onPause.
        productDetailSubscription.unsubscribe();
        productDetailErrorSubscription.unsubscribe();
        // The detail subjects keep no reply past this screen, so the next details screen (or this
        // one resumed) is not handed another product's detail or error.
        productDetailsService.productDetailSubject = rx.subjects.BehaviorSubject.create();
        productDetailsService.productDetailError = rx.subjects.BehaviorSubject.create();

        // These two are set only while an AHRI or associated products fragment was current, so
        // they may still be null.
        if (associatedSubscription != null) {
            associatedSubscription.unsubscribe();
        }
        if (ahriMatchSubscription != null) {
            ahriMatchSubscription.unsubscribe();
        }
    }

    /**
     * Expects subscribeFragments and the branchSubject subscription from onSecond to have run,
     * because any field still null here throws.
     */
    private void unsubscribeFragments() {
        stockSubscription.unsubscribe();
        toolbarSubscription.unsubscribe();
        specsSubscription.unsubscribe();
        supersedesSubscription.unsubscribe();
        inventorySubscription.unsubscribe();
        docsSubscription.unsubscribe();
        productDetailsSubscription.unsubscribe();
        partsSubscription.unsubscribe();
        specsClickSubscription.unsubscribe();
        supersedesClickSubscription.unsubscribe();
        availabilitySubscription.unsubscribe();
    }

    // ===============================================================================================
    // ====== Init Methods ===========================================================================
    // ===============================================================================================

    private void parseCurrentFragment() {
        // A missing currentFragment extra is logged remotely and aborts creation.
        if (getIntent().getExtras().getString("currentFragment") == null) {
            logger.logRemote(TAG, 'e', "Product Details Activity could not find currentFragment in Intent Extras.", true);
            throw new IllegalArgumentException("Activity extras does not include currentFragment");
        } else {
            currentFragment = getIntent().getExtras().getString("currentFragment");
        }    
    }

    /**
     * Creates one instance of each fragment for the activity's lifetime. Every show method reuses
     * these instances, so their state carries over between visits.
     */
    private void initFragments() {
        availabilityFragment = new AvailabilityFragment();
        productDetailFragment = new ProductDetailsFragment();
        specsFragment = new ProductDetailsSpecsFragment();
        partsListFragment = new PartsListFragment();
        docsFragment = new ProductDetailsDocsFragment();
        ahriFragment = new ProductDetailsAhriFragment();
        productsAssociatedFragment = new ProductsAssociatedFragment();
        new BranchLookupFragment();
        supersedesFragment = new SupersedesFragment();
    }

    private void checkBranchId() {
        String branchId = null;
        // A branch id in the intent is trimmed and used. Otherwise the id comes from the saved
        // branch preferences under my_branch_id.
        if (getIntent().getExtras().getString("branchDetailsId") != null) {
            branchId = getIntent().getExtras().getString("branchDetailsId");
            branchId = branchId.trim();
        } else {
            branchId = (String) branchRepository.getBranchPreferences().get("my_branch_id");
        }
    }

    // ===============================================================================================
    // ====== Ahri Methods ===========================================================================
    // ===============================================================================================

    private void requestAhriMatch(final AhriResultsData results) {
        // Both outcomes dismiss the popup and open the AHRI screen. On error the associated list
        // is empty, so the results still show without products.
        ahriResultsSubscription = productDetailsService.associatedProductsSubject.subscribe(new Action1<List<DetailItem>>() {
            @Override
            public void call(List<DetailItem> associatedProducts) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                showAhriResults(true, results, associatedProducts);
            }
        });

        ahriErrorSubscription = productDetailsService.associatedProductsError.subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
                showAhriResults(true, results, new ArrayList<DetailItem>());
            }
        });

        String spOutdoorModel = "";
        String outdoorModel = "";
        String indoorModel = "";
        String furnaceModel = "";

        // Only the first model of each PIM list is sent. An empty list leaves that model as an
        // empty string.
        if (results.outdoorUnitModelsPim.size() > 0) {
            outdoorModel = results.outdoorUnitModelsPim.get(0).mpn;
        }
        if (results.indoorUnitModelsPim.size() > 0) {
            indoorModel = results.indoorUnitModelsPim.get(0).mpn;
        }
        if (results.furnaceUnitModelsPim.size() > 0) {
            furnaceModel = results.furnaceUnitModelsPim.get(0).furnaceModel;
        }

        // AHRI types starting with "SP" send only the outdoor model, in the first model slot
        if (results.ahriType != null && results.ahriType.toUpperCase(Locale.getDefault()).startsWith("SP")) {
            // Example: ahriType "sp..." uppercases to start with "SP", so the outdoor mpn moves to
            // the first argument and the other three models are sent empty.
            spOutdoorModel = outdoorModel;
            outdoorModel = "";
            indoorModel = "";
            furnaceModel = "";
        }

        String brand = "";

        // A brand is sent only when the app is configured for the BK brand and the results name
        // one; otherwise it is an empty string.
        if (AppConfig.brand.equals(Brand2.BK.toString())) {
            if (results.brandName != null) {
                brand = results.brandName;
            }
        }

        // The popup is shown just before the request, and one of the two handlers above dismisses
        // it.
        ServiceLocator.get(EntitlementPopUp.class).show(activity);
        productDetailsService.requestAssociatedProducts(branchRepository.getBranchId(), spOutdoorModel, outdoorModel, indoorModel, furnaceModel, brand, true);
    }

    private void loadAhriFromIntent() {
        // The AHRI results travel as the parcelable extra productInfo2. Without it, only a local
        // log is written and no fragment is shown.
        AhriResultsData results = getIntent().getExtras().getParcelable("productInfo2");
        if (results != null) {
            requestAhriMatch(results);
        } else {
            logger.log(TAG, 'e', "Product Details Activity could not find AHRI Results in Intent Extras.");
        }
    }

    // ===============================================================================================
    // ====== Load Product Fragment Methods ==========================================================
    // ===============================================================================================
    private void showEmptyProduct() {
        // A new product with no loaded fields is set here so productDetail is non-null when
        // showRequestedFragment runs.
        productDetail = new SuccessResultsProductDetail();
        heilerNumber = "";

        showRequestedFragment();
    }

    private void loadProductFromIntent() {
        // The product number is read here again, although handleIntent has already checked that it
        // is non-empty.
        heilerNumber = getIntent().getExtras().getString("productDetailsHeilerNum");
        isBundle = getIntent().getExtras().getBoolean("productDetailsIsBundle", false);
        fromBarcodeScanner = getIntent().getExtras().getBoolean("fromBarcodeScanner", false);

        ServiceLocator.get(EntitlementPopUp.class).show(this);

        // Plain products are requested through the controller and arrive on productDetailSubject.
        // Bundles use the Rx fetch below, whose disposable lives in bundleSubscriptions so that
        // onPause can cancel it.
        if (!isBundle) {
            productDetailsService.requestProductDetails(heilerNumber);
        } else {
            bundleSubscriptions.add(
                productDetailsService.fetchProductDetailRx(heilerNumber)
                .subscribe(new Consumer<SuccessResultsProductDetail>() {
                    @Override
                    public void accept(SuccessResultsProductDetail successResultsProductDetail) throws Throwable {
                        // Does the same as productDetailCallback, so a loaded bundle leaves the
                        // activity in the same state as a plain product.
                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                        productDetail = successResultsProductDetail;
                        furnaceOptions = successResultsProductDetail.getData().getSpecMap();
                        showRequestedFragment();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failed bundle fetch closes the screen after a remote log, like a
                        // failed plain detail.
                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                        logger.logRemote(TAG, 'e', "ProductBundleDetailsFailureHandler: " + throwable.getMessage(), true);
                        finish();
                    }
                })
            );
        }
    }

    /**
     * Runs one AHRI search for the loaded product when the session is valid: it shows the popup,
     * subscribes a result handler and a one-shot error handler, rebuilds the filters and sends the
     * search. With an invalid session it only clears the logout flag and shows nothing.
     */
    private void fetchProduct(final boolean noFurnace, final boolean retryCheck, final HashMap<String, Object> additionalOptions, final boolean stockOnly) {
        if (new SessionChecker().isValid(appContext)) {
            ServiceLocator.get(EntitlementPopUp.class).show(this);
            // New subjects are created for each search, so handlers of an earlier search stay on
            // the old subjects and cannot receive this search's events.
            productDetailsRepository.ahriResults = EventSubject.create();
            productDetailsRepository.ahriError = EventSubject.create();

            // AhriSearchCallback receives the flags for this search. retryCheck decides whether an
            // empty result offers a retry.
            searchSubscription = productDetailsRepository.ahriResults.subscribe(
                new AhriSearchCallback(this, retryCheck, noFurnace, additionalOptions)
            );

            searchErrorSubscription = productDetailsRepository.ahriError.subscribe(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The error handler unsubscribes itself before showing the dialog, so it fires
                    // once.
                    searchErrorSubscription.unsubscribe();
                    showNoDataDialog();
                }
            });

            // Must run before stock_only is set, because it replaces the whole filters map.
            addSystemTypeParams(noFurnace, additionalOptions);

            if (stockOnly) {
                productDetailsRepository.filters.put("stock_only", true);
            } else {
                productDetailsRepository.filters.remove("stock_only");
            }
            
            // The controller's own filters map is passed as the search criteria.
            productDetailsRepository.searchAhriProducts(productDetailsRepository.filters);
        } else {
            contractorAssistController.clearLogoutFlag();
        }
    }

    // ===============================================================================================
    // ====== Menu Item Methods ======================================================================
    // ===============================================================================================

    public void startSearch() {
        // The search mode follows currentFragment: parts gives searchBom, documents gives
        // searchDocs, and anything else gives searchProducts. Only product searches carry the
        // barcode scanner flag.
        Intent intent = ServiceLocator.get(NavigationIntents.class).createLegalIntent(appContext);
        if (currentFragment.equalsIgnoreCase("productDetailsParts")) {
            intent.putExtra("searchModeKey", "searchBom");
        } else if (currentFragment.equalsIgnoreCase("productDetailsDocs")) {
            intent.putExtra("searchModeKey", "searchDocs");
        } else {
            intent.putExtra("searchModeKey", "searchProducts");
            intent.putExtra("fromBarcodeScanner", fromBarcodeScanner);
        }
        startActivity(intent);
    }

    public void setupMenu() {
        // The three menu items are inherited fields and must exist before this runs;
        // onCreateOptionsMenu calls it after super.
        searchMenuItem.setVisible(true);
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startSearch();
                return false;
            }
        });

        overflowMenuItem.setVisible(true);
        exportMenuItem.setOnMenuItemClickListener(exportMenuListener);
    }

    // =====================================================
    // ========= Override Methods ==========================
    // =====================================================

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default back behaviour runs. Otherwise, if the current
        // fragment is the details fragment the activity finishes, and any other fragment is
        // popped.
        int stackHeight = getSupportFragmentManager().getBackStackEntryCount();

        if (stackHeight == 0) {
            super.onBackPressed();
        } else {
            // This local Fragment hides the String field of the same name within this block.
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTag);

            if (stackHeight > 0 && currentFragment instanceof ProductDetailsFragment) {
                finish();
            } else {
                // Uses the fragmentManager field, which onCreate and the show methods have already
                // assigned.
                fragmentManager.popBackStack();
            }
        }
    }

    @SuppressLint("CommitTransaction")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // currentActivity is inherited and is set first, because several callbacks pass it to
        // dialogs and login.
        currentActivity = this;

        activity = this;

        appContext = getApplicationContext();
        savedState = savedInstanceState;

        // Services must be looked up before handleIntent, which may log, request a product or
        // request AHRI matches through them.
        setupToolbar();
        contractorAssistController = ServiceLocator.get(ContractorAssistController.class);
        productDetailsRepository = ServiceLocator.get(SearchController.class);
        analyticsTracker = ServiceLocator.get(AnalyticsController.class);
        logger = ServiceLocator.get(Logger.class);

        productDetailsService = ServiceLocator.get(ProductDetailsController.class);
        branchRepository = ServiceLocator.get(BranchInformationController.class);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        bundleSubscriptions = new CompositeDisposable();

        // Fragments must exist before handleIntent, because a request answered at once reaches
        // show methods that use them.
        initFragments();
        handleIntent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu items are configured only after the base class has created the menu.
        setupMenu();

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the detail subscriptions and replaces the subjects, then cancels a running bundle
        // fetch. onResume resubscribes and restarts the fetch.
        unsubscribeProductDetail();
        bundleSubscriptions.clear();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the product and screen name that onSaveInstanceState wrote, then shows that
        // screen.
        SuccessResultsProductDetail product = savedInstanceState.getParcelable("product");
        productDetail = product;
        currentFragment = savedInstanceState.getString("currentFragment");

        showRequestedFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on the first resume, after onCreate may already have sent the detail request.
        subscribeProductDetail();
        // A bundle fetch cleared on pause before it finished is started again.
        if (isBundle && productDetail == null && bundleSubscriptions.size() == 0) {
            loadProductFromIntent();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores productDetail as it stands, which is null if the product had not loaded yet.
        outState.putParcelable("product", productDetail);
        outState.putString("currentFragment", currentFragment);
    }

    // ==========================================================================
    // ======== Inherited Methods ===============================================
    // ==========================================================================

    @Override
    public void onFirst(String id) {
        // Drops the subscriptions that onSecond made for the fragment with this tag. The
        // supersedes and specs fragments have none to drop.
        currentTag = id;
        Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(currentTag);

        if (fragmentToRemove instanceof ProductDetailsFragment) {
            unsubscribeFragments();
        } else if (fragmentToRemove instanceof SupersedesFragment) {
        } else if (fragmentToRemove instanceof ProductDetailsSpecsFragment) {
        } else if (fragmentToRemove instanceof PartsListFragment) {
            // Drops the parts list refresh subscription.
            partsSubscription.unsubscribe();
        } else if (!(fragmentToRemove instanceof ProductDetailsDocsFragment)) {
            if (fragmentToRemove instanceof ProductDetailsAhriFragment) {
                // Drops the AHRI fragment's click subscriptions together with both
                // associated-products handlers from requestAhriMatch.
                ahriMatchSubscription.unsubscribe();
                stockSubscription.unsubscribe();
                availabilitySubscription.unsubscribe();
                ahriResultsSubscription.unsubscribe();
                ahriErrorSubscription.unsubscribe();
            } else if (fragmentToRemove instanceof ProductsAssociatedFragment) {
                stockSubscription.unsubscribe();
                ahriMatchSubscription.unsubscribe();
            } else if (fragmentToRemove instanceof AvailabilityFragment) {
                // Restores the plain toolbar that setupToolbarWithUp replaced.
                setupToolbar();
            }
        } else {
            productDetailsSubscription.unsubscribe();
        }
    }

    @Override
    public void onSecond(String id) {
        // Sets the title before subscribing to the subjects of the fragment with this tag.
        showTitleForFragment(id);
        currentTag = id;
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTag);

        if (currentFragment instanceof ProductDetailsFragment) {
            // The details fragment gets its whole set of subscriptions, and
            // availabilitySubscription then takes its branchSubject.
            subscribeFragments();
            showToolbar(true);
            // The parts list subjects are reset before updateFavorites sends new part list and
            // supersedes requests.
            ServiceLocator.get(PartsListController.class).resetSubjects();
            updateFavorites();
            availabilitySubscription = productDetailFragment.branchSubject.subscribe(associatedBundleCallback);
        } else if (currentFragment instanceof SupersedesFragment) {
        } else if (currentFragment instanceof ProductDetailsSpecsFragment) {
        } else if (currentFragment instanceof PartsListFragment) {
            // Stored so startSearch uses the parts mode and a state save returns to the parts
            // list.
            this.currentFragment = "productDetailsParts";
            // Dropping the other screen's subscription here ensures only the current screen's
            // event switches between parts and documents.
            if (productDetailsSubscription != null) {
                productDetailsSubscription.unsubscribe();
            }
            partsSubscription = partsListFragment.refreshSubject.subscribe(partsLoadedCallback);
        } else if (currentFragment instanceof ProductDetailsDocsFragment) {
            this.currentFragment = "productDetailsDocs";
            if (partsSubscription != null) {
                partsSubscription.unsubscribe();
            }
            // productDetailsSubscription now holds the documents criteria subscription; onFirst
            // drops it through the documents branch.
            productDetailsSubscription = docsFragment.criteriaSubject.subscribe(docsLoadedCallback);
        } else if (currentFragment instanceof ProductDetailsAhriFragment) {
            // Purchase clicks add a list of items, login clicks go to the guest prompt, branch
            // clicks open the associated list and inventory clicks open availability.
            ahriMatchSubscription = ahriFragment.onInquiryClick.subscribe(addToCartCallback);
            stockSubscription = ahriFragment.onLoginClick.subscribe(stockCallback);
            availabilitySubscription = ahriFragment.onBranchClick.subscribe(associatedListCallback);
            docsSubscription = ahriFragment.onInventoryClick.subscribe(inventoryCallback);
        } else if (currentFragment instanceof ProductsAssociatedFragment) {
            // The associated products fragment shares the guest prompt and the list add-to-cart
            // handler with the AHRI screen.
            stockSubscription = productsAssociatedFragment.guestSubject.subscribe(stockCallback);
            ahriMatchSubscription = productsAssociatedFragment.cartSubject.subscribe(addToCartCallback);
        } else if (currentFragment instanceof AvailabilityFragment) {
            setupToolbarWithUp();
        }
    }

    /**
     * Also sets currentTag. Fragments without a case here, such as the associated products list,
     * keep the previous title.
     */
    public void showTitleForFragment(String id) {
        currentTag = id;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);

        if (fragment instanceof ProductDetailsFragment) {
            setToolbarTitle(getResources().getString(StringRes.product_details_title));
        } else if (fragment instanceof SupersedesFragment) {
            setToolbarTitle(getResources().getString(StringRes.supersedes_title));
        } else if (fragment instanceof ProductDetailsSpecsFragment) {
            setToolbarTitle(getResources().getString(StringRes.specs_title));
        } else if (fragment instanceof PartsListFragment) {
            setToolbarTitle(getResources().getString(StringRes.parts_list_title));
        } else if (fragment instanceof ProductDetailsDocsFragment) {
            setToolbarTitle(getResources().getString(StringRes.documents_title));
        } else if (fragment instanceof ProductDetailsAhriFragment) {
            setToolbarTitle(getResources().getString(StringRes.ahri_title));
        } else if (fragment instanceof AvailabilityFragment) {
            setToolbarTitle(getResources().getString(StringRes.availability_title));
        }
    }
}
