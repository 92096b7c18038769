/*
 * Shows one express order's details; the caller sets the public order and useServerFetch fields
 * before the view is created. onCreateView finds and styles the views, then either binds the order
 * at once through bindOrder or first refetches it from OrdersController. bindOrder calls helpers
 * that each show or hide their rows, so a later bind, such as after the alternate-order link loads
 * another order, replaces the screen's content. Fetches share the orderSuccess and errorHandler
 * consumers and use toastMessage, set just before each fetch, as error text. The action card
 * instead sends a lookup request and opens the returned result.
 */
package com.selveno.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.OrdersController;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.customViews.QuickResponseCodeView;
import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.orders.ExpressOrderItem;
import com.selveno.domain.models.orders.ExpressOrderShipmentTracking;
import com.selveno.presentation.activity.BranchInformationActivity;
import com.selveno.presentation.activity.ExpressOrderDetailsReviewActivity;

import app.adapters.ExpressOrderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import schedulers.SchedulerProvider;

import payment.qr.CreateQrPaymentRequest;

import mainthread.MainThreadScheduler;

import io.reactivex.rxjava3.functions.Consumer;

import app.util.AppUtils;
import app.util.DeepLinkHandler;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.HttpErrorUtils;
import app.util.MaterialDialogs;
import app.util.PdfOpener;

import analytics.Analytics;

import koin.locator.ServiceLocator;

import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.account.usecase.OrderSearchFilter;
import app.account.usecase.ProductLookup;
import app.account.usecase.RegionCodeProvider;

import app.navigation2.ModuleViewProvider;

public class ExpressOrderDetailsFragment extends BaseFragment {

    private TextView orderNumberView;
    private TextView statusHeaderView;
    private TextView statusView;
    private TextView alternateOrderView;
    private TextView customerNameView;
    private TextView orderDateView;
    private TextView poNumberView;
    private TextView phoneView;
    private TextView quantityView;
    private TextView commentsView;
    private TextView trackingLabelView;
    private TextView trackingNumberView;
    private TextView amountView;
    private TextView notesView;
    private TextView statusLabelView;
    private TextView dateValueView;
    private TextView podTextView;
    private LinearLayout itemsContainer;
    private RecyclerView itemsRecycler;
    private RelativeLayout notesLayout;
    private RelativeLayout podContainer;
    private View podDivider;
    private View rootView;
    private FrameLayout dimmingLayout;
    private CardView reviewCard;
    private CardView actionCard;

    private QuickResponseCodeView qrCodeView;

    private Typeface typeface;
    /**
     * Set to the host activity in onCreate and used for strings, colors and intents throughout.
     */
    public Context context;
    /**
     * Assigned by the caller before the view is created and replaced by orderSuccess after each
     * successful fetch. While it is null, onCreateView neither binds nor fetches.
     */
    public ExpressOrder order;

    private OrdersController orderService;

    /**
     * When true, onCreateView fetches the order again by id instead of binding the passed-in copy.
     */
    public boolean useServerFetch = false;

    /**
     * Error text for the next failed fetch. Each fetch sets it before subscribing, and
     * errorHandler replaces it for an unauthorized response.
     */
    private String toastMessage = "";
    /**
     * Created in onCreate and cleared in onDestroyView. CompositeDisposable.clear disposes the
     * current requests but leaves the container usable for the next view.
     */
    io.reactivex.rxjava3.disposables.CompositeDisposable subscriptions;

    public ExpressOrderDetailsFragment() {
    }

