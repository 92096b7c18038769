package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.selveno.domain.models.genericLayout.GenericModuleData;

import java.util.HashMap;

import app.services.FlashlightHelper;
import logging.Logger;
import app.data.BaseViewModel;
import app.domain.LandingType;
import koin.locator.ServiceLocator;
import app.account.usecase.LogoutAction;
import app.config.AppConfig;
import app.navigation2.NavigationIntents;

/**
 * Centralized utility for handling deep links and navigation from native and string-based sources.
 */
public class DeepLinkHandler {

    /**
     * Checks if the given link is a Google Play Store link.
     * @param link The string link to be checked.
     * @return True if the link is a Play Store link, false otherwise.
     */
    public static boolean isPlayStoreLink(@NonNull String link) {
        // Plain substring checks; the order of tests in routeLink decides which check wins for a
        // given link.
        return link.contains("play.google.com");
    }

    /**
     * Checks if the given link is a custom scheme deep link for the application.
     * @param link The string link to be checked.
     * @return True if the link is a custom deep link, false otherwise.
     */
    public static boolean isDeepLink(@NonNull String link) {
        // Both operands are the same test, so this is a single substring check.
        return link.contains("LaunchEC")
               || link.contains("LaunchEC");
    }

    /**
     * Checks if the given link triggers the flashlight toggle action.
     * @param link The string link to be checked.
     * @return True if it is a flashlight toggle link, false otherwise.
     */
    public static boolean isFlashlightLink(@NonNull String link) {
        return isDeepLink(link) && link.contains("Flashlight");
    }

    /**
     * Checks if the given link triggers the sign out action.
     * @param link The string link to be checked.
     * @return True if it is a sign out link, false otherwise.
     */
    public static boolean isSignOutLink(@NonNull String link) {
        return isDeepLink(link) && link.contains("SignOut");
    }

