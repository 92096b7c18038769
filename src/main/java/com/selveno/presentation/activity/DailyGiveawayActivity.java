/*
 * Shows the daily giveaway screen, which holds either a profile page or a prizes page in one
 * fragment container. onCreate picks the page from the launch intent's URI or extras, and then
 * starts one request through the shared DailyGiveawayPresenter. Result and error listeners are
 * attached before each request, and both are cancelled on the first emission from either stream.
 * The payload then goes into the fragment's argument bundle, and the fragment replace is posted to
 * the UI thread. The static builders set the extras that onCreate reads: the starting page, the
 * referral code and the flag that makes Back go home.
 */
package com.selveno.presentation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.api.StringEventListener;
import app.base.BaseActivity2;
import resources.IdRes;
import resources.StringRes;
import app.services.ContractorAssistController;
import app.services.DailyGiveawayPresenter;
import app.services.EntitlementPopUp;

import com.selveno.presentation.activity.landingpage.HomePageActivity;
import com.selveno.presentation.coreFragments.DailyGiveawayPrizesFragment;
import com.selveno.presentation.coreFragments.DailyGiveawayProfileFragment;

import rx.functions.Action1;

import koin.locator.ServiceLocator;

import rx.Subscription;

import giveaway.GiveawayModels;
import giveaway.GiveawayProfile;

public class DailyGiveawayActivity extends BaseActivity2 implements StringEventListener {

    /**
     * Which page to load: "dg_profile" or "dg_prizes". Every branch of onCreate assigns it, so it
     * is never null when it is compared.
     */
    private  String currentFragmentName;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private ContractorAssistController userPreferences;
    private DailyGiveawayProfileFragment profileFragment;
    private DailyGiveawayPrizesFragment prizesFragment;
    private Subscription prizesSubscription;
    private Subscription profileSubscription;
    private Subscription prizesErrorSubscription;
    private Subscription profileErrorSubscription;
    /**
     * Comes from the service locator. It exposes separate result and error streams for prizes and
     * profiles, and the activity subscribes to those streams.
     */
    private DailyGiveawayPresenter giveawayRepository;
    /**
     * Always this activity. The prize pop-up is shown with it, and it is used to post fragment
     * swaps from callbacks that may not run on the UI thread.
     */
    private Activity hostActivity;
    /**
     * Stays empty unless an extra or the deep link's "q" parameter supplies a code. Either way it
     * is passed to the profile fragment.
     */
    private String referralCode = "";
    /**
     * Set only by readForceGoHomeExtra. When true, Back opens the home page instead of finishing
     * normally.
     */
    private boolean forceGoHome = false;

