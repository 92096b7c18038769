/*
 * Shows one product search result with live stock status and price, and on a tap runs an AHRI
 * match search for it that ends in a results screen or a dialog. bind writes the product text and
 * status, replaces its two subscriptions with new ones on the item's availabilityUpdates and
 * pricingUpdates, and then sets the click listener. searchAhriMatches shares state with
 * SearchController: it replaces that controller's ahriResults and ahriError subjects, writes into
 * its filters map and starts the request. Each search subscription ends itself on its first value,
 * and the retry offered by choice dialogs runs the search again without the stock_only filter.
 */
package app.search.holders;

import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import app.services.ProductDetailsController;
import app.services.SearchController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.presentation.activity.AhriFragmentActivity;

import rx.functions.Action1;

import logging.Logger;

import items.ProductSearchItem;

import network.NetworkChecker;

import rx.subjects.BehaviorSubject;

import kotlin.Unit;

import app.util.AvailabilityHelper;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.HttpErrorUtils;
import app.util.MaterialDialogs;
import app.util.ProductBrandExtractor;

import app.data.BaseViewModel;

import app.domain.UserRole;

import koin.locator.ServiceLocator;

import rx.Subscription;

import resources.IdRes;

import app.functional.Function0;

public class ProductSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ProductSearchItem item;
    SearchController productSearchService;
    Subscription searchSubscription;
    Subscription errorSubscription;
    /**
     * Latest availabilityUpdates value, stored before its null check.
     */
    Object imageData;
    /**
     * Latest pricingUpdates value, stored the same way.
     */
    Object pricingResponse;
    Activity activity;
    TextView titleView, subtitleView, statusView, priceView;
    ImageView thumbnailView;
    DataPricing pricing;
    LinearLayout detailsLayout;
    private Subscription pricingSubscription;
    private Subscription itemSubscription;
    private ContractorAssistController networkErrorHandler;

    /**
     * The status, details and price parts start hidden and appear only when an emission after bind
     * carries data.
     */
    public ProductSearchViewHolder(View itemView, final String query, Activity activity) {
        super(itemView);
        this.activity = activity;
        this.networkErrorHandler = ServiceLocator.get(ContractorAssistController.class);
        this.productSearchService = ServiceLocator.get(SearchController.class);
        ProductDetailsController pds = ServiceLocator.get(ProductDetailsController.class);
        Logger logger = ServiceLocator.get(Logger.class);
        GlideImageLoader imageLoader = ServiceLocator.get(GlideImageLoader.class);
        titleView = itemView.findViewById(IdRes.itemTitle);
        subtitleView = itemView.findViewById(IdRes.itemSubtitle);
        statusView = itemView.findViewById(IdRes.itemStatus);
        detailsLayout = itemView.findViewById(IdRes.itemDetails);
        priceView = itemView.findViewById(IdRes.itemPrice);
        priceView.setVisibility(View.GONE);
        ImageView imageView = itemView.findViewById(IdRes.itemImage);
        thumbnailView = itemView.findViewById(IdRes.itemIcon);
        thumbnailView.setVisibility(View.VISIBLE);
        subtitleView.setTypeface(FontLoader.getPrimaryTypeface(activity));
        titleView.setTypeface(FontLoader.getSecondaryTypeface(activity));
        statusView.setTypeface(FontLoader.getSecondaryTypeface(activity));
        statusView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        priceView.setTypeface(FontLoader.getPrimaryTypeface(activity));
        priceView.setVisibility(View.GONE);
    }

    /**
     * Runs only while connected; otherwise it only calls clearLogoutFlag. The item subscriptions
     * are dropped first, so the row stops reacting to availability and price updates until it is
     * bound again.
     */
    private void searchAhriMatches(final DataProductSearch productInfo) {
        if (new NetworkChecker().isConnected(activity)) {
            ServiceLocator.get(EntitlementPopUp.class).show(activity);

            itemSubscription.unsubscribe();
            pricingSubscription.unsubscribe();
            // New BehaviorSubjects stop a value left over from an earlier search from reaching the
            // new subscribers, because a BehaviorSubject hands its latest value to each new
            // subscriber.
            productSearchService.ahriResults = BehaviorSubject.create();
            productSearchService.ahriError = BehaviorSubject.create();

            searchSubscription = productSearchService.ahriResults.subscribe(new Action1<AhriSearchResults>() {
                @Override
                public void call(final AhriSearchResults comparisonResults) {
                    // Only the first result is handled: the subscription is dropped at once, so
                    // later values on this subject are ignored.
                    searchSubscription.unsubscribe();
                    ServiceLocator.get(EntitlementPopUp.class).dismiss();

                    // An empty data list leads to a dialog, while a non-empty one opens
                    // AhriFragmentActivity with the product under productInfo.
                    if (comparisonResults.data.size() == 0) {

                        Integer noMatches = comparisonResults.getNumberOfResults();
                        final String cacheResults = comparisonResults.getMessage();
                        // The cache case needs a non-null count equal to zero and a non-null
                        // message. A null count or message falls through to the stock filter
                        // check.
                        boolean cache = (noMatches != null) && (noMatches == 0) && (cacheResults != null);

                        if (cache) {
                            // The dialog work is posted with runOnUiThread, so it runs on the UI
                            // thread whichever thread the subject emits on.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg = cacheResults;
                                    // The cache marker sentence is removed, and whatever remains
                                    // decides the dialog. For example, "None found. This response
                                    // is from CACHE." leaves "None found. " and shows a message
                                    // dialog, while the marker on its own leaves an empty string
                                    // and a retry is offered.
                                    if (cacheResults.contains("This response is from CACHE.")) {
                                        msg = cacheResults.replace("This response is from CACHE.", "");
                                    }

                                    ServiceLocator.get(EntitlementPopUp.class).dismiss();

                                    if (msg.isEmpty() == false) {
                                        // If the message is present then display it in an alert.
                                        showMessageDialog(resources.StringRes.ahriSearchTitle, msg, android.R.string.ok);
                                    } else {
                                        // Offer the user an opportunity to retry the request.
                                        final String message = AppUtils.getStockFilterMessage(activity);
                                        showChoiceDialog(resources.StringRes.ahriSearchTitle, message, resources.StringRes.ahriRetryPositive, resources.StringRes.ahriRetryNegative);
                                    }
                                }
                            });
                        } else {
                            // If the initial comparison did not work and we selected the in-stock
                            // filter, then offer the opportunity to remove the in-stock filter and
                            // perform the search again.
                            if (productSearchService.filters.containsKey("stock_only")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                        String message = AppUtils.getStockFilterMessage(activity);
                                        showChoiceDialog(resources.StringRes.ahriSearchTitle, message, resources.StringRes.ahriRetryPositive, resources.StringRes.ahriRetryNegative);
                                    }
                                });
                            } else {
                                // We did not filter by in-stock and no matches were returned, so
                                // display a failed to find matches error.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ServiceLocator.get(EntitlementPopUp.class).dismiss();
                                        showErrorDialog(resources.StringRes.ahriSearchTitle, resources.StringRes.ahriNoMatches, android.R.string.ok);
                                    }
                                });
                            }
                        }
                    } else {
                        Intent i = new Intent(activity, AhriFragmentActivity.class);
                        i.putExtra("currentFragment", "ahriMatchResults");
                        i.putExtra("productInfo", productInfo);
                        activity.startActivity(i);
                    }
                }
            });

            errorSubscription = productSearchService.ahriError.subscribe(new Action1<Throwable>() {
                @Override
                public void call(final Throwable throwable) {
                    // As on the result path, the first error ends this subscription, but the
                    // result subscription stays open.
                    errorSubscription.unsubscribe();
                    ServiceLocator.get(EntitlementPopUp.class).dismiss();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A failure that HttpErrorUtils.isNotFound accepts gets the
                            // request-failed notice. Any other error shows the same no-matches
                            // error as an empty search.
                            boolean code404 = HttpErrorUtils.isNotFound(throwable);

                            if (code404) {
                                showNotFoundDialog();
                            } else {
                                showErrorDialog(resources.StringRes.ahriSearchTitle, resources.StringRes.ahriNoMatches, android.R.string.ok);
                            }
                        }
                    });
                }
            });

            // These keys are written into the shared map just before the request. They overwrite
            // outdoor_mpn and brand from any earlier search and keep other keys such as
            // stock_only.
            productSearchService.filters.put("outdoor_mpn", productInfo.getDisplayId());

            String brand = ProductBrandExtractor.getBrand(productInfo);
            productSearchService.filters.put("brand", brand);

            // Both subscriptions are in place before this call, so the reply is received however
            // soon it arrives.
            productSearchService.searchAhriProducts(productSearchService.filters);
        } else {
            networkErrorHandler.clearLogoutFlag();
        }
    }

    // Retries the AHRI search without the in-stock filter.
    private Function0<Unit> createRetryAction() {
        // The retry removes stock_only from the shared filters and runs the whole search again for
        // the bound product. Removing a key that is absent changes nothing, so the same action
        // serves the cache case.
        return new Function0<Unit>() {
            @Override
            public Unit invoke() {
                productSearchService.filters.remove("stock_only");
                searchAhriMatches(item.getProduct());
                return null;
            }
        };
    }

    /**
     * Only a price above zero is shown, formatted by AppUtils.formatPrice; zero or a negative
     * price hides the view. A non-null value must be a DataPricing.
     */
    private void showPrice(Object pricingResponse) {
        if (pricingResponse != null) {
            pricing = (DataPricing) pricingResponse;
            if (pricing.price > 0) {
                priceView.setVisibility(View.VISIBLE);
                String priceString = AppUtils.formatPrice(pricing.price);
                priceView.setText(priceString);
            } else {
                priceView.setVisibility(View.GONE);
            }

        }
    }

    private void showErrorDialog(@StringRes int title,
                                 @StringRes int message,
                                 @StringRes int negativeText) {
        MaterialDialogs.showError(activity, title, message, negativeText);
    }

    private void showMessageDialog(@StringRes int title,
                                   String message,
                                   @StringRes int positiveText) {
        MaterialDialogs.showMessage(activity, title, message, positiveText);
    }

    private void showChoiceDialog(@StringRes int title,
                                  String message,
                                  @StringRes int positiveText,
                                  @StringRes int negativeText) {
        // Each choice dialog gets a fresh retry action from createRetryAction.
        MaterialDialogs.showChoice(activity, title, message, positiveText, negativeText, createRetryAction());
    }

    private void showNotFoundDialog() {
        MaterialDialogs.showNotice(activity, resources.StringRes.ahriRequestFailed, android.R.string.ok);
    }

    /**
     * A recycled holder is bound again; the previous subscriptions are released here, so
     * updates from an earlier item no longer reach this row.
     */
    public void bind(ProductSearchItem item) {
        this.item = item;

        // The product's own stock status and message fill the status line first, and a later
        // availabilityUpdates value may change it.
        AvailabilityHelper.bindStatus(activity, statusView, item.getProduct().getStockStatus(), item.getProduct().getStockMessage(), itemView);

        subtitleView.setText(item.getProduct().getDisplayId());
        titleView.setText(item.getProduct().getTitle());

        if (itemSubscription != null) {
            itemSubscription.unsubscribe();
        }
        if (pricingSubscription != null) {
            pricingSubscription.unsubscribe();
        }

        // Each non-null availability value is passed to AvailabilityHelper together with the
        // item's config.showDetails() result and whether the user role is GUEST. A null value
        // hides the status line.
        itemSubscription = this.item.availabilityUpdates.subscribe(new Action1<Object>() {

            @Override
            public void call(Object imageData) {
                ProductSearchViewHolder.this.imageData = imageData;
                if (imageData != null) {

                    BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);
                    boolean isGuest = (baseViewModel.getUserRole() == UserRole.GUEST);
                    AvailabilityHelper.bindAvailability(activity, imageData, item.config.showDetails(), statusView, detailsLayout, (isGuest), itemView);

                } else {
                    statusView.setVisibility(View.GONE);
                }
            }
        });

        // A null pricing value hides the price; otherwise showPrice decides from the amount.
        pricingSubscription = this.item.pricingUpdates.subscribe(new Action1<Object>() {
            @Override
            public void call(Object pricingResponse) {
                ProductSearchViewHolder.this.pricingResponse = pricingResponse;

                if (pricingResponse != null) {
                    showPrice(pricingResponse);
                } else {
                    priceView.setVisibility(View.GONE);
                }
            }
        });
        // Register the view holder for click events.
        itemView.setOnClickListener(this);
    }

    /**
     * The tap opens no screen directly; after the reply, searchAhriMatches chooses between
     * AhriFragmentActivity and a dialog.
     */
    @Override
    public void onClick(View view) {
        // On click search ahri matches
        searchAhriMatches(item.getProduct());
    }
}
