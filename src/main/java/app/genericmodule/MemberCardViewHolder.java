/*
 * Shows the member card with today's giveaway, if there is one. The constructor loads the fonts,
 * the giveaway presenter and an image loader, then subscribe() asks the presenter for prizes. The
 * first result selects the giveaway active now, and bind() fills the header, title, level and
 * avatar from it. When no giveaway is active, bind() falls back to the default title and avatar.
 * Three click listeners open the profile search screen, the daily giveaway landing screen, or a
 * web view with the brand's claim form, and bind() decides which view gets which.
 */
package app.genericmodule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.domain.Brand2;
import app.domain.LandingType;
import giveaway.GiveawayPrize;
import app.navigation2.NavigationIntents;
import app.resources.Res;
import app.services.DailyGiveawayPresenter;
import app.util.FontLoader;
import app.util.GlideImageLoader;

import java.util.Calendar;
import java.util.Locale;

import koin.locator.ServiceLocator;

import rx.Subscription;

public class MemberCardViewHolder extends RecyclerView.ViewHolder {


    private Activity activity;
    private View rootView;
    private Typeface titleFont;
    private Typeface bodyFont;
    private RelativeLayout rewardsLayout;
    private TextView pointsView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView actionView;
    private TextView levelView;
    private TextView claimView;
    private ImageView avatarView;

    /**
     * Daily giveaway view model instance
     */
    private DailyGiveawayPresenter preferences;

    /**
     * Set by bind() and read by resolveTargetUrl() when the level view is tapped.
     */
    private GiveawayPrize giveaway;

    private Subscription subscriptionA;

    private Subscription subscriptionB;

    /**
     * Never changed in this class, so bind() always shows the main action text, sends it to the
     * profile and keeps the claim view visible.
     */
    private boolean showAltAction = false;
    private GlideImageLoader imageLoader;

    public MemberCardViewHolder(View itemView, Activity activity) {
        super(itemView);
        rootView = itemView;
        this.activity = activity;
        titleFont = FontLoader.loadRobotoRegular(activity);
        bodyFont = FontLoader.loadRobotoBoldAlt(activity);
        preferences = ServiceLocator.get(DailyGiveawayPresenter.class);
        imageLoader = new GlideImageLoader(this.activity);
        subscribe();
    }

    /**
     * Both streams are subscribed before getPrize() starts the request. Whichever fires first
     * cancels both, so one request leads to at most one bind().
     */
    private void subscribe() {
        // After an error the card is never bound, so its views keep what the layout defines.
        subscriptionB = preferences.prizeError.subscribe(thrown -> {
            subscriptionA.unsubscribe();
            subscriptionB.unsubscribe();
        });
        subscriptionA = preferences.prizeResult.subscribe(prizes -> {
            subscriptionA.unsubscribe();
            subscriptionB.unsubscribe();
            // The current time chooses among the returned prizes. The result goes to bind() as it
            // is, null included, and bind() shows the default card for null.
            GiveawayPrize active = preferences.findActiveGiveaway(prizes.prizes, Calendar.getInstance());
            bind(active);
        });
        preferences.getPrize();
    }

