/*
 * Lets the user view and change which express order status notifications they receive.
 * onCreateView sets up the list and calls loadSubscriptions, which fetches the current state, maps
 * the first subscription into rows and shows them, or an empty or error view. The rows are built
 * from the same option and type objects held in the subscriptions field, and the save button later
 * sends those objects. Saving first checks the SMS selection and whether options and types agree.
 * It then either saves at once or asks for confirmation, and both save outcomes toast and close
 * the screen.
 */
package com.selveno.presentation.coreFragments;

import app.services.EntitlementPopUp;
import app.services.OrdersController;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.usecase.RegionCodeProvider;
import app.adapters.NotificationAdapter;
import app.data.BaseViewModel;
import app.functional.Function0;
import app.resources.ViewIds;
import resources.IdRes;
import app.util.AppPreferences;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.ListDividerDecoration;
import app.util.MaterialDialogs;
import app.util.ViewStateHelper;
import app.util.DisposableUtils;

import notifications.NotificationSubscriptionRequestBody;
import notifications.OrderActionsResult;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.domain.models.notification.NotificationOption;
import com.selveno.domain.models.notification.NotificationSettings;
import com.selveno.domain.models.notification.NotificationSubscriptions;
import com.selveno.domain.models.notification.NotificationType;

import app.notifications.NotificationRow;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import kotlin.Unit;

import app.enums.NotificationRowType;

import koin.locator.ServiceLocator;

import rx.functions.Action1;

import io.reactivex.rxjava3.disposables.Disposable;

import schedulers.SchedulerProvider;

import mainthread.MainThreadScheduler;

import analytics.Analytics;

public class ExpressOrderStatusNotificationSettingsFragment extends BaseFragment {

    public static final String TAG = ExpressOrderStatusNotificationSettingsFragment.class.getSimpleName();
    private Typeface typeface;
    private View rootView;
    private RecyclerView recyclerView;
    private AppCompatButton saveButton;
    private BaseViewModel userSession;
    /**
     * Holds the session's customer email; it is used in both request bodies and as the default
     * keyValue of email types.
     */
    private String customerId;
    private String siteId;
    private OrdersController orderService;
    /**
     * Set by responseMapper from the first returned subscription; save reads it, and it stays null
     * when none came back.
     */
    private NotificationSubscriptions subscriptions;
    private List<NotificationRow> items;
    /**
     * Results of allOptionsMatch stored in fields, so their values carry over between calls.
     */
    private boolean anyOptionEnabled = false;
    private boolean anyTypeEnabled = false;

    private Disposable loadSubscription = null;

