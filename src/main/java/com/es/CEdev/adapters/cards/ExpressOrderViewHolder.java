/*
 * Shows a user's express orders as a RecyclerView card and lets them open an order or subscribe to
 * its notifications. loadOrders is the entry point: it checks the UserSession and either shows a
 * message or login prompt, or fetches orders on a background scheduler and renders them on the
 * main thread through showOrders, showEmptyOrders or showError. Each rendered row sends a swipe
 * touch to subscribeNotifications and a tap to loadOrderDetail, and a loaded single order ends in
 * onOrderLoaded, which navigates to it. Three disposables track the list, single-order and
 * notification requests. The loadingVisible flag decides which finishing request dismisses the
 * shared entitlement pop-up.
 */
package com.es.CEdev.adapters.cards;

import app.services.EntitlementPopUp;
import app.services.OrdersController;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.coreFragments.AddNotificationDialogFragment;
import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.notification.NotificationSubscriptions;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.orders.ExpressOrderLifeCycleStatusItem;
import com.selveno.domain.models.userInfo.Account;

import results.OrdersResult;

import app.base.LifeCycleView;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.Unit;

import app.util.CardOptions;
import app.util.MaterialDialogs;
import app.util.DisposableUtils;
import app.util.AuthNavigator;
import app.util.OrderTextBinder;
import app.util.ExpressOrderBinder;
import app.util.FontLoader;
import app.util.HttpErrorUtils;
import app.util.AppPreferences;
import app.util.AppUtils;

import app.data.UserSession;

import app.navigation2.NavigationIntents;

import app.domain.LandingType;

import app.resources.ViewIds;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;

import app.account.usecase.RegionCodeProvider;

import app.config.AppConfig;

import app.functional.Function0;

import notifications.NotificationSubscriptionRequestBody;
import notifications.OrderActionsResult;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import koin.locator.ServiceLocator;

public class ExpressOrderViewHolder extends RecyclerView.ViewHolder {

    /**
     * Resolved once in the constructor. It decides whether the add button shows, whether the empty
     * view fills its header texts, the page size passed to the orders request (2 or 20), and
     * whether the first-time hint may appear.
     */
    private boolean onHomePage;
    private GenericModuleData moduleData;
    private View rootView;
    /**
     * Resolved once here, but several methods look the same service up again through
     * ServiceLocator rather than using this field.
     */
    private EntitlementPopUp entitlementPopUp;
    private TextView addButton;
    /**
     * Stays null until showAddNotificationHeader runs, because the constructor writes the title
     * through a local variable of the same name.
     */
    private TextView titleText;
    /**
     * Looked up again by every show method before it is cleared, so it always points at the
     * current ordersContainer.
     */
    private LinearLayout itemsContainer;
    private Activity activity;
    private Typeface typeface;
    private CardOptions cardOptions;
    private OrdersController ordersController;
    /**
     * Starts true and is false only while a card-targeted order fetch started by loadOrders is
     * pending. While it is false, the order-list callbacks leave the pop-up open. orderConsumer
     * and errorConsumer set it back to true.
     */
    private boolean loadingVisible;

