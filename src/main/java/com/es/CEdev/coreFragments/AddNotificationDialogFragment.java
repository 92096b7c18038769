/*
 * Dialog that lists notification cards for one order and sends the user's choices to the server.
 * newInstance puts the order id and subscriptions into the arguments; onCreateDialog reads them
 * back and builds one NotificationViewHolder per type. Each card edits its NotificationType in
 * place, so saving sends those same objects. onResume wires the buttons. Save checks the SMS
 * number, shows a popup, builds the request, marks every option subscribed, stores the phone
 * number, then sends the request off the main thread and reports the result with a toast.
 */
package com.es.CEdev.coreFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.es.CEdev.adapters.cards.NotificationViewHolder;
import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationSubscriptions;
import com.selveno.domain.models.notification.NotificationType;

import app.data.UserSession;

import koin.locator.ServiceLocator;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;

import notifications.NotificationSubscriptionRequestBody;

import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import schedulers.SchedulerProvider;

import app.services.EntitlementPopUp;
import app.services.OrdersController;

import mainthread.MainThreadScheduler;

import app.account.usecase.RegionCodeProvider;

import app.util.AppPreferences;
import app.util.FontLoader;

public class AddNotificationDialogFragment extends DialogFragment {
    /**
     * Holds the pending save request; both result handlers dispose it.
     */
    Disposable subscription = null;
    private String orderId = "";
    private NotificationSubscriptions subscriptions;
    private EntitlementPopUp entitlementPopUp;
    private Activity activity;
    /**
     * Reassigned for each card, so it ends up referring to the last card built; showSuccess and
     * showError clear only that card's subscriptions.
     */
    private NotificationViewHolder cardHolder;
    private LinearLayout container;
    private Button cancelButton;
    private Button saveButton;

    /**
     * removeAllViews keeps a rebuild from duplicating cards. The holders get no relays and
     * showDetails false, so their descriptions stay hidden.
     */
    private void populateNotifications(Activity activity, LayoutInflater layoutInflater) {
        container.removeAllViews();

        for (NotificationType notificationType : subscriptions.notificationTypes) {
            View view = layoutInflater.inflate(ViewIds.notificationCard, null, false);
            Typeface customTypeface = FontLoader.getTypeface(activity);

            cardHolder = new NotificationViewHolder(activity, view, customTypeface, false);
            cardHolder.bind(notificationType);

            container.addView(view);
        }
    }

    /**
     * Returns selected for the first subscribed SMS type, or true when there is none. Example: an
     * SMS card that is switched on but has seven digits gives false, so save is blocked with a
     * toast. Email validity is not checked here.
     */
    private boolean resolveEnabledFlag(ArrayList<NotificationType> notificationTypes) {
        for (NotificationType notificationType : notificationTypes) {
            if (notificationType.isSms() && notificationType.subscribed) {
                return notificationType.selected;
            }
        }
        return true;
    }

    private void onSaveSuccess(Object response) throws Throwable {
        subscription.dispose();
        showSuccess(response);
    }

    private void onSaveError(Throwable error) throws Throwable {
        subscription.dispose();
        showError(error);
    }

    /**
     * The dialog is dismissed right after the request is subscribed, so the result handlers run
     * after it has closed and use the stored activity for their toasts.
     */
    private void onSaveClicked(AlertDialog alertDialog, View v) {
        boolean hasValidValues = resolveEnabledFlag(subscriptions.notificationTypes);
        if (hasValidValues) {
            entitlementPopUp = ServiceLocator.get(EntitlementPopUp.class);
            entitlementPopUp.show(activity);
            ArrayList<String> orderIds = new ArrayList(Collections.singletonList(orderId));
            OrdersController orderController = ServiceLocator.get(OrdersController.class);
            UserSession session = ServiceLocator.get(UserSession.class);
            String customerId = session.getCustomerEmail();
            String siteId = String.valueOf(session.getAccountId());
            String source = "";
            String businessUnit = "EC";
            String regionCode = ServiceLocator.get(RegionCodeProvider.class).invoke();
            NotificationSubscriptionRequestBody body = new NotificationSubscriptionRequestBody(customerId,
                    siteId, source, businessUnit, regionCode);
            body.setOrderIds(orderIds);
            // Every option is marked subscribed before the list is attached to the body.
            enableAllOptions();
            logNotifications();
            body.setNotificationOptions(subscriptions.notificationOptions);
            body.setNotificationTypes(subscriptions.notificationTypes);
            // The request runs on the io scheduler and its results arrive on the main thread, so
            // the handlers can touch views and show toasts.
            subscription = orderController.setExpressOrderNotificationStatus(body)
                    .subscribeOn(SchedulerProvider.io())
                    .observeOn(MainThreadScheduler.mainThread())
                    .subscribe(response -> onSaveSuccess(response),
                            error -> onSaveError(error));

            alertDialog.dismiss();
        } else {
            Toast.makeText(activity, StringRes.invalidPhoneNumber, Toast.LENGTH_SHORT).show();
        }
    }

    private static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    /**
     * The argument keys must match the ones onCreateDialog reads.
     */
    public static AddNotificationDialogFragment newInstance(String orderId, NotificationSubscriptions subscriptions) {
        AddNotificationDialogFragment dialogFragment = new AddNotificationDialogFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        args.putParcelable("orderNotificationSubscriptions", subscriptions);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Saves the keyValue of each SMS type; an SMS card that is switched off was cleared to "" by
     * updateState.
     */
    private void logNotifications() {
        for (NotificationType notificationType : subscriptions.notificationTypes) {
            if (notificationType.isSms()) {
                ServiceLocator.get(AppPreferences.class).setUserPhoneNumber(activity, notificationType.keyValue);
            }
        }
    }

    private void enableAllOptions() {
        for (NotificationOption option : subscriptions.notificationOptions) {
            option.subscribed = true;
        }
    }

    public void showError(Throwable error) {
        cardHolder.disposables.clear();
        entitlementPopUp.dismiss();
        Toast.makeText(activity, StringRes.notificationSaveError, Toast.LENGTH_LONG).show();
    }

    public void showSuccess(Object result) {
        cardHolder.disposables.clear();
        entitlementPopUp.dismiss();
        Toast.makeText(activity, StringRes.notificationSaveSuccess, Toast.LENGTH_SHORT).show();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Without arguments, orderId stays "" and subscriptions stays null, which
        // populateNotifications then iterates over.
        if (arguments != null) {
            orderId = arguments.getString("orderId");
            subscriptions = arguments.getParcelable("orderNotificationSubscriptions");
        }

        activity = requireActivity();
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(ViewIds.addNotificationDialog, null);
        TextView addNotificationTitle = view.findViewById(IdRes.addNotificationTitle);
        addNotificationTitle.setTypeface(FontLoader.getBoldTypeface(activity));
        container = view.findViewById(IdRes.notificationContainer);
        populateNotifications(activity, layoutInflater);
        cancelButton = view.findViewById(IdRes.cancelButton);
        saveButton = view.findViewById(IdRes.saveButton);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setView(view);
        return dialogBuilder.create();
    }

    /**
     * The buttons are wired on each resume, once the dialog exists, so their listeners can reach
     * the AlertDialog to dismiss it.
     */
    @Override
    public void onResume() {
        super.onResume();
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        saveButton.setOnClickListener(v -> onSaveClicked(alertDialog, v));
        cancelButton.setOnClickListener(v -> dismissDialog(alertDialog, v));
    }
}
