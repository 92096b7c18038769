/*
 * Decides where the app goes after the splash screen. onCreate applies the stored language, then
 * startAuthentication runs the account check off the main thread with a one-second delay and one
 * retry. On success, routeUser picks onboarding, upgrade or home and loads barcode rules.
 * routeToNextScreen then either starts that screen directly or first validates the stored session
 * through the controller's result and error streams. A failed account check shows a dialog whose
 * buttons restart authentication or close the activity, and nextIntent is the state shared between
 * routing and the session callbacks.
 */
package com.selveno.presentation.activity;

import com.selveno.domain.models.userInfo.ApplicationInfo;

import app.account.usecase.BooleanCallback;
import app.account.usecase.SubscriptionCompletable;
import app.account.usecase.UserTypeProvider;
import app.config.AppConfig;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.services.BarcodeRulesManager;
import app.services.UAShipController;
import app.services.ContractorAssistController;
import app.util.AppPreferences;
import app.util.AppUtils;
import app.util.ImageResourceHelper;
import app.util.MaterialDialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.es.CEdev.activities.OnboardActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selveno.presentation.activity.landingpage.HomePageActivity;

import logging.Logger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import appbase.AppContext;

import kotlin.Lazy;
import kotlin.Unit;

import analytics.Analytics;

import app.domain.LandingType;
import app.domain.UserRole;

import koin.locator.ServiceLocator;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Shown while the user's session is being validated.
 */
public class SplashActivity extends AppCompatActivity {

	private Intent nextIntent;
	private ContractorAssistController sessionManager;
	private Subscription sessionSubscription;
	private Subscription guestSubscription;
	private Activity activity;
	/**
	 * Resolved on the first getValue call, not at construction; the guest callback and push
	 * controller below work the same way.
	 */
	private Lazy<SubscriptionCompletable> accountProvider = ServiceLocator.lazyGet(SubscriptionCompletable.class);
	private Lazy<BooleanCallback> guestProvider = ServiceLocator.lazyGet(BooleanCallback.class);
	/**
	 * Holds the account-check chain, so that onDestroy can cancel it before routeUser runs on a
	 * destroyed activity.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();
	private Lazy<UAShipController> pushProvider = ServiceLocator.lazyGet(UAShipController.class);

	/**
	 * Shows the retry/cancel dialog first and then logs the error, falling back to a fixed message
	 * when the throwable has no localized text.
	 */
	private void showAuthError(Throwable err) throws Throwable {
		MaterialDialogs.showRetryDialog(activity,
				StringRes.authErrorTitle,
				StringRes.authErrorMessage,
				StringRes.authErrorRetry,
				SplashActivity.this::onRetryAuthentication,
				SplashActivity.this::onCancelAuthentication);

		ServiceLocator.get(Logger.class).logEvent(
				"checkCurrentUserAuthe", 'e',
				err.getLocalizedMessage() != null ? err.getLocalizedMessage() : "There was an error authenticating this session"
		);
	}

	/**
	 * Tags crash reports with the current user id. It then fetches settings for that user and the
	 * app's market when no settings map is stored, or when both language and market are missing.
	 * For example, a map that has a language but no market triggers no fetch.
	 */
	private void ensureLanguageSet() {
		AppPreferences mSharedPreferencesService = ServiceLocator.get(AppPreferences.class);
		Map<String, String> settings = mSharedPreferencesService.getContractorSettingsMap(SplashActivity.this);

		int userId = sessionManager.getUserId();
		FirebaseCrashlytics mFirebaseCrashlytics = ServiceLocator.get(FirebaseCrashlytics.class);
		mFirebaseCrashlytics.setUserId(String.valueOf(userId));
		if (settings == null) {
			String marketId = sessionManager.getAppId();
			sessionManager.fetchUserSettings(userId, marketId);

		} else {
			if ((settings.get("settingLanguage") == null || settings.get("settingLanguage") == null) &&
					(settings.get("settingMarket") == null || settings.get("settingMarket") == null)) {
				String marketId = sessionManager.getAppId();
				sessionManager.fetchUserSettings(userId, marketId);
			}
		}
	}

	private void loadSplashImage() {
		ImageView splashImage = (ImageView) findViewById(IdRes.splashImage);
		ImageResourceHelper.setSplashImage(splashImage, SplashActivity.this);
	}

	private void startAuthentication() {
		AppPreferences prefs = ServiceLocator.get(AppPreferences.class);
		Map<String, Object> profile = prefs.getContractorProfileMap(getApplicationContext());
		// first is read as the version-upgrade flag and second as the locale-change flag.
		Pair<Boolean, Boolean> upgradeAndLocaleFlags =
				AppUtils.checkVersionUpgrade(getApplicationContext());
		Boolean needsUpgrade = upgradeAndLocaleFlags.first;
		Boolean localeChanged = upgradeAndLocaleFlags.second;
		// A stored profile without a "user_id" entry counts as a first run, the same as having no
		// profile at all.
		final boolean needsOnboarding = profile == null || !profile.containsKey("user_id");

		// retry(1) allows a second attempt after an error, so the error path runs only if both
		// attempts fail. A successful completion is delayed one second before routing runs on the
		// main thread.
		disposables.add(accountProvider.getValue()
				.invoke()
				.subscribeOn(Schedulers.io())
				.delay(1L, TimeUnit.SECONDS)
				.retry(1L)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(() -> routeUser(needsOnboarding, needsUpgrade, localeChanged)
						, this::showAuthError));

	}

