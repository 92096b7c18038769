/*
 * Shows one product search result in a swipeable row: title, display id, image, stock, price, up
 * to three callouts and cart status. The constructor finds and styles the views once. bind() fills
 * them for each item, cancels the previous item's availability and pricing subscriptions and
 * subscribes to the new item's streams, whose callbacks write stock and price as values arrive.
 * The details button either opens the product details screen or pushes the product to a subject
 * supplied by the caller, depending on detailsEnabled. The swipe action button adds one unit to
 * the cart and waits on three result streams of ProductDetailsController, which decide the toast
 * and shut each other down. The setters are read inside bind, so they must be called before bind
 * to take effect on that row.
 */
package app.search.holders;

import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;
import app.services.SearchController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.domain.models.productDetail.detailSuccess.Callouts;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;

import logging.Logger;

import items.ProductSearchItem;

import java.util.HashMap;
import java.util.List;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ThemeIds;

import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.MaterialDialogs;
import network.NetworkChecker;
import app.util.ParamsBuilder;
import app.util.ProductKeyBuilder;

import app.data.BaseViewModel;

import app.domain.UserRole;

import rx.Subscription;

import app.account.usecase.IsUserAuthenticatedUseCase;

import network.NetworkChecker;

import koin.locator.ServiceLocator;

/**
 * View Holder for Search Result List
 */
public class ProductSearchRowViewHolder extends RecyclerView.ViewHolder {
    /**
     * The item last passed to bind; null until the first bind. The listeners capture the bind
     * parameter instead of reading this field.
     */
    ProductSearchItem item;
    /**
     * Hold the last values emitted by the bound item's availability and pricing streams; each
     * emission overwrites them, including with null.
     */
    Object availability;
    Object pricing;
    /**
     * The last non-null pricing, cast from the stream value in showPricing.
     */
    DataPricing pricingData;
    TextView titleText, brandText, stockText, priceText, calloutOneText, calloutTwoText, calloutThreeText;
    LinearLayout calloutContainer;
    ImageView productImage, secondaryImage;
    public SwipeRevealLayout swipeLayout;
    FrameLayout detailsButton, actionButton;
    /**
     * Shared controller from ServiceLocator; each add click subscribes to its addToCartSubject,
     * addToCartError and cartSessionError streams and calls addItemToCart on it.
     */
    ProductDetailsController viewModel;
    /**
     * Set together on each add click and released together in clearSubscriptions.
     */
    private Subscription addSubscription, loadErrorSubscription, detailErrorSubscription;
    private Activity activity;
    private ContractorAssistController navigator;
    private Typeface regularTypeface, boldTypeface;
    LinearLayout badgeContainer;
    TextView statusText;

    /**
     * Receives the product when the details button is tapped while detailsEnabled is false.
     */
    private rx.subjects.Subject<DataProductSearch, DataProductSearch> clickSubject;
    /**
     * True by default, so the details button opens the details screen unless a caller turns this
     * off.
     */
    private boolean detailsEnabled = true;
    /**
     * When true and no override is set, the image is shown regardless of the stored preference.
     */
    private boolean forceImages = false;
    /**
     * Null means no override; when set, it wins over forceImages and the stored preference in
     * bind().
     */
    private Boolean imageVisibilityOverride = null;

    public void setClickSubject(rx.subjects.Subject<DataProductSearch, DataProductSearch> clickSubject) {
        this.clickSubject = clickSubject;
    }
    public void setForceImages(boolean forceImages) {
        this.forceImages = forceImages;
    }
    public void setDetailsEnabled(boolean enabled) {
        this.detailsEnabled = enabled;
    }
    /**
     * Once set, the override stays for every later bind of this holder; a null value cannot be
     * restored through this setter.
     */
    public void setImageVisibilityOverride(boolean forceVisible) {
        this.imageVisibilityOverride = forceVisible;
    }

    /**
     * Typefaces, view lookups and the starting visibility are applied once here. bind only sets
     * content, colors and visibility, so anything styled here stays for every item this holder
     * shows.
     */
    public ProductSearchRowViewHolder(View itemView, String title, Activity activity) {
        super(itemView);

        this.activity = activity;

        regularTypeface = FontLoader.regular(activity);
        boldTypeface = FontLoader.bold(activity);
        navigator = ServiceLocator.get(ContractorAssistController.class);


        final SearchController searchController = ServiceLocator.get(SearchController.class);
        viewModel = ServiceLocator.get(ProductDetailsController.class);
        Logger logger = ServiceLocator.get(Logger.class);
        GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);