    private void bindTrackingLink(final ExpressOrderShipmentTracking tracking, final RelativeLayout trackingContainer) {
        // Without a URL the tracking row keeps the normal number color and gets no click handler
        // from here.
        if (tracking.url == null) {
            return;
        }

        trackingNumberView.setTextColor(ContextCompat.getColor(context, ColorRes.i));

        // Tapping the row opens the tracking URL through DeepLinkHandler.openBannerUrl.
        trackingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeepLinkHandler.openBannerUrl(getHostActivity(), tracking.url);
            }
        });
    }

    private void bindPodSection() {

        // Called only when customerSignature is non-null. A null name leaves the section's
        // visibility as the layout or a previous bind left it.
        if (order.customerSignature.name != null) {
            podTextView.setText(order.customerSignature.name);
            podDivider.setVisibility(View.VISIBLE);
            podContainer.setVisibility(View.VISIBLE);
        }

        // The click action depends on the signature type. Exactly "pdf", case-sensitive, opens the
        // data as a PDF; any other type shows it as an image in a popup.
        if (order.customerSignature.encodeImage != null) {
            podTextView.setTextColor(getResources().getColor(ColorRes.d));
            if (order.customerSignature.type.equals("pdf")) {
                podTextView.setOnClickListener(this::onPodClicked);
            } else {
                podTextView.setOnClickListener(this::onPodImageClicked);
            }
        }
    }

    private void bindDateValue(@Nullable String rawDate) {
        // A null date leaves the view's previous text in place.
        if (rawDate != null) {
            String formatted;
            // Values containing "00:00" are formatted as a date only. A time part of "00:00:00"
            // gives just the date, while "14:30:15" contains no "00:00" and gives date and time in
            // GMT.
            if (rawDate.contains("00:00")) {
                formatted = AppUtils.formatApiDate(context, rawDate);
            } else {
                formatted = AppUtils.formatApiDateTimeGmt(context, rawDate);
            }
            dateValueView.setText(formatted);
        }
    }

    /**
     * Sends a request for this order and opens the returned result.
     */
    private void requestRefreshOrder() {
        // Falls back to an empty region code when the provider returns null. The provider is
        // invoked a second time to read the value.
        String regionCode = "";
        if (ServiceLocator.get(RegionCodeProvider.class).invoke() != null) {
            regionCode = ServiceLocator.get(RegionCodeProvider.class).invoke();
        }

        CreateQrPaymentRequest request;
        // The request covers just this order, as a single-element list, with the customer id
        // converted to a string.
        request = new CreateQrPaymentRequest(order.customerId.toString(), order.branchId,
                Collections.singletonList(order.orderId), regionCode);

        // The popup is dismissed by openOrderFromResult or onRequestFailed, whichever callback
        // runs.
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        // Work runs on the io scheduler and results arrive on the main thread. The subscription
        // is added to subscriptions so it is cleared in onDestroyView.
        subscriptions.add(ServiceLocator.get(ProductLookup.class)
                .lookupProduct(request)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.main())
                .subscribe(result -> openOrderFromResult(result), throwable -> {
                    this.onRequestFailed(throwable);
                }));
    }

    /**
     * Fetch the order from the server.
     *
     * @param order
     */
    private void fetchOrder(final ExpressOrder order) {
        // Preset so that errorHandler shows a message naming this order's id if the fetch fails.
        toastMessage = context.getString(StringRes.h7, order.orderId);
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());

        // Passes the given order's podOrder flag. On success, orderSuccess replaces the order
        // field and rebinds the screen.
        subscriptions.add(
                orderService.getExpressOrder(order.orderId, order.podOrder, order.customerId)
                        .subscribeOn(SchedulerProvider.io())
                        .observeOn(MainThreadScheduler.main())
                        .subscribe(orderSuccess, errorHandler));
    }

    private void onPodClicked(final View view) {
        openPodReceipt();
    }

    private void onPodImageClicked(final View view) {
        showPodPopup(podTextView);
    }

    private Consumer<ExpressOrder> orderSuccess = new Consumer<ExpressOrder>() {
        @Override
        public void accept(ExpressOrder expressOrder) {
            // The fetched order replaces the current one before bindOrder runs, so every bind
            // helper reads the new data.
            order = expressOrder;
            bindOrder();
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
        }
    };

    private Consumer<Throwable> errorHandler = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            // The progress popup is dismissed on failure as well as on success.
            ServiceLocator.get(EntitlementPopUp.class).dismiss();

            // It will display a toast for errors
            if (HttpErrorUtils.isUnauthorized(throwable)) {
                // An unauthorized response replaces the preset message. Any other error shows the
                // message set when the fetch started.
                toastMessage = context.getString(StringRes.i7);
            }
            Toast
                    .makeText(getHostActivity(), toastMessage, Toast.LENGTH_LONG)
                    .show();
        }
    };

    private void openOrderFromResult(String response) throws Throwable {
        // Dismisses the popup shown by requestRefreshOrder, then starts the activity whose intent
        // ModuleViewProvider builds from the response string.
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        Intent intent = ServiceLocator.get(ModuleViewProvider.class).createIntentFor(response);
        this.startActivity(intent);
    }

    private void onRequestFailed(Throwable error) throws Throwable {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        // A failed lookup dismisses the popup and shows a titled message dialog instead of a
        // toast.
        MaterialDialogs.showTitledMessage(context, StringRes.G5, StringRes.s0);
    }

    private void onRequestClicked(View v) {
        requestRefreshOrder();
    }

    private void openBranchDetails(View view) {
        // Passes this order's branchId together with a "currentFragment" extra of "branchDetails".
        Intent intent = new Intent(context, BranchInformationActivity.class);
        intent.putExtra("currentFragment", "branchDetails");
        intent.putExtra("branchDetailsId", order.branchId);
        startActivity(intent);
    }

    /**
     * Remove the dimming when the popup is dismissed
     */
    private void restoreDimming() {
        // Setting alpha back to 0 undoes the 120 applied in showPodPopup. It runs as the popup's
        // dismiss listener.
        Drawable dim = dimmingLayout.getForeground();
        dim.setAlpha(0); // restore dimming
    }

    /**
     * Dismiss Popup
     *
     * @param popup
     * @param view
     */
    private static void dismissPopup(final PopupWindow popup, View view) {
        popup.dismiss();
    }

    /**
     * bindStatusLine
     *
     * @param orderDelivery
     */
    private void bindStatusLine(boolean orderDelivery) {
        // bind status line
        boolean completedOrder = order.isLastStatusCompleted();

        // There are three cases: a completed delivery, a completed non-delivery order, and any
        // order whose last status is not completed.
        if (orderDelivery && completedOrder) {
            // For a completed delivery whose current status is "shipped" in any letter case, the
            // title is U7. Any other status uses S7.
            int finalDeliveryTitle = order.getCurrentStatus().equalsIgnoreCase("shipped")
                    ? StringRes.U7
                    : StringRes.S7;
            statusLabelView.setText(finalDeliveryTitle);

            // Prefers a non-empty pickupDate and otherwise uses shippedDate. If that is null,
            // bindDateValue leaves the date text unchanged.
            String finalDate = (order.pickupDate != null && !order.pickupDate.isEmpty())
                    ? order.pickupDate
                    : order.shippedDate;
            bindDateValue(finalDate);
        } else if (!orderDelivery && completedOrder) {
            statusLabelView.setText(StringRes.T7);
            bindDateValue(order.pickupDate);
        } else {
            statusLabelView.setText(StringRes.S9);
            // When not completed, shows the promise date, formatted as a date only without
            // bindDateValue's "00:00" check.
            dateValueView.setText(AppUtils.formatApiDate(context, order.promiseDate));
        }
    }

    /**
     * Bind the comments view
     */
    private void bindComments() {
        // The row and its separator are toggled together. The else branch hides them again when a
        // rebind loads an order with no ship code description.
        if (order.shipCodeDesc != null && !order.shipCodeDesc.isEmpty()) {
            rootView.findViewById(IdRes.n2).setVisibility(View.VISIBLE);
            RelativeLayout commentsContainer = rootView.findViewById(IdRes.m2);
            commentsContainer.setVisibility(View.VISIBLE);
            commentsView.setText(order.shipCodeDesc);
        } else {
            rootView.findViewById(IdRes.n2).setVisibility(View.GONE);
            rootView.findViewById(IdRes.m2).setVisibility(View.GONE);
        }
    }

    /**
     * Bind alternate number
     */
    private void bindAlternateOrder() {
        boolean isEmpty = (order.originalOrderNumber == null || order.originalOrderNumber.isEmpty());
        // isEmpty short-circuits the check, so equals is never called on a null number. The row is
        // hidden when there is no original number or when it equals the current order id.
        if (isEmpty || order.originalOrderNumber.equals(order.orderId)) {
            setAlternateVisibility(View.GONE);
        } else {
            alternateOrderView.setText(order.originalOrderNumber);
            setAlternateVisibility(View.VISIBLE);
            // Tapping the number loads that order through alternateOrderClickListener, which
            // replaces this screen's content.
            alternateOrderView.setOnClickListener(alternateOrderClickListener);
        }
    }

    /**
     *Binding of the view QuickRespCode
     */
    private void bindQrCode() {
        // Intializing the QR code
        if (order.showQrQuickPickup) {
            // Displaying the Quick Pickup Layout
            LinearLayout quickPickup = rootView.findViewById(IdRes.s8);
            quickPickup.setVisibility(View.VISIBLE);

            // Initializing the Quick Pickup Text
            TextView quickPickupLabel = quickPickup.findViewById(IdRes.kk);
            quickPickupLabel.setTypeface(typeface);
            quickPickupLabel.setText(getResources().getString(StringRes.xb).toUpperCase(Locale.getDefault()));
            quickPickupLabel.setContentDescription(context.getString(StringRes.T0));
            ConstraintLayout quickPickupContainer = rootView.findViewById(IdRes.Lb);
            quickPickupContainer.setVisibility(View.VISIBLE);

            // Showing the QR Code.
            qrCodeView = rootView.findViewById(IdRes.Ib);
            // The QR code is drawn from the order id at QuickResponseCodeView.bitmapSize.
            qrCodeView.showQrCode(order.orderId, context, QuickResponseCodeView.bitmapSize);
        } else {
            // When quick pickup is off, both the label row and the QR container are hidden.
            rootView.findViewById(IdRes.s8).setVisibility(View.GONE);
            rootView.findViewById(IdRes.Lb).setVisibility(View.GONE);
        }
    }

    /**
     * Bind status details to the layout
     */
    private void bindStatusDetails() {
        // Delivery orders show the contact rows and the R9 header. Other orders hide those rows
        // and use T9, the same header onCreateView sets.
        boolean isDelivery = order.isDeliveryMethod();

        if (isDelivery) {
            statusHeaderView.setText(getResources().getString(StringRes.R9).toUpperCase(Locale.getDefault()));
            RelativeLayout contactContainer = rootView.findViewById(IdRes.Ac);
            contactContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.ia).setVisibility(View.VISIBLE);
            TextView shipToName = rootView.findViewById(IdRes.ta);
            shipToName.setTextColor(AppUtils.getColorCompat(context, ColorRes.c));
            // Falls back to the ship-to company name when the contact name is null or empty.
            boolean isNameEmpty = (order.shipTo.name == null || order.shipTo.name.isEmpty());
            shipToName.setText(isNameEmpty ? order.shipTo.companyName : order.shipTo.name);
        } else {
            statusHeaderView.setText(getResources().getString(StringRes.T9).toUpperCase(Locale.getDefault()));
            rootView.findViewById(IdRes.Ac).setVisibility(View.GONE);
            rootView.findViewById(IdRes.ia).setVisibility(View.GONE);
        }

        // The branch name row opens branch details when tapped and is hidden when there is no
        // branch name.
        if (order.branchName != null && !order.branchName.isEmpty()) {
            notesView.setText(order.branchName);
            notesView.setOnClickListener(this::openBranchDetails);
            notesLayout.setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
        }

        // bind status line
        bindStatusLine(isDelivery);
    }

    /**
     *Bind the elements of the tracking
     */
    private void bindTracking() {
        // Both tracking views are hidden first, so a rebind for an order without tracking does not
        // keep the previous order's rows.
        rootView.findViewById(IdRes.sd).setVisibility(View.GONE);
        rootView.findViewById(IdRes.o2).setVisibility(View.GONE);
        // Tracking is shown only when tracking data, a pro number and a non-empty carrier name are
        // all present.
        if (order.shipmentTracking != null && order.shipmentTracking.proNumber  != null) {
            if (order.shipmentTracking.carrierName != null &&
                    !order.shipmentTracking.carrierName.isEmpty()) {
                // Making the tracking information visible in the order detail
                View trackingSeperator = rootView.findViewById(IdRes.o2);
                RelativeLayout trackingContainer = rootView.findViewById(IdRes.sd);
                trackingContainer.setVisibility(View.VISIBLE);
                trackingSeperator.setVisibility(View.VISIBLE);

                // Updating the tracking information
                String carrierName = order.shipmentTracking.carrierName;
                // The carrier name is inserted into the V7 label format.
                String formattedLabel = getString(StringRes.V7, carrierName);
                trackingLabelView.setText(formattedLabel);
                trackingNumberView.setText(order.shipmentTracking.proNumber);

                // Adds a tap-to-open link only if the tracking entry has a URL.
                bindTrackingLink(order.shipmentTracking, trackingContainer);
            }
        }
    }

    /**
     *Binding the order Number to the associated ID
     */
    private void bindOrder() {
        // bind the QR code
        bindQrCode();

        // bind the order number
        orderNumberView.setText(order.orderId);

        // bind the current status
        statusView.setText(order.getCurrentStatus());

        // bind the alternate and comments
        bindAlternateOrder();
        bindComments();

        //tracking information
        bindTracking();

        // These three rows show poNumber, the creation date formatted as a date only, and
        // customerOrderStatus.
        customerNameView.setText(order.poNumber);
        orderDateView.setText(AppUtils.formatApiDate(context, order.createDate));
        poNumberView.setText(order.customerOrderStatus);

        // Hide if empty
        boolean isOrderStatusNullOrEmpty = (order.customerOrderStatus == null || order.customerOrderStatus.isEmpty());
        // Rows hidden for a previous order are shown again when the new order has a value.
        if (isOrderStatusNullOrEmpty){
            rootView.findViewById(IdRes.zc).setVisibility(View.GONE);
            rootView.findViewById(IdRes.q2).setVisibility(View.GONE);
        } else {
            rootView.findViewById(IdRes.zc).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.q2).setVisibility(View.VISIBLE);
        }

        // Hide if empty
        if (order.jobName != null && !order.jobName.isEmpty()) {
            // The job name row and its separator appear only when jobName is set. The else branch
            // hides them again on a rebind.
            phoneView.setText(order.jobName);
            rootView.findViewById(IdRes.p2).setVisibility(View.VISIBLE);
            rootView.findViewById(IdRes.yc).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(IdRes.p2).setVisibility(View.GONE);
            rootView.findViewById(IdRes.yc).setVisibility(View.GONE);
        }

        // customerId is an int and is shown as its decimal text.
        quantityView.setText(Integer.toString(order.customerId));
        bindStatusDetails();
        // Without a signature the POD row is hidden and its click handler cleared, so a tap cannot
        // reach a handler set for a previous order.
        if (order.customerSignature != null) {
            bindPodSection();
        } else {
            podTextView.setOnClickListener(null);
            podDivider.setVisibility(View.GONE);
            podContainer.setVisibility(View.GONE);
        }

        // Hide container if items null or empty
        ArrayList<ExpressOrderItem> items = order.items;
        // The item list is shown only when there is at least one item; a null or empty list hides
        // the whole container.
        if (items != null && items.size() > 0) {
            itemsContainer.setVisibility(View.VISIBLE);
            itemsRecycler.setFocusable(false);
            LinearLayoutManager itemsLayoutManager = new LinearLayoutManager(context);
            itemsRecycler.setLayoutManager(itemsLayoutManager);
            itemsRecycler.addItemDecoration(new DividerItemDecoration(getHostActivity(), DividerItemDecoration.VERTICAL));
            // The adapter receives the items, the pickup status and three flags computed from the
            // order's status and delivery method.
            String pickupStatus = order.customerOrderPickupStatus;
            boolean isNotDeliveryMethod = order.isNotDeliveryMethod();
            boolean openAndLastStatusCompleted = order.isOpenAndLastCompleted();
            boolean allItemsReceipted = order.isLastStatusCompleted();

            ExpressOrderAdapter adapter = new ExpressOrderAdapter(context, order.items, pickupStatus, isNotDeliveryMethod, openAndLastStatusCompleted, allItemsReceipted);
            itemsRecycler.setAdapter(adapter);
        } else {
            itemsContainer.setVisibility(View.GONE);
        }
    }

    /**
     *Sets the visibility of the alternate order row and its separator
     *@param visibility flag
     */
    private void setAlternateVisibility(int visibility) {
        // The row and its separator always share the same visibility.
        RelativeLayout viewRow = rootView.findViewById(IdRes.wc);
        viewRow.setVisibility(visibility);
        View seperator = rootView.findViewById(IdRes.T5);
        seperator.setVisibility(visibility);
    }

    /**
     * Show Pop up, when clicked on the POD details
     *
     * @param anchorView
     */
    private void showPodPopup(final View anchorView) {
        // Dims the screen behind the popup by setting the foreground alpha to 120 of 255.
        // restoreDimming sets it back to 0 on dismiss.
        Drawable dimmer = dimmingLayout.getForeground();
        dimmer.setAlpha(120);

        LayoutInflater inflater = getHostActivity().getLayoutInflater();
        View layout = inflater.inflate(ViewIds.t1, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        // MATCH_PARENT in both directions makes the popup cover the whole window. The dismiss
        // layout inside it closes the popup.
        final PopupWindow popup = new PopupWindow(layout, width, height);
        popup.setOnDismissListener(this::restoreDimming);

        // dismiss the window on dismiss layout click
        LinearLayout dismissLayout = layout.findViewById(IdRes.f5);
        dismissLayout.setOnClickListener((View v) -> dismissPopup(popup, v));

        // show the image on top of the popup
        ImageView imageView = layout.findViewById(IdRes.k5);
        // The signature image arrives Base64-encoded and is decoded to bytes before loading.
        byte[] sig = Base64.decode(order.customerSignature.encodeImage, Base64.DEFAULT);
        ServiceLocator.get(GlideImageLoader.class).loadBytesSafely(context, sig, imageView);

        // Being focusable lets the popup take touches and the back key, and outside touches do not
        // dismiss it.
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // display the popup in the center
        popup.showAtLocation((View) rootView.findViewById(IdRes.ga), Gravity.CENTER, 0, 0);
    }

    /**
     * Opens POD Option in a PDF reader
     */
    private void openPodReceipt() {
        // Decodes the same Base64 data as the image popup, here opened as a PDF named
        // "Receipt.pdf" with the Q7 dialog title.
        Analytics.trackEvent("Order POD Viewed");
        // Decode the POD data and open it as a PDF
        byte[] imageData = Base64.decode(order.customerSignature.encodeImage, Base64.DEFAULT);
        String dialogTitle = context.getString(StringRes.Q7);
        PdfOpener.openPdf(context, imageData, dialogTitle, "Receipt.pdf", false);
    }

    /**
     * Alternate order click listener
     */
    private View.OnClickListener alternateOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Loads the original order with podOrder false and the current customer id. On
            // success, orderSuccess replaces the displayed order.
            String orderId = order.originalOrderNumber;

            // Preset error text for this fetch, read by errorHandler if it fails.
            toastMessage = context.getResources().getString(StringRes.a9);
            //I am calling the API Service
            subscriptions.add(
                    orderService.getExpressOrder(orderId, false, order.customerId)
                            .subscribeOn(SchedulerProvider.io())
                            .observeOn(MainThreadScheduler.main())
                            .subscribe(orderSuccess, errorHandler));

            ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());
        }
    };

    // Given the bundle from the activity context
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context is fixed to the host activity at creation; every bind helper and listener reads
        // it.
        context = getHostActivity();

        // Load the font
        typeface = FontLoader.getTypeface(getHostActivity());

        // Orders API service
        orderService = ServiceLocator.get(OrdersController.class);

        // One container per fragment instance, reused across view recreations because
        // onDestroyView only clears it.
        subscriptions = new io.reactivex.rxjava3.disposables.CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);

        // setup foreground dimming for pod popup
        dimmingLayout = rootView.findViewById(IdRes.G3);

        // Foreground alpha starts at 0, so the screen stays undimmed until the POD popup raises
        // it.
        Drawable dim = dimmingLayout.getForeground();
        dim.setAlpha(0); // dimming disabled

        // initialize the views
        TextView orderNumberLabel = rootView.findViewById(IdRes.c8).findViewById(IdRes.kk);
        // The header rows reuse the kk label id, so each label is looked up inside its own
        // container rather than from the root.
        orderNumberLabel.setTypeface(typeface);
        orderNumberLabel.setText(getResources().getString(StringRes.V9).toUpperCase(Locale.getDefault()));
        orderNumberLabel.setContentDescription(context.getString(StringRes.X0));

        View statusLabel = rootView.findViewById(IdRes.a8).findViewById(IdRes.kk);
        statusHeaderView = (TextView)statusLabel;
        statusHeaderView.setTypeface(typeface);
        // bindStatusDetails replaces this header text according to the delivery method.
        statusHeaderView.setText(getResources().getString(StringRes.T9).toUpperCase(Locale.getDefault()));
        statusHeaderView.setContentDescription(context.getString(StringRes.Z0));

        TextView customerNameLabel = rootView.findViewById(IdRes.b8).findViewById(IdRes.kk);
        customerNameLabel.setTypeface(typeface);
        customerNameLabel.setText(getResources().getString(StringRes.U9).toUpperCase(Locale.getDefault()));
        customerNameLabel.setContentDescription(context.getString(StringRes.a1));

        // Notes layout / container
        notesLayout = rootView.findViewById(IdRes.Bc);

        // Tracking layout / container
        RelativeLayout trackingContainer = rootView.findViewById(IdRes.Cc);

        // pod layout / container
        podContainer = rootView.findViewById(IdRes.Dc);
        podDivider = rootView.findViewById(IdRes.r2);

        orderNumberView = rootView.findViewById(IdRes.ma);
        orderNumberView.setTypeface(typeface);

        statusView = rootView.findViewById(IdRes.ti);
        statusView.setTypeface(typeface);

        alternateOrderView = rootView.findViewById(IdRes.bi);
        alternateOrderView.setTypeface(typeface);

        customerNameView = rootView.findViewById(IdRes.ha);
        customerNameView.setTypeface(typeface);

        orderDateView = rootView.findViewById(IdRes.la);
        orderDateView.setTypeface(typeface);

        poNumberView = rootView.findViewById(IdRes.ua);
        poNumberView.setTypeface(typeface);

        phoneView = rootView.findViewById(IdRes.sa);
        phoneView.setTypeface(typeface);

        quantityView = rootView.findViewById(IdRes.ja);
        quantityView.setTypeface(typeface);

        commentsView = rootView.findViewById(IdRes.ka);
        commentsView.setTypeface(typeface);

        // Tracking ELEMENT
        trackingLabelView = rootView.findViewById(IdRes.wa);
        trackingLabelView.setTypeface(typeface);

        trackingNumberView = rootView.findViewById(IdRes.va);
        trackingNumberView.setTypeface(typeface);

        amountView = rootView.findViewById(IdRes.oa);
        amountView.setTypeface(typeface);

        notesView = rootView.findViewById(IdRes.na);
        notesView.setTypeface(typeface);

        statusLabelView = rootView.findViewById(IdRes.qa);
        statusLabelView.setTypeface(typeface);

        dateValueView = rootView.findViewById(IdRes.pa);
        dateValueView.setTypeface(typeface);

        podTextView = rootView.findViewById(IdRes.ra);
        podTextView.setTypeface(typeface);

        itemsContainer = rootView.findViewById(IdRes.d8);
        itemsRecycler = rootView.findViewById(IdRes.Nc);

        reviewCard = rootView.findViewById(IdRes.s3);
        // The review card opens the review screen with whatever order is current at tap time.
        reviewCard.setOnClickListener(reviewClickListener);

        actionCard = rootView.findViewById(IdRes.r3);

        // The action card is shown only when OrderSearchFilter matches the order, and a tap then
        // starts the lookup request.
        if (ServiceLocator.get(OrderSearchFilter.class).matches(order)) {
            actionCard.setOnClickListener(actionClickListener);
            actionCard.setVisibility(View.VISIBLE);
        } else {
            actionCard.setVisibility(View.GONE);
        }

        // Bind or fetch the order
        if (order != null) {
            // Reached only with a non-null order. useServerFetch decides between binding it as
            // passed and refetching it by id.
            if (!useServerFetch) {
                bindOrder();
            } else {
                fetchOrder(order);
            }
        }

        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.D0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes pending fetches so their callbacks cannot update views of the destroyed layout.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackEvent("Orders Details");
    }

    private final View.OnClickListener reviewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent express = new Intent(context, ExpressOrderDetailsReviewActivity.class);
            // Sets NEW_TASK on the intent. The order goes into a Bundle under
            // "expressOrderDetailsItem", nested in the extra "bundleForExpressOrderItem", which
            // requires ExpressOrder to be Parcelable.
            express.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle expressOrderDetailsItem = new Bundle();
            expressOrderDetailsItem.putParcelable("expressOrderDetailsItem"
                    , order);
            express.putExtra("bundleForExpressOrderItem", expressOrderDetailsItem);
            startActivity(express);
        }
    };

    /**
     * A tap calls requestRefreshOrder through onRequestClicked.
     */
    private final View.OnClickListener actionClickListener = this::onRequestClicked;
}
