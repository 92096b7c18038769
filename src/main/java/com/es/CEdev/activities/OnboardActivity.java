/*
 * Walks a new user through a three-page onboarding pager: pick a location by GPS or by postal
 * code, turn on notifications, then go to the landing screen. The onboardingSteps field acts as a
 * state machine: both button listeners switch on it, and accessUserLocation, zipCodePostalCellTest
 * and thirdPage each advance it and relabel the buttons. Results come back through rx subjects on
 * controllers taken from the service locator. The branch, geocode, push-registration and
 * privacy-policy callbacks each drop both halves of their subscription pair on the first answer.
 * The branch lookup fills branchCode and the coordinates, which the privacy-policy fetch and the
 * country agreement read after push registration succeeds.
 */
package com.es.CEdev.activities;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.EntitlementPopUp;
import app.services.SearchController;
import app.services.UAShipController;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.data.BaseViewModel;
import app.giveaway.ui.OnboardingPagerAdapter;
import app.navigation2.NavigationIntents;
import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;
import app.util.LocationTracker;
import app.util.PermissionChecker;

import com.es.CEdev.coreFragments.componentFragments.OnboardingPageFragment;
import com.google.android.material.tabs.TabLayout;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import data.models.GeocodeResponse;

import rx.functions.Action1;

import network.NetworkChecker;

import analytics.Analytics;

import app.domain.Brand2;
import app.domain.LandingType;
import enums.OnboardingStep;

import koin.locator.ServiceLocator;

import rx.Subscription;