    @Override
    protected int getToolbarId() {
        return IdRes.toolbar;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows a start from a context that is not an Activity. The
     * "currentFragment" extra selects the profile page when the intent has no URI that matches an
     * earlier branch in onCreate.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, DailyGiveawayActivity.class);
        i.putExtra("currentFragment", "dg_profile");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return i;
    }

    /**
     * Builds on createIntent, so the profile page still loads. onCreate reads the code back
     * through readReferralExtra.
     */
    public static Intent createReferralIntent(Context context, String referralCode) {
        Intent i = DailyGiveawayActivity.createIntent(context);
        i.putExtra("dailyGiveawayProfileReferalCode", referralCode);
        return i;
    }

    public static Intent createForceGoHomeIntent(Context context, boolean forceIt) {
        Intent i = DailyGiveawayActivity.createIntent(context);
        i.putExtra("forceToGoHomeActivity", forceIt);
        return i;
    }

    public static void startWithReferral(Context context, String referralCode){
        Intent dgIntent = createReferralIntent(context, referralCode);
        context.startActivity(dgIntent);
    }

    @Override
    public void onFirst(String currentFragmentTag) { }

    /**
     * These tags are the same ones that showProfile and showPrizes pass to replaceFragment. Any
     * other tag leaves the title unchanged.
     */
    @Override
    public void onSecond(String currentFragmentTag) {
        if(currentFragmentTag.equals("DailyGiveawayProfileFragment")){
            setActionBarTitle(getResources().getString(StringRes.dailyGiveawayProfileTitle));
        }
        if(currentFragmentTag.equals("DailyGiveawayPrizesFragment")){
            setActionBarTitle(getResources().getString(StringRes.dailyGiveawayPrizesTitle));
        }
    }

    private void subscribePrizes(){
        // On the first prize result, both prize subscriptions are cancelled, so a later emission
        // from the shared presenter is not handled twice.
        prizesSubscription = giveawayRepository.prizeResult.subscribe(new Action1<GiveawayModels.Prizes>() {
            @Override
            public void call(GiveawayModels.Prizes prizes) {
                prizesSubscription.unsubscribe();
                prizesErrorSubscription.unsubscribe();

                // The pop-up shown before the request is dismissed on both success and error.
                ServiceLocator.get(EntitlementPopUp.class).dismiss();

                showPrizes(prizes);
            }


        });

        prizesErrorSubscription = giveawayRepository.prizeError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object error) {
                prizesSubscription.unsubscribe();
                prizesErrorSubscription.unsubscribe();
                ServiceLocator.get(EntitlementPopUp.class).dismiss();
            }
        });

        // The pop-up is shown only after both listeners are attached. Each path that ends the
        // request (success, error or onDestroy) dismisses it.
        ServiceLocator.get(EntitlementPopUp.class).show(hostActivity);
        giveawayRepository.getPrize();
    }

    private void subscribeProfile(){
        // The listener stored in profileSubscription is the error listener. On failure it falls
        // back to the profile the presenter has stored, and still shows the profile page.
        profileSubscription = giveawayRepository.profileError.subscribe(new Action1<Object>() {

            @Override
            public void call(Object error) {
                profileSubscription.unsubscribe();
                profileErrorSubscription.unsubscribe();

                // Load the stored profile off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GiveawayProfile profile = giveawayRepository.getStoredProfile();
                        showProfile(profile);

                    }
                }).start();
            }
        });

        // On success, both profile subscriptions are cancelled and the returned object is cast to
        // GiveawayProfile.
        profileErrorSubscription = giveawayRepository.profileResult.subscribe(new Action1<Object>() {
            @Override
            public void call(Object profile) {
                profileSubscription.unsubscribe();
                profileErrorSubscription.unsubscribe();
                showProfile((GiveawayProfile)profile);
            }
        });

        // The token and app id come from the ContractorAssistController preferences and are passed
        // unchanged to the profile request.
        String userToken = userPreferences.getToken();
        String appId = userPreferences.getAppId();

        giveawayRepository.getProfile(userToken, appId);
    }


    private void readForceGoHomeExtra(){
        // The flag is set only when the extras exist and hold true. An absent key reads as false.
        if(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("forceToGoHomeActivity")){
            this.forceGoHome = true;
        }
    }

    // is there a custom referral code
    private void readReferralExtra(Bundle bundle){
        // A missing key keeps the previous value. For example, createReferralIntent(ctx, "ABC")
        // sets referralCode to "ABC".
        if(bundle.getString("dailyGiveawayProfileReferalCode") != null){
            this.referralCode = bundle.getString("dailyGiveawayProfileReferalCode");
        }
    }
    // Is there a referral code in the deep link query
    private void readDeepLinkReferral() {
        // Every caller gets the profile page. The referral code is replaced only when the URI has
        // a "q" query parameter, so a URI like "...?q=XYZ" sets it to "XYZ".
        currentFragmentName = "dg_profile";
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();
            String scheme = data.getQueryParameter("q");
            if (scheme != null) {
                referralCode = scheme;
            }
        }
    }

    private void showPrizes(GiveawayModels.Prizes prizes){
        // Clears any earlier arguments before new ones are set, so a stale prize list does not
        // stay in the old bundle.
        Bundle arguments = prizesFragment.getArguments();
        if (arguments != null) {
            prizesFragment.getArguments().clear();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dailyGiveawayPrizes", prizes);

        prizesFragment.setArguments(bundle);

        fragmentTransaction = fragmentManager.beginTransaction();

        // Posted to the UI thread so the swap happens there even when the prize callback arrives
        // on another thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                replaceFragment(fragmentTransaction, prizesFragment, true, "DailyGiveawayPrizesFragment", IdRes.fragmentContainer);
            }
        });
    }

    /**
     * Can be called from the background thread in the profile error path, which is why the replace
     * below is posted to the UI thread. The bundle carries the profile and the current referral
     * code.
     */
    private void showProfile(GiveawayProfile profile){
        Bundle arguments = profileFragment.getArguments();
        if (arguments != null) {
            profileFragment.getArguments().clear();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("dailyGiveawayProfile", profile);
        bundle.putSerializable("dailyGiveawayProfileReferalCode", referralCode);

        profileFragment.setArguments(bundle);

        fragmentTransaction = fragmentManager.beginTransaction();

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                replaceFragment(fragmentTransaction, profileFragment, true, "DailyGiveawayProfileFragment", IdRes.fragmentContainer);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Launches home instead of popping, for intents built with createForceGoHomeIntent(ctx,
        // true).
        if(this.forceGoHome){
            HomePageActivity.launchHome(this);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFlagChanged(Boolean aBoolean) { }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.baseInstance = this;
        this.hostActivity = this;

        userPreferences = ServiceLocator.get(ContractorAssistController.class);
        titleEnabled = false;

        baseToolbar = (Toolbar) findViewById(getToolbarId());
        setupToolbar(baseToolbar);
        setBackEnabled(true);
        fragmentManager = getSupportFragmentManager();
        giveawayRepository = ServiceLocator.get(DailyGiveawayPresenter.class);
        profileFragment = new DailyGiveawayProfileFragment();

        prizesFragment = new DailyGiveawayPrizesFragment();

        // The URI is checked in order: "dg_profile", then "GiveawayRegistration" (profile page
        // plus the "q" referral), then "dg_prizes". After those, the "currentFragment" extra is
        // used, and then readDeepLinkReferral as the fallback. A URI that contains both
        // "dg_profile" and "dg_prizes" therefore opens the profile page.
        if (getIntent().getData() != null && getIntent().getData().toString().contains("dg_profile")) {
            this.currentFragmentName = "dg_profile";
        }
        else if(getIntent().getData() != null && getIntent().getData().toString().contains("GiveawayRegistration")){
            readDeepLinkReferral();
        }
        else if (getIntent().getData() != null && getIntent().getData().toString().contains("dg_prizes")) {
            this.currentFragmentName = "dg_prizes";
        }
        else if(getIntent().getExtras() != null && getIntent().getExtras().getString("currentFragment") != null){
            this.currentFragmentName = getIntent().getExtras().getString("currentFragment");
            readReferralExtra(getIntent().getExtras());
        }
        else{
            readDeepLinkReferral();
        }

        // Runs after routing on every path, so the force-home flag works with any entry point.
        readForceGoHomeExtra();

        // Any other value from the "currentFragment" extra matches neither branch, so no request
        // is made and no page is loaded.
        if(this.currentFragmentName.equalsIgnoreCase("dg_profile")){
            // load profile fragment

            subscribeProfile();

        }
        else if(this.currentFragmentName.equalsIgnoreCase("dg_prizes")){
            // load prizes fragment

            subscribePrizes();
        }
    }

    @Override
    protected void onDestroy() {
        // A pending prize request still shows the pop-up that its callback would have dismissed.
        if (prizesSubscription != null && !prizesSubscription.isUnsubscribed()) {
            ServiceLocator.get(EntitlementPopUp.class).dismiss();
        }
        // Each of these may be null because onCreate starts at most one of the two request types.
        // The helper skips the null ones.
        unsubscribeIfSet(prizesSubscription);
        unsubscribeIfSet(prizesErrorSubscription);
        unsubscribeIfSet(profileSubscription);
        unsubscribeIfSet(profileErrorSubscription);
        super.onDestroy();
    }

    private void unsubscribeIfSet(Subscription subscription) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