	/**
	 * Called from whichever session callback fires, so the other stream is dropped too and only
	 * one navigation happens per validation.
	 */
	private void unsubscribeAll() {
		guestSubscription.unsubscribe();
		sessionSubscription.unsubscribe();
	}

	private void closeApp() {
		finish();
	}

	/**
	 * Clears the barcode rules before routeUser reloads them, then makes sure the language
	 * settings exist.
	 */
	private void clearSession() {
		ServiceLocator.get(BarcodeRulesManager.class).clearRules();
		ensureLanguageSet();
	}

	/**
	 * Device info is resent only when the locale changed; the settings check runs in either case.
	 */
	private void handleLocaleChange(Boolean localeChanged) {
		if (localeChanged) {
			sessionManager.sendDeviceInfo(activity);
		}
		ensureLanguageSet();
	}

	private Intent createHomeIntent() {
		Intent homeIntent = new Intent(getBaseContext(), HomePageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("landingTypeKey", LandingType.HOME);
		// CLEAR_TOP removes any activities above an existing home screen in the task; the landing
		// type travels inside a nested bundle under "bundleKey".
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.putExtra("bundleKey", bundle);
		return homeIntent;
	}

	private Intent createOnboardIntent() {
		return new Intent(getBaseContext(), OnboardActivity.class);
	}

	private Intent createUpgradeIntent() {
		return new Intent(getBaseContext(), UpgradeActivity.class);
	}

	private void routeToNextScreen() {
		// A stored user id of "0" skips validation and navigates at once.
		if (!sessionManager.getStoredUserId().equals("0")) {
			// Both subscriptions are made before validateSession, so a result emitted during
			// validation reaches them.
			sessionSubscription = sessionManager.authResults.subscribe(new Action1<ApplicationInfo>() {
				@Override
				public void call(ApplicationInfo authResult) {
					SplashActivity.this.unsubscribeAll();
					Analytics.setUser(
							String.valueOf(authResult.data.userId));
					SplashActivity.this.startActivity(SplashActivity.this.nextIntent);
				}
			});
			guestSubscription = sessionManager.authErrors.subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean authError) {
					SplashActivity.this.unsubscribeAll();
					// A guest whose session fails is marked through the guest callback and sent
					// through authentication again, which recomputes the route. Any other error
					// outcome still proceeds to nextIntent.
					if (authError &&
							ServiceLocator.get(UserTypeProvider.class).invoke() == UserRole.GUEST) {
						SplashActivity.this.guestProvider.getValue().onResult(true);
						SplashActivity.this.startAuthentication();
					} else {
						SplashActivity.this.startActivity(SplashActivity.this.nextIntent);
					}
				}
			});
			sessionManager.validateSession();
		} else {
			startActivity(nextIntent);
		}
	}

	private void routeUser(boolean needsOnboarding, Boolean needsUpgrade, Boolean localeChanged) throws Throwable {
		// Onboarding takes precedence over upgrade, and upgrade over home; the first two paths
		// also reset the push controller.
		if (needsOnboarding) {
			nextIntent = createOnboardIntent();
			pushProvider.getValue().reset();
		} else if (needsUpgrade) {
			clearSession();
			pushProvider.getValue().reset();
			nextIntent = createUpgradeIntent();
		} else {
			handleLocaleChange(localeChanged);
			nextIntent = createHomeIntent();
		}
		// Rules are loaded after any clear done in clearSession, so the upgrade path starts from a
		// freshly loaded set.
		ServiceLocator.get(BarcodeRulesManager.class).loadRules();
		routeToNextScreen();
	}


	/**
	 * Bound to the retry button of the error dialog; runs the whole account check again.
	 */
	private Unit onRetryAuthentication() {
		startAuthentication();
		return null;
	}

	private Unit onCancelAuthentication() {
		closeApp();
		return null;
	}

	public void initAnalytics() {
		String userId = sessionManager.getStoredUserId();
		// Analytics is started only when the package is reported as a debug package.
		if (AppConfig.isDebugPackage(this)) {
			((AppContext) getApplication()).startAnalytics(userId);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sessionManager = ServiceLocator.get(ContractorAssistController.class);

		ServiceLocator.get(AppPreferences.class).setShouldCheckIfUserIsValid(true);

		Map<String, String> settings = ServiceLocator.get(AppPreferences.class).getContractorSettingsMap(this);
		// A missing settings map yields no locale code here, as ensureLanguageSet also handles null.
		String localeCode = settings != null ? settings.get("settingLanguage") : null;

		sessionManager.setLocale(localeCode, getBaseContext());
		setContentView(ViewIds.activitySplash);
		activity = this;
		ServiceLocator.get(Logger.class).log("SplashActivity", 'v', "Splash Activity started");

		// When isEspressoPresent reports true, neither the account check nor the routing is
		// started from here.
		if (!sessionManager.isEspressoPresent()) {
			startAuthentication();
		}


		// Runs before routeUser, because the account check completes no sooner than one second
		// later and reports through the main thread.
		sessionManager.initSession();

		initAnalytics();
		loadSplashImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disposing cancels a pending delayed completion, so no routing or dialog follows
		// destruction.
		disposables.dispose();
	}

}