    /**
     * Runs after observeOn, so mapping happens on the main thread. It rebuilds items on every
     * call: header, each option, header, each type. For example, 2 options and 3 types give 7
     * rows. No subscriptions give an empty list, which loadSuccess turns into the empty view.
     */
    private Function<OrderActionsResult, List<NotificationRow>> responseMapper = new Function<OrderActionsResult, List<NotificationRow>>() {
        public List<NotificationRow> apply(OrderActionsResult orderActionResult) {
            items = new ArrayList<>();
            if (orderActionResult.subscriptions.size() > 0) {
                subscriptions = orderActionResult.subscriptions.get(0);
                items.add(new NotificationRow(resources.StringRes.notification_options_header, NotificationRowType.HEADER));
                for (NotificationOption opt : subscriptions.notificationOptions) {
                    NotificationRow row = new NotificationRow(opt, NotificationRowType.ORDER_NOTIFICATION_OPTION);
                    items.add(row);
                }

                items.add(new NotificationRow(resources.StringRes.notification_types_header, NotificationRowType.HEADER));
                for (NotificationType type : subscriptions.notificationTypes) {
                    NotificationRow row = new NotificationRow(type, NotificationRowType.ORDER_NOTIFICATION_TYPE);
                    // Email types without a keyValue get the customer email; this mutates the
                    // shared type object, so the save request carries it too.
                    if (type.isEmail() && type.keyValue == null) {
                        type.keyValue = customerId;
                    }
                    items.add(row);
                }

                return items;
            }

            return items;
        }
    };
    /**
     * A failed save closes the screen like a successful one, with the request_failed message.
     */
    private Consumer<Throwable> saveError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            finishWithMessage(resources.StringRes.request_failed);
        }
    };
    /**
     * Load failure hides the popup, logs the message and shows the error view with action 0, whose
     * button reloads.
     */
    private Consumer<Throwable> loadError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) {
            hideLoading();
            ServiceLocator.get(Logger.class).log(TAG, 'd', throwable.getMessage(), true);
            showErrorView(getHostActivity().getResources().getString(resources.StringRes.load_error_message), 0);
        }
    };
    /**
     * A non-empty list shows content with the save button; an empty list shows the
     * no-notifications message instead.
     */
    private Consumer<List<NotificationRow>> loadSuccess = new Consumer<List<NotificationRow>>() {
        @Override
        public void accept(List<NotificationRow> notificationRows) {
            hideLoading();
            if (!notificationRows.isEmpty()) {
                ViewStateHelper.showContent(rootView, recyclerView, saveButton);
                NotificationAdapter adapter = new NotificationAdapter(getHostActivity(), notificationRows);
                recyclerView.setAdapter(adapter);
            } else {
                String empty = getHostActivity().getResources().getString(resources.StringRes.no_notifications_message);
                ViewStateHelper.showEmpty(rootView, recyclerView, empty, saveButton);
            }
        }
    };

    private void hideLoading() {
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        DisposableUtils.dispose(loadSubscription);
    }

    /**
     * Services and session are looked up on every call, so a retry reads the current customer and
     * account again. The body uses the same constant arguments as the save request.
     */
    private void loadSubscriptions() {
        orderService = ServiceLocator.get(OrdersController.class);
        userSession = ServiceLocator.get(BaseViewModel.class);
        customerId = userSession.getCustomerEmail();
        siteId = String.valueOf(userSession.getAccountId());

        NotificationSubscriptionRequestBody body = new NotificationSubscriptionRequestBody(customerId, siteId, "", "EC", ServiceLocator.get(RegionCodeProvider.class).invoke());
        ServiceLocator.get(EntitlementPopUp.class).show(getHostActivity());

        loadSubscription = orderService.getUserOrderNotificationStatus(body)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.get())
                .map(this.responseMapper)
                .subscribe(this.loadSuccess, this.loadError);
    }

    private Consumer<Object> saveSuccess = new Consumer<Object>() {
        @Override
        public void accept(Object unit) {
            finishWithMessage(resources.StringRes.notification_settings_saved);
        }
    };

    /**
     * Shared ending for save success and failure: disposes the save, hides the popup, and skips
     * the toast and back navigation when the fragment has no host activity.
     */
    private void finishWithMessage(@StringRes int msgRes) {
        DisposableUtils.dispose(saveSubscription);
        ServiceLocator.get(EntitlementPopUp.class).dismiss();
        if (getHostActivity() != null) {
            Toast.makeText(getHostActivity(), getString(msgRes), Toast.LENGTH_SHORT).show();
            getHostActivity().onBackPressed();
        }
    }

    /**
     * Only the types are copied into the locally stored settings; options are not.
     */
    private NotificationSettings buildSettings() {
        NotificationSettings settings = new NotificationSettings();
        settings.notificationTypes = subscriptions.notificationTypes;
        return settings;
    }
    /**
     * Builds the confirm-dialog action, which shows the popup and submits the body built at tap
     * time; it skips the local settings save done on the direct path.
     */
    private Function0<Unit> createRetryAction(final Activity context, final NotificationSubscriptionRequestBody body) {
        return new Function0<Unit>() {
            public Unit invoke() {
                ServiceLocator.get(EntitlementPopUp.class).show(context);
                subscribeSave(body);
                return null;
            }
        };
    }

    /**
     * Checks only the first SMS type that is subscribed: returns true when it is not selected,
     * false when it is, and false if no such type exists. For example, a subscribed but unselected
     * SMS type makes the save click show a toast and stop.
     */
    private boolean isAnyTypeLocked(List<NotificationType> types) {
        for (NotificationType t : types) {
            if (t.isSms() && t.subscribed) {
                return t.selected != true;
            }
        }

        return false;
    }

    // Options and types have to be either both enabled or both disabled.
    private boolean allOptionsMatch() {
        // Each loop stops on the first subscribed entry with true, otherwise ends with the last
        // entry's false. An empty list leaves the field as an earlier call set it, initially
        // false. For example, options [off, on] and types [off, off] give true and false, so the
        // confirm dialog appears.
        for (NotificationOption opt : subscriptions.notificationOptions) {
            anyOptionEnabled = opt.subscribed;
            if (anyOptionEnabled) {
                break;
            }
        }

        for (NotificationType opt : subscriptions.notificationTypes) {
            anyTypeEnabled = opt.subscribed;
            if (anyTypeEnabled) {
                break;
            }
        }

        // True when both sides have something subscribed or neither does.
        return (anyOptionEnabled && anyTypeEnabled) || (anyOptionEnabled == false && anyTypeEnabled == false);
    }

    public static ExpressOrderStatusNotificationSettingsFragment newInstance() {
        return new ExpressOrderStatusNotificationSettingsFragment();
    }

    /**
     * The request is built from the current subscriptions before any check runs. The SMS check
     * comes first. A match stores the settings locally and saves at once; a mismatch routes
     * through the confirmation dialog.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Activity hostActivity = getHostActivity();
            final NotificationSubscriptionRequestBody requestBody = new NotificationSubscriptionRequestBody(customerId, siteId, "", "EC", ServiceLocator.get(RegionCodeProvider.class).invoke());
            requestBody.setNotificationOptions(subscriptions.notificationOptions);
            requestBody.setNotificationTypes(subscriptions.notificationTypes);
            if (isAnyTypeLocked(subscriptions.notificationTypes)) {
                Toast.makeText(hostActivity, resources.StringRes.sms_not_selected_message, Toast.LENGTH_SHORT).show();
                return;
            }

            if (allOptionsMatch()) {
                NotificationSettings settings = buildSettings();
                ServiceLocator.get(AppPreferences.class).saveNotificationSettings(settings);
                saveAndSubscribe(hostActivity, requestBody);
            } else {
                showConfirmDialog(hostActivity, requestBody);
            }
        }
    };

    private void attachSaveListener() {
        saveButton.setOnClickListener(saveClickListener);
    }

    /**
     * Kept so finishWithMessage and onDestroyView can dispose a pending save.
     */
    private Disposable saveSubscription = null;

    /**
     * Network work runs on io and results come back on the main thread; each call replaces the
     * stored subscription.
     */
    private void subscribeSave(NotificationSubscriptionRequestBody body) {
        saveSubscription = orderService.setUserOrderNotificationSettings(body)
                .subscribeOn(SchedulerProvider.io())
                .observeOn(MainThreadScheduler.get())
                .subscribe(saveSuccess, saveError);
    }

    /**
     * Hides the list and save button, then shows the message and an action button labelled retry
     * for action 0 or login for any other value.
     */
    private void showErrorView(String errorMsg, final int action) {
        recyclerView.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        TextView errorTitle = (TextView) rootView.findViewById(IdRes.error_message_text);
        errorTitle.setTypeface(typeface);
        errorTitle.setText(errorMsg);
        errorTitle.setVisibility(View.VISIBLE);
        Button errorAction = (Button) rootView.findViewById(IdRes.error_action_button);
        errorAction.setVisibility(View.VISIBLE);
        errorAction.setTypeface(typeface);
        String btnText = action == 0 ? getHostActivity().getResources().getString(resources.StringRes.retry) : getHostActivity().getResources().getString(resources.StringRes.login);
        errorAction.setText(btnText);
        setRetryAction(action, errorAction);
    }

    /**
     * Loads the typeface here, before showErrorView and the save button use it.
     */
    private void initViews(View rootView) {
        typeface = FontLoader.getTypeface(getHostActivity());
        recyclerView = (RecyclerView) rootView.findViewById(IdRes.notification_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ListDividerDecoration decoration = new ListDividerDecoration(recyclerView.getContext(), layoutManager.getOrientation(), 0);
        recyclerView.addItemDecoration(decoration);
        saveButton = (AppCompatButton) rootView.findViewById(IdRes.save_button);
        saveButton.setTypeface(typeface);
    }


    private Action1<Throwable> commonError = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            ServiceLocator.get(Logger.class).log(TAG, 'e', throwable.getMessage(), true);
        }
    };

    private void showConfirmDialog(final Activity context, final NotificationSubscriptionRequestBody body) {
        MaterialDialogs.showOrderNotificationDialog(context, resources.StringRes.notification_dialog_title, resources.StringRes.notification_dialog_message, resources.StringRes.notification_dialog_confirm, createRetryAction(context, body));
    }

    private void saveAndSubscribe(Activity context, NotificationSubscriptionRequestBody body) {
        ServiceLocator.get(EntitlementPopUp.class).show(context);
        subscribeSave(body);
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_express_order_notification_settings;
    }

    /**
     * Action 0 reloads the subscriptions; any other value opens login, but only while a host
     * activity exists.
     */
    public void setRetryAction(final int action, Button errorAction) {
        errorAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action == 0) {
                    loadSubscriptions();
                } else {
                    FragmentActivity a = getHostActivity();
                    if (a != null) {
                        AuthNavigator.startLogin(a);
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Disposing both requests stops callbacks from touching views that no longer exist.
        DisposableUtils.dispose(loadSubscription);
        DisposableUtils.dispose(saveSubscription);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        // initViews must come first because the load callbacks touch recyclerView and saveButton.
        loadSubscriptions();
        attachSaveListener();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.trackScreen("Order Notifications");
    }
}
