package app.giveaway.ui;

import app.services.DailyGiveawayPresenter;
import app.services.EntitlementPopUp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.genericLayout.GenericModuleData;
import com.selveno.domain.models.giveaway.GiveawayKind;

import callbacks.Callback;
import koin.locator.ServiceLocator;
import giveaway.BonusEntryEvent;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import analytics.Analytics;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.Compat;
import app.util.DeepLinkHandler;
import app.util.GlideImageLoader;
import app.util.SubscriptionCleaner;

/**
 * This is the controller for the bonus row items represented in a generic
 * list.
 * <p>
 * This controller will handle all the click events and binding logic for the row
 * item.
 */
public class GiveawayBonusViewHolder extends RecyclerView.ViewHolder {

    /**
     * This view is where the bonus name will be displayed.
     */
    private TextView titleText;
    /**
     * This view is where the bonus hint will be displayed.
     */
    private TextView hintText;
    /**
     * This view is where the status of the bonus will be displayed.
     */
    private TextView statusText;
    /**
     * This image will hold the picture associated with the bonus.
     */
    private ImageView imageView;
    /**
     * This view holds the bonus check icon image.
     */
    private ImageView iconView;
    /**
     * This variable holds whether the user has entered this bonus earlier. It will be
     * used to figure out whether we will show the hint of the respective bonus.
     */
    private boolean entered = false;
    /**
     * This view holds the row item.
     */
    private LinearLayout clickRow;
    /**
     * This is a reference to the activity that started this view holder.
     */
    private Activity activity;
    /**
     * This subscription will get called when a bonus entry result event is triggered.
     */
    private Subscription entrySubscription;
    /**
     * This subscription will get triggered when an error occurs when
     * a bonus entry is submitted.
     */
    private Subscription resetSubscription;
    /**
     * This callback method will handle the action to take place when a
     * bonus entry result event is triggered.
     */
    private Callback<BonusEntryEvent> entryCallback = new Callback<BonusEntryEvent>() {
        @Override
        public void call(BonusEntryEvent success) {
            SubscriptionCleaner.unsubscribeAndUpdate(activity, statusText, hintText, iconView, entrySubscription, resetSubscription, bonusTracker, success);
        }
    };
    /**
     * This callback method will handle the action to take place when a
     * bonus entry error event is triggered.
     */
    private Callback<Object> resetCallback = new Callback<Object>() {
        @Override
        public void call(Object o) {
            SubscriptionCleaner.unsubscribeAll(entrySubscription, resetSubscription, bonusTracker);
        }
    };
    /**
     * This presenter submits bonus entries and publishes their results.
     */
    private DailyGiveawayPresenter giveawayApi;
    /**
     * This service is used to show/hide an entitlement while waiting for the bonus entry
     * service to execute.
     */
    private EntitlementPopUp bonusTracker;
    /**
     * This service is in charge of loading/downloading images from urls.
     */
    private GlideImageLoader imageLoader;

    /**
     * This constructor will initialize the view holder and service objects.
     *
     * @param itemView The holder row item.
     * @param activity Reference of the activity calling this holder.
     */
    public GiveawayBonusViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;
        // imageLoader is only set later in findViews, so nothing may load images before the
        // constructor finishes.
        giveawayApi = ServiceLocator.get(DailyGiveawayPresenter.class);
        bonusTracker = ServiceLocator.get(EntitlementPopUp.class);
        findViews(itemView);
    }

    /**
     * This will use the image loader service to download the image form
     * the provided url into the image view.
     *
     * @param data Feature object to pull the image url from.
     */
    private void bindImage(GenericModuleData data) {
        imageLoader.loadUrlSafely(activity, data.getImageUrl(Compat.isDarkMode(activity)), imageView);
    }

    /**
     * This action will do the formatting and setup of the title text view.
     */
    private void bindTitle(GenericModuleData data) {
        // Feature is given a name when it is created, bind it as the title to the text view.
        titleText.setText(data.featureName);
    }

    /**
     * This will do the formatting required for the status text view.
     */
    private void bindStatus(GenericModuleData data) {
        // This local shadows the entered field, which stays false because nothing in this class
        // sets it.
        boolean entered = data.featureBonusEarned;
        int status = entered ? StringRes.bonusEntered : StringRes.bonusNotEntered;
        statusText.setText(status);
    }

    /**
     * This will do the formatting required for the icon (check mark) image view.
     */
    private void bindIcon(GenericModuleData data) {
        Activity activity = this.activity;
        int drawableRes = data.featureBonusEarned ? DrawableRes.bonusChecked : DrawableRes.bonusUnchecked;
        Drawable drawable = AppUtils.getDrawableCompat(activity, drawableRes);
        iconView.setImageDrawable(drawable);
    }

    /**
     * This method will bind the bonus entry logic and action to the
     * main row view.
     */
    private void bindClick(GenericModuleData data) {
        // The listener is replaced on each bind, so it always captures the data of the latest
        // bound item.
        this.clickRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("Giveaway Feature Bonus Entry");
                // Create a subscription that will listen for the success of
                // server request for completion of bonus entry in server.
                entrySubscription = giveawayApi.bonusEntryResult
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entryCallback);

                // Create another subscription that will listen for errors on the
                // response from the server for bonus entry completion.
                resetSubscription = giveawayApi.bonusEntryError
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(resetCallback);

                // Show entitlement to indicate the activity is being executed.
                bonusTracker.show(activity);
                // read the current preview date
                AppPreferences appPref = ServiceLocator.get(AppPreferences.class);
                String gameDate = appPref.getShowPreviewDate(activity);
                // Submit the feature bonus entry.
                giveawayApi.submitBonusEntry(GiveawayKind.FEATURE.toString(), gameDate);

                // Routing runs straight after the submit, without waiting for the entry result.
                DeepLinkHandler.routeModule(activity, data,
                        GiveawayBonusViewHolder.class.toString());
            }
        });
    }

    /**
     * This action will bind the hint message to the proper view.
     */
    private void bindHint(GenericModuleData data) {
        boolean enteredBonus = data.featureBonusEarned;
        // The hint is hidden once the bonus has been earned.
        int visibility = enteredBonus || this.entered ? View.GONE : View.VISIBLE;
        this.hintText.setVisibility(visibility);
    }

    /**
     * Cache view objects for easy access when populating data.
     */
    private void findViews(View view) {
        titleText = (TextView) view.findViewById(IdRes.bonusTitle);
        hintText = (TextView) view.findViewById(IdRes.bonusHint);
        statusText = (TextView) view.findViewById(IdRes.bonusStatus);
        clickRow = (LinearLayout) view.findViewById(IdRes.bonusRow);
        // Falls back to the root view when the layout has no separate click row. If the root is
        // not a LinearLayout, clickRow stays null and bindClick throws.
        if (clickRow == null && view instanceof LinearLayout) {
            clickRow = (LinearLayout) view;
        }
        imageView = (ImageView) view.findViewById(IdRes.bonusImage);
        iconView = (ImageView) view.findViewById(IdRes.bonusIcon);
        imageLoader = ServiceLocator.get(GlideImageLoader.class);
    }

    /**
     * This will loop through all actions and bindings for each of the views
     * making up the daily giveaway bonus control.
     *
     * @param data Feature to pull data from.
     */
    public void bind(GenericModuleData data) {
        bindTitle(data);
        bindStatus(data);
        bindClick(data);
        bindIcon(data);
        bindImage(data);
        bindHint(data);
    }
}
