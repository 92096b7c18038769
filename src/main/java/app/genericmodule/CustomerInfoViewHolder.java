package app.genericmodule;

import app.data.BaseViewModel;
import app.util.AccountNavigator;
import app.util.AccountSelector;
import app.util.AppUtils;
import app.util.AuthNavigator;
import app.util.FontLoader;
import app.util.MaterialDialogs;
import kotlin.jvm.functions.Function0;
import com.selveno.presentation.R;
import app.account.usecase.ECommerceStatus;
import app.domain.UserRole;
import koin.locator.ServiceLocator;
import rx.Subscription;
import rx.functions.Action1;
import kotlin.Unit;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.userInfo.CustomerInfoData;

/**
 * A class that extends the RecyclerView view holder superclass and displays the
 * the customer information for the logged in user.
 */
public class CustomerInfoViewHolder extends RecyclerView.ViewHolder {

    /**
     * An activity context.
     */
    private Activity activity;

    /**
     * An account view model object.
     */
    private BaseViewModel session;

    /**
     * A text view object.
     */
    private TextView nameText;

    /**
     * A text view object.
     */
    private TextView accountTypeText;

    /**
     * A text view object.
     */
    private TextView addressText;

    /**
     * A text view object.
     */
    private TextView initialsView;

    /**
     * A layer object.
     */
    private FrameLayout topContainer;

    /**
     * A text view object.
     */
    private TextView subtitleView;

    /**
     * A layer object.
     */
    private FrameLayout switchContainer;

    /**
     * A text view object.
     */
    private TextView loginPromptView;

    /**
     * A text view object.
     */
    private TextView switchLabel;

    /**
     * The customer information.
     */
    private CustomerInfoData customerInfo;

    /**
     * A typeface object.
     */
    private Typeface regularTypeface;

    /**
     * A typeface object.
     */
    private Typeface boldTypeface;

    /**
     * A subscription object.
     */
    private Subscription subscription;

    /**
     * The subscription to the app id subject.
     */
    private Subscription appIdSubscription;

    /**
     * The subscription to the boolean subject.
     */
    private Subscription booleanSubscription;