    /**
     * Opens the help screen for the express-order landing type. The LandingType is wrapped in a
     * Bundle under "landingTypeKey", and that bundle is added as an extra under "bundleKey". The
     * intent is started as a new task.
     */
    private View.OnClickListener landingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = ServiceLocator
                    .get(NavigationIntents.class).createHelpIntent(activity);
            Bundle bundle = new Bundle();
            bundle.putSerializable("landingTypeKey", LandingType.EXPRESS_ORDER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bundleKey", bundle);
            activity.startActivity(intent);
        }
    };

    /**
     * Holds the order-list request, which its own callbacks dispose once it finishes.
     */
    private Disposable orderDisposable = null;
    /**
     * Shared by loadCardOrder and loadOrderDetail, so a later single-order request replaces the
     * earlier reference. onOrderLoaded disposes whichever one is current.
     */
    private Disposable fetchDisposable = null;

    /**
     * Only prepares static views and services, so nothing is fetched until the owner calls
     * loadOrders. The title is set here through a local TextView. The add button is visible only
     * on the home page, and showAddNotificationHeader later gives it text and a click listener.
     */
    public ExpressOrderViewHolder(View itemView, Activity activity, GenericModuleData moduleData, CardOptions cardOptions) {
        super(itemView);

        onHomePage = ServiceLocator
                .get(NavigationIntents.class)
                .isHomePage(activity);
        this.moduleData = moduleData;
        this.cardOptions = cardOptions;
        ordersController = ServiceLocator.get(OrdersController.class);
        loadingVisible = true;
        this.rootView = itemView;
        this.activity = activity;
        this.typeface = FontLoader.getTypeface(activity);
        entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);

        rootView.findViewById(IdRes.cardContent)
                .setContentDescription(activity.getResources().getString(StringRes.cardContentDescription));

        TextView titleText = rootView.findViewById(IdRes.cardTitle);
        titleText.setTypeface(typeface);
        titleText.setText(activity.getResources().getString(StringRes.expressOrdersTitle));
        titleText.setContentDescription(activity.getResources().getString(StringRes.cardTitleDescription));

        addButton = rootView.findViewById(IdRes.cardAction);
        addButton.setVisibility(onHomePage ? View.VISIBLE : View.GONE);
    }

    /**
     * Maps each status item, in order, to a step with an empty first argument, the item's display
     * text and its completed flag. An empty input gives an empty list. showOrders never calls this
     * with an empty or null lifecycle.
     */
    private List<LifeCycleView.LifeCycleStep> toLifeCycleSteps(List<ExpressOrderLifeCycleStatusItem> items) {
        List<LifeCycleView.LifeCycleStep> result = new ArrayList<>();
        for (ExpressOrderLifeCycleStatusItem item : items) {
            result.add(
                    new LifeCycleView.LifeCycleStep(
                            "",
                            item.display,
                            item.completed
                    )
            );
        }

        return result;
    }

    /**
     * Acts on ACTION_DOWN and returns true there, so the notification request starts as soon as
     * the action area is touched rather than on release. Every other action returns false. A
     * completed order only gets a toast, and its row is swiped closed again.
     */
    private View.OnTouchListener createTouchListener(final SwipeRevealLayout swipeLayout, final String orderId, final boolean completed) {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        if (!completed) {
                            subscribeNotifications(orderId, swipeLayout);
                        } else {
                            Toast.makeText(activity, StringRes.orderCompletedMessage, Toast.LENGTH_SHORT).show();
                            swipeLayout.close(true);
                        }
                        return true;
                    default:
                        return false;
                }
            }
        };
    }

    private void openOrder(ExpressOrder order) {
        ServiceLocator.get(NavigationIntents.class).openExpressOrder(activity, order);
    }

    /**
     * Called first by both card-order consumers, so order-list callbacks that finish afterwards
     * dismiss the pop-up again.
     */
    private void resetLoading() {
        loadingVisible = true;
    }

    /**
     * Called only when the order list is non-empty. It is the only place in this class that gives
     * addButton text, a description and the landingClickListener.
     */
    private void showAddNotificationHeader() {
        titleText = itemView.findViewById(IdRes.cardTitle);
        titleText.setTypeface(typeface);

        String titleString = activity.getResources().getString(StringRes.expressOrdersTitle);
        String buttonString = activity.getResources().getString(StringRes.cardActionText);

        titleText.setText(titleString);
        addButton.setText(buttonString);
        addButton.setContentDescription(activity.getResources().getString(StringRes.cardActionDescription));
        addButton.setOnClickListener(landingClickListener);
    }

    /**
     * Replaces the container's content with the empty-orders layout and hides the column header.
     * The header, title and description texts are filled only on the home page. The label from
     * moduleData is bound in every case, falling back to an empty string when moduleData or its
     * text is null.
     */
    private void showEmptyOrders() {
        rootView.findViewById(IdRes.ordersHeader).setVisibility(View.GONE);
        itemsContainer = rootView.findViewById(IdRes.ordersContainer);
        itemsContainer.removeAllViews();
        View itemView = LayoutInflater.from(activity).inflate(ViewIds.emptyOrdersLayout, null, false);
        TextView titleText = itemView.findViewById(IdRes.emptyTitle);
        TextView descriptionText = itemView.findViewById(IdRes.emptyDescription);

        if (onHomePage) {
            TextView buttonText = itemView.findViewById(IdRes.emptyHeader);
            buttonText.setTypeface(typeface);
            buttonText.setText(activity.getResources().getString(StringRes.expressOrdersTitle));
            buttonText.setTextColor(activity.getResources().getColor(ColorRes.headerText));

            titleText.setText(activity.getResources().getString(StringRes.emptyTitle));
            descriptionText.setText(activity.getString(StringRes.emptyDescription));
            OrderTextBinder.bindEmptyView(activity, itemView);
        }

        String ecEmptyLabel = moduleData != null && moduleData.text != null ? moduleData.text : "";
        OrderTextBinder.bindLabel(activity, titleText, ecEmptyLabel);

        itemsContainer.addView(itemView);
    }

    /**
     * Shares the message layout with showMessage but keeps the login link visible and wired to
     * AuthNavigator.startLogin.
     */
    private void showLoginPrompt() {
        rootView.findViewById(IdRes.ordersHeader).setVisibility(View.GONE);
        itemsContainer = rootView.findViewById(IdRes.ordersContainer);
        itemsContainer.removeAllViews();
        View itemView = LayoutInflater.from(activity).inflate(ViewIds.messageLayout, null, false);
        TextView pathToLogin = itemView.findViewById(IdRes.loginLink);
        pathToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthNavigator.startLogin(activity);
            }
        });

        itemsContainer.addView(itemView);
    }

    /**
     * Reuses the message layout for plain notices, so the login link is hidden to leave only the
     * given text.
     */
    private void showMessage(String message) {
        rootView.findViewById(IdRes.ordersHeader).setVisibility(View.GONE);
        itemsContainer = rootView.findViewById(IdRes.ordersContainer);
        itemsContainer.removeAllViews();
        View itemView = LayoutInflater.from(activity).inflate(ViewIds.messageLayout, null, false);
        TextView pathToLogin = itemView.findViewById(IdRes.loginLink);
        pathToLogin.setVisibility(View.GONE);
        TextView textView = itemView.findViewById(IdRes.messageText);
        textView.setText(message);

        itemsContainer.addView(itemView);
    }

    /**
     * Swaps the card content for the error layout. loadOrders undoes this swap on its next
     * successful result, because its success callback makes cardContent visible and hides
     * errorLayout.
     */
    private void showError() {
        rootView.findViewById(IdRes.cardContent).setVisibility(View.GONE);
        rootView.findViewById(IdRes.errorLayout).setVisibility(View.VISIBLE);
        rootView.findViewById(IdRes.errorBackground).setBackgroundColor(
                AppUtils.getColorCompat(activity, ColorRes.errorAccent));

        TextView errorText = rootView.findViewById(IdRes.errorText);
        errorText.setTypeface(FontLoader.getTypeface(activity));
        errorText.setText(activity.getResources().getString(StringRes.loadErrorMessage));

        Button errorRetryButton = rootView.findViewById(IdRes.retryButton);
        errorRetryButton.setText(activity.getResources().getString(StringRes.retryText));
        errorRetryButton.setTextColor(AppUtils.getColorCompat(activity, ColorRes.retryButtonText));
        errorRetryButton.setTypeface(typeface);
        ViewCompat.setBackgroundTintList(
                errorRetryButton, ColorStateList.valueOf(AppUtils.getColorCompat(activity, ColorRes.errorAccent)));
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying reruns the whole flow, including the session checks and the pop-up.
                loadOrders();
            }
        });
    }

    /**
     * Rebuilds every row from scratch after clearing the container. orderCounter is 1-based and
     * only feeds the accessibility descriptions, so the third order's descriptions are formatted
     * with "3".
     */
    private void showOrders(final List<ExpressOrder> orders) {
        rootView.findViewById(IdRes.ordersHeader).setVisibility(View.VISIBLE);
        itemsContainer = rootView.findViewById(IdRes.ordersContainer);
        itemsContainer.removeAllViews();
        int orderCounter = 1;
        LayoutInflater itemInflater = LayoutInflater.from(activity);
        for (final ExpressOrder order : orders) {
            View itemView = itemInflater.inflate(ViewIds.expressOrderItem, null, false);
            SwipeRevealLayout swipeLayout = itemView.findViewById(IdRes.swipeLayout);
            // Dragging is locked whenever the app-switch feature is off, so the notify action is
            // reachable only when it is on.
            swipeLayout.setSetLockDrag(!AppConfig.appSwitchEnabled);
            FrameLayout swipeLeft = itemView.findViewById(IdRes.notifyAction);
            swipeLeft.setOnTouchListener(createTouchListener(swipeLayout, order.orderId, order.isLastStatusCompleted()));
            FrameLayout swipeRight = itemView.findViewById(IdRes.orderContent);
            swipeRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadOrderDetail(order);
                }
            });

            // A null or empty lifecycle counts as an error row: no lifecycle view is added and the
            // status shows the unavailable text.
            boolean isError = order.lifeCycle == null || order.lifeCycle.isEmpty();

            String openOrderCounter = String.valueOf(orderCounter);
            TextView status = itemView.findViewById(IdRes.orderStatus);
            status.setTypeface(typeface);
            status.setContentDescription(String.format(
                    activity.getResources().getString(StringRes.orderStatusDescription),
                    openOrderCounter));

            LinearLayout ecLifeCycle = itemView.findViewById(IdRes.lifeCycleContainer);
            if (!isError) {
                List<LifeCycleView.LifeCycleStep> steps = toLifeCycleSteps(order.lifeCycle);
                ecLifeCycle.addView(new LifeCycleView(activity, steps, false).view);

                // A non-empty pickup status wins and is shown coloured. Otherwise the order status
                // is written into the view but the view is hidden.
                if (order.customerOrderPickupStatus != null && !order.customerOrderPickupStatus.isEmpty()) {
                    status.setText(order.customerOrderPickupStatus);
                    status.setTextColor(activity.getResources().getColor(ColorRes.statusText));
                } else {
                    final String ec_label = order.customerOrderStatus;
                    status.setText(ec_label);
                    status.setVisibility(View.GONE);
                }
            } else {
                final String ec_error = activity.getResources().getString(StringRes.orderStatusUnavailable);
                status.setText(ec_error);
                status.setTextColor(activity.getResources().getColor(ColorRes.statusText));
            }

            // Checked before this row is added, so every row except the first shows its divider.
            // For example, the second row sees a child count of 1.
            if (itemsContainer.getChildCount() > 0) {
                itemView.findViewById(IdRes.divider).setVisibility(View.VISIBLE);
            }

            TextView orderID = itemView.findViewById(IdRes.orderId);
            orderID.setTypeface(typeface);
            orderID.setText(order.orderId);
            orderID.setContentDescription(String.format(
                    activity.getResources().getString(StringRes.orderIdDescription),
                    openOrderCounter));

            TextView description = itemView.findViewById(IdRes.orderDescription);
            description.setTypeface(typeface);
            description.setContentDescription(String.format(
                    activity.getResources().getString(StringRes.orderDetailsDescription),
                    openOrderCounter));

            TextView poId = itemView.findViewById(IdRes.orderPo);
            poId.setTypeface(typeface);
            poId.setContentDescription(String.format(
                    activity.getResources().getString(StringRes.orderPoDescription),
                    openOrderCounter));
            // Orders with both ids, only a job number or only a PO number bind description and PO.
            // Without either they are left as inflated.
            if (order.hasRequiredIds()) {
                ExpressOrderBinder.bindOrderNumbers(activity, description, poId, order);
            } else if (order.hasJobNumber()) {
                ExpressOrderBinder.bindJobNumberOnly(activity, description, poId, order);
            } else if (order.hasPoNumber()) {
                ExpressOrderBinder.bindPoNumberOnly(activity, description, poId, order);
            }

            TextView orderDate = itemView.findViewById(IdRes.orderDate);
            orderDate.setTypeface(typeface);
            orderDate.setText(AppUtils.formatApiDate(activity, order.placedDate));
            orderDate.setContentDescription(String.format(
                    activity.getResources().getString(StringRes.orderDateDescription),
                    openOrderCounter));

            itemsContainer.addView(itemView);
            orderCounter++;
        }
    }

    /**
     * Its dialog callback is retryAction, which records that the first order hint has been seen.
     */
    private void showFirstTimeHint() {
        MaterialDialogs.showDialog(activity, StringRes.appSwitchHintTitle, StringRes.appSwitchHintMessage, retryAction);
    }

    /**
     * Only marks the first-time-order preference as completed and returns null, which the caller's
     * Unit type allows.
     */
    private Function0<Unit> retryAction = new Function0<Unit>() {
        @Override
        public Unit invoke() {
            ServiceLocator
                    .get(AppPreferences.class).markFirstTimeOrderCompleted(activity);
            return null;
        }
    };

    /**
     * Runs on the UI thread because callers may not be on it. A count of 0 collapses the card to
     * zero height, and any other count restores wrap-content. The cast requires the item view to
     * carry RecyclerView layout params.
     */
    private void setContainerHeight(final int count) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) rootView.getLayoutParams();
                layoutParams.height = count == 0 ? 0 : RecyclerView.LayoutParams.WRAP_CONTENT;
                rootView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Fetches the order named in cardOptions, passing false and a null account, unlike
     * loadOrderDetail. Its results go to orderConsumer and errorConsumer, which also restore
     * loadingVisible.
     */
    private void loadCardOrder() {
        fetchDisposable = ordersController.getExpressOrder(cardOptions.getOrderId(), false, null)
                .subscribeOn(SchedulerProvider.background())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(orderConsumer, errorConsumer);
    }

    /**
     * On success, restores the flag and then opens the order through onOrderLoaded, which
     * dismisses the pop-up.
     */
    private Consumer<ExpressOrder> orderConsumer = new Consumer<ExpressOrder>() {
        @Override
        public void accept(final ExpressOrder order) {
            resetLoading();
            onOrderLoaded(order);
        }
    };

    /**
     * On failure, restores the flag and reports the error for the card's order id.
     */
    private Consumer<Throwable> errorConsumer = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            resetLoading();
            showFetchError(throwable, cardOptions.getOrderId());
        }
    };

    /**
     * A network failure gets the generic connection message. Any other failure gets a message
     * formatted with the order id. The pop-up is dismissed in both cases.
     */
    private void showFetchError(Throwable throwable, String orderId) {
        String errorMessage = HttpErrorUtils.isNetworkError(throwable) ?
                activity.getString(StringRes.connectionErrorMessage) :
                activity.getString(StringRes.orderLoadErrorMessage, orderId);
        Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
        ServiceLocator
                .get(EntitlementPopUp.class).dismiss();
    }

    /**
     * The null check is needed because the disposable exists only after subscribeNotifications has
     * run. Both of that method's callbacks end here.
     */
    private void dismissNotificationRequest() {
        entitlementPopUp.dismiss();
        if (notificationDisposable != null) {
            notificationDisposable.dispose();
        }
    }

    /**
     * Shows the pop-up, then fetches the tapped order using its own closed flag and account. It
     * does not touch loadingVisible, so the order-list callbacks may still dismiss the pop-up
     * while this request runs.
     */
    private void loadOrderDetail(final ExpressOrder selectedOrder) {
        ServiceLocator
                .get(EntitlementPopUp.class).show(activity);
        fetchDisposable = ordersController
                .getExpressOrder(
                        selectedOrder.orderId,
                        selectedOrder.isClosed,
                        selectedOrder.account)
                .subscribeOn(SchedulerProvider.background())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<ExpressOrder>() {
                    @Override
                    public void accept(ExpressOrder order) {
                        onOrderLoaded(order);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showFetchError(throwable, selectedOrder.orderId);
                    }
                });
    }

    /**
     * Navigates first, then disposes the single-order request and dismisses the pop-up.
     */
    private void onOrderLoaded(ExpressOrder order) {
        openOrder(order);
        DisposableUtils.dispose(fetchDisposable);
        ServiceLocator
                .get(EntitlementPopUp.class).dismiss();
    }

    /**
     * Builds the lower date bound from the current date, shifted by the arguments shown and
     * formatted as a UTC timestamp pattern. The page size is 2 on the home page and 20 elsewhere.
     */
    private Single<OrdersResult> fetchOrdersForAccounts(List<Account> accounts) {
        String after = AppUtils.formatShiftedDate(
                AppUtils.getCurrentDate(activity),
                2, -1,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        int top = onHomePage ? 2 : 20;
        return ordersController.getExpressOrders(accounts, after, top, true);
    }

    /**
     * Entry point the owner calls to fill the card, and the retry button calls it again.
     */
    public void loadOrders() {
        UserSession session = ServiceLocator
                .get(UserSession.class);
        boolean isLoggedIn = session.isLoggedIn();
        int accID = session.getAccountId();
        boolean isOnboardingPage = session.isOnboarding();
        // Not logged in always leads to the login prompt. When logged in with account id -1, the
        // text depends on onboarding: off onboarding gives noAccountOnboardingMessage, on
        // onboarding gives noAccountMessage. Logged in with a valid account while onboarding also
        // ends in the login prompt. Each of these cases sets the height to 1 so the card stays
        // visible.
        if (!isLoggedIn || accID == -1 || isOnboardingPage) {
            if (isLoggedIn && accID == -1 && !isOnboardingPage) {
                showMessage(activity.getResources().getString(StringRes.noAccountOnboardingMessage));
            } else if (isLoggedIn && accID == -1) {
                showMessage(activity.getResources().getString(StringRes.noAccountMessage));
            } else {
                showLoginPrompt();
            }

            setContainerHeight(1);

        } else {
            // A session without customer info sends an empty account list instead of null.
            orderDisposable = fetchOrdersForAccounts(
                    session.getCustomerInfo() != null ? session.getCustomerInfo().accounts : new ArrayList<Account>()
            )
                    .subscribeOn(SchedulerProvider.background())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(new Consumer<OrdersResult>() {
                        @Override
                        public void accept(OrdersResult result) throws Exception {
                            DisposableUtils.dispose(orderDisposable);
                            rootView.findViewById(IdRes.cardContent).setVisibility(View.VISIBLE);
                            rootView.findViewById(IdRes.errorLayout).setVisibility(View.GONE);
                            // A non-empty result renders rows and sizes the card from the count.
                            // An empty result shows the empty view with a height of 1.
                            final int openOrdersSize = result.orders.size();
                            if (openOrdersSize > 0) {
                                showAddNotificationHeader();
                                showOrders(result.orders);
                                setContainerHeight(openOrdersSize);
                                boolean firstTime = ServiceLocator
                                        .get(AppPreferences.class)
                                        .hasNotCompletedFirstOrder(activity);

                                // The first-time hint is limited to the full orders page, with the
                                // app-switch feature on, while the preference still reports no
                                // completed first order.
                                if (!onHomePage
                                        && AppConfig.appSwitchEnabled
                                        && firstTime) {
                                    showFirstTimeHint();
                                }

                            } else {
                                showEmptyOrders();
                                setContainerHeight(1);
                            }

                            // Skipped while a card-order fetch is pending, so the pop-up stays up
                            // until that fetch's own callbacks close it.
                            if (loadingVisible) {
                                ServiceLocator
                                        .get(EntitlementPopUp.class).dismiss();
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            DisposableUtils.dispose(orderDisposable);
                            showError();
                            if (loadingVisible) {
                                ServiceLocator
                                        .get(EntitlementPopUp.class).dismiss();
                            }
                        }
                    });

            // A non-empty order id in cardOptions also opens that order directly, in parallel with
            // the list request. The flag is cleared before that fetch starts.
            if (!cardOptions.getOrderId().isEmpty()) {
                loadingVisible = false;
                loadCardOrder();
            }

            // Shown after both requests have been subscribed. Their results are observed on the
            // main thread.
            ServiceLocator
                    .get(EntitlementPopUp.class).show(activity);
        }
    }

    /**
     * Package-private. It is set only by subscribeNotifications and disposed through
     * dismissNotificationRequest.
     */
    Disposable notificationDisposable = null;

    /**
     * Shows the pop-up and asks for the notification status of one order, keyed by the session
     * URN, the account id as a string, fixed "Orders" and "EC" values, and the region code. The
     * order id is wrapped in a mutable one-element list. On success, the first returned
     * subscription opens AddNotificationDialogFragment. That requires at least one subscription
     * and an activity that is a FragmentActivity. On failure, a toast is shown. Both paths close
     * the row's swipe and dismiss the request.
     */
    public void subscribeNotifications(final String orderID, final SwipeRevealLayout swipeLayout) {
        entitlementPopUp.show(activity);

        final List<String> orderIDs = new ArrayList<>(Collections.singletonList(orderID));

        OrdersController ordersController = ServiceLocator
                .get(OrdersController.class);
        UserSession session = ServiceLocator
                .get(UserSession.class);
        String urn = session.getUrn();
        String notificationBranch = String.valueOf(session.getAccountId());
        notificationDisposable = ordersController.getExpressOrderNotificationStatuses(
                new NotificationSubscriptionRequestBody(
                        urn,
                        notificationBranch,
                        "Orders",
                        "EC",
                        ServiceLocator.get(RegionCodeProvider.class).invoke(),
                        orderIDs)
        )
                .subscribeOn(SchedulerProvider.background())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(new Consumer<OrderActionsResult>() {
                    @Override
                    public void accept(OrderActionsResult orderActionsResult) throws Exception {
                        swipeLayout.close(true);
                        NotificationSubscriptions notification = orderActionsResult.subscriptions.get(0);
                        AddNotificationDialogFragment
                                .newInstance(orderID, notification)
                                .show(((FragmentActivity) activity).getSupportFragmentManager(),
                                        "AddNotificationDialogFragment");
                        dismissNotificationRequest();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        swipeLayout.close(true);
                        dismissNotificationRequest();
                        Toast.makeText(activity, StringRes.notificationErrorMessage, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
