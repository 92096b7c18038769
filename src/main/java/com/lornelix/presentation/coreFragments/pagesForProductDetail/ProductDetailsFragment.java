/*
 * Drives a product detail screen: it shows the product summary and callouts, a price or sign-in
 * prompt, stock at the preferred branch, delivery options, an equipment search entry, HTML
 * specifications and a short list of related or kit items. onCreateView finds the views and binds
 * the product held in productDetail; bindProductDetails also sets cartItems from the bundle
 * product ids, and a non-empty list switches most later steps into kit mode. onResume starts
 * loading: in kit mode loadItemsOrPricing shows the kit items and subscribes to the controller's
 * inventory subjects; otherwise it first requests associated products and starts inventory from
 * that callback. Each inventory success then calls refreshPricingState, which subscribes to
 * pricing and requests prices, so data always arrives in the order products, inventory, pricing.
 * User actions are published on the public BehaviorSubject2 fields, and onPause tears down every
 * subscription so onResume can rebuild them.
 */
package com.lornelix.presentation.coreFragments.pagesForProductDetail;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.framework.BaseFragment;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;
import com.selveno.domain.models.productDetail.detailSuccess.SuccessResultsProductDetail;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.inventorySuccess.SuccessResultsInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productDetail.pricingSuccess.SuccessResultsPricing;

import rx.functions.Action1;

import items.DetailItem;
import items.DetailListParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import subjects.BehaviorSubject2;

import kotlin.Unit;

import app.util.AppUtils;
import app.util.ClipboardUtils;
import app.util.Compat;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.MaterialDialogs;
import app.util.ParamsBuilder;
import app.util.ProductBrandExtractor;
import app.util.ProductKeyBuilder;

import app.data.BaseViewModel;

import app.domain.LogLevel;
import app.domain.InventoryStatus;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.api.StringEventListener;

import app.resources.ArrayRes;
import resources.ColorRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.ui.adapters.InventoryAdapter;

import app.account.usecase.PreferredBranchIdProvider;

import app.navigation2.NavigationIntents;

import app.giveaway.ui.TextSpinnerAdapter;

import logging.Logger;

import analytics.Analytics;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import app.functional.Function0;

/**
 * Screen fragment; BaseFragment inflates nothing itself here, the layout comes from getLayoutResId
 * and is inflated in onCreateView.
 */
public class ProductDetailsFragment extends BaseFragment {
    //region Properties

    public DataInventory inventory = new DataInventory();
    /**
     * Main product's pricing, replaced by setPricingFromMap or setOptimisticPricing on each
     * pricing response and read by showPriceLabel.
     */
    public DataPricing pricing = new DataPricing();

    private View rootView;
    /**
     * Its foreground alpha is raised to 120 (of 255) while the image popup is open and set back to
     * 0 on dismiss or on any touch of the overlay.
     */
    private FrameLayout dimOverlay;
    private LinearLayout contentLayout;

    // Summary section
    private TextView productNameLabel;
    private TextView modelNumberLabel;
    private TextView serialNumberLabel;
    private ImageView copyModelButton;
    private ImageView copySerialButton;
    private TextView descriptionLabel;
    private ImageView productImageView;
    private ImageView zoomButton;
    private LinearLayout specsLayout;


    private ImageView priceIcon;
    private TextView priceLabel;
    private TextView brandLabel;
    /**
     * Read by the add-to-cart click as the quantity; the editor listener in bindProductDetails
     * resets it to "1" when Done is pressed on empty or negative input.
     */
    public EditText quantityField;
    private ConstraintLayout calloutsLayout;
    private TextView calloutLabel1;
    private TextView calloutLabel2;
    private TextView calloutLabel3;
    private TextView calloutLabel4;
    private TextView calloutLabel5;
    private TextView calloutLabel6;
    private TextView calloutLabel7;

    // Inventory section
    private LinearLayout detailsLayout;
    private TextView inventoryMessageLabel;
    private TextView branchStockLabel;
    private TextView availabilityLabel;
    private ImageView changeBranchIcon;
    private TextView myBranchStockLabel;
    private TextView nearbyStockLabel;
    private TextView totalStockLabel;
    private Button addToCartButton;
    private Button checkAvailabilityButton;

    // Delivery options section
    private LinearLayout deliveryLayout;
    private TextView deliveryLabel;
    private LinearLayout pickupLayout;
    private TextView pickupLabel;
    private LinearLayout shipLayout;
    private TextView shipLabel;
    private LinearLayout financeLayout;
    private TextView financeLabel;

    // Equipment search section
    private LinearLayout equipmentLayout;
    private LinearLayout equipmentDetailsLayout;
    private TextView typeLabel;
    private TextView subtypeLabel;

    private TextView specificationsLabel;
    private WebView specWebView;

    public HtmlBridge htmlBridge;
    public WebView htmlWebView;

    /**
     * Public outputs for the host: each subject receives a view, parameter map or data object when
     * the matching user action happens; all are created in onCreate.
     */
    public BehaviorSubject2<Object> addToCartSubject;
    public BehaviorSubject2<Object> quantityEditSubject;
    public BehaviorSubject2<Object> addToCartWithOptionsSubject;
    public BehaviorSubject2<Object> pickupSubject;
    public BehaviorSubject2<Object> shipSubject;
    /**
     * Receives the DataInventory of the main item when the inventory message is tapped.
     */
    public BehaviorSubject2<Object> inventoryDetailSubject;
    public BehaviorSubject2<Object> contactSubject;
    public BehaviorSubject2<Object> tradeSubject;
    public BehaviorSubject2<Object> equipmentSubject;
    public BehaviorSubject2<Object> filterSubject;
    /**
     * Carries the DetailListParams built by the related-items "view all" tap; it and
     * quantityEditSubject are the two subjects made with create rather than createWithoutReplay.
     */
    public BehaviorSubject2<Object> branchSubject;

    private Typeface boldTypeface, regularTypeface;

    private LinearLayout prop65Layout;
    private ImageView messageIcon;
    private LinearLayout messageBanner;
    private TextView messageText;
    private ImageButton messageCloseButton;

    /**
     * Public and never assigned here; used as the key for kit pricing and passed as the product id
     * to observeInventoryByLevel.
     */
    public String productId;

    private Logger logger;
    private ContractorAssistController logService;
    private BranchInformationController sessionService;
    private ProductDetailsController inventoryService;
    private Context context;
    /**
     * Inventory of every item in the last response, keyed by item id; rebuilt by indexInventory
     * and shared with each InventoryAdapter and with the view-all parameters.
     */
    private LinkedHashMap<String, DataInventory> selectedInventoryMap = new LinkedHashMap<>();
    private BaseViewModel accountState;
    private boolean promptShown; // the sign-in-for-price prompt was shown on this screen
    /**
     * Holds the RxJava 3 inventory stream from requestInventory; clear in onPause disposes it
     * while keeping the container usable on the next resume.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Rebuilt from each response by applyInventory and used only to pick the main item's entry.
     */
    private LinkedHashMap<String, DataInventory> inventoryByIdMap = new LinkedHashMap<>();
    /**
     * The hosting activity, told onFirst on pause and onSecond on resume with this fragment's tag.
     */
    private StringEventListener host;
    /**
     * Legacy rx subscriptions to the controller's subjects; each is null until first subscribed,
     * so every unsubscribe checks for null.
     */
    private Subscription inventorySubscription;
    private Subscription inventoryFailureSubscription;
    private Subscription pricingSubscription;
    private Subscription pricingFailureSubscription;
    private Subscription loginSubscription;
    private Subscription alternativeClickSubscription;
    private Subscription alternativeSelectSubscription;
    private Subscription alternativesSubscription;
    private Subscription alternativesErrorSubscription;
    /**
     * Associated products from the last emission, replaced by an empty list on error and null
     * before either arrives.
     */
    private List<DetailItem> allItems;
    /**
     * Bundle component items; null until bindProductDetails runs and non-empty only for a kit,
     * which selects kit mode throughout.
     */
    private List<DetailItem> cartItems;
    public InventoryAdapter alternativesAdapter;
    /**
     * Both flags come from the product in bindProductDetails and make loadProductDetails stop
     * before any inventory request.
     */
    private boolean isUnavailable;
    private boolean hidePricing;
    /**
     * Set on the first pause so later resumes redraw the cached related items before new data
     * arrives.
     */
    private boolean wasPaused = false;
    public SuccessResultsProductDetail productDetail;
    /**
     * Last successful pricing response, re-emitted into the pricing subject when a refresh finds
     * no ids to request.
     */
    private SuccessResultsPricing pricingResult;
    /**
     * Last successful inventory response, searched by findInventoryById and by the non-realtime
     * disclaimer loops.
     */
    private SuccessResultsInventory inventoryResult;
    //endregion

    //region Methods

    public void unsubscribeAll() {
        // Both helpers also reset the controller's subjects, unlike the plain unsubscribes below.
        unsubscribeInventory();
        unsubscribePricing();
        // Any of these may never have been subscribed, for example when loading stopped early, so
        // each is checked for null.
        if (alternativesSubscription != null) {
            alternativesSubscription.unsubscribe();
        }
        if (alternativesErrorSubscription != null) {
            alternativesErrorSubscription.unsubscribe();
        }
        if (alternativeClickSubscription != null) {
            alternativeClickSubscription.unsubscribe();
        }
        if (alternativeSelectSubscription != null) {
            alternativeSelectSubscription.unsubscribe();
        }
        if (loginSubscription != null) {
            loginSubscription.unsubscribe();
        }
    }

    /**
     * Stops the inventory listeners and then resets the controller's inventory subjects; runs
     * after every inventory success as well as on pause.
     */
    public void unsubscribeInventory() {
        if (inventorySubscription != null) {
            inventorySubscription.unsubscribe();
        }
        if (inventoryFailureSubscription != null) {
            inventoryFailureSubscription.unsubscribe();
        }
        // The reset runs even when neither subscription exists.
        inventoryService.resetInventorySubjects();
    }

    /**
     * Same pattern as unsubscribeInventory for pricing; runs after each pricing success and on
     * pause.
     */
    public void unsubscribePricing() {
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        if (pricingFailureSubscription != null) {
            pricingFailureSubscription.unsubscribe();
        }
        // Reset happens whether or not a pricing subscription was made.
        inventoryService.resetPricingSubjects();
    }