    /**
     * The click listener for the account.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        /**
         * This method is when a view is clicked.
         *
         * @param view An arbitrary view object.
         */
        @Override
        public void onClick(View view) {
            AccountSelector.showAccountSelection(activity, session, addressText, accountTypeText);
        }
    };

    /**
     * The click listener for a new account.
     */
    private View.OnClickListener newAccountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            new AccountNavigator().openAccountLogin(activity);
        }
    };

    /**
     * The click listener for a profile.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {

        /**
         * This method is when a view is clicked.
         *
         * @param view An arbitrary view object.
         */
        @Override
        public void onClick(View view) {

            // A password change forces a fresh sign-in only when the session is no longer
            // authenticated. In that case the stale session is cleared before the dialog is shown,
            // and the dialog's action then routes to the same auth check as the other branch.
            if (session.getCustomerInfo() != null && session.getCustomerInfo().hasPasswordChanged && !session.isAuthenticated()) {

                session.clearSession();

                MaterialDialogs.showAuthenticationDialog(activity, R.string.authentication_reset_password, R.string.authentication_needed, loginFallbackAction);

            } else {

                AuthNavigator.checkAuth(activity);
            }
        }
    };

    /**
     * The event listener for when the user logs in.
     */
    @NonNull
    private Function0<Unit> loginFallbackAction = new Function0<Unit>() {

        @Override
        public Unit invoke() {

            AuthNavigator.checkAuth(activity);

            // The Unit result is not used by this callback, so null is returned.
            return null;
        }
    };

    /**
     * The event listener for a refresh event.
     */
    private Action1<Object> refreshListener = new Action1<Object>() {

        /**
         * This method is called when a value is published to a subject.
         *
         * @param event An object.
         */
        @Override
        public void call(Object event) {

            // Need to invoke the code in the UI thread
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The banner is hidden first and then rebuilt by bindDismissBanner, so a
                    // banner that has been disabled since the last bind stays hidden.
                    itemView.findViewById(R.id.bannerLayout).setVisibility(View.GONE);
                    // Refresh events can arrive off the main thread, so every view update here
                    // runs inside runOnUiThread.
                    refreshView();

                    bindDismissBanner();
                }
            });
        }
    };

    /**
     * The constructor.
     *
     * @param itemView An item view object.
     * @param activity An activity context.
     */
    public CustomerInfoViewHolder(View itemView, Activity activity) {
        super(itemView);

        this.activity = activity;

        // The view model comes from the shared locator, so every holder reads and mutates the same
        // session state.
        session = ServiceLocator.get(BaseViewModel.class);

        regularTypeface = FontLoader.getRegularTypeface(activity);
        boldTypeface = FontLoader.getBoldTypeface(activity);

        nameText = (TextView) itemView.findViewById(R.id.nameText);
        nameText.setTypeface(regularTypeface);

        accountTypeText = (TextView) itemView.findViewById(R.id.accountTypeText);
        accountTypeText.setTypeface(regularTypeface);

        addressText = (TextView) itemView.findViewById(R.id.addressText);

        initialsView = (TextView) itemView.findViewById(R.id.initials);

        initialsView.setTypeface(boldTypeface);

        topContainer = (FrameLayout) itemView.findViewById(R.id.content);

        subtitleView = (TextView) itemView.findViewById(R.id.subtitleText);
        subtitleView.setTypeface(regularTypeface);

        switchContainer = (FrameLayout) itemView.findViewById(R.id.accountTopContainer);

        loginPromptView = (TextView) itemView.findViewById(R.id.loginPromptText);
        loginPromptView.setTypeface(regularTypeface);

        switchLabel = (TextView) itemView.findViewById(R.id.switchText);
        switchLabel.setTypeface(regularTypeface);

        // Each value published on actionSubject rebuilds this holder's views. The subscription is
        // released when the item view detaches and restored when it attaches again.
        subscription = session.actionSubject.subscribe(refreshListener);

        // The initial bind runs only after all view fields are assigned, because refreshView and
        // its helpers dereference them.
        refreshView();

        bindDismissBanner();

        final Action1<Object> appIdListener = new Action1<Object>() {

            @Override
            public void call(Object appIdName) {

                String userName = (String) appIdName;

                // An empty or null app id name falls back to the session's display name, so the
                // name text is never left blank by this event.
                if (userName == null || userName.equals("")) {

                    userName = session.getDisplayName();
                }

                nameText.setText(userName);
            }
        };
        appIdSubscription = ServiceLocator.get(BaseViewModel.class).appIdSubject.subscribe(appIdListener);

        final Action1<Boolean> booleanListener = new Action1<Boolean>() {

            @Override
            public void call(Boolean event) {

                // The account label is re-read from the session on every boolean event. The
                // event's value itself is ignored.
                AccountSelector.setupAccountInfoLabel(accountTypeText, session.getCustomerInfo(), activity);

            }
        };
        booleanSubscription = session.booleanSubject.subscribe(booleanListener);

        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {

                // Subscriptions released on detach are restored, and the views are refreshed
                // because events may have been missed meanwhile.
                if (subscription.isUnsubscribed()) {
                    subscription = session.actionSubject.subscribe(refreshListener);
                    appIdSubscription = ServiceLocator.get(BaseViewModel.class).appIdSubject.subscribe(appIdListener);
                    booleanSubscription = session.booleanSubject.subscribe(booleanListener);
                    refreshListener.call(null);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                subscription.unsubscribe();
                appIdSubscription.unsubscribe();
                booleanSubscription.unsubscribe();
            }
        });

    }

    /**
     * A helper method that binds customer information
     */
    private void bindCustomerInfo() {

        customerInfo = session.getCustomerInfo();

        loginPromptView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        addressText.setVisibility(View.VISIBLE);

        // More than one account, or a single account with more than one ship-to, or more than one
        // region, makes the switch label visible and opens the account selector. Otherwise the
        // container opens the account login instead. For example, 1 account with 3 ship-tos counts
        // as switchable, while 1 account with 1 ship-to and 1 region does not.
        boolean hasMultipleAccounts =
                customerInfo.accounts != null && customerInfo.accounts.size() > 1;

        // This check only applies to exactly one account. With several accounts the
        // hasMultipleAccounts flag already covers the case.
        boolean hasMultipleShipTos =
                customerInfo.accounts != null && customerInfo.accounts.size() == 1 && customerInfo.accounts.get(0).shipToIds.size() > 1;

        boolean hasMultipleAccountRegions =
                customerInfo.accountRegions != null && customerInfo.accountRegions.size() > 1;


        AccountSelector.setupAccountInfoLabel(accountTypeText, customerInfo, activity);
        AccountSelector.setupRegionLabel(addressText, customerInfo, activity);

        // When none of the three conditions holds, there is nothing to switch between.
        if (!hasMultipleAccounts && !hasMultipleShipTos && !hasMultipleAccountRegions) {

            switchLabel.setVisibility(View.GONE);

            switchContainer.setOnClickListener(newAccountClickListener);

        } else {

            switchLabel.setVisibility(View.VISIBLE);

            switchContainer.setOnClickListener(accountClickListener);
        }
    }

    /**
     * A helper method that binds the profile to the logged out users
     */
    private void bindLoggedOut() {

        // The logged-out state shows the login icon with no initials. Both containers then lead to
        // the profile or auth flow.
        initialsView.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_login_flyout));

        initialsView.setText(null);

        accountTypeText.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
        switchLabel.setVisibility(View.GONE);
        loginPromptView.setVisibility(View.VISIBLE);

        topContainer.setOnClickListener(profileClickListener);
        switchContainer.setOnClickListener(profileClickListener);
    }

    /**
     * Hides every account detail and removes the switch action. The name and initials views stay
     * as they are.
     */
    private void hideAccountViews() {
        addressText.setVisibility(View.GONE);
        switchLabel.setVisibility(View.GONE);
        loginPromptView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        accountTypeText.setVisibility(View.GONE);
        switchContainer.setOnClickListener(null);

    }

    /**
     * A helper method that binds the account for
     * the logged in user.
     */
    private void bindAccount() {

        // The initials are reset to the login icon here, overriding what bindInitials set earlier
        // in refreshView.
        initialsView.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_login_flyout));

        initialsView.setText(null);

        customerInfo = session.getCustomerInfo();

        loginPromptView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.GONE);
        addressText.setVisibility(View.GONE);
        // In this state the switch container does nothing when clicked.
        switchContainer.setOnClickListener(null);

        switchLabel.setVisibility(View.GONE);

        AccountSelector.setupAccountInfoLabel(accountTypeText, customerInfo, activity);
        AccountSelector.setupRegionLabel(addressText, customerInfo, activity);

    }

    /**
     * Builds the banner text, adding the highlighted rep label when impersonating.
     *
     * @return A string.
     */
    private String buildAccountLabel() {

        String greeting = activity.getResources().getString(R.string.dismiss_impersonation_banner);

        if (session.isImpersonating()) {

            // The rep label is wrapped in HTML font and bold tags. The result must be rendered
            // through setTextWithHtml and not shown as plain text.
            String rep = "<font color=\"" + activity.getResources().getString(R.string.impersonation_banner_text_color) + "\">" +
                    "<b>" + activity.getResources().getString(R.string.rep) + "</b>" + "</font> ";

            // When impersonating, this replaces the default dismiss text instead of appending to
            // it.
            greeting = activity.getResources().getString(R.string.impersonation_banner) + " " + rep;
        }

        return greeting;
    }

    /**
     * Shows the user's initials, or the login icon when a name part is missing.
     */
    private void bindInitials() {

        String firstName = session.getFirstName();
        String lastName = session.getLastName();

        // Both name parts must be non-empty, because charAt(0) would throw on an empty string. For
        // example, "Ann" and "Lee" give "AL".
        if (firstName != null && !firstName.isEmpty() && lastName != null && !lastName.isEmpty()) {

            initialsView.setBackground(ContextCompat.getDrawable(activity, R.drawable.flyout_thin_circle));
            initialsView.setText(String.format("%s%s", firstName.charAt(0), lastName.charAt(0)));

        } else {

            initialsView.setBackground(ContextCompat.getDrawable(activity, R.drawable.ic_login_flyout));
        }
    }

    /**
     * Shows and binds the dismissible banner, or hides it when it is disabled.
     */
    private void bindDismissBanner() {

        // This shadows the field with a freshly located view model. The final local is what the
        // click handlers capture.
        final BaseViewModel session = ServiceLocator.get(BaseViewModel.class);
        LinearLayout dismissBanner = (LinearLayout) itemView.findViewById(R.id.bannerLayout);

        if (session.isBannerEnabled()) {

            int bannerBackgroundColor = R.color.impersonationBannerBackgroundColor;

            dismissBanner.setBackgroundColor(AppUtils.getColorCompat(activity, bannerBackgroundColor));
            dismissBanner.setVisibility(View.VISIBLE);

            TextView info = (TextView) itemView.findViewById(R.id.info);

            info.setTypeface(regularTypeface);

            int textColor = R.color.impersonationBannerTextColor;

            info.setTextColor(AppUtils.getColorCompat(activity, textColor));

            ImageView close = (ImageView) itemView.findViewById(R.id.close);
            close.setImageResource(R.drawable.ic_flyout_repsight);
            close.setVisibility(View.VISIBLE);
            close.setColorFilter(AppUtils.getColorCompat(activity, textColor));

            ImageButton dismissButton = (ImageButton) itemView.findViewById(R.id.dismissButton);
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setColorFilter(AppUtils.getColorCompat(activity, textColor));

            dismissButton.setOnClickListener(new View.OnClickListener() {

                /**
                 * This method is when a view is clicked.
                 *
                 * @param view An arbitrary view object.
                 */
                @Override
                public void onClick(View view) {

                    // Disabling the flag in the session keeps the banner hidden on later
                    // refreshes. This click only hides the current view.
                    session.setBannerEnabled(false);

                    dismissBanner.setVisibility(View.GONE);
                }
            });

            dismissBanner.setOnClickListener(new View.OnClickListener() {

                /**
                 * This method is when a view is clicked.
                 *
                 * @param view An arbitrary view object.
                 */
                @Override
                public void onClick(View view) {

                    // Tapping the banner body only acts while impersonating.
                    if (session.isImpersonating()) {

                        AuthNavigator.checkAuth(activity);
                    }
                }
            });

            String message = buildAccountLabel();

            AppUtils.setTextWithHtml(info, message);

        } else {

            dismissBanner.setVisibility(View.GONE);
        }
    }

    /**
     * This method is called when the view needs
     * be refreshed.
     */
    private void refreshView() {

        nameText.setText(session.getDisplayName());

        // These flags are read once per refresh. The role checks below read the session again.
        boolean hasCustomerInfo = ServiceLocator.get(BaseViewModel.class).getCustomerInfo() != null;
        boolean isImpersonating = ServiceLocator.get(BaseViewModel.class).isImpersonating();

        boolean ecommerceStatus = ServiceLocator.get(ECommerceStatus.class).value();

        String description = "";

        // Customer info or the impersonation flag selects the account states; otherwise the
        // logged-out state is shown.
        if (hasCustomerInfo || isImpersonating) {

            topContainer.setOnClickListener(newAccountClickListener);

            bindInitials();

            description = activity.getResources().getString(R.string.customer_info_desc_account);

            // The e-commerce status takes precedence over the user role. The role is checked only
            // when the status is false.
            if (ecommerceStatus) {

                bindAccount();

            } else if (session.getUserRole() == UserRole.E_COMMERCE) {

                bindCustomerInfo();

            } else if (session.getUserRole() == UserRole.PROFILE) {

                hideAccountViews();

            } else if (!hasCustomerInfo) {

                hideAccountViews();
            }

        } else {

            bindLoggedOut();

            description = activity.getResources().getString(R.string.customer_info_desc_no_account);
        }

        // The content description switches between the account and no-account wording, so
        // accessibility text follows the state.
        nameText.setContentDescription(description);
    }
}