        titleText = (TextView) itemView.findViewById(IdRes.searchItemTitle);
        brandText = (TextView) itemView.findViewById(IdRes.searchItemBrand);
        stockText = (TextView) itemView.findViewById(IdRes.searchItemStock);
        priceText = (TextView) itemView.findViewById(IdRes.searchItemPrice);
        // The price stays hidden until showPricing receives non-null pricing.
        priceText.setVisibility(View.GONE);
        productImage = (ImageView) itemView.findViewById(IdRes.searchItemImage);
        secondaryImage = (ImageView) itemView.findViewById(IdRes.searchItemSecondaryImage);
        secondaryImage.setVisibility(View.VISIBLE);
        brandText.setTypeface(boldTypeface);
        titleText.setTypeface(regularTypeface);
        stockText.setTypeface(regularTypeface);
        stockText.setVisibility(View.VISIBLE);
        priceText.setTypeface(boldTypeface);
        priceText.setVisibility(View.GONE);
        calloutContainer = itemView.findViewById(IdRes.calloutContainer);
        calloutOneText = itemView.findViewById(IdRes.calloutOne);
        calloutOneText.setTypeface(regularTypeface);
        calloutTwoText = itemView.findViewById(IdRes.calloutTwo);
        calloutTwoText.setTypeface(regularTypeface);
        calloutThreeText = itemView.findViewById(IdRes.calloutThree);
        calloutThreeText.setTypeface(regularTypeface);

        detailsButton = itemView.findViewById(IdRes.detailsButton);
        actionButton = itemView.findViewById(IdRes.actionButton);
        swipeLayout = itemView.findViewById(IdRes.swipeLayout);

        badgeContainer = itemView.findViewById(IdRes.badgeContainer);
        // Hidden at creation; after this only AvailabilityHelper.setupAvailability receives the
        // container, so its later visibility is up to that helper.
        badgeContainer.setVisibility(View.GONE);