import app.config.AppConfig;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnboardActivity extends AppCompatActivity {

    private LinearLayout noConnectivityLinearLayout;
    private RelativeLayout noConnectivityRelativeLayout;
    private TextView noConnectivityTV;
    private TextView tryAgainText;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout statusPopupLayout;
    private ImageButton closePopupLayout;
    private TextView textStatusPopUp;
    private EntitlementPopUp entitlementPopup;

    private BaseViewModel viewModel;

    private BranchInformationController branchInformationHandler;
    private Subscription branchSubscription;
    private Subscription branchErrorSubscription;
    private Subscription geocodeSubscription;
    private Subscription geocodeErrorSubscription;

    private ContractorAssistController onboardingHandler;
    private Subscription privacyPolicySubscription;
    private Subscription privacyPolicyErrorSubscription;
    private Subscription registrationSubscription;
    private Subscription registrationErrorSubscription;


    private LocationTracker locationTracker;
    /**
     * Holds this activity and is passed wherever an Activity or context is needed: permission
     * requests, the entitlement popup, image loading, preferences and launching the landing
     * screen.
     */
    private Activity OnboardActivity;
    /**
     * Stays null until a branch answer arrives. It becomes the branch id on success, or "-1" when
     * no branch is found or the postal code is skipped. registerPushSuccessfulCallback reads it
     * through String.valueOf, so a null here reaches fetchPrivacyPolicy as the text "null".
     */
    private String branchCode;
    /**
     * Position from the GPS fix or the geocoded postal code. Both stay 0.0 when neither path set
     * them, and sendCountryAgreement derives the country code from them.
     */
    private double latitude, longitude;

    EditText edtCodePostal;
    Button btnOnLocation;
    Button btnZip;
    /**
     * Set to true only in locationAccessGiven. getBranchInformationSuccessfulCallback looks up a
     * branch from the last GPS fix only while this is true.
     */
    boolean locationOn = false;
    private PermissionChecker permissionChecker;
    private OnboardingPagerAdapter onboardingAdapter;
    private Subscription getLocationErrorSubscription;
    private Subscription locationNeedsConsentSubscription;
    /**
     * Current step, which decides what each button does. It moves FIRST_PAGE, then
     * SECOND_PAGE_GPS, optionally SECOND_PAGE_ZIPCODE, then THIRD_PAGE.
     */
    OnboardingStep onboardingSteps = OnboardingStep.FIRST_PAGE;
    /**
     * Exists only between onResume and onPause.
     */
    private Subscription connectivityObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(ViewIds.activity_onboard);

        OnboardActivity = this;

        onboardingHandler = ServiceLocator.get(ContractorAssistController.class);
        locationTracker = ServiceLocator.get(LocationTracker.class);
        permissionChecker = ServiceLocator.get(PermissionChecker.class);
        entitlementPopup = ServiceLocator.get(EntitlementPopUp.class);
        viewModel = ServiceLocator.get(BaseViewModel.class);
        branchInformationHandler = ServiceLocator.get(BranchInformationController.class);

        // Must run after setContentView, because it looks up every view by id and attaches the
        // button and key listeners.
        initViewComponents();

        onboardingAdapter = new OnboardingPagerAdapter(this, getSupportFragmentManager());

        tabLayout = (TabLayout) findViewById(IdRes.tab_layout);
        viewPager = (ViewPager) findViewById(IdRes.view_pager);
        viewPager.setAdapter(onboardingAdapter);

        // Consuming every touch disables swiping, so pages change only through
        // moveToNextOnboardingPage when a step advances.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Builds the tabs from the pager's pages so the tabs follow its position.
        tabLayout.setupWithViewPager(viewPager);

        AppPreferences preferences = ServiceLocator.get(AppPreferences.class);
        // Written as true each time this screen is created, using the activity as context.
        preferences.setUserFirstPermissionRequestStorage(OnboardActivity, true);

        Analytics.trackScreen("Onboarding - Intro");

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Subscribes on every resume; onPause releases it, so the connectivity banner updates only
        // while the screen is in front.
        startConnectivityListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopConnectivityListener();
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Stops the location updates started by locationAccessGiven or getLocationErrorCallback
        // once the screen leaves view.
        ServiceLocator.get(LocationTracker.class).removeUpdates();

        // accessUserLocation creates both subscriptions together, so both are non-null once the
        // first page is passed. Before that, neither exists and nothing is dropped.
        if (locationNeedsConsentSubscription != null && getLocationErrorSubscription != null) {
            locationNeedsConsentSubscription.unsubscribe();
            getLocationErrorSubscription.unsubscribe();
        }
    }

    private void initViewComponents() {

        edtCodePostal = (EditText) findViewById(IdRes.edt_code_postal);
        // Every brand except Brand2.CE gets a numeric keyboard. Brand2.CE keeps the text keyboard,
        // which the letters in a Canadian postal code need.
        if (!AppConfig.brand.equals(Brand2.CE.toString())) {
            edtCodePostal.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        edtCodePostal.setOnKeyListener(codePostalKeyListener);

        btnOnLocation = (Button) findViewById(IdRes.btn_on_location);
        btnOnLocation.setOnClickListener(onClickLocation);
        // The starting description matches the first page; accessUserLocation and thirdPage
        // replace it as the steps advance.
        btnOnLocation.setContentDescription(getApplicationContext().getString(StringRes.onboard_next_description));

        btnZip = (Button) findViewById(IdRes.btn_zip);
        btnZip.setOnClickListener(onClickZip);

        textStatusPopUp = (TextView) findViewById(IdRes.text_status_pop_up);
        statusPopupLayout = (LinearLayout) findViewById(IdRes.status_popup_layout);
        closePopupLayout = (ImageButton) findViewById(IdRes.close_popup_layout);
        closePopupLayout.setOnClickListener(closePopupListener);

        noConnectivityLinearLayout = (LinearLayout) findViewById(IdRes.no_connectivity_linear_layout);
        noConnectivityRelativeLayout = (RelativeLayout) findViewById(IdRes.no_connectivity_relative_layout);
        noConnectivityTV = (TextView) findViewById(IdRes.no_connectivity_text);
        tryAgainText = (TextView) findViewById(IdRes.try_again_text);

        noConnectivityTV.setTypeface(FontLoader.getTypeface(this));
        tryAgainText.setTypeface(FontLoader.getTypeface(this));

    }

    private View.OnClickListener closePopupListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closePopupPressed();
        }
    };

    private void closePopupPressed(){
        statusPopupLayout.setVisibility(View.GONE);
    }

    /**
     * For example, from page 0 this animates to page 1. The ZIP step stays on page 1 by rewriting
     * it, and thirdPage then moves to page 2.
     */
    private void moveToNextOnboardingPage() {
        ViewPager onboardingPager = viewPager;
        int onboardingPage = onboardingPager.getCurrentItem();
        onboardingPager.setCurrentItem(onboardingPage + 1, true);
    }

    private View.OnKeyListener codePostalKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            //Consume the "enter" key
            if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Both the press and the release of Enter are consumed below, so Enter never
                // reaches the field. The keyboard is hidden only on release, so that happens once
                // per press. Every other key returns false and is typed normally.
                if (event.getAction() == KeyEvent.ACTION_UP) {

                    // Hide keyboard when the enter key is released
                    InputMethodManager imm;
                    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edtCodePostal.getWindowToken(), 0);
                }
                return true;
            }
            return false;

        }
    };

    /**
     * Accepts a US ZIP or a Canadian postal code. matches() plus the anchors require the whole
     * string to fit. "12345" and "12345-6789" pass. "A1B 2C3" and "A1B2C3" pass, since any number
     * of spaces between the halves is allowed. "a1b 2c3" fails because the letter classes are
     * uppercase and no case flag is set. "D1B 2C3" fails because the first letter must come from
     * the listed set. " 12345" and "1234" fail.
     */
    private boolean validatePostalCodeCanadaUS(String postalCode) {
        boolean isValid;
        String US_REGEX = "(^\\d{5}(-\\d{4})?$)";
        String CAN_REGEX = "(^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$)";
        String POSTAL_REGEX = (US_REGEX + "|" + CAN_REGEX);

        Pattern pattern = Pattern.compile(POSTAL_REGEX);
        Matcher matcher = pattern.matcher(postalCode);
        isValid = matcher.matches();

        return isValid;
    }

    /**
     * The privacy-policy success and error callbacks behave the same way: they stop listening and
     * finish onboarding, and neither reads its argument.
     */
    private Action1<Object> getPrivacyPolicySuccessfulCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object pushEnabledObject) {

            privacyPolicySubscription.unsubscribe();
            privacyPolicyErrorSubscription.unsubscribe();
            startHomepageActivity();

        }
    };
    private Action1<Object> getPrivacyPolicyErrorCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object errorMessage) {

            privacyPolicySubscription.unsubscribe();
            privacyPolicyErrorSubscription.unsubscribe();
            startHomepageActivity();
        }
    };

    /**
     * Push registration succeeded. The privacy-policy callbacks are attached before
     * fetchPrivacyPolicy is called, so they are in place when the answer comes. The country
     * agreement is sent right after the fetch starts, without waiting for it.
     */
    private Action1<Object> registerPushSuccessfulCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object pushEnabledObject) {

            registrationSubscription.unsubscribe();
            registrationErrorSubscription.unsubscribe();
            privacyPolicySubscription = onboardingHandler.privacyPolicyResult.subscribe(getPrivacyPolicySuccessfulCallback);
            privacyPolicyErrorSubscription = onboardingHandler.privacyPolicyError.subscribe(getPrivacyPolicyErrorCallback);
            onboardingHandler.fetchPrivacyPolicy(String.valueOf(branchCode));
            sendCountryAgreement();

        }
    };
    /**
     * A registration failure skips the privacy policy and the country agreement and goes straight
     * to the landing screen.
     */
    private Action1<Object> registerPushErrorCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object errorMessage) {

            registrationSubscription.unsubscribe();
            registrationErrorSubscription.unsubscribe();
            startHomepageActivity();

        }
    };

    /**
     * Only the first branch answer is taken. A null answer leaves branchCode and the applied
     * branch selection unchanged. A non-null answer is cast to DataBranchInformation, and its
     * branchId becomes branchCode.
     */
    private Action1<Object> getBranchSuccessfulCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object branchObject) {

            branchSubscription.unsubscribe();
            branchErrorSubscription.unsubscribe();
            if (branchObject != null) {
                DataBranchInformation dataBranchInformation = (DataBranchInformation) branchObject;
                branchCode = dataBranchInformation.branchId;
                branchInformationHandler.applyBranchSelection(dataBranchInformation);
            }
        }
    };
    /**
     * Marks the branch as "-1". Unlike getBranchInformationErrorCallback, it leaves the preferred
     * branch in the controller as it is.
     */
    private Action1<Object> getBranchErrorCallback = new Action1<Object>() {
        @SuppressLint("CommitTransaction")
        @Override
        public void call(Object errorMessage) {

            branchSubscription.unsubscribe();
            branchErrorSubscription.unsubscribe();
            branchCode = "-1";

        }
    };


    /**
     * Primary button. FIRST_PAGE turns to the location page, SECOND_PAGE_GPS asks for location
     * permission, SECOND_PAGE_ZIPCODE validates and geocodes, and THIRD_PAGE starts notification
     * registration. Any other step goes straight home.
     */
    private View.OnClickListener onClickLocation = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (onboardingSteps) {

                case FIRST_PAGE:

                    accessUserLocation();
                    break;

                case SECOND_PAGE_GPS:

                    locationPermissionAccess();
                    break;

                case SECOND_PAGE_ZIPCODE:

                    // A valid code sends the geocode request and then calls thirdPage at once, so
                    // the branch lookup finishes in the background while the notification page is
                    // shown. An invalid code shows the error popup and keeps the step.
                    String codePostal = edtCodePostal.getText().toString();
                    if (validatePostalCodeCanadaUS(codePostal)) {
                        closePopupPressed();
                        getLocationWithZipCode(edtCodePostal.getText().toString());
                        thirdPage();
                    } else {
                        displayErrorMessage(getResources().getString(StringRes.invalid_postal_code));
                    }
                    break;

                case THIRD_PAGE:

                    // The popup is shown first. Then both registration callbacks are attached,
                    // before the background thread starts reading the notification setting and
                    // passes it to the view model.
                    startContractorAssitRegisterUser();
                    registrationSubscription = viewModel.pushRegistrationResult.subscribe(registerPushSuccessfulCallback);
                    registrationErrorSubscription = viewModel.pushRegistrationError.subscribe (registerPushErrorCallback);
                    final Runnable runnable = () -> getPushNotificationStatus();
                    Thread thread = new Thread(runnable);
                    thread.start();
                    break;

                default:

                    startHomepageActivity();
                    break;
            }

        }
    };

    private View.OnClickListener onClickZip = new View.OnClickListener() {
        @Override
        public void onClick(View view) {


            // The secondary button delegates to handleNextAction, whose behaviour depends on the
            // step.
            handleNextAction();

        }
    };

    /**
     * FIRST_PAGE does the same as the primary button. SECOND_PAGE_GPS switches the same page to
     * postal-code entry. SECOND_PAGE_ZIPCODE skips: it clears the preferred branch, sets
     * branchCode to "-1" and turns to the notification page. THIRD_PAGE does nothing here, and
     * thirdPage hides this button on that page.
     */
    private void handleNextAction(){

        if (onboardingSteps.equals(OnboardingStep.FIRST_PAGE)) {
            accessUserLocation();
        }
        else if (onboardingSteps.equals(OnboardingStep.SECOND_PAGE_GPS)) {
            zipCodePostalCellTest();
        }
        else if (onboardingSteps.equals(OnboardingStep.SECOND_PAGE_ZIPCODE)){
            getBranchInformationErrorCallback();
            thirdPage();

        }

    }

    /**
     * The popup stays visible until the close button is pressed or a valid postal code is
     * submitted.
     */
    private void displayErrorMessage(String displayMessage){

        textStatusPopUp.setText(displayMessage);
        statusPopupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the GPS-based branch lookup. The branch callbacks are subscribed before the request
     * so the answer is caught, and nothing is requested unless locationOn is set.
     */
    private void getBranchInformationSuccessfulCallback(){

        branchSubscription = branchInformationHandler.preferredBranchSubject.subscribe(getBranchSuccessfulCallback);
        branchErrorSubscription = branchInformationHandler.preferredBranchErrorSubject.subscribe (getBranchErrorCallback);

        if (locationOn) {

            Location currentLocation = ServiceLocator.get(LocationTracker.class).getLastLocation();

            if (currentLocation != null) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
                // The brand is matched ignoring case. For Brand2.CE, "1HOM" is passed as the
                // fourth argument; for Brand2.HM, as the third; any other brand passes null for
                // both.
                if (Brand2.CE.toString().equalsIgnoreCase(AppConfig.brand))
                    branchInformationHandler.requestNearestBranchInRegion(latitude, longitude, null, "1HOM");
                else if (Brand2.HM.toString().equalsIgnoreCase(AppConfig.brand))
                    branchInformationHandler.requestNearestBranchInRegion(latitude, longitude, "1HOM", null);
                else
                    branchInformationHandler.requestNearestBranchInRegion(latitude, longitude, null, null);
            } else {

                // With no last fix available, the result is treated as no branch: the preferred
                // branch is cleared and branchCode becomes "-1".
                getBranchInformationErrorCallback();
            }

        }
    }

    /**
     * The no-branch outcome. It clears the controller's preferred branch and sets "-1", which
     * fetchPrivacyPolicy later receives.
     */
    private void getBranchInformationErrorCallback(){

        branchInformationHandler.clearPreferredBranch();
        branchCode = "-1";
    }

    /**
     * The coordinates are copied into this activity and into the controller's fields before the
     * any-region request. sendCountryAgreement later reads the activity's copy.
     */
    private void getBranchInformationWithParams(double latitude, double longitude){

        branchSubscription = branchInformationHandler.preferredBranchSubject.subscribe(getBranchSuccessfulCallback);
        branchErrorSubscription = branchInformationHandler.preferredBranchErrorSubject.subscribe (getBranchErrorCallback);

        this.latitude = latitude;
        this.longitude = longitude;

        branchInformationHandler.latitude = latitude;
        branchInformationHandler.longitude = longitude;

        branchInformationHandler.requestNearestBranchAnyRegion(latitude, longitude);
    }

    private void sendCountryAgreement() {

        // The language comes from the default locale's language code, for example "en", mapped by
        // getProductLanguage. The country comes from the stored coordinates, which are 0.0, 0.0
        // when no position was set.
        String productLanguage = ContractorAssistController.getProductLanguage(Locale.getDefault().getLanguage());
        String countryCode = AppUtils.getCountryCode(this.latitude, this.longitude);
        int globalLocationId = onboardingHandler.getGlobalLocationId();
        String appVersion = onboardingHandler.getAppVersion();

        onboardingHandler.sendCountryAgreement(globalLocationId, appVersion, productLanguage, countryCode);

    }

    private void startContractorAssitRegisterUser() {

        // runOnUiThread runs the block at once when called on the UI thread, as it is from the
        // click listener. Otherwise it posts the block.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                entitlementPopup.show(OnboardActivity);
            }
        });
    }

    /**
     * The progress overlay shown while onboarding waits on the branch or registration calls.
     */
    public void setOverlayVisible(Boolean visible) {
        app.base.ProgressOverlay.setVisible(this, visible);
    }

    /**
     * Finishes onboarding in the controller, enables the controller fetched here, then opens the
     * landing screen. The landing type HOME is nested in a bundle under "bundleKey" as
     * "landingTypeKey". The flags clear the task, so Back cannot return to onboarding.
     */
    private void startHomepageActivity() {

        onboardingHandler.finishOnboarding();
        ServiceLocator.get(UAShipController.class).enable();
        Intent homeIntent = ServiceLocator.get(NavigationIntents.class).getLandingIntent(getBaseContext());
        Bundle bundle = new Bundle();
        bundle.putSerializable("landingTypeKey", LandingType.HOME);
        homeIntent.putExtra("bundleKey", bundle);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        OnboardActivity.startActivityForResult(homeIntent, 0);

    }

    private void startConnectivityListener(){
        connectivityObserver = ServiceLocator.get(NetworkChecker.class).observeConnectivity(this).subscribe(connectivityListener);
    }

    private void stopConnectivityListener() {
        if(connectivityObserver != null) {
            connectivityObserver.unsubscribe();
        }
    }

    /**
     * An emission of true shows the linear layout and hides the relative layout; false does the
     * opposite. The value is cast to Boolean, so the observable must emit Boolean values.
     */
    private Action1 connectivityListener = new Action1() {
        @Override
        public void call(Object online) {
            if ((Boolean) online) {
                noConnectivityLinearLayout.setVisibility(View.VISIBLE);
                noConnectivityRelativeLayout.setVisibility(View.GONE);
            } else {
                noConnectivityLinearLayout.setVisibility(View.GONE);
                noConnectivityRelativeLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * When true, loads the check icon into the retry layout each time and brings the icon and the
     * layout to the front so they sit above the other views. When false, hides the layout.
     */
    public void onNoConnectivityRetryClicked(Boolean visibility) {

        RelativeLayout noConnectionRetryLayout = (RelativeLayout) findViewById(IdRes.no_connection_retry_layout);
        if (visibility) {

            ImageView checkIconImage = (ImageView) noConnectionRetryLayout.findViewById(IdRes.check_icon_image);
            GlideImageLoader glideImageLoader = ServiceLocator.get(GlideImageLoader.class);
            glideImageLoader.loadResourceImage(OnboardActivity, DrawableRes.check_icon, checkIconImage);

            checkIconImage.bringToFront();
            noConnectionRetryLayout.setVisibility(View.VISIBLE);
            noConnectionRetryLayout.bringToFront();

        } else {
            noConnectionRetryLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Moves from the first page to the location page and shows the secondary button as the
     * postal-code alternative. Both settings subjects are subscribed here: a status emission asks
     * for permission, and a result emission re-runs the settings check.
     */
    private void accessUserLocation(){
        Analytics.trackScreen("Onboarding - Location");
        locationNeedsConsentSubscription = ServiceLocator.get(LocationTracker.class).settingsStatusSubject.subscribe(locationNeedsConsent);
        moveToNextOnboardingPage();
        btnZip.setVisibility(View.VISIBLE);
        btnOnLocation.setText(getResources().getString(StringRes.onboard_location_button));
        btnOnLocation.setContentDescription(getApplicationContext().getString(StringRes.onboard_location_description));
        onboardingSteps = OnboardingStep.SECOND_PAGE_GPS;

        getLocationErrorSubscription = ServiceLocator.get(LocationTracker.class).settingsResultSubject.subscribe(getLocationErrorCallback);
    }

    /**
     * Any status emission, whatever its value, triggers a location permission request through this
     * activity.
     */
    private Action1 locationNeedsConsent = new Action1() {
        @Override
        public void call(Object consentNeeded) {
            permissionChecker.requestLocationPermission(OnboardActivity);
        }
    };

    /**
     * Any settings result, whose value is not read, makes the tracker check its settings and start
     * updates again.
     */
    private Action1 getLocationErrorCallback = new Action1() {
        @Override
        public void call(Object locationError) {
            locationTracker.checkSettingsAndStartUpdates();
        }
    };

    /**
     * Turns a postal code into coordinates. Both geocode callbacks are installed before the search
     * starts, and whichever fires first drops both.
     */
    private void getLocationWithZipCode(String zipCode){

        SearchController searchHandler = ServiceLocator.get(SearchController.class);
        geocodeSubscription = searchHandler.geocodeResult.subscribe(new Action1<GeocodeResponse.GeocodeResult>() {
            @Override
            public void call(GeocodeResponse.GeocodeResult zipCodeResult) {
                // The geocoder is shared (the branch lookup searches with it too): only this ZIP's
                // answer is taken.
                geocodeSubscription.unsubscribe();
                geocodeErrorSubscription.unsubscribe();
                // Every level is checked because any of them may be absent. If any is missing, the
                // result is treated as no branch.
                if ( zipCodeResult != null &&
                        zipCodeResult.geometry != null &&
                        zipCodeResult.geometry.location != null &&
                        zipCodeResult.geometry.location.latitude != null &&
                        zipCodeResult.geometry.location.longitude != null )
                 {
                    getBranchInformationWithParams(zipCodeResult.geometry.location.latitude.doubleValue(), zipCodeResult.geometry.location.longitude.doubleValue());
                } else {                                                                         // Problem determining position.
                    getBranchInformationErrorCallback();
                }
            }
        });

        // A geocode failure ends the same way as a result without coordinates.
        geocodeErrorSubscription = searchHandler.geocodeError.subscribe(new Action1() {
            @Override
            public void call(Object noResultId) {
                    geocodeSubscription.unsubscribe();
                    geocodeErrorSubscription.unsubscribe();
                    getBranchInformationErrorCallback();
            }
        });

        searchHandler.searchAddressForLatLong(zipCode);
    }

    /**
     * The notification page hides the postal field and the secondary button, leaving only the
     * primary button, which now triggers registration.
     */
    private void thirdPage() {

        Analytics.trackScreen("Onboarding - Notifications");

        moveToNextOnboardingPage();

        onboardingSteps = OnboardingStep.THIRD_PAGE;
        edtCodePostal.setVisibility(View.GONE);
        btnOnLocation.setVisibility(View.VISIBLE);
        btnOnLocation.setText(getResources().getString(StringRes.onboard_notifications_button));
        btnZip.setVisibility(View.GONE);
        btnOnLocation.setContentDescription(getApplicationContext().getString(StringRes.onboard_notifications_description));

    }

    /**
     * Does not turn the page. It rewrites page 1's fragment in place with the ZIP image and text,
     * and reuses the primary button to submit the code while the secondary button becomes the
     * skip.
     */
    private void zipCodePostalCellTest() {

        Analytics.trackScreen("Onboarding - Zip");

        OnboardingPageFragment frag  = onboardingAdapter.pages.get(1);
        frag.setImage(DrawableRes.onboard_zip_image);
        frag.setInformation(getResources().getString(StringRes.onboard_zip_page_text));
        onboardingSteps = OnboardingStep.SECOND_PAGE_ZIPCODE;
        btnZip.setText(getResources().getString(StringRes.onboard_zip_secondary_button));
        btnZip.setVisibility(View.VISIBLE);
        edtCodePostal.setVisibility(View.VISIBLE);
        btnOnLocation.setText(getResources().getString(StringRes.onboard_zip_button));

    }


    /**
     * Either the fine or the coarse location permission is enough to continue without asking.
     */
    private void locationPermissionAccess() {

        if (permissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)||
                permissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {

            locationAccessGiven();
        }
        else {                                                                           // Permission is not granted.
            permissionChecker.requestLocationPermission(OnboardActivity);
        }
    }

    /**
     * locationOn is set before the branch lookup because the lookup checks it. The page then turns
     * without waiting for the branch answer, and the lookup uses whatever last fix the tracker
     * already has.
     */
    private void locationAccessGiven() {

        ServiceLocator.get(LocationTracker.class).checkSettingsAndStartUpdates();
        locationOn = true;
        getBranchInformationSuccessfulCallback();
        thirdPage();
    }

    /**
     * Runs on the thread started by the THIRD_PAGE click. It passes whether notifications are
     * enabled for the app to the view model.
     */
    private void getPushNotificationStatus() {

        LocationTracker locationTracker = ServiceLocator.get(LocationTracker.class);
        boolean status = androidx.core.app.NotificationManagerCompat.from(this).areNotificationsEnabled();
        viewModel.setNotificationConsent(status);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 200 is handled; results for any other code are ignored.
        switch (requestCode) {

            case 200:
                if (grantResults.length > 0) {
                    // locationAccessGiven runs once, on the first granted entry, so the page
                    // turns only once.
                    for (int result : grantResults) {
                        if (result == PackageManager.PERMISSION_GRANTED) {
                            locationAccessGiven();
                            break;
                        }
                    }

                }
else {                                                                           // No access
                    // An empty result means the request was interrupted, so the user is moved to
                    // postal-code entry. A non-empty result in which every entry is denied does
                    // nothing, and the user stays on the GPS page.
                    zipCodePostalCellTest();
                }
                break;
        }
    }
}