    /**
     * Opens the search screen without keeping it in history and asks it to show the profile
     * fragment.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = ServiceLocator.get(NavigationIntents.class).createSearchIntent(activity);
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("currentFragment", "dg_profile");
            activity.startActivity(i);
        }
    };

    /**
     * Opens the notifications screen in a new task, passing the daily giveaway landing type in a
     * nested bundle under bundleKey.
     */
    private View.OnClickListener giveawayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = ServiceLocator.get(NavigationIntents.class).createNotificationsIntent(activity);
            Bundle bundle = new Bundle();
            bundle.putSerializable("landingTypeKey", LandingType.DAILY_GIVEAWAY);
            i.putExtra("bundleKey", bundle);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(i);
        }
    };

    /**
     * Opens the claim form in a web view only when the brand's claim URL is valid; otherwise the
     * tap is ignored. The listener is attached only while a giveaway is bound, so giveaway is set
     * when it runs.
     */
    private View.OnClickListener claimsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = ServiceLocator.get(NavigationIntents.class).createWebViewIntent(activity);
            String targetUrl = resolveTargetUrl();
            if(URLUtil.isValidUrl(targetUrl)) {
                i.putExtra("urlString", targetUrl);
                i.putExtra("source", "Form_Claims");
                activity.startActivity(i);
            }
        }
    };

    /**
     * Compares the configured brand, ignoring case, with each Brand2 constant and returns that
     * brand's claim URL. A brand that matches none of them gets the ce URL, the same one as
     * Brand2.CE.
     */
    private String resolveTargetUrl() {
        if (AppConfig.brand.equalsIgnoreCase(Brand2.CE.toString())) {
            return giveaway.claimUrls.ce;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.BK.toString())){
            return giveaway.claimUrls.bk;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.GM.toString())){
            return giveaway.claimUrls.gm;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.ECM.toString())){
            return giveaway.claimUrls.ecm;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.FCS.toString())){
            return giveaway.claimUrls.fcs;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.HC.toString())) {
            return giveaway.claimUrls.hc;
        }
        else if(AppConfig.brand.equalsIgnoreCase(Brand2.HM.toString())) {
            return giveaway.claimUrls.hm;
        }
        else {
            return giveaway.claimUrls.ce;
        }
    }

    /**
     * A null giveaway hides the header and avatar layout, shows the default avatar and title,
     * blanks the points and level value, and leaves the level view without a click listener. The
     * views are looked up again on every call.
     */
    private void bind(GiveawayPrize giveaway) {
        this.giveaway = giveaway;
        TextView daily_header = (TextView)rootView.findViewById(Res.IdRes.daily_header);
        daily_header.setTypeface(titleFont);
        daily_header.setVisibility(giveaway != null ? View.VISIBLE : View.GONE);

        ImageView defaultAvatar = (ImageView) rootView.findViewById(Res.IdRes.default_avatar);
        defaultAvatar.setVisibility(giveaway != null ? View.GONE : View.VISIBLE);
        LinearLayout avatarLayout = (LinearLayout) rootView.findViewById(Res.IdRes.avatar_layout);
        avatarLayout.setVisibility(giveaway != null ? View.VISIBLE : View.GONE);
        titleView = (TextView) rootView.findViewById(Res.IdRes.member_title);
        titleView.setTypeface(titleFont);
        titleView.setText(giveaway != null ? giveaway.nameStart + " " + giveaway.nameEnd : activity.getString(Res.StringRes.member_card_default_title));
        rewardsLayout = (RelativeLayout) rootView.findViewById(Res.IdRes.rewards_layout);
        rewardsLayout.setOnClickListener(giveawayClickListener);
        subtitleView = (TextView) rootView.findViewById(Res.IdRes.member_subtitle);
        subtitleView.setTypeface(titleFont);
        subtitleView.setText(activity.getResources().getString(Res.StringRes.member_card_subtitle));
        actionView = (TextView) rootView.findViewById(Res.IdRes.member_action);
        actionView.setTypeface(titleFont);
        actionView.setText(showAltAction ? Res.StringRes.member_card_alt_action : Res.StringRes.member_card_action);
        actionView.setOnClickListener(showAltAction ? giveawayClickListener : profileClickListener);
        claimView = (TextView) rootView.findViewById(Res.IdRes.member_claim);
        claimView.setTypeface(titleFont);
        claimView.setVisibility(showAltAction ? View.GONE : View.VISIBLE);
        claimView.setOnClickListener(profileClickListener);
        pointsView = (TextView) rootView.findViewById(Res.IdRes.member_points);
        pointsView.setTypeface(bodyFont);
        pointsView.setText(giveaway != null ? giveaway.subtitle : "");
        levelView = (TextView) rootView.findViewById(Res.IdRes.member_level);
        levelView.setTypeface(titleFont);
        // The level text is the format string filled with the subtitle in upper case for the
        // default locale, or with an empty string when there is no giveaway.
        levelView.setText(String.format(activity.getResources().getString(Res.StringRes.member_card_level_format), giveaway != null ? giveaway.subtitle.toUpperCase(Locale.getDefault()):""));
        levelView.setVisibility(View.VISIBLE);
        levelView.setOnClickListener(giveaway != null ? claimsClickListener : null);
        avatarView = (ImageView) rootView.findViewById(Res.IdRes.member_avatar);

        if(this.giveaway != null) {
            String avatarUrl = null;
            // A path that already contains the catalog image base, in any letter case, is kept as
            // it is. Any other path, such as a bare file name, gets the base put in front of it
            // before the URL check.
            if(giveaway.imagePath.toLowerCase(Locale.getDefault()).contains("http://images.example/is/image/catalog/")) {
                avatarUrl = giveaway.imagePath;
            } else {
                avatarUrl = "http://images.example/is/image/catalog/" + giveaway.imagePath;
            }

            if(URLUtil.isValidUrl(avatarUrl)) {
                this.imageLoader.loadUrlSafely(activity, avatarUrl, avatarView);
            }
        }

    }


}
