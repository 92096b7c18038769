/*
 * Sets up the app process by starting Koin dependency injection with a fixed list of modules,
 * registering itself for activity lifecycle callbacks, and running a series of
 * ContractorAssistController setup calls. The static lastState field records the latest lifecycle
 * event across all activities. A "Stop" that is followed by a "Start" marks a return to the
 * foreground, which refreshes the home view model and the cart count. The first activity start
 * begins location tracking. onTrimMemory stops location updates only while the app is in the
 * background, so the next start can turn them on again.
 */
package com.selveno.presentation;

import app.services.BranchInformationController;
import app.services.ContractorAssistController;
import app.services.ProductDetailsController;
import app.util.LocationTracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.selveno.presentation.activity.landingpage.HomePageActivity;

import app.di2.KoinStarter;

import java.util.Arrays;

import appbase.AppContext;

import app.data.BaseViewModel;

import koin.locator.ServiceLocator;

import org.koin.core.module.Module;
import app.di4.ProductSearchModule;
import app.di5.AppModules;
import renrelix.PaymentModules;
import koin.KoinModules;
import app.brand.BrandRegistry;

public class ApplicationContractorAssist extends AppContext implements Application.ActivityLifecycleCallbacks {
    /**
     * Public and static so other code can read it. It is "Stop" only when the last activity to
     * stop had no other activity started or resumed after it, which means the whole app is in the
     * background.
     */
    public static String lastState = "";
    private LocationTracker locationTracker;
    private ContractorAssistController controller;
    /**
     * Keeps location tracking to one start per foreground session; onTrimMemory clears it so the
     * next onActivityStarted starts updates again.
     */
    private boolean locationStarted = false;
    /**
     * Set once per process, so later returns to the home page do not report another launch.
     */
    boolean launchReported = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files can
        // load when Koin and the controllers start.
        MultiDex.install(this);
    }

    @Override
    public void handleEvent(String event) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lastState = "Create";
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lastState = "Destroy";
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lastState = "Pause";
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        // Reported once, the first time the home page is on screen
        if (activity instanceof HomePageActivity && !launchReported) {
            analytics.Analytics.trackLaunch();
            launchReported = true;
        }
        lastState = "Resume";
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The check must read lastState before the assignment below overwrites it; "Stop" then
        // "Start" means the app has come back from the background.
        if (lastState.equals("Stop")) {
            if (activity instanceof HomePageActivity) {
                ServiceLocator.get(BaseViewModel.class).onReturnToHome();
            }
            ServiceLocator.get(ProductDetailsController.class).refreshCartItemCount();
        }
        lastState = "Start";

        // controller is assigned in onCreate, and activities only start after Application.onCreate
        // returns, so it is not null here.
        if (!locationStarted && !controller.isEspressoPresent()) {
            // The tracker is fetched and attached only to the first activity that starts; later
            // restarts after onTrimMemory reuse the same tracker and activity.
            if (locationTracker == null) {
                locationTracker = ServiceLocator.get(LocationTracker.class);
                locationTracker.attachActivity(activity);
                ServiceLocator.get(BranchInformationController.class).startLocationUpdates(activity);
                locationTracker.getLastLocation();
            }
            // Set on every start, including restarts after onTrimMemory, just before the settings
            // check runs.
            locationTracker.settingsDenied = true;
            locationTracker.checkSettingsAndStartUpdates();
            locationStarted = true;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Another activity already started or resumed means the app is still in the foreground.
        if (!lastState.equals("Start") && !lastState.equals("Resume")) {
            // Example: when A opens B, B starts and resumes before A stops, so lastState stays
            // "Resume" and only a real move to the background records "Stop".
            lastState = "Stop";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Koin has to start before any ServiceLocator.get call, including the controller lookup
        // below and the lifecycle callbacks.
        KoinStarter.startKoin(this, Arrays.asList(new Module[]{
                ProductSearchModule.productSearchModule,
                startup.StartupModules.startupModule,
                app.di6.AppModule.appModule,
                AppModules.coreModule,
                AppModules.networkModule,
                AppModules.storageModule,
                AppModules.repositoryModule,
                PaymentModules.dataModule,
                PaymentModules.viewModelModule,
                PaymentModules.repositoryModule,
                PaymentModules.useCaseModule,
                di.modules.AppModules.appModule,
                di.modules.AppModules.dataModule,
                di.modules.AppModules.domainModule,
                di.modules.AppModules.viewModelModule,
                KoinModules.coreModule,
                KoinModules.authModule,
                KoinModules.paymentModule,
                KoinModules.sessionModule,
                BrandRegistry.primaryBrand,
                BrandRegistry.secondaryBrand,
                BrandRegistry.tertiaryBrand,
                BrandRegistry.quaternaryBrand
        }));

        // Registered after Koin starts, so the callbacks can resolve LocationTracker and the
        // controllers.
        registerActivityLifecycleCallbacks(this);

        controller = ServiceLocator.get(ContractorAssistController.class);
        controller.setVersionConstants();
        controller.configureEnvironment(app.config.AppConfig.isDebugPackage(this.getApplicationContext()));

        // When isEspressoPresent returns true, these setup steps are skipped, and
        // onActivityStarted never starts location tracking.
        if (!controller.isEspressoPresent()) {
            controller.storeBranches();
            controller.checkFirebaseSetup();
            controller.migrateLegacyVersion();
            controller.initPlugPdfAsync();
            controller.initAirship(this);
            controller.setCrashlyticsKeys();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        // Updates are removed only in the background state. Clearing locationStarted lets the next
        // foreground start turn them on again.
        if (ApplicationContractorAssist.lastState.equals("Stop") && locationTracker != null) {
            locationTracker.removeUpdates();
            locationStarted = false;
        }
        super.onTrimMemory(level);
    }
}
