/*
 * Shows a sponsor bonus-entry row and, on tap, submits a sponsor bonus entry and routes to the
 * item's destination. bind redraws the icon, label, status, logo and sponsor name from the item
 * and replaces the row's click listener. A tap first subscribes two listeners to the presenter's
 * result and error streams, then shows the entitlement pop-up, then submits. Subscribing before
 * submitting lets the listeners observe what the submission produces. Either listener hands the
 * shared subscription fields to the cleaner.
 */
package app.giveaway.ui;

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

import analytics.Analytics;
import koin.locator.ServiceLocator;
import giveaway.BonusEntryEvent;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.services.DailyGiveawayPresenter;
import app.services.EntitlementPopUp;
import app.util.AppPreferences;
import app.util.Compat;
import app.util.DeepLinkHandler;
import app.cases.OrderPage;
import androidx.core.content.ContextCompat;
import rx.android.schedulers.AndroidSchedulers;
import app.util.GlideImageLoader;
import app.util.SubscriptionCleaner;
import rx.functions.Action1;

public class GiveawayViewHolder extends RecyclerView.ViewHolder {

    private Activity activity;

    private GlideImageLoader imageLoader;
    private DailyGiveawayPresenter entryService;
    private EntitlementPopUp entryRepository;

    private ImageView logoView;
    private ImageView iconView;
    private TextView statusView;
    private TextView labelView;
    private TextView descriptionView;
    private LinearLayout container;

    /**
     * Assigned on each tap and handed by both listeners to the cleaner.
     */
    private rx.Subscription entrySubscription;
    private rx.Subscription bonusSubscription;

    public GiveawayViewHolder(@NonNull View itemView, Activity activity) {
        super(itemView);
        this.activity = activity;

        this.entryService = ServiceLocator.get(DailyGiveawayPresenter.class);
        this.imageLoader = ServiceLocator.get(GlideImageLoader.class);
        this.entryRepository = ServiceLocator.get(EntitlementPopUp.class);

        bindViews(itemView);
    }

    private void setEntryClick(GenericModuleData item) {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.logEvent("Giveaway Sponsor Bonus Entry");

                entrySubscription = entryService.bonusEntryResult
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entryListener);

                bonusSubscription = entryService.bonusEntryError
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(bonusListener);

                entryRepository.show(activity);

                // The stored preview date is read at tap time and sent with the entry, together
                // with the sponsor kind converted to a string.
                String showPreviewDate = ServiceLocator.get(AppPreferences.class).getShowPreviewDate(activity);

                entryService.submitBonusEntry(GiveawayKind.SPONSOR.toString(), showPreviewDate);

                // Routing happens right after submitting, without waiting for a result. The
                // listeners run later on the main thread.
                DeepLinkHandler.routeModule(activity, item, OrderPage.class.toString());
            }
        });
    }

    /**
     * The earned flag drives the icon, label and status together. When earned, the row shows the
     * earned icon and label and hides the status view. When not earned, it shows the open variants
     * with the status view visible.
     */
    private void setIcon(GenericModuleData item) {
        Drawable icon;

        if (item.sponsorBonusEarned) {
            icon = ContextCompat.getDrawable(activity, DrawableRes.sponsor_bonus_earned_icon);
        } else {
            icon = ContextCompat.getDrawable(activity, DrawableRes.sponsor_bonus_open_icon);
        }

        iconView.setImageDrawable(icon);
    }

    private void setLabel(GenericModuleData item) {
        labelView.setText( (item.sponsorBonusEarned) ? (StringRes.sponsor_bonus_label_earned) : (StringRes.sponsor_bonus_label_open) );
    }

    private void setStatusVisibility(GenericModuleData item) {
        statusView.setVisibility( (item.sponsorBonusEarned) ? View.GONE : View.VISIBLE );
    }

    private void setDescription(GenericModuleData item) {
        descriptionView.setText(item.sponsorName);
    }

    private void loadLogo(GenericModuleData item) {
        String filename = item.getImageUrl(Compat.isDarkMode(activity));
        imageLoader.loadUrlSafely(activity, filename, logoView);
    }

    private void bindViews(View v) {
        logoView = v.findViewById(IdRes.giveaway_logo);
        container = v.findViewById(IdRes.giveaway_container);
        // The item view itself may be the container
        if (container == null && v instanceof LinearLayout) container = (LinearLayout)v;
        iconView = v.findViewById(IdRes.giveaway_icon);
        statusView = v.findViewById(IdRes.giveaway_status);
        descriptionView = v.findViewById(IdRes.giveaway_description);
        labelView = v.findViewById(IdRes.giveaway_label);
    }

    /**
     * Receives a success event on the main thread, because of observeOn in the tap handler. It
     * passes the label, status and icon views, both subscriptions, the pop-up and the event to the
     * cleaner.
     */
    private Action1<BonusEntryEvent> entryListener = new Action1<BonusEntryEvent>() {

        @Override
        public void call(BonusEntryEvent bonusEntryEvent) {
            SubscriptionCleaner.unsubscribeAndUpdate(
                    activity,
                    labelView,
                    statusView,
                    iconView,
                    entrySubscription,
                    bonusSubscription,
                    entryRepository,
                    bonusEntryEvent);
        }
    };

    /**
     * Receives error emissions as plain Objects on the main thread. Unlike the success path, it
     * passes no views, only both subscriptions and the pop-up.
     */
    private Action1<Object> bonusListener = new Action1<Object>() {

        @Override
        public void call(Object bonusEntryEvent) {
            SubscriptionCleaner.unsubscribeAll(
                    entrySubscription,
                    bonusSubscription,
                    entryRepository);
        }
    };

    /**
     * Each bind sets a fresh click listener that captures the new item, so a recycled holder
     * routes to the current item and not an earlier one.
     */
    public void bind(GenericModuleData item) {
        setEntryClick(item);
        setIcon(item);
        setLabel(item);
        loadLogo(item);
        setStatusVisibility(item);
        setDescription(item);
    }
}