    /**
     * Open a custom deep link through an Intent.
     *
     * @param link The deep link string.
     * @param activity The current activity.
     */
    public static void openDeepLink(@NonNull String link, @NonNull Activity activity) {
        // Any launch failure is logged and swallowed, so callers get no signal.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ServiceLocator.get(Logger.class).log("launchDeepLink", 'e', "Can not launch deeplink = " + link);
        }
    }

    /**
     * Routes a raw string link to its appropriate handler.
     *
     * @param activity The current activity.
     * @param link The string link to be handled.
     * @param appName Not used.
     */
    public static void routeLink(@NonNull Activity activity, @NonNull String link, @NonNull String appName) {

        Bundle bundle = new Bundle();

        if (isDeepLink(link)) {
            if (link.contains("DynamicPages")) {
                // A missing viewpage or title puts null in the bundle.
                HashMap<String,String> params = AppUtils.parseQueryParams(link);

                String type = params.get("viewpage");
                String title = params.get("title");
                bundle.putString("dynamicTypeKey",type);
                bundle.putString("dynamicTitleKey",title);

                Intent intent = ServiceLocator.get(NavigationIntents.class).createDynamicPageIntent(activity);
                startWithBundle(intent, bundle, LandingType.DYNAMIC, activity);
                return;
            } else if (isSignOutLink(link)) {
                logOut();
            }else if (isFlashlightLink(link)) {
                toggleFlashlight(activity.getApplicationContext());
            }
            else {
                openDeepLink(link, activity);
            }
        } else if (isPlayStoreLink(link)) {
            openPlayStore(activity);
        } else if (link.contains("http://") || link.contains("https://")) {
            String urlRedirect =ServiceLocator.get(BaseViewModel.class).resolveRedirect(link);
            Intent launchIntent = ServiceLocator.get(NavigationIntents.class).createWebViewIntent(activity.getApplicationContext());
            launchIntent.putExtra("urlString", link);
            launchIntent.putExtra("urlRedirect", urlRedirect);
            launchIntent.putExtra("source", "card webview");
            activity.startActivity(launchIntent);
        }
    }

    /**
     * Opens a link from a screen: in-app links, the Play Store and web pages, as routeLink does.
     */
    public static void open(@NonNull Activity activity, @NonNull String link, @NonNull String appName) {
        routeLink(activity, link, appName);
    }

    public static void open(@NonNull Activity activity, @NonNull String link) {
        routeLink(activity, link, "");
    }

    /**
     * Routes a native GenericModuleData object.
     * Handles authentication checks if the link is an Authentication deep link.
     *
     * @param activity The current activity.
     * @param module The module data to be routed.
     * @param appName The name of the application.
     */
    public static void routeModuleData(@NonNull Activity activity, @NonNull GenericModuleData module, @NonNull String appName) {
        // Only the exact scheme plus "://Authentication" link, ignoring case, goes through the
        // auth check.
        if (module.link.equalsIgnoreCase(AppConfig.urlScheme + "://Authentication")) {
            AuthNavigator.checkAuth(activity);
        } else {
            routeModule(activity, module, appName);
        }
    }

    /**
     * Helper method to route a module by delegating to the link string handler.
     *
     * @param activity The current activity.
     * @param module The module data object.
     * @param appName The name of the application.
     */
    public static void routeModule(Activity activity, GenericModuleData module, String appName) {
        routeLink(activity, module.link, appName);
    }

    /**
     * Opens the Google Play Store page for the application.
     * If the Play Store is not installed, it opens the web version of the Play Store.
     *
     * @param activity The current activity.
     */
    public static void openPlayStore(@NonNull Activity activity) {
        try {
            String appUrl = ServiceLocator.get(AppPreferences.class).getAppUrlMarket(activity);
            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
            // Pinned to the Play Store package, so the catch branch runs when that app is not
            // installed.
            storeIntent.setPackage("com.android.vending");
            activity.startActivity(storeIntent, Bundle.EMPTY);
        } catch (ActivityNotFoundException e) {
            // Fallback to web browser if Play Store app is unavailable
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.es.ECM")), Bundle.EMPTY);
        }
    }

    /**
     * Opens an external URL in a web browser.
     *
     * @param activity The current activity.
     * @param url The URL string to open.
     */
    public static void openExternalUrl(@NonNull Activity activity, @NonNull String url) {
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(webIntent);
    }

    /**
     * Handles opening a URL from a banner using the web view intent.
     *
     * @param activity The current activity.
     * @param urlString The URL string from the banner.
     */
    public static void openBannerUrl(@NonNull Activity activity, @NonNull String urlString) {
        NavigationIntents navIntents = ServiceLocator.get(NavigationIntents.class);
        Intent webViewIntent = navIntents.createWebViewIntent(activity.getApplicationContext());
        webViewIntent.putExtra("urlString", urlString);
        webViewIntent.putExtra("source", "Banner");
        activity.startActivity(webViewIntent);
    }

    /**
     * Executes the logout action.
     */
    public static void logOut() {
        ServiceLocator.get(LogoutAction.class).logout("USER LOG OUT.");
    }

    /**
     * Toggles the device flashlight (torch).
     *
     * @param context The application context.
     */
    private static void toggleFlashlight(Context context) {
        FlashlightHelper flashlightHelper = ServiceLocator.get(FlashlightHelper.class);
        boolean currentState = flashlightHelper.torchOn;
        flashlightHelper.setTorch(context.getApplicationContext(), !currentState);
    }

    /**
     * Launches the given intent with a Bundle holding the landing type.
     *
     * @param launch The intent to start.
     * @param bundle The bundle containing parameters.
     * @param landingType The landing type of the target activity.
     * @param activity The current activity.
     */
    private static void startWithBundle(Intent launch, Bundle bundle, LandingType landingType, Activity activity) {
        bundle.putSerializable("landingTypeKey", landingType);
        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launch.putExtra("bundleKey", bundle);
        activity.startActivity(launch);
    }
}