    /**
     * Shows the informational banner with the given HTML text; tapping the banner body opens
     * branch lookup and the close button only hides it.
     */
    public void showBanner(String bannerText) {
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setBackgroundColor(AppUtils.getColor(context, ColorRes.banner_background));
        // Replaces whatever click listener an earlier error banner set, so the banner's action
        // follows the latest call.
        messageBanner.setOnClickListener(branchLookupClickListener);
        messageCloseButton.setImageResource(DrawableRes.ic_close);
        messageCloseButton.setVisibility(View.VISIBLE);
        messageCloseButton.setColorFilter(AppUtils.getColor(context, ColorRes.banner_content));
        messageIcon.setImageResource(DrawableRes.ic_info);
        messageIcon.setColorFilter(AppUtils.getColor(context, ColorRes.banner_content));
        messageIcon.setVisibility(View.VISIBLE);
        messageText.setTextColor(AppUtils.getColor(context, ColorRes.banner_content));
        // Set as HTML because callers pass font and bold markup, as in showSignInBanner.
        AppUtils.setHtmlText(messageText, bannerText);
        messageText.setTypeface(boldTypeface);
        // Re-attached each time since showErrorBanner installs its own close listener on the same
        // button.
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageBanner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a full-screen popup with the large product image over a dimmed screen; returns with a
     * log entry when the fragment has no activity.
     */
    public void showImagePopup(View v) {
        if (getActivityOrNull() == null) {
            logger.log("ProductDetailsFragment", 'e', "Critical null object getActivity()");
            return;
        }
        // Dims the screen first; the dismiss listener below restores alpha 0.
        dimOverlay.getForeground().setAlpha(120);
        LayoutInflater inflater = getActivityOrNull().getLayoutInflater();
        View layout = inflater.inflate(ViewIds.image_popup, null);
        // Built non-focusable and made focusable later, just before showing, so the popup takes
        // key input such as Back.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dimOverlay.getForeground().setAlpha(0);
            }
        });
        // Tapping anywhere on the popup's overlay dismisses it, which also runs the dismiss
        // listener and clears the dim.
        LinearLayout cancelOverlay = layout.findViewById(IdRes.image_popup_overlay);
        cancelOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        ImageView imageView = layout.findViewById(IdRes.image_popup_image);
        GlideImageLoader glideImageLoader = ServiceLocator.get(GlideImageLoader.class);
        // Uses the same image URL as the thumbnail, so productDetail must be set before this runs.
        glideImageLoader.loadUrlSafely(this.context, productDetail.getData().imageUrl, imageView);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Always centered on the screen root; the position of v read above does not affect
        // placement.
        popupWindow.showAtLocation(rootView.<View>findViewById(IdRes.product_details_root), Gravity.CENTER, 0, 0);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 111 is the request code used by both branch listeners; any result code, including a cancel,
     * refreshes the screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hides the current banner, shows the sign-in banner again when logged out, and restarts
        // loading for the possibly changed branch.
        if (requestCode == 111) {
            messageBanner.setVisibility(View.GONE);
            showSignInBanner();
            loadItemsOrPricing();
        }
    }

    /**
     * Resolves services, fonts and the output subjects once per fragment instance, before any view
     * exists.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as context for resources, toasts, intents and image loading
        // throughout.
        context = getActivityOrNull();
        // Without an activity the method returns before the services and subjects are created.
        if (getActivityOrNull() == null) {
            logger.log("ProductDetailsFragment", 'e', "Critical null object getActivity()");
            return;
        }
        logService = ServiceLocator.get(ContractorAssistController.class);
        logger = ServiceLocator.get(Logger.class);
        logger.log("ProductDetailsFragment", 'd', "ProductDetailsFragment created");
        inventoryService = ServiceLocator.get(ProductDetailsController.class);
        sessionService = ServiceLocator.get(BranchInformationController.class);
        boldTypeface = FontLoader.loadBold(getActivityOrNull());
        regularTypeface = FontLoader.loadRegular(getActivityOrNull());
        // Subjects are made here, not in onCreateView, so the host can subscribe to them before
        // the view is built.
        addToCartSubject = BehaviorSubject2.createWithoutReplay();
        quantityEditSubject = BehaviorSubject2.create();
        addToCartWithOptionsSubject = BehaviorSubject2.createWithoutReplay();
        pickupSubject = BehaviorSubject2.createWithoutReplay();
        shipSubject = BehaviorSubject2.createWithoutReplay();
        inventoryDetailSubject = BehaviorSubject2.createWithoutReplay();
        contactSubject = BehaviorSubject2.createWithoutReplay();
        tradeSubject = BehaviorSubject2.createWithoutReplay();
        equipmentSubject = BehaviorSubject2.createWithoutReplay();
        filterSubject = BehaviorSubject2.createWithoutReplay();
        branchSubject = BehaviorSubject2.create();
        // The activity must implement StringEventListener, otherwise this cast throws
        // ClassCastException.
        host = (StringEventListener) getActivityOrNull();
        accountState = ServiceLocator.get(BaseViewModel.class);
    }

    /**
     * Finds every view, sets starting visibility, and binds the product; all view fields are valid
     * only after this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(getLayoutResId(), container, false);
        dimOverlay = rootView.findViewById(IdRes.dim_overlay);
        // The overlay starts fully transparent so it is invisible until the image popup raises it.
        dimOverlay.getForeground().setAlpha(0);
        // Any touch clears the dim; returning false lets the touch pass on to other views.
        dimOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                dimOverlay.getForeground().setAlpha(0);
                return false;
            }
        });
        // A hidden web view whose finished pages are read back through the HtmlBridge registered
        // under the name HtmlViewer, the same name the script in webClient calls.
        htmlWebView = (WebView) rootView.findViewById(IdRes.html_web_view);
        htmlWebView.getSettings().setJavaScriptEnabled(true);
        htmlWebView.setWebViewClient(webClient);
        htmlBridge = new HtmlBridge(context);
        htmlWebView.addJavascriptInterface(htmlBridge, "HtmlViewer");
        contentLayout = rootView.findViewById(IdRes.content_layout);
        contentLayout.setVisibility(View.VISIBLE);
        productNameLabel = rootView.findViewById(IdRes.product_name_label);

        modelNumberLabel = rootView.findViewById(IdRes.model_number_label);
        serialNumberLabel = rootView.findViewById(IdRes.serial_number_label);
        copyModelButton = rootView.findViewById(IdRes.copy_model_button);
        copySerialButton = rootView.findViewById(IdRes.copy_serial_button);
        descriptionLabel = rootView.findViewById(IdRes.description_label);
        productImageView = rootView.findViewById(IdRes.product_image);
        zoomButton = rootView.findViewById(IdRes.zoom_button);
        zoomButton.setVisibility(View.VISIBLE);
        specsLayout = rootView.findViewById(IdRes.specs_layout);
        specsLayout.setVisibility(View.VISIBLE);
        priceIcon = rootView.findViewById(IdRes.price_icon);
        priceLabel = rootView.findViewById(IdRes.price_label);
        priceLabel.setVisibility(View.GONE);
        brandLabel = rootView.findViewById(IdRes.brand_label);
        quantityField = rootView.findViewById(IdRes.quantity_field);
        calloutsLayout = rootView.findViewById(IdRes.callouts_layout);
        calloutLabel1 = rootView.findViewById(IdRes.callout_label_1);
        calloutLabel2 = rootView.findViewById(IdRes.callout_label_2);
        calloutLabel3 = rootView.findViewById(IdRes.callout_label_3);
        calloutLabel4 = rootView.findViewById(IdRes.callout_label_4);
        calloutLabel5 = rootView.findViewById(IdRes.callout_label_5);
        calloutLabel6 = rootView.findViewById(IdRes.callout_label_6);
        calloutLabel7 = rootView.findViewById(IdRes.callout_label_7);
        detailsLayout = rootView.findViewById(IdRes.details_layout);
        detailsLayout.setVisibility(View.GONE);
        inventoryMessageLabel = rootView.findViewById(IdRes.inventory_message_label);
        branchStockLabel = rootView.findViewById(IdRes.branch_stock_label);
        availabilityLabel = rootView.findViewById(IdRes.availability_label);
        changeBranchIcon = rootView.findViewById(IdRes.change_branch_icon);
        myBranchStockLabel = rootView.findViewById(IdRes.my_branch_stock_label);
        nearbyStockLabel = rootView.findViewById(IdRes.nearby_stock_label);
        totalStockLabel = rootView.findViewById(IdRes.total_stock_label);
        addToCartButton = rootView.findViewById(IdRes.add_to_cart_button);
        addToCartButton.setVisibility(View.GONE);
        checkAvailabilityButton = rootView.findViewById(IdRes.check_availability_button);
        deliveryLayout = rootView.findViewById(IdRes.delivery_layout);
        deliveryLabel = rootView.findViewById(IdRes.delivery_label);
        pickupLayout = rootView.findViewById(IdRes.pickup_layout);
        pickupLabel = rootView.findViewById(IdRes.pickup_label);
        shipLayout = rootView.findViewById(IdRes.ship_layout);
        shipLabel = rootView.findViewById(IdRes.ship_label);
        financeLayout = rootView.findViewById(IdRes.finance_layout);
        financeLabel = rootView.findViewById(IdRes.finance_label);
        equipmentLayout = rootView.findViewById(IdRes.equipment_layout);
        equipmentDetailsLayout = rootView.findViewById(IdRes.equipment_details_layout);
        typeLabel = rootView.findViewById(IdRes.equipment_type_label);
        subtypeLabel = rootView.findViewById(IdRes.equipment_subtype_label);
        specificationsLabel = rootView.findViewById(IdRes.specifications_label);
        specWebView = rootView.findViewById(IdRes.spec_web_view);
        prop65Layout = rootView.findViewById(IdRes.prop65_layout);
        messageBanner = rootView.findViewById(IdRes.message_banner);
        messageBanner.setVisibility(View.GONE);
        messageText = rootView.findViewById(IdRes.message_text);
        messageText.setText(getResources().getString(StringRes.message_banner_default));
        messageIcon = rootView.findViewById(IdRes.message_icon);
        messageCloseButton = rootView.findViewById(IdRes.message_close_button);
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageBanner.setVisibility(View.GONE);
            }
        });
        // Order matters: setupTypefaces touches every label, and bindProductDetails needs the
        // views and also sets cartItems used by onResume.
        setupTypefaces();
        bindProductDetails();



        return rootView;
    }

    /**
     * Tears down all streams and subscriptions so the next onResume can subscribe from scratch
     * without doubled handlers.
     */
    @Override
    public void onPause() {
        super.onPause();
        // clear disposes the RxJava 3 inventory stream but leaves the container reusable for later
        // adds.
        subscriptions.clear();
        unsubscribeAll();
        wasPaused = true;
        // Tells the host this fragment left the foreground, keyed by its tag.
        host.onFirst(getTag());
    }

    /**
     * Runs on first display and on each return; order: login-state listener first, then loading,
     * then the cached related list, then the sign-in banner.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The login listener also re-runs refreshPricingState on each emission.
        subscribeLoginState();
        loadItemsOrPricing();
        host.onSecond(getTag());
        // Redraws the related items from the last associated-products emission after a pause;
        // showAlternatives returns at once when allItems is null.
        if (wasPaused) {
            showAlternatives(allItems);
        }
        showSignInBanner();
        Analytics.trackScreen("Product Details");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the warning-colored banner with mainMessage followed by messageBold in the highlight
     * color; tapping the text runs bannerCloseListener, while the close button only hides.
     */
    public void showErrorBanner(String mainMessage, String messageBold, View.OnClickListener bannerCloseListener) {
        messageBanner.setVisibility(View.VISIBLE);
        messageBanner.setBackgroundColor(AppUtils.getColor(getActivityOrNull(), ColorRes.error_banner_background));
        messageIcon.setImageResource(DrawableRes.ic_warning);
        messageIcon.setColorFilter(AppUtils.getColor(context, ColorRes.error_banner_content));
        messageIcon.setVisibility(View.VISIBLE);
        messageCloseButton.setVisibility(View.VISIBLE);
        messageCloseButton.setColorFilter(AppUtils.getColor(getActivityOrNull(), ColorRes.error_banner_content));
        messageCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageBanner.setVisibility(View.GONE);
            }
        });
        messageText.setTextColor(AppUtils.getColor(getActivityOrNull(), ColorRes.error_banner_content));
        // Accessibility reads only the bold action text, not the whole message.
        messageText.setContentDescription(messageBold);
        String messageBoldHtml = "<font color=\"" + getResources().getString(StringRes.banner_highlight_color) + "\"><b>" + messageBold + "</b></font> ";
        AppUtils.setHtmlText(messageText, mainMessage + " " + messageBoldHtml);
        // Callers pass the action for the text tap, for example branchSettingsClickListener to
        // pick a branch.
        messageText.setOnClickListener(bannerCloseListener);
    }

    @Override
    protected int getLayoutResId() {
        return ViewIds.fragment_product_details;
    }

    /**
     * Adds a "brand" entry only when the spec map has a non-null Brand value, so filter maps for
     * brandless products have no brand key.
     */
    private void addBrandToParams(HashMap<String, Object> m){
        if (productDetail.getData().getSpecMap().get("Brand") != null) {
            m.put("brand", productDetail.getData().getSpecMap().get("Brand"));
        }
    }

    /**
     * Puts a price string on each related item from the converted map; returns at once when the
     * list is empty or the first item has no entry, taken as a response that does not cover the
     * list.
     */
    private void applyPricesToItems(LinkedHashMap<String, DataPricing> converted){
        // Example: items A and B with map {A: price 12.5, B: price 0} give A a formatted 12.5 and
        // B the "price unavailable" text.
        if (allItems == null || allItems.isEmpty() || converted.get(allItems.get(0).itemId) == null) {
            return;
        }
        boolean pricingIsUpdated = false;
        // Items missing from the map, priced at zero or less, or flagged hidden all get the
        // unavailable text.
        for ( int i = 0; i < allItems.size(); i++) {
            DataPricing pricing = converted.get(allItems.get(i).itemId);
            if(pricing != null && pricing.price > 0f && !pricing.isHidden) {
                allItems.get(i).priceText = AppUtils.formatPrice(pricing.price.floatValue());
            } else {
                allItems.get(i).priceText = context.getString(StringRes.price_unavailable);
            }
            // Set on every pass, so with the non-empty list checked above the list is always
            // redrawn.
            pricingIsUpdated = true;
        }
        if (pricingIsUpdated) {
            showAlternatives(allItems);
        }
    }

    /**
     * Shows the sign-in banner only when logged out and attached; the price label is hidden
     * because the banner takes over the sign-in prompt.
     */
    private void showSignInBanner() {
        if (!accountState.isLoggedIn() && getActivityOrNull() != null) {
            // Wraps the localized sign-in word in white bold markup and appends it after the
            // message.
            String signInBold = "<font color=\"#FFFFFF\"><b>" + getString(StringRes.sign_in) + "</b></font> ";
            showBanner(getActivityOrNull().getResources().getString(StringRes.sign_in_message) + " " + signInBold);
            if (priceLabel != null) {
                priceLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies kit pricing, which is keyed by productId rather than by component items; returns
     * when there are no kit items.
     */
    private void applyCartPricing(LinkedHashMap<String, DataPricing> converted){
        if (cartItems == null || cartItems.isEmpty()) { return; }
        boolean pricingIsUpdated = false;
        float listPrice = 0f;
        String pricingAlert = "";
        boolean hidePrice = false;
        // The kit's price entry must be present in the map; applyPricing builds it from the prices
        // requested for productId.
        DataPricing productPricing = converted.get(productId);

        // Takes listPrice, not price, as the shown value: price 40 with listPrice 55 shows 55;
        // zero or hidden prices leave pricing unchanged and skip the redraw.
        if (productPricing.price > 0f && !productPricing.isHidden) {
            listPrice = productPricing.listPrice;
            pricingIsUpdated = true;
        } else {
            pricingAlert = productPricing.errors;
            hidePrice = productPricing.isHidden;
        }
        // Only a usable price rebuilds pricing and redraws the kit list.
        if (pricingIsUpdated) {
            setOptimisticPricing(listPrice, hidePrice, pricingAlert);
            showCartItems(cartItems);
        }
    }

    /**
     * Starts loading: kit mode shows the loading modal and kit items and goes straight to
     * inventory; otherwise product loading begins with associated products.
     */
    private void loadItemsOrPricing() {
        if (cartItems != null && !cartItems.isEmpty()) {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.show(getActivityOrNull());
            // Reads the bundle list from the product again, the same source bindProductDetails
            // stored in cartItems.
            showCartItems(productDetail.getData().getBundleProductId());
            subscribeToServices();
        } else {
            loadCallouts();
        }
    }

    /**
     * Replaces pricing with a new object carrying the given value as price for the main item;
     * errors are copied only when non-empty, so null or "" leaves them at their default.
     */
    private void setOptimisticPricing(float listPrice, boolean hidePrice, String pricingAlert){
        pricing = new DataPricing();
        pricing.itemId = productDetail.getData().itemId;
        pricing.price = listPrice;
        pricing.isHidden = hidePrice;
        if (pricingAlert != null && !pricingAlert.isEmpty()) {
            pricing.errors = pricingAlert;
        }
    }

    /**
     * Writes into inventoryTarget the smallest total, nearby and preferred-branch quantity among
     * the items; null or empty input gives 0 for all three.
     */
    private void aggregateInventory(DataInventory inventoryTarget, List<DataInventory>  inventories) {
        int quantity = 0;
        int available = 0;
        int branchQuantity = 0;
        // Example: items with (total 10, nearby 4, branch 2) and (6, 7, 0) give 6, 4 and 0.
        if (inventories != null && inventories.size() > 0) {
            quantity = inventories.get(0).totalQtyAvailable;
            available = inventories.get(0).nearbyQtyAvailable;
            branchQuantity = inventories.get(0).preferredBranch.qtyAvailable;
            for (DataInventory item : inventories) {
                if (quantity > item.totalQtyAvailable) {
                    quantity = item.totalQtyAvailable;
                }
                if (available > item.nearbyQtyAvailable) {
                    available = item.nearbyQtyAvailable;
                }
                if (branchQuantity > item.preferredBranch.qtyAvailable) {
                    branchQuantity = item.preferredBranch.qtyAvailable;
                }
            }
        }
        // Fields are always overwritten, even when the list was empty.
        inventoryTarget.totalQtyAvailable = quantity;
        inventoryTarget.nearbyQtyAvailable = available;
        inventoryTarget.preferredBranch.qtyAvailable = branchQuantity;
    }

    /**
     * Uses the main item's entry when present, otherwise an empty DataPricing with only itemId
     * set, so showPriceLabel falls to its unavailable text.
     */
    private void setPricingFromMap(LinkedHashMap<String, DataPricing> converted){
        if (converted.get(productDetail.getData().itemId) != null) {
            pricing = converted.get(productDetail.getData().itemId);
        } else {
            pricing = new DataPricing();
            pricing.itemId = productDetail.getData().itemId;
        }

    }

    /**
     * Wraps a single id in an array for the id-based pricing request.
     */
    private String[] singleIdArray(String itemId) {
        List<String> selectedItems = new ArrayList<>();
        selectedItems.add(itemId);
        return selectedItems.toArray(new String[selectedItems.size()]);
    }
    /**
     * Returns the first inventory entry whose id matches ignoring case, or a new empty
     * DataInventory when there is no match or no response yet.
     */
    private DataInventory findInventoryById(String itemId) {
        DataInventory selectedItem = new DataInventory();
        if (inventoryResult == null || inventoryResult.inventories == null) { return selectedItem; }
        for (DataInventory item : inventoryResult.inventories) {
            // Case-insensitive, so "ab12" matches an entry stored as "AB12".
            if (item.itemId.equalsIgnoreCase(itemId)) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem;
    }
    /**
     * Builds inventory ids: productAlt first when non-null, then each related item that is neither
     * unavailable nor flagged skipInventory.
     */
    private String[] collectAvailableIds(String productAlt) {
        List<String> selectedItems = new ArrayList<>();
        if (productAlt != null) {
            selectedItems.add(productAlt);
        }
        String[] itemIds;
        if (allItems != null && !allItems.isEmpty()) {
            // An empty array is passed so that toArray returns a new array holding exactly the
            // collected ids, with no trailing null slots.
            itemIds = new String[0];
            for (DetailItem item : allItems) {
                if (!item.unavailable && !item.skipInventory) {
                    selectedItems.add(item.itemId);
                }
            }
        } else {
            // With no related items the array is sized to the list, which holds at most
            // productAlt.
            itemIds = new String[selectedItems.size()];
        }
        return selectedItems.toArray(itemIds);
    }

    /**
     * Ids of kit items that are available and not flagged skipInventory; cartItems must be
     * non-null here.
     */
    private String[] collectCartIds() {
        List<String> selectedItems = new ArrayList<>();
        for (DetailItem item : cartItems) {
            if (!item.unavailable && !item.skipInventory) {
                selectedItems.add(item.itemId);
            }
        }
        String[] arraySelectedItems;
        arraySelectedItems = new String[selectedItems.size()];
        return selectedItems.toArray(arraySelectedItems);
    }

    /**
     * Pricing ids: productAlt first, then every related item not flagged unavailable; for example
     * P with items A, B unavailable, C skipInventory gives [P, A, C].
     */
    private String[] collectIdsWithParam(String productAlt) {
        List<String> selectedItems = new ArrayList<>();
        if (productAlt != null) {
            selectedItems.add(productAlt);
        }
        String[] itemIds;
        if (allItems != null && !allItems.isEmpty()) {
            // As in collectAvailableIds, toArray returns exactly the collected ids. Unlike that
            // method, items flagged skipInventory are still included here, because pricing does
            // not depend on inventory.
            itemIds = new String[0];
            for (DetailItem item : allItems) {
                if (!item.unavailable) {
                    selectedItems.add(item.itemId);
                }
            }
        } else {
            itemIds = new String[selectedItems.size()];
        }
        return selectedItems.toArray(itemIds);
    }

    /**
     * Opens branch information for the user's preferred branch, used when the product or an item
     * must be ordered through the branch.
     */
    private void openBranchDetails() {
        NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
        Intent myIntent = navigationIntents.createBranchInformationIntent(context);
        PreferredBranchIdProvider preferredBranchIdProvider = ServiceLocator.get(PreferredBranchIdProvider.class);
        String branchId = preferredBranchIdProvider.invoke();
        myIntent.putExtra("currentFragment", "branchDetails");
        myIntent.putExtra("branchDetailsId", branchId);
        startActivity(myIntent);
    }

    /**
     * Result handler of the RxJava 3 stream from requestInventory; every response refreshes the
     * shared inventory map, and only kit mode goes on to aggregate stock and request pricing.
     */
    private void onInventoryLoaded(SuccessResultsInventory inventoryData) throws Throwable{
        // Runs first so adapters holding selectedInventoryMap see the new stock even in non-kit
        // mode.
        indexInventory(inventoryData);
        if (!cartItems.isEmpty()) {
            applyInventory(inventoryData);
            refreshPricingState();
            detailsLayout.setVisibility(View.VISIBLE);

            // The disclaimer check reads the inventoryResult field, which inventorySuccessHandler
            // sets, not the inventoryData argument.
            for (DataInventory item : inventoryResult.inventories) {
                if (!item.isRealtime) {
                    LinearLayout disclaimerLayout;
                    disclaimerLayout = rootView.findViewById(IdRes.inventory_disclaimer_layout);
                    disclaimerLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Copies the text the label shows, so it matches what the user sees.
     */
    private void copyModelNumber(View v) {
        ClipboardUtils.copyToClipboard(context, modelNumberLabel.getText().toString());
        Toast.makeText(context, getString(StringRes.model_number_copied), Toast.LENGTH_SHORT).show();
    }

    private void copySerialNumber(View v) {
        ClipboardUtils.copyToClipboard(context, serialNumberLabel.getText().toString());
        Toast.makeText(context, getString(StringRes.serial_number_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens another product detail screen for the given product number on top of this one.
     */
    private void openProductDetails(String productAlt) {
        Intent alternativeProduct = new Intent(context, ProductDetailsFragmentActivity.class);
        alternativeProduct.putExtra("productDetailsHeilerNum", productAlt);
        alternativeProduct.putExtra("currentFragment", "productDetails");
        context.startActivity(alternativeProduct);
    }

    /**
     * Requests inventory for the screen after the checks in order: no activity, unavailable
     * product, hidden pricing; the first match stops the request.
     */
    private void loadProductDetails() {
        if (getActivityOrNull() == null) {
            logger.log("ProductDetailsFragment", 'e', "Critical null object getActivity()");
            return;
        }
        // Unavailable products only close the loading modal; the button already reads contact
        // branch.
        if (isUnavailable) {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            return;
        }
        // Hidden pricing shows the pricing-hidden availability text instead of stock.
        if (hidePricing) {
            showUnavailable();
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            return;
        }
        // Kit mode asks for detailed inventory of the kit items on the RxJava 3 stream.
        if (!cartItems.isEmpty()) {
            String[] cartIds = collectCartIds();
            requestInventory(cartIds, true);
        } else {
            if (productDetail != null && productDetail.getData() != null) {
                String productAlt = productDetail.getData().itemId;
                // Single products request detailed inventory through the controller; the answer
                // reaches inventorySuccessHandler through the subject subscribed in
                // subscribeToServices.
                requestInventoryDetail(productAlt);
            } else {
                // With no product data the screen cannot be shown, so the problem is logged,
                // reported with the user id and the activity is closed.
                logger.logAndReport("ProductDetailsFragment", 'e', "Critical null object Product or product.getData = null." , true);
                int userId = logService.getUserId();
                logService.sendLogToServer(LogLevel.error.name(), "ProductDetailsFragment","From getProductDetailsModelFromService, RequesProduct details returns null with UserId: "+ userId);
                getActivityOrNull().finish();
            }
        }
    }

    /**
     * Requests stock for the given ids at the preferred branch and delivers it to
     * onInventoryLoaded on the main thread; detailedLevel selects detail rather than list
     * granularity.
     */
    private void requestInventory(String[] inventoryIds, boolean detailedLevel) {
        final String[] stockStatuses = new String[]{InventoryStatus.AVAILABLE.toString()};
        ProductDetailsController.InventoryLevel inventoryLevel;
        inventoryLevel = ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_LIST;
        if (detailedLevel) {
            inventoryLevel = ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_DETAIL;
        }
        // An empty id list sends no request at all.
        if (inventoryIds.length > 0) {
            Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
            // The only branch asked for is the stored my_branch_id preference.
            String[] branches = new String[]{ (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id") };
            boolean pickup = false;
            boolean ship = true;
            // Added to subscriptions so onPause disposes it; failures go to ignoreError and leave
            // the screen unchanged.
            subscriptions.add(
                    inventoryService.observeInventoryByLevel(location, branches, inventoryIds, productId, stockStatuses, pickup, ship, inventoryLevel)
                            .subscribeOn(SchedulerProvider.io())
                            .observeOn(MainThreadScheduler.main())
                            .subscribe(inventoryData -> onInventoryLoaded(inventoryData),
                                    error -> ignoreError(error))
            );
        }
    }

    /**
     * Fire-and-forget detail request for one item; unlike requestInventory it passes a null
     * product id and its answer arrives on the controller's inventory subjects.
     */
    private void requestInventoryDetail(String itemId) {
        final String[] stockStatuses = new String[]{InventoryStatus.AVAILABLE.toString()};
        ProductDetailsController.InventoryLevel inventoryLevel;
        inventoryLevel = ProductDetailsController.InventoryLevel.INVENTORY_LEVEL_DETAIL;
        String[] inventoryIds = new String[]{itemId};
        Location location = ServiceLocator.get(LocationTracker.class).getLastLocation();
        String[] branches = new String[]{ (String) ServiceLocator.get(BranchInformationController.class).getBranchPreferences().get("my_branch_id") };
        boolean pickup = false;
        boolean ship = true;
        // Results are pushed to inventoryService's subjects, so subscribeToServices must subscribe
        // before this runs.
        inventoryService.requestInventoryByLevel(location, branches, inventoryIds, null, stockStatuses, pickup, ship, inventoryLevel);
    }

    /**
     * Subscribes to inventory results and then requests them; without a valid branch no inventory
     * is loaded.
     */
    private void subscribeToServices() {
            // Marks total stock as -1, the value updateInventoryState treats as no data to show.
            if (!sessionService.hasValidBranch()) {
                inventory.totalQtyAvailable = -1;
                return;
            }
            // Subscribing before loadProductDetails makes sure the response reaches the handlers.
            inventorySubscription = inventoryService.inventorySubject.subscribe(inventorySuccessHandler);
            inventoryFailureSubscription = inventoryService.inventoryError.subscribe(inventoryFailureHandler);
            // Pricing is requested later, from the inventory success or failure handler.
            loadProductDetails();
    }
    /**
     * Requests pricing when the user may see it; otherwise closes the loading modal and sets the
     * price label's visibility.
     */
    private void refreshPricingState() {
        // Blocked pricing shows the label only when logged out, where it reads sign in for price,
        // and hides it for signed-in users without pricing rights.
        if (!accountState.canViewPricing() || isUnavailable) {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            if (priceLabel != null) {
                int showPrice;
                showPrice = View.VISIBLE;
                // Logged in here means pricing rights are missing or the product is unavailable,
                // so there is nothing to show.
                if (accountState.isLoggedIn()) {
                    showPrice = View.GONE;
                }
                priceLabel.setVisibility(showPrice);
            }
            return;
        }
        // Handlers are attached before the request so its answer is not missed.
        pricingSubscription = inventoryService.pricingSubject.subscribe(pricingSuccessHandler);
        pricingFailureSubscription = inventoryService.pricingError.subscribe(pricingFailureHandler);
        String productAlt = productDetail.getData().itemId;
        // The view model's request count is passed along as the request number of the pricing
        // call.
        Integer operatingSystem = ServiceLocator.get(BaseViewModel.class).getRequestCount();
        // Kit pricing is asked for the kit itself by id; single products ask for the main item
        // plus related items by name.
        if (!cartItems.isEmpty()) {
            requestPricingByIds(singleIdArray(productId), operatingSystem.intValue());
        } else {
            String[] availableItemIds = collectIdsWithParam(productAlt);
            requestPricingByNames(availableItemIds, operatingSystem.intValue());
        }
    }

    /**
     * Requests prices for the given ids at the session branch; with no ids it instead replays the
     * last pricing result so the handlers run with cached data.
     */
    private void requestPricingByIds(String[] ids, long requestNumber) {
        if (ids != null && ids.length > 0) {
            inventoryService.requestPricingIfLoggedIn(sessionService.getBranchId(), null, ids, requestNumber);
        } else {
           // Closes the loading modal since no request will finish it.
           EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            // Without a cached result nothing is emitted and the price label keeps its state.
            if (pricingResult != null) {
                inventoryService.pricingSubject.onNext(pricingResult);
            }
        }
    }

    /**
     * Same as requestPricingByIds but the ids go in the names argument of the controller call.
     */
    private void requestPricingByNames(String[] names, long requestNumber) {
        if (names != null && names.length > 0) {
            inventoryService.requestPricingIfLoggedIn(sessionService.getBranchId(), names, null, requestNumber);
        } else {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            if (pricingResult != null) {
                inventoryService.pricingSubject.onNext(pricingResult);
            }
        }
    }

    /**
     * Starts non-kit loading by requesting associated products; their arrival, or failure, leads
     * to inventory requests and then subscribeToServices.
     */
    private void loadCallouts() {
        // On each emission: store and show the items, request stock for them, then request the
        // main product's inventory.
        alternativesSubscription = inventoryService.associatedProductsSubject.subscribe(new Action1<List<DetailItem>>() {
            @Override
            public void call(List<DetailItem> alternativeItems) {
                allItems = alternativeItems;
                showAlternatives(alternativeItems);
                if (!cartItems.isEmpty()) {
                    String[] cartIds = collectCartIds();
                    requestInventory(cartIds, true);
                } else {
                    String[] availableItemIds = collectAvailableIds(null);
                    requestInventory(availableItemIds, false);
                }
                subscribeToServices();
            }
        });

        // On failure the related list becomes empty so later redraws and id collection find no
        // items, and loading continues with the main product.
        alternativesErrorSubscription = inventoryService.associatedProductsError.subscribe(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                allItems = new ArrayList<>();
                subscribeToServices();
            }
        });
        // Listeners are attached even when the product is missing; the request below is then never
        // sent.
        if (productDetail == null || productDetail.getData() == null) {
            logger.logAndReport("ProductDetailsFragment", 'e', "Critical null object Product or product.getData = null." , true);
            return;
        }
        // The loading modal stays up until a pricing handler or a blocked path dismisses it.
        EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
        modalService.show(getActivityOrNull());
        String brandName = ProductBrandExtractor.extractBrandFromResult(productDetail);
        // Asks for products associated with the product number at the session branch, filtered by
        // the extracted brand; the three empty strings leave the other filters unset.
        inventoryService.requestAssociatedProducts
        (
            sessionService.getBranchId(),
            productDetail.getData().getProductNumber(),
            "",
            "",
                "",
             brandName,
             true
        );
    }

    private void updateInventoryState() {
        // Continues when the total quantity is unknown or not negative.
        if (!sessionService.hasValidBranch() || (inventory != null && inventory.totalQtyAvailable != null && inventory.totalQtyAvailable.intValue() < 0)) {
            // Hides the details section when there is no branch or the -1 marker from
            // subscribeToServices is set.
            setLoadingVisible(false);
            return;
        }
        // Tapping the inventory message publishes the main item's entry from the last inventory
        // response.
        inventoryMessageLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 String itemId = productDetail.getData().itemId;
                 DataInventory selectedItem = findInventoryById(itemId);
                 inventoryDetailSubject.onNext(selectedItem);
            }
        });
        // Precedence: hidden stock, then preferred-branch stock, then nearby, then total, then
        // none; for example branch 0, nearby 3, total 10 shows the nearby message with 3.
        if (inventory.isHidden) {
            showInventoryAvailable();
        } else if (inventory.preferredBranch.qtyAvailable > 0) {
            showInventoryLow(inventory.preferredBranch.qtyAvailable);
        } else if (inventory.nearbyQtyAvailable > 0) {
            showStockLeft(inventory.nearbyQtyAvailable);
        } else if (inventory.totalQtyAvailable > 0) {
            showOutOfStock(inventory.totalQtyAvailable);
        } else {
            showNoInventory();
        }
        setLoadingVisible(true);
    }
/**
 * Applies the loaded fonts; every view must already be found, so it runs after the lookups in
 * onCreateView.
 */
private void setupTypefaces () {
    messageText.setTypeface(boldTypeface);
    productNameLabel.setTypeface(boldTypeface);
    modelNumberLabel.setTypeface(regularTypeface);
    serialNumberLabel.setTypeface(regularTypeface);
    descriptionLabel.setTypeface(boldTypeface);
    priceLabel.setTypeface(boldTypeface);
    brandLabel.setTypeface(boldTypeface);
    calloutLabel1.setTypeface(boldTypeface);
    calloutLabel2.setTypeface(boldTypeface);
    calloutLabel3.setTypeface(boldTypeface);
    calloutLabel4.setTypeface(boldTypeface);
    calloutLabel5.setTypeface(boldTypeface);
    calloutLabel6.setTypeface(boldTypeface);
    calloutLabel7.setTypeface(boldTypeface);
    inventoryMessageLabel.setTypeface(boldTypeface);
    branchStockLabel.setTypeface(regularTypeface);
    availabilityLabel.setTypeface(regularTypeface);
    myBranchStockLabel.setTypeface(regularTypeface);
    nearbyStockLabel.setTypeface(regularTypeface);
    totalStockLabel.setTypeface(boldTypeface);
    deliveryLabel.setTypeface(boldTypeface);
    pickupLabel.setTypeface(boldTypeface);
    shipLabel.setTypeface(boldTypeface);
    financeLabel.setTypeface(boldTypeface);
    typeLabel.setTypeface(boldTypeface);
    subtypeLabel.setTypeface(boldTypeface);
    addToCartButton.setTypeface(boldTypeface);
    checkAvailabilityButton.setTypeface(boldTypeface);
    specificationsLabel.setTypeface(regularTypeface);
}
/**
 * Fills the static parts of the screen from productDetail and wires the buttons; returns without
 * binding anything, and leaves cartItems null, when the product or activity is missing.
 */
private void bindProductDetails(){
    // Runs once from onCreateView, so productDetail must be set before the view is created.
    if (productDetail == null || productDetail.getData() == null || getActivityOrNull() == null) { return; }
    productNameLabel.setVisibility(View.GONE);
    modelNumberLabel.setText(productDetail.getData().getProductNumber());
    serialNumberLabel.setText(productDetail.getData().serialNumber);
    descriptionLabel.setText(productDetail.getData().shortDescription);
    ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(this.context, productDetail.getData().imageUrl, productImageView);
    productImageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showImagePopup(productImageView);
        }
    });
    copyModelButton.setOnClickListener((view) -> copyModelNumber(view));
    copySerialButton.setOnClickListener((view) -> copySerialNumber(view));
    bindCallouts(productDetail.getData().getCallOuts());

    // Logged-in users see the price state, others the sign-in-for-price prompt; the login listener
    // switches this later.
    if (ServiceLocator.get(BaseViewModel.class).isLoggedIn()) {
        showPriceLabel();
    } else {
        showSignInPrice();
    }
    // Without a valid branch an error banner offers branch selection through
    // branchSettingsClickListener.
    if (!ServiceLocator.get(BranchInformationController.class).hasValidBranch()) {
        showErrorBanner(context.getResources().getString(StringRes.no_branch_message), context.getResources().getString(StringRes.select_branch), branchSettingsClickListener);
    }
    changeBranchIcon.setOnClickListener(branchLookupClickListener);

    detailsLayout.setVisibility(View.VISIBLE);

    // Both flags are read once here and later stop inventory and pricing requests.
    isUnavailable = productDetail.getData().isUnavailable();
    hidePricing = productDetail.getData().isHidePricing();
    if (isUnavailable) {
        checkAvailabilityButton.setText(context.getText(StringRes.contact_branch));
    }
    // One button with four meanings: contact branch for unavailable items, sign-in event when
    // logged out, add to cart with the entered quantity when ordering is enabled, otherwise a
    // banner saying ordering is not possible.
    checkAvailabilityButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isUnavailable) {
                openBranchDetails();
            } else if (!accountState.isLoggedIn()) {
               addToCartSubject.onNext(v);
            } else if (accountState.isOrderingEnabled()) {
                // The cart key comes from the product and the quantity is the trimmed field text,
                // passed on as typed.
                String itemId = ProductKeyBuilder.buildKey(productDetail);
                addToCartWithOptionsSubject.onNext(ParamsBuilder.build(itemId, quantityField.getText().toString().trim()));
            } else {
                showBanner(getActivityOrNull().getResources().getString(StringRes.cannot_order_message));
            }
        }
    });

    // Each delivery option row is hidden when the product lacks that option; otherwise a tap
    // publishes the view on a subject.
    if (!productDetail.getData().hasDelivery) {
        deliveryLayout.setVisibility(View.GONE);
    } else {
        deliveryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { pickupSubject.onNext(v);  }
        });
    }
    if (!productDetail.getData().hasPickup) {
        pickupLayout.setVisibility(View.GONE);
    } else {
        pickupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shipSubject.onNext(v); }
        });
    }
    if (!productDetail.getData().hasShipping) {
        shipLayout.setVisibility(View.GONE);
    } else {
        shipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                contactSubject.onNext(v); }
        });
    }
    if (!productDetail.getData().hasFinancing) {
        financeLayout.setVisibility(View.GONE);
    } else {
        financeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tradeSubject.onNext(v); }
        });
    }
    // The equipment section appears only for products whose spec map has an Equipment Type key.
    if (!productDetail.getData().getSpecMap().containsKey("Equipment Type")) {
        equipmentLayout.setVisibility(View.GONE);
        equipmentDetailsLayout.setVisibility(View.GONE);
    } else {
        // Packaged equipment, matched on AHRI - Usage ignoring case, shows only the type row, and
        // its tap publishes equipmentType "Packaged" with the brand.
        if (productDetail.getData().showEquipmentSearch && productDetail.getData().getSpecMap().containsKey("AHRI - Usage") && ((String) productDetail.getData().getSpecMap().get("AHRI - Usage")).equalsIgnoreCase("packaged")) {
            typeLabel.setText(this.context.getResources().getString(StringRes.packaged_equipment));
            equipmentLayout.setVisibility(View.VISIBLE);
            equipmentDetailsLayout.setVisibility(View.GONE);
            equipmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("equipmentType", "Packaged");
                    addBrandToParams(params);
                    equipmentSubject.onNext(params);
                }
            });
        } else {
            // Other types must match "Straight Cool" or "Heat Pump" exactly, case included, to
            // show both rows.
            String equipmentType = (String) productDetail.getData().getSpecMap().get("Equipment Type");
            if (productDetail.getData().showEquipmentSearch && equipmentType != null && equipmentType.equals("Straight Cool")) {
                typeLabel.setText(this.context.getResources().getString(StringRes.straight_cool_equipment));
                subtypeLabel.setText(this.context.getResources().getString(StringRes.straight_cool_options));
                equipmentLayout.setVisibility(View.VISIBLE);
                equipmentDetailsLayout.setVisibility(View.VISIBLE);
            } else if (productDetail.getData().showEquipmentSearch && equipmentType != null && equipmentType.equals("Heat Pump")) {
                typeLabel.setText(this.context.getResources().getString(StringRes.heat_pump_equipment));
                subtypeLabel.setText(this.context.getResources().getString(StringRes.heat_pump_options));
                equipmentLayout.setVisibility(View.VISIBLE);
                equipmentDetailsLayout.setVisibility(View.VISIBLE);
            } else {
                // Rows are hidden when equipment search is off or the type is not one of the two.
                equipmentLayout.setVisibility(View.GONE);
                equipmentDetailsLayout.setVisibility(View.GONE);
            }
            // Listeners are attached even when the rows are hidden; the tap publishes the raw
            // type, which may be null.
            equipmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("equipmentType", equipmentType);
                    addBrandToParams(params);
                    equipmentSubject.onNext(params);
                }
            });
            // The details row toggles the inline filter card.
            equipmentDetailsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showEquipmentDialog(equipmentType);
                }
            });
        }
    }
    // The spec HTML is wrapped in start and end markup chosen by text direction before loading.
    specWebView.getSettings().setJavaScriptEnabled(true);
    String specs = "";
    if (Compat.isRtl(this.context)) {
        specs = getResources().getString(StringRes.specs_html_rtl_start) + productDetail.getData().longDescription + getResources().getString(StringRes.specs_html_rtl_end);
    } else {
        specs = getResources().getString(StringRes.specs_html_start) + productDetail.getData().longDescription + getResources().getString(StringRes.specs_html_end);
    }
    specs = specs.replace("href=\"http://", "");
    specs = specs.replace("<li></li>", "");
    // Loaded with no base URL, so relative links in the description have nothing to resolve
    // against.
    specWebView.loadDataWithBaseURL(null, specs, "text/html", "utf-8", null);
    // On Done, empty or negative quantities become "1" and the field loses focus; "0" is left as
    // typed.
    quantityField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            if (i == EditorInfo.IME_ACTION_DONE) {
                if (quantityField.getText().toString().trim().equals("") || Integer.parseInt(quantityField.getText().toString()) < 0) {
                    quantityField.setText("1");
                    quantityField.clearFocus();
                    quantityField.setCursorVisible(false);
                }
            }
            // Returning false lets the keyboard's default Done handling continue.
            return false;
        }
    });
    // The warning row shows when the prop65 value contains "y" in any case, such as "Y" or "Yes";
    // its tap opens the warning page in the app's web view.
    if (productDetail.getData().prop65.toLowerCase(Locale.getDefault()).contains("y")) {
        prop65Layout.setVisibility(View.VISIBLE);
        prop65Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
                Intent intent = navigationIntents.createWebViewIntent(context);
                intent.putExtra("urlString", "https://content.example/legal/prop-65.html");
                context.startActivity(intent);
            }
        });
    } else {
        prop65Layout.setVisibility(View.GONE);
        prop65Layout.setOnClickListener(null);
    }
    // Set last, so kit mode is known only once binding finishes, before onResume calls
    // loadItemsOrPricing.
    cartItems = productDetail.getData().getBundleProductId();
}

    //endregion

    //region Helpers
    private void setLoadingVisible(boolean visible) {
       // true shows the details section and false hides it; used by inventory updates and
       // failures.
       int loadingVisibility;
       loadingVisibility = View.VISIBLE;
       if (!visible) {
           loadingVisibility = View.GONE;
       }
       detailsLayout.setVisibility(loadingVisibility);
    }

    /**
     * Toggles the equipment filter card: an open card, or no activity, closes it; otherwise a
     * fresh filter form with capacity and AFUE spinners is built and shown.
     */
    private void showEquipmentDialog(String equipmentTypeValue){
        final CardView equipmentCard = (CardView) equipmentDetailsLayout.findViewById(IdRes.equipment_filter_card);
        // A detached fragment takes the close path because the form needs the activity for fonts
        // and resources.
        if (equipmentCard.getVisibility() != View.GONE || getActivityOrNull() == null) {
            equipmentCard.setVisibility(View.GONE);
            AppUtils.fadeIn(equipmentCard);
            return;
        }
        // A new form is inflated on each opening so spinner choices start from their first
        // entries.
        final View equipmentDialogView = LayoutInflater.from(this.context).inflate(ViewIds.equipment_filter_dialog, null, false);
        LinearLayout capacityLayout = (LinearLayout) equipmentDialogView.findViewById(IdRes.capacity_filter_layout);
        TextView capacityTitle = (TextView) capacityLayout.findViewById(IdRes.filter_title);
        Typeface font = FontLoader.loadBold(getActivityOrNull());
        capacityTitle.setTypeface(font);
        capacityTitle.setText(getActivityOrNull().getResources().getString(StringRes.capacity_title));
        capacityLayout.setVisibility(View.VISIBLE);
        // Spinner options come from string arrays; AppUtils turns the chosen entry into a min and
        // max pair when filtering.
        ArrayList<String> capacityValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.heating_capacity_ranges)));
        TextSpinnerAdapter capacityAdapter = new TextSpinnerAdapter(getActivityOrNull(), capacityValues);
        final Spinner capacitySpinner = (Spinner) capacityLayout.findViewById(IdRes.filter_spinner);
        capacitySpinner.setAdapter(capacityAdapter);
        ((TextView) equipmentCard.findViewById(IdRes.equipment_filter_title)).setTypeface(boldTypeface);
        LinearLayout afueLayout = (LinearLayout) equipmentDialogView.findViewById(IdRes.afue_filter_layout);
        ArrayList<String> afueValues = new ArrayList<String>(Arrays.asList(getResources().getStringArray(ArrayRes.afue_ranges)));
        TextSpinnerAdapter afueAdapter = new TextSpinnerAdapter(getActivityOrNull(), afueValues);
        final Spinner afueSpinner = (Spinner) afueLayout.findViewById(IdRes.filter_spinner);
        afueSpinner.setAdapter(afueAdapter);
        TextView afueTitle = (TextView) afueLayout.findViewById(IdRes.filter_title);
        afueTitle.setTypeface(FontLoader.loadBold(getActivityOrNull()));
        afueTitle.setText(getActivityOrNull().getResources().getString(StringRes.afue_title));
        final LinearLayout equipmentDialogLayout = (LinearLayout) equipmentCard.findViewById(IdRes.equipment_filter_container);
        // Old form content is removed so repeated openings do not stack forms.
        equipmentDialogLayout.removeAllViews();
        equipmentCard.setVisibility(View.VISIBLE);
        AppUtils.fadeIn(equipmentCard);
        equipmentDialogLayout.addView(equipmentDialogView);
        Button btnFilter = (Button) equipmentCard.findViewById(IdRes.equipment_filter_button);
        // Filtering publishes AFUE and capacity bounds, the equipment type and the brand, then
        // closes the card.
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                // Each bound is read by calling the range helper again for that spinner.
                params.put("afue_min", AppUtils.getAfueRange(afueSpinner).first);
                params.put("afue_max", AppUtils.getAfueRange(afueSpinner).second);
                params.put("output_heating_capacity_min", AppUtils.getCapacityRange(capacitySpinner).first);
                params.put("output_heating_capacity_max", AppUtils.getCapacityRange(capacitySpinner).second);
                params.put("equipmentType", equipmentTypeValue);
                addBrandToParams(params);
                equipmentCard.setVisibility(View.GONE);
                filterSubject.onNext(params);
            }
        });

    }
    /**
     * Shows the priced state: price icon hidden, label bold and start-aligned, the formatted price
     * when positive and not hidden, otherwise the unavailable text.
     */
    private void showPriceLabel(){
        if (getActivityOrNull() == null) {
            logger.log("ProductDetailsFragment", 'e',  "Critical null object getActivity()");
            return;
        }
        priceIcon.setVisibility(View.GONE);
        priceLabel.setVisibility(View.VISIBLE);
        priceLabel.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        priceLabel.setTypeface(priceLabel.getTypeface(), Typeface.BOLD);
        // Example: price 0 or a hidden price shows "price unavailable" in the label's current
        // color.
        if (pricing.price > 0f && !pricing.isHidden) {
            setPriceText(priceLabel, pricing);
            priceLabel.setVisibility(View.VISIBLE);
            priceLabel.setTextColor(AppUtils.getColor(context, ColorRes.price_text));
        } else {
            priceLabel.setText(context.getText(StringRes.price_unavailable));
        }
        // The main button reads add to cart whenever the priced state is shown.
        checkAvailabilityButton.setText(getActivityOrNull().getResources().getString(StringRes.add_to_cart));
    }
    /**
     * Shows the sign-in-for-price state with its icon and wires the label's tap.
     */
    private void showSignInPrice() {
        priceIcon.setVisibility(View.VISIBLE);
        priceLabel.setVisibility(View.VISIBLE);
        priceLabel.setTypeface(priceLabel.getTypeface(), Typeface.NORMAL);
        priceLabel.setText(getActivityOrNull().getResources().getString(StringRes.sign_in_for_price));
        // First tap while logged out shows a confirm dialog whose action publishes the sign-in
        // event; later taps, or taps when logged in, publish it at once.
        priceLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // promptShown is set before the dialog opens so the dialog appears at most once
                // per fragment.
                if (!accountState.isLoggedIn() && !promptShown) {
                    promptShown = true;
                    MaterialDialogs.showConfirmDialog(context, StringRes.prompt_title, StringRes.prompt_message, createDismissAction(v));
                } else {
                    addToCartSubject.onNext(v);
                }
            }
        });
        // Reapplies contact branch text since the button is shared with the priced state.
        isUnavailable = productDetail.getData().isUnavailable();
        if (isUnavailable) {
            checkAvailabilityButton.setText(context.getText(StringRes.contact_branch));
        }
    }

    /**
     * Shows the kit components under the kit heading with no view-all link; a new adapter is made
     * on every call, so click subscriptions are made again.
     */
    private void showCartItems(List<DetailItem> items) {
        if (items == null) { return; }
        TextView heading = (TextView) rootView.findViewById(IdRes.related_items_heading);
        heading.setTypeface(regularTypeface);
        heading.setText(StringRes.kit_items_heading);
        ((TextView) rootView.findViewById(IdRes.related_items_view_all)).setVisibility(View.GONE);
        RecyclerView itemsRecycler = (RecyclerView) rootView.findViewById(IdRes.related_items_recycler);
        // The true flag selects the adapter's kit layout, and the shared inventory map lets rows
        // show stock.
        alternativesAdapter = new InventoryAdapter(getActivityOrNull(), items, true, selectedInventoryMap);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(context));
        itemsRecycler.setAdapter(alternativesAdapter);
        ((LinearLayout) rootView.findViewById(IdRes.related_items_layout)).setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        itemsRecycler.setVisibility(items.size() > 0 ? View.VISIBLE : View.GONE);
        subscribeAlternativeClicks();
    }

    /**
     * Shows callouts on the seven fixed labels in order after hiding them all; an empty list hides
     * the whole callout row.
     */
    private void bindCallouts(List<Callouts> callouts){
        // The list must be non-null since its size is read first.
        if (callouts.size() > 0) {
            calloutsLayout.setVisibility(View.VISIBLE);
            LinkedList<TextView> calloutLabelsList = new LinkedList<TextView>();
            calloutLabelsList.add(calloutLabel1);
            calloutLabelsList.add(calloutLabel2);
            calloutLabelsList.add(calloutLabel3);
            calloutLabelsList.add(calloutLabel4);
            calloutLabelsList.add(calloutLabel5);
            calloutLabelsList.add(calloutLabel6);
            calloutLabelsList.add(calloutLabel7);
            // All labels start hidden so unused ones stay hidden.
            for (TextView calloutLabel : calloutLabelsList) {
                calloutLabel.setVisibility(View.GONE);
            }
            int calloutsSize = callouts.size();
            for (int i = 0; i < calloutsSize; i++) {
                // Labels are taken in order from a list of seven; callouts beyond the last label
                // are not shown.
                if (calloutLabelsList.isEmpty()) {
                    break;
                }
                TextView calloutLabel = calloutLabelsList.pop();
                // The third callout skips one label
                if (i == 2) {
                    calloutLabel = calloutLabelsList.pop();
                    calloutLabel = calloutLabelsList.pop();
                }
                // Missing colors default to grey; Color.parseColor accepts names like "grey" or
                // hex such as "#RRGGBB" and throws IllegalArgumentException on other text.
                boolean calloutColorEmpty = callouts.get(i).getColor() == null;
                String calloutColor = calloutColorEmpty ? "grey" : callouts.get(i).getColor();
                calloutLabel.setTextColor(Color.parseColor(calloutColor));
                calloutLabel.setText(callouts.get(i).getName());
                calloutLabel.setVisibility(View.VISIBLE);
            }
        } else {
            calloutsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the price through AppUtils; the price must be non-null.
     */
    private void setPriceText(TextView textView, DataPricing dataPricing){
        textView.setText(AppUtils.formatPrice(dataPricing.price.floatValue()));
    }

    /**
     * Shows only the preferred branch's stock, with the quantity and branch name.
     */
    private void showInventoryLow(int quantity) {
        availabilityLabel.setVisibility(View.GONE);
        branchStockLabel.setVisibility(View.GONE);
        totalStockLabel.setVisibility(View.GONE);
        nearbyStockLabel.setVisibility(View.GONE);
        myBranchStockLabel.setVisibility(View.VISIBLE);
        inventoryMessageLabel.setVisibility(View.VISIBLE);
        myBranchStockLabel.setText(String.format(getString(StringRes.my_branch_stock_format), String.valueOf(quantity),
                sessionService.getBranchName()));
    }

    /**
     * Replaces all stock lines with the contact branch text, used when stock is hidden.
     */
    private void showInventoryAvailable() {
        inventoryMessageLabel.setVisibility(View.GONE);
        nearbyStockLabel.setVisibility(View.GONE);
        myBranchStockLabel.setVisibility(View.GONE);
        totalStockLabel.setVisibility(View.GONE);
        branchStockLabel.setVisibility(View.GONE);
        availabilityLabel.setText(context.getText(StringRes.contact_branch));
        availabilityLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the branch line plus the nearby count, used when the preferred branch has none but
     * nearby branches do.
     */
    private void showStockLeft(int quantity) {
        myBranchStockLabel.setVisibility(View.GONE);
        totalStockLabel.setVisibility(View.GONE);
        availabilityLabel.setVisibility(View.GONE);
        branchStockLabel.setText(String.format(getString(StringRes.branch_stock_format), sessionService.getBranchName()));
        branchStockLabel.setVisibility(View.VISIBLE);
        inventoryMessageLabel.setVisibility(View.VISIBLE);
        nearbyStockLabel.setText(String.format(getString(StringRes.nearby_stock_format), String.valueOf(quantity)));
        nearbyStockLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces stock lines with the pricing-hidden text.
     */
    private void showUnavailable() {
        inventoryMessageLabel.setVisibility(View.GONE);
        nearbyStockLabel.setVisibility(View.GONE);
        myBranchStockLabel.setVisibility(View.GONE);
        totalStockLabel.setVisibility(View.GONE);
        branchStockLabel.setVisibility(View.GONE);
        availabilityLabel.setText(context.getText(StringRes.pricing_hidden));
        availabilityLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces stock lines with the no-inventory text when every count is zero or less.
     */
    private void showNoInventory() {
        inventoryMessageLabel.setVisibility(View.GONE);
        nearbyStockLabel.setVisibility(View.GONE);
        myBranchStockLabel.setVisibility(View.GONE);
        totalStockLabel.setVisibility(View.GONE);
        branchStockLabel.setVisibility(View.GONE);
        availabilityLabel.setText(context.getText(StringRes.no_inventory));
        availabilityLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows up to three related items plus a view-all link; an empty list hides the section.
     */
    private void showAlternatives(List<DetailItem> items) {
        if (items == null) { return; }
        TextView heading = (TextView) rootView.findViewById(IdRes.related_items_heading);
        heading.setTypeface(regularTypeface);
        heading.setText(StringRes.related_items);
        TextView viewAll = (TextView) rootView.findViewById(IdRes.related_items_view_all);
        viewAll.setTypeface((boldTypeface));
        viewAll.setText(StringRes.view_all);
        // View all publishes every stored item, not just the shown three, together with the shared
        // inventory map.
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailListParams bundle = new DetailListParams();
                bundle.items = allItems;
                bundle.inventoryByKey = selectedInventoryMap;
                branchSubject.onNext(bundle);
            }
        });
        viewAll.setVisibility(View.VISIBLE);
        RecyclerView alternativesRecycler = (RecyclerView) rootView.findViewById(IdRes.related_items_recycler);
        // Example: five items show the first three; two items show both.
        int limit = Math.min(items.size(), 3);
        // subList is a view over the first items, not a copy.
        alternativesAdapter = new InventoryAdapter(getActivityOrNull(), items.subList(0, limit), selectedInventoryMap);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        alternativesRecycler.setLayoutManager(layoutManager);
        alternativesRecycler.setAdapter(alternativesAdapter);
        LinearLayout alternativesLayout = rootView.findViewById(IdRes.related_items_layout);
        // Section and list are both hidden when there are no items.
        int visibility = items.size() > 0 ? View.VISIBLE : View.GONE;
        alternativesLayout.setVisibility(visibility);
        int recyclerVisibility = items.size() > 0 ? View.VISIBLE : View.GONE;
        alternativesRecycler.setVisibility(recyclerVisibility);
        subscribeAlternativeClicks();
    }

    /**
     * Shows the branch line plus the total stock count, used when only total stock is positive.
     */
    private void showOutOfStock(int quantity) {
        availabilityLabel.setVisibility(View.GONE);
        myBranchStockLabel.setVisibility(View.GONE);
        nearbyStockLabel.setVisibility(View.GONE);
        inventoryMessageLabel.setVisibility(View.VISIBLE);
        branchStockLabel.setText(String.format(getString(StringRes.branch_stock_format), sessionService.getBranchName()));
        branchStockLabel.setVisibility(View.VISIBLE);
        totalStockLabel.setText(String.format(getString(StringRes.total_stock_format), String.valueOf(quantity)));
        totalStockLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Action for the sign-in confirm dialog: publishes the tapped view on addToCartSubject and
     * returns null as the Unit result.
     */
    private Function0<Unit> createDismissAction(View v) {
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                addToCartSubject.onNext(v);
                return null;
            }
        };
    }

    /**
     * Keeps the price area in step with the login state: each emission switches between priced and
     * sign-in display and re-runs refreshPricingState.
     */
    private void subscribeLoginState() {
           // Replaced on each resume; onPause unsubscribes the previous one through
           // unsubscribeAll.
           loginSubscription = logService.loginStateSubject.subscribe(new Action1<Boolean>() {
               @Override
               public void call(Boolean isLoggedIn) {
                   if (isLoggedIn) {
                       showPriceLabel();
                   } else {
                       showSignInPrice();
                   }
                   refreshPricingState();
               }
           });
           // Re-wires item clicks only when an adapter with both subjects already exists, as after
           // a pause.
           if (alternativesAdapter == null || alternativesAdapter.itemClickSubject == null  || alternativesAdapter.itemActionSubject == null) {  return; }
           subscribeAlternativeClicks();
    }

    /**
     * Connects the current adapter's row taps: a row tap opens that product's detail screen, an
     * action tap adds or defers to the branch.
     */
    private void subscribeAlternativeClicks() {
        alternativeClickSubscription = alternativesAdapter.itemClickSubject.subscribe(new Action1<DetailItem>() {
            @Override
            public void call(DetailItem item) {
                openProductDetails(item.productId);
            }
        });

        // Available items go to the cart with quantity "1"; unavailable items open branch details;
        // non-item objects are ignored.
        alternativeSelectSubscription = alternativesAdapter.itemActionSubject.subscribe(new Action1<Object>() {
            @Override
            public void call(Object productSelected) {
                if ((productSelected instanceof DetailItem && !((DetailItem) productSelected).unavailable)) {
                    DetailItem item = (DetailItem) productSelected;
                    String itemId = ProductKeyBuilder.buildItemKey(item);
                    addToCartWithOptionsSubject.onNext(ParamsBuilder.build(itemId, "1"));
                } else if (productSelected instanceof DetailItem) {
                    openBranchDetails();

                }
            }
        });

    }

    /**
     * Indexes inventory by id, picks the stock to show, kit aggregate or the main item's entry,
     * and redraws the stock area.
     */
    private void applyInventory(SuccessResultsInventory inventoryData) {
        // A fresh map is used rather than clearing, so the old map object is left untouched.
        boolean clearInventoryData = inventoryByIdMap.size() > 0;
        if (clearInventoryData) {
            inventoryByIdMap = new LinkedHashMap<>();
        }
        for (int i = 0; i < inventoryData.inventories.size(); i++) {
            inventoryByIdMap.put(inventoryData.inventories.get(i).itemId, inventoryData.inventories.get(i));
        }
        // Kit stock is the minimum across components; a single product without an entry shows an
        // empty record for its id.
        if (!cartItems.isEmpty()) {
            inventory = new DataInventory();
            aggregateInventory(inventory,inventoryData.inventories);
        } else if (inventoryByIdMap.get(productDetail.getData().itemId) != null) {
            inventory = inventoryByIdMap.get(productDetail.getData().itemId);
        } else {
            inventory = new DataInventory();
            inventory.itemId =productDetail.getData().itemId;
        }
        updateInventoryState();
    }

    /**
     * Rebuilds the shared inventory map from the response; a fresh map replaces a non-empty one,
     * so adapters holding the old map keep the old data.
     */
    private void indexInventory(SuccessResultsInventory inventoryData) {
        boolean clearInventoryMap = selectedInventoryMap.size() > 0;
        if (clearInventoryMap) {
            selectedInventoryMap = new LinkedHashMap<>();
        }
        for (int i = 0; i < inventoryData.inventories.size(); i++) {
            selectedInventoryMap.put(inventoryData.inventories.get(i).itemId, inventoryData.inventories.get(i));
        }
    }

    /**
     * Indexes prices by item id, where a later duplicate overwrites an earlier one, applies them
     * by mode, and redraws the price label.
     */
    private void applyPricing (SuccessResultsPricing pricingData) {
        LinkedHashMap<String, DataPricing> converted;
        converted = new LinkedHashMap<>();
        for (int i = 0; i < pricingData.prices.size(); i++) {
            converted.put(pricingData.prices.get(i).itemId, pricingData.prices.get(i));
        }

        // Kit mode prices only the kit; otherwise the main item and the related list are priced.
        if (!cartItems.isEmpty()) {
            applyCartPricing(converted);
        } else {
            setPricingFromMap(converted);
            applyPricesToItems(converted);
        }
        // Runs in both modes, so the label reflects whatever pricing now holds.
        showPriceLabel();
    }
    //endregion

    //region Listeners and Handlers

    private WebViewClient webClient = new WebViewClient() {
        // Nothing happens at page start beyond the default.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);


        }

        // Returning false lets the web view load every link itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        // Newer-platform variant of the same rule.
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        // This method will be triggered when the Page Loading is completed and
        // the html page will be given as a response.
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            logger.log("ProductDetailsFragment", 'd', "This is our Url after page loaded: " + url);
            // Injects a script that passes the page's whole html element back to
            // HtmlViewer.showHtml.
            String js = "javascript:HtmlViewer.showHtml(" +
                    "'<html>'+" +
                    "document.getElementsByTagName('html')[0].innerHTML+" +
                    "'</html>');";
            htmlWebView.loadUrl(js);
            // INVISIBLE keeps the web view's layout space while hiding it.
            htmlWebView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Text tap on error banners: hides the banner and restarts loading only when a branch is set
     * and pricing is allowed.
     */
    View.OnClickListener bannerCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            messageBanner.setVisibility(View.GONE);
            // Without both conditions the tap only hides the banner.
            if (sessionService.hasValidBranch() && accountState.canViewPricing()) {
                loadItemsOrPricing();
            }
        }
    };



    /**
     * JavaScript bridge object registered on htmlWebView.
     */
    class HtmlBridge {
        /**
         * The context argument is not stored.
         */
        HtmlBridge(Context context) {
        }

        // Receives the page HTML; it is not used.
        @JavascriptInterface
        public void showHtml(String html) {
        }
    }

    /**
     * Opens branch lookup in change-branch mode; the result comes back to onActivityResult with
     * request code 111.
     */
    private View.OnClickListener branchLookupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
            Intent myIntent = navigationIntents.createBranchInformationIntent(context);
            myIntent.putExtra("currentFragment", "branchLookup");
            myIntent.putExtra("branchLookupModeKey", "branchLookupChangeBranch");
            myIntent.putExtra("closeOnResultKey", true);
            // Started for a result so the screen reloads once a branch is chosen.
            startActivityForResult(myIntent, 111);
        }
    };

    /**
     * Handles a single-product inventory response from the controller: stores it, redraws stock
     * and lists, stops listening, then requests pricing.
     */
    private Action1<Object> inventorySuccessHandler = new Action1<Object>() {
        @Override
        public void call(Object data) {
            // The subject delivers Object, so the payload must be a SuccessResultsInventory.
            inventoryResult = (SuccessResultsInventory) data;
            applyInventory(inventoryResult);
            if (!cartItems.isEmpty()) {
                showCartItems(cartItems);
            } else {
                showAlternatives(allItems);
            }
            // Unsubscribes after the first response, so a later emission is not handled until
            // subscribeToServices runs again.
            unsubscribeInventory();
            // Pricing is requested only after stock is known.
            refreshPricingState();
            detailsLayout.setVisibility(View.VISIBLE);
            // One non-realtime entry is enough to show the disclaimer once.
            for (DataInventory item : inventoryResult.inventories) {
                if (!item.isRealtime) {
                    LinearLayout disclaimerLayout;
                    disclaimerLayout = rootView.findViewById(IdRes.inventory_disclaimer_layout);
                    disclaimerLayout.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };

    /**
     * Handles an inventory failure: pricing is still requested, the error is logged, and an error
     * banner offers a retry while stock is hidden.
     */
    private Action1<Object> inventoryFailureHandler = new Action1<Object>() {
        @Override
        public void call(Object ex) {
            // Runs first so prices still load without stock.
            refreshPricingState();
            Exception exception = (Exception) ex;
            logger.log("ProductDetailsFragment", 'e', "InventoryFailureHandler: " + exception.getMessage());
            // The banner text tap runs bannerCloseListener, which retries loading.
            showErrorBanner(context.getResources().getString(StringRes.inventory_error_message), context.getResources().getString(StringRes.inventory_error_action), bannerCloseListener);
            // Hides the stock section since it has no data.
            setLoadingVisible(false);
        }
    };

    /**
     * Opens branch lookup from the no-branch banner; the result returns to onActivityResult with
     * request code 111.
     */
    View.OnClickListener branchSettingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NavigationIntents navigationIntents = ServiceLocator.get(NavigationIntents.class);
            Intent myIntent = navigationIntents.createBranchInformationIntent(context);
            myIntent.putExtra("closeOnResultKey", true);
            myIntent.putExtra("currentFragment", "branchLookup");
            // The same number is passed as an extra to the lookup screen.
            myIntent.putExtra("branchLookupSettings", 111);
            startActivityForResult(myIntent, 111);
        }
    };

    /**
     * Handles a pricing response: closes the loading modal, caches and applies the prices, redraws
     * the list and stops listening.
     */
    private Action1<Object> pricingSuccessHandler = new Action1<Object>() {
        @Override
        public void call(Object data) {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            // Cached so an empty refresh can replay it through requestPricingByIds or
            // requestPricingByNames.
            pricingResult = (SuccessResultsPricing) data;
            applyPricing(pricingResult);
            if (!cartItems.isEmpty()) {
                showCartItems(cartItems);
            } else {
                showAlternatives(allItems);
            }
            // One response per subscription; refreshPricingState subscribes again before each
            // request.
            unsubscribePricing();
        }
    };


    /**
     * Pricing failure closes the loading modal and logs the message; prices keep their previous
     * state.
     */
    private Action1<Object> pricingFailureHandler = new Action1<Object>() {
        @Override
        public void call(Object ex) {
            EntitlementPopUp modalService = ServiceLocator.get(EntitlementPopUp.class);
            modalService.dismiss();
            Exception exception = (Exception) ex;
            // The payload is cast to Exception to read its message.
            logger.log("ProductDetailsFragment", 'e', "PricingFailureHandler: " + exception.getMessage());
        }
    };
    //endregion

    // Inventory request errors are ignored.
    private static void ignoreError(Throwable error) throws Throwable {}

}