        statusText = itemView.findViewById(IdRes.statusText);
    }

    /**
     * Must run on the UI thread; it writes views directly and subscribes to per-item update
     * streams whose callbacks also touch views.
     */
    public void bind(final ProductSearchItem item) {
        // Color, alpha and text are reset first so a recycled holder does not briefly show the
        // previous item's stock styling or price before new values arrive.
        stockText.setTextColor(AppUtils.getColorCompat(activity, ColorRes.defaultText));
        stockText.setAlpha(.54f);
        stockText.setText("");
        priceText.setText("");
        // Drop the previous item's streams first, or a late update for the old row would overwrite
        // this row's stock or price text.
        if (availabilitySubscription != null) {
            availabilitySubscription.unsubscribe();
        }
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }
        // Cart-disabled takes priority over the stock notice; with neither, only statusText gets
        // the default and stockText stays blank until availability arrives.
        if (item.state.isCartDisabled()) {
            stockText.setText(StringRes.cartDisabledStatus);
            stockText.setTextColor(AppUtils.getColorCompat(activity, ColorRes.highlightText));
            statusText.setText(StringRes.cartDisabledStatus);

        } else if (item.state.hasStockNotice()) {
            stockText.setText(StringRes.stockNoticeStatus);
            stockText.setTextColor(AppUtils.getColorCompat(activity, ColorRes.highlightText));
            statusText.setText(StringRes.stockNoticeStatus);
        } else {
            statusText.setText(StringRes.defaultStatus);
        }
        // Kept on the holder; the click listeners and stream callbacks below capture the parameter
        // item, not this field.
        this.item = item;
        // Runs after the cart-disabled or stock-notice text is set above and gets the same
        // stockText, so what it writes follows that text.
        AvailabilityHelper.setAvailabilityForCode(activity, stockText, item.getProduct().getHasSupersedes(), item.getProduct().getItemId(), itemView);
        brandText.setText(item.getProduct().getDisplayId());
        titleText.setText(item.getProduct().getTitle());
        String url;
        // Image URLs without the https scheme get it prefixed
        if (item.getProduct().getImageUrl() != null && !item.getProduct().getImageUrl().startsWith("https:")) {
            url = "https:" + item.getProduct().getImageUrl();
        } else {
            url = item.getProduct().getImageUrl();
        }
        // When the URL is invalid no load is issued and the view is cleared.
        if (URLUtil.isValidUrl(url)) {
            ServiceLocator.get(GlideImageLoader.class).loadUrlSafely(activity, url, productImage);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous product's
            // image.
            productImage.setImageDrawable(null);
        }

        // Logic to hide images
        boolean shouldShow;
        if (imageVisibilityOverride != null) {
            shouldShow = imageVisibilityOverride;
        } else if (forceImages) {
            shouldShow = true;
        } else {
            // Default behavior: check the stored preference
            shouldShow = ServiceLocator.get(AppPreferences.class).getShowProdImage(activity);
        }

        // The image is hidden only when the theme boolean is false and shouldShow is false; a true
        // theme value always shows it.
        productImage.setVisibility(
                !activity.getResources().getBoolean(ThemeIds.alwaysShowProductImage)
                && !shouldShow
                ? View.GONE : View.VISIBLE
        );

        // A null availability hides stockText; a later non-null value makes it visible again.
        availabilitySubscription = item.availabilityUpdates.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object availabilityObj) {
                // Stored even when null, so the field always holds the latest emission.
                availability = availabilityObj;
                if (availability != null) {
                    // The guest check runs on every update, so a role change between updates is
                    // reflected on the next availability emission.
                    boolean isGuest = ServiceLocator.get(BaseViewModel.class).getUserRole() == UserRole.GUEST;
                    stockText.setVisibility(View.VISIBLE);
                    // The helper gets stockText, the badge container and the guest flag, and draws
                    // this row's availability from them.
                    AvailabilityHelper.setupAvailability(activity, availability, item.state.hasAvailabilityOption(), stockText, badgeContainer, isGuest, itemView);
                } else {
                    stockText.setVisibility(View.GONE);
                }
            }
        });
        // A null pricing value hides the price; showPricing makes it visible again for non-null
        // data.
        pricingSubscription = item.pricingUpdates.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object pricingObj) {
                // Stored even when null, like availability above; only non-null values reach
                // showPricing.
                pricing = pricingObj;
                if (pricing != null) {
                    showPricing(pricing);
                } else {
                    priceText.setVisibility(View.GONE);
                }
            }
        });
        // A new listener is set on every bind, so a tap always refers to the item bound last.
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (detailsEnabled) {
                    // Open the details screen
                    openDetails(item.getProduct());
                } else {
                    // Push the click to the subscriber
                    notifyClick(item.getProduct());
                }
            }
        });
        showCallouts(item.getProduct().getCallOuts());
        // Clearing the listener matters because the holder is reused; otherwise a cart-disabled
        // row would keep the previous item's add action.
        if (item.state.isCartDisabled()) {
            actionButton.setOnClickListener(null);
        } else {
            actionButton.setOnClickListener(
                    createAddClickListener(item, activity)
            );
        }
    }

    /**
     * With no subject set by setClickSubject, the tap is dropped and nothing else happens.
     */
    private void notifyClick(DataProductSearch product) {
        if (clickSubject != null) {
            clickSubject.onNext(product);
        }
    }
    /**
     * The argument is cast to DataPricing, so any other non-null type on pricingUpdates throws
     * ClassCastException.
     */
    private void showPricing(Object specificPricingData) {
        // Null never gets past this check, and the pricing callback already sends null to the
        // hiding branch.
        if (specificPricingData != null) {
            // Example: price 12.5 with isHidden false shows formatCurrency(12.5), while price 0, a
            // negative price or isHidden true shows the price-unavailable text. The price view is
            // made visible in every case.
            pricingData = (DataPricing) specificPricingData;
            priceText.setVisibility(View.VISIBLE);
            // Zero, negative or hidden prices show the unavailable text instead of an amount.
            if (pricingData.price > 0 && !pricingData.isHidden) {
                String formattedPrice = AppUtils.formatCurrency(pricingData.price);
                priceText.setText(formattedPrice);
            } else {
                priceText.setText(activity.getText(StringRes.priceUnavailable));
            }
        }
    }

    /**
     * At most three callouts are shown; extras are ignored. The list must not be null, since
     * size() is called on it.
     */
    private void showCallouts(List<Callouts> callouts) {
        // An empty list hides the whole callout container and leaves the three text views as they
        // were.
        if (callouts.size() > 0) {
            calloutContainer.setVisibility(View.VISIBLE);
            // Example: with two callouts, slots one and two are filled and slot three stays GONE;
            // with five callouts, only the first three are read.
            int calloutCount = callouts.size();
            // A null color falls back to "grey"; Color.parseColor throws IllegalArgumentException
            // on names or hex strings it cannot parse.
            String colorCodeFirst = callouts.get(0).getColor() == null ? "grey" : callouts.get(0).getColor();
            calloutOneText.setTextColor(Color.parseColor(colorCodeFirst));
            calloutOneText.setText(callouts.get(0).getName());
            // Second and third slots are hidden first so a shorter list does not keep earlier
            // rows' callouts visible.
            calloutTwoText.setVisibility(View.GONE);
            calloutThreeText.setVisibility(View.GONE);
            if (calloutCount > 1) {
                String colorCodeSecond = callouts.get(1).getColor() == null ? "grey" : callouts.get(1).getColor();
                calloutTwoText.setTextColor(Color.parseColor(colorCodeSecond));
                calloutTwoText.setText(callouts.get(1).getName());
                calloutTwoText.setVisibility(View.VISIBLE);
            }
            if (calloutCount > 2) {
                String colorCodeThird = callouts.get(2).getColor() == null ? "grey" : callouts.get(2).getColor();
                calloutThreeText.setTextColor(Color.parseColor(colorCodeThird));
                calloutThreeText.setText(callouts.get(2).getName());
                calloutThreeText.setVisibility(View.VISIBLE);
            }
        } else {
            calloutContainer.setVisibility(View.GONE);

        }

    }

    /**
     * Called from whichever add-to-cart outcome fires first, so the other two listeners stop and
     * the popup closes. All three fields must be set, which is only guaranteed after an add click.
     */
    private void clearSubscriptions() {
        loadErrorSubscription.unsubscribe();
        addSubscription.unsubscribe();
        detailErrorSubscription.unsubscribe();
        (ServiceLocator.get(EntitlementPopUp.class)).dismiss();
    }

    /**
     * Built on each bind for items whose cart is not disabled. It captures the item and activity,
     * so the listener always adds exactly the product of that bind.
     */
    @NonNull
    private View.OnClickListener createAddClickListener(final ProductSearchItem item, final Activity activity) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                IsUserAuthenticatedUseCase isUserAuthenticatedUseCase = ServiceLocator.get(IsUserAuthenticatedUseCase.class);
                // Read on each click, so signing in after the row was bound takes effect without
                // rebinding.
                boolean isUserAuthenticated = isUserAuthenticatedUseCase.value();
                // Authentication is checked before connectivity; both failures show a dialog and
                // still close the swipe layout below.
                if (!isUserAuthenticated) {
                    MaterialDialogs.showTitledMessage(activity, StringRes.loginRequired, android.R.string.ok);
                } else if (!NetworkChecker.isConnected()) {
                    MaterialDialogs.showTitledMessage(activity, StringRes.noInternet, android.R.string.ok);
                } else {
                    // All three result subscriptions are created before addItemToCart runs, so a
                    // result emitted right away is not missed.
                    addSubscription = viewModel.addToCartSubject
                            .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<Object>() {
                                @Override
                                public void call(Object response) {
                                    // Clears first so the two error streams stop and the popup
                                    // closes before the toast. Only this success path refreshes
                                    // the cart item count.
                                    clearSubscriptions();
                                    Toast.makeText(activity, activity.getResources().getString(StringRes.addedToCart), Toast.LENGTH_SHORT).show();
                                    viewModel.refreshCartItemCount();
                                }
                            });
                    // subscribeOn only moves the act of subscribing to the main thread. The
                    // callbacks run wherever the subjects emit, and they show toasts.
                    loadErrorSubscription = viewModel.addToCartError
                            .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    clearSubscriptions();
                                    Toast.makeText(activity, activity.getResources().getString(StringRes.addToCartError), Toast.LENGTH_SHORT).show();
                                }
                            });
                    detailErrorSubscription = viewModel.cartSessionError
                            .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.functions.Action1<Throwable>() {
                                @Override
                                public void call(Throwable error) {
                                    clearSubscriptions();
                                    Toast.makeText(activity, activity.getResources().getString(StringRes.cartSessionError), Toast.LENGTH_SHORT).show();
                                }
                            });
                    (ServiceLocator.get(EntitlementPopUp.class)).show(activity);
                    // Requests quantity "1" for the product key built from this item.
                    HashMap<String, String> map = ParamsBuilder.build(ProductKeyBuilder.fromItem(item), "1");
                    // Runs after the popup is shown; clearSubscriptions dismisses the popup when
                    // the first of the three outcomes arrives.
                    viewModel.addItemToCart(map);
                }
                // Runs on every branch, so the swipe row closes whether or not the add was
                // attempted.
                swipeLayout.close(true);
            }
        };
    }

    /**
     * Offline, no screen opens and only the navigator's logout flag is cleared.
     */
    public void openDetails(DataProductSearch productItemList) {
        NetworkChecker connectionChecker = new NetworkChecker();
        // Connectivity is checked at tap time, against this holder's activity.
        boolean isOnline = connectionChecker.isConnected(this.activity);
        if (!isOnline) {
            navigator.clearLogoutFlag();
        } else {
            Intent intent = new Intent(activity, ProductDetailsFragmentActivity.class);
            intent.putExtra("productDetailsHeilerNum", productItemList.getProductId());
            intent.putExtra("productDetailsIsBundle", productItemList.isBundle());
            intent.putExtra("currentFragment", "productDetails");
            // itemId is sent only for bundles, alongside the product id and bundle flag.
            if (productItemList.isBundle()) {
                intent.putExtra("itemId", productItemList.getItemId());
            }
            // Request code 2 identifies this launch when the activity receives the result.
            activity.startActivityForResult(intent, 2);
        }
    }
    /**
     * Subscriptions to the bound item's availability and pricing streams. They are null until the
     * first bind, and each later bind unsubscribes them before replacing them.
     */
    Subscription availabilitySubscription;
    Subscription pricingSubscription;
}
