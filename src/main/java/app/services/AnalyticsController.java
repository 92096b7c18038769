package app.services;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import app.usagetracking.UsageTrackingRequestBody;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import app.util.AppUtils;

import retrofit2.Response;

import app.account.usecase.IsUserAuthenticatedUseCase;
import app.account.usecase.IsUserECommerceUseCase;
import app.account.usecase.ECommerceStatus;
import app.account.usecase.EligibilityCheck;
import app.account.usecase.UserRoleNameProvider;

import app.usagetracking.UsageArea;
import app.usagetracking.UsageTrackingForSalesforceCaseIdRequestBody;

import appbase.AppContext;

import koin.locator.ServiceLocator;

import logging.Logger;

import usage.api.UsageTrackingApi;

import app.data.BaseViewModel;
import app.data.UserSession;

import app.util.LocationTracker;

import schedulers.SchedulerProvider;

import io.reactivex.rxjava3.functions.Consumer;

public class AnalyticsController
{
    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG = "AnalyticsController";
    CompositeDisposable compositeDisposable = new CompositeDisposable();
    private AppContext context;
    public FirebaseAnalytics firebaseAnalytics;
    private UserSession userSession;
    private Logger logger;

    public AnalyticsController(AppContext context)
    {
        this.context = context;
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        userSession = ServiceLocator.get(UserSession.class);
        logger = ServiceLocator.get(Logger.class);
        // The Firebase user id is set once here; later changes to the session user are not pushed
        // unless setUserId is called again.
        String userID = ServiceLocator.get(UserSession.class).getUserId();
        firebaseAnalytics.setUserId(userID);
    }

    /**
     * Order matters: the first matching check wins, so an unauthenticated user is always "guest"
     * even if other checks would pass.
     */
    private String resolveUserType()
    {
        if (!ServiceLocator.get(IsUserAuthenticatedUseCase.class).value())
        {
            return "guest";
        }
        else if (ServiceLocator.get(IsUserECommerceUseCase.class).value())
        {
            return "ecommerce";
        }
        else if (ServiceLocator.get(ECommerceStatus.class).value())
        {
            return "web only";
        }
        else if (ServiceLocator.get(EligibilityCheck.class).invoke())
        {
            return "employee";
        }

        return "pending customer info";
    }

    private enum ScreenEvent
    {
        CA_SCREEN_VIEW,
    }

    public enum UserProperty
    {
        USER_ID,
        USER_TYPE,
        BRANCH_ID,
        REGION_CODE,
        APP_LANGUAGE,
        APP_BU,
        GPS_ENABLED,
        PUSH_NOTIFICATION_ENABLED,
        AB_GROUP,
        APP_COUNT,
        USER_ROLE,
    }

    /**
     * Creates the parameters for a usage tracking API request.
     *
     * @param usageArea String usage area.
     * @param usageType String usage type.
     * @return HashMap<String, Object>
     */
    public HashMap<String, Object> newUsageParams(String usageArea, String usageType)
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("usage_area", usageArea);
        params.put("usage_type", usageType);
        return params;
    }

    /**
     * Logs Screen View Event to Google Firebase Analytics
     *
     * @param screen String screen name
     */
    public void logScreenView(@NonNull String screen)
    {
        // Event name is the enum name lowercased, "ca_screen_view"; the default locale is used, so
        // the text depends on device locale rules.
        logScreenEvent(screen, ScreenEvent.CA_SCREEN_VIEW.name().toLowerCase(Locale.getDefault()));
    }

    /**
     * Logs a named app event (such as "Flashlight") to Firebase Analytics; the name becomes an
     * event name of letters, digits and underscores.
     */
    public void track(String name)
    {
        String eventName = name == null ? "" : name.trim().replaceAll("[^A-Za-z0-9_]", "_").toLowerCase(Locale.getDefault());
        if (!eventName.isEmpty())
        {
            firebaseAnalytics.logEvent(eventName, null);
        }
    }

    /**
     * Sends a usage event to the usage tracking API and tracks it as a page view
     * @param usageArea String usage area.
     * @param usageType String usage type.
     */
    public void logUsage(String usageArea, String usageType)
    {
        sendUsageEvent(usageArea, usageType, true);
    }

    /**
     * Sends a usage event to the usage tracking API
     * @param usageArea String usage area.
     * @param usageType String usage type.
     * @param trackPageview tracks event as webview page view event if true otherwise no page view tracking.
     */
    public void logUsageWithFlag(String usageArea, String usageType, boolean trackPageview)
    {
        sendUsageEvent(usageArea, usageType, trackPageview);
    }

    /**
     * Logs screen events
     * @param screen name to log
     * @param event name
     */
    private void logScreenEvent(@NonNull String screen, @NonNull String event)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screen);
            firebaseAnalytics.logEvent(event, bundle);
        }
        catch (Exception exception)
        {
            // Analytics failures are logged and swallowed so screen logging never throws to the
            // caller.
            logger.logError(TAG, 'e', exception.getMessage(), true);
        }
    }

    private void onUsageSuccess(Disposable subscription, Response<?> response) throws Throwable
    {
        logger.log(TAG, 'v', "onSuccess/UsageTracking");
        // Only the completed request is removed, so other requests still in flight go on.
        if (subscription != null) compositeDisposable.delete(subscription);
    }

    private void onUsageError(Disposable subscription, Throwable throwable) throws Throwable
    {
        logger.log(TAG, 'e', throwable.getMessage());
        if (subscription != null) compositeDisposable.delete(subscription);
    }

    /**
     * Sends a usage report with the given parameters and the current date
     * to the usage tracking API.
     *
     * @param params :  usage type, usage area
     */
    public void sendReport(HashMap<String, Object> params)
    {
        // Mutates the caller's map by adding the report date.
        params.put("report_date", AppUtils.formatIsoDate(context, Calendar.getInstance()));

        UsageTrackingApi usageTrackingApi = ServiceLocator.get(UsageTrackingApi.class);
        final Disposable[] subscription = new Disposable[1];
        compositeDisposable.add(subscription[0] = usageTrackingApi.postUsageMap(params)
                .subscribeOn(SchedulerProvider.io())
                .subscribe(new Consumer<Object>()
                {
                    @Override
                    public void accept(Object response) throws Throwable
                    {
                        logger.log(TAG, 'v', "onSuccess/UsageTracking");
                        if (subscription[0] != null) compositeDisposable.delete(subscription[0]);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Throwable
                    {
                        logger.log(TAG, 'e', throwable.getMessage());
                        if (subscription[0] != null) compositeDisposable.delete(subscription[0]);
                    }
                }));
    }

    /**
     * Sends feedback with case id, usage type, usage area and current date
     * to the usage tracking API.
     *
     * @param caseId String case id
     * @param usageType String Type of usage with specific feedback action
     * @param usageArea String Usage area
     */
    public void submitFeedback(String caseId, String usageType, String usageArea)
    {
        UsageTrackingForSalesforceCaseIdRequestBody request = new UsageTrackingForSalesforceCaseIdRequestBody(
                AppUtils.formatIsoDate(context, Calendar.getInstance()), usageType, usageArea, caseId);

        UsageTrackingApi usageTrackingApi = ServiceLocator.get(UsageTrackingApi.class);
        final Disposable[] subscription = new Disposable[1];
        compositeDisposable.add(subscription[0] = usageTrackingApi.postUsageResponse(request)
                .subscribeOn(SchedulerProvider.io())
                .subscribe(response -> onUsageSuccess(subscription[0], response), error -> onUsageError(subscription[0], error)));
    }

    /**
     * Add push settings screen tracking event
     *
     */
    public void trackPushTools()
    {
        // Goes through the located instance rather than this one, so the event is sent by
        // whichever controller the locator holds.
        ServiceLocator.get(AnalyticsController.class).logUsage("Push", "Tools");
    }

    /**
     * Add push settings alert tracking event
     *
     */
    public void trackPushAlert()
    {
        ServiceLocator.get(AnalyticsController.class).logUsage("Push", "Alert");
    }


    /**
     * Set the users static attributes such as user type, role, branch id, region code, preferred
     * language, applications business unit, gps enabled, push notifications enabled and AB group.
     */
    public void setUserProperties()
    {
        String userId = userSession.getUserId();
        String abGroup = "";
        // A one-character id leaves the AB group empty; otherwise the group is the last character,
        // e.g. "12345" gives "5".
        if (userId.length() > 1)
        {
            abGroup = userId.substring(userId.length() - 1);
        }
        String preferredLanguage = UserSession.mapLanguage(Locale.getDefault().getLanguage());
        String branchId = String.valueOf(ServiceLocator.get(BranchInformationController.class).getBranchId());
        String regionCode = ServiceLocator.get(BaseViewModel.class).getRegionCode(false);
        String isGpsEnabled = String.valueOf(ServiceLocator.get(LocationTracker.class).hasLocationPermission());
        String userType = resolveUserType();

        // Property keys are the enum names lowercased, e.g. "user_type".
        setUserProperty(UserProperty.USER_TYPE.name().toLowerCase(Locale.getDefault()), userType);
        setUserRole();
        setUserProperty(UserProperty.BRANCH_ID.name().toLowerCase(Locale.getDefault()), branchId);
        setUserProperty(UserProperty.REGION_CODE.name().toLowerCase(Locale.getDefault()), regionCode);
        setUserProperty(UserProperty.APP_LANGUAGE.name().toLowerCase(Locale.getDefault()), preferredLanguage);
        // Business unit and push-enabled values are fixed for every user.
        setUserProperty(UserProperty.APP_BU.name().toLowerCase(Locale.getDefault()), "EC");
        setUserProperty(UserProperty.GPS_ENABLED.name().toLowerCase(Locale.getDefault()), isGpsEnabled);
        setUserProperty(UserProperty.PUSH_NOTIFICATION_ENABLED.name().toLowerCase(Locale.getDefault()), "true");
        setUserProperty(UserProperty.AB_GROUP.name().toLowerCase(Locale.getDefault()), abGroup);
    }

    /**
     * Set user's static attributes
     *
     * @param property - User property key to track possible values delineated in UserProperty enum
     * @param value    - Value for corresponding user property
     */
    public void setUserProperty(String property, String value)
    {
        // Lowercased again so keys passed in by callers match the enum-derived form.
        firebaseAnalytics.setUserProperty(property.toLowerCase(Locale.getDefault()), value);
    }

    /**
     * Update user's type and role
     */
    public void refreshUserType()
    {
        // Recomputes only type and role; other properties keep the values from the last
        // setUserProperties call.
        setUserProperty(UserProperty.USER_TYPE.name().toLowerCase(Locale.getDefault()), resolveUserType());
        setUserRole();
    }

    public void updateUserType()
    {
        refreshUserType();
    }

    /**
     * Update user's role
     */
    private void setUserRole()
    {
        String userNameRole = ServiceLocator.get(UserRoleNameProvider.class).invoke();
        setUserProperty(UserProperty.USER_ROLE.name().toLowerCase(Locale.getDefault()), userNameRole);
    }

    private void sendUsageEvent(String usageArea, String usageType, boolean trackPageview)
    {

        // track event as webview page view event
        if (trackPageview)
        {
            // The page view is keyed on the usage type, not the area, and is logged before the
            // request is sent.
            trackWebviewScreen(usageType);
        }

        String usageDate = AppUtils.formatIsoDate(context, Calendar.getInstance());
        UsageTrackingRequestBody request = new UsageTrackingRequestBody(usageDate, usageArea, usageType);
        UsageTrackingApi usageTrackingApi = ServiceLocator.get(UsageTrackingApi.class);
        final Disposable[] subscription = new Disposable[1];
        compositeDisposable.add(subscription[0] = usageTrackingApi.postUsage(request)
                .subscribeOn(SchedulerProvider.io())
                .subscribe(new Consumer<Object>()
                {
                    @Override
                    public void accept(Object response) throws Throwable
                    {
                        logger.log(TAG, 'v', "onSuccess/UsageTracking");
                        if (subscription[0] != null) compositeDisposable.delete(subscription[0]);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Throwable
                    {
                        logger.log(TAG, 'e', throwable.getMessage());
                        if (subscription[0] != null) compositeDisposable.delete(subscription[0]);
                    }
                }));
    }

    /**
     * Tracks webview screens as page view events
     */
    private void trackWebviewScreen(@NonNull String pageViewFlag)
    {
        // Matching is case-insensitive and checked in order; anything unmatched is logged as
        // "Webview Other".
        if (UsageArea.FAQS.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("FAQs");
        }
        else if (UsageArea.CART.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Cart");
        }
        else if (UsageArea.SHOP.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Shop");
        }
        else if (UsageArea.ACCOUNT.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Account");
        }
        else if (UsageArea.PUSH.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Push");
        }
        else if (UsageArea.TERMS_OF_SERVICE.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Terms");
        }
        else if (UsageArea.PRIVACY_POLICY.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Privacy");
        }
        else if (UsageArea.ACCESSIBILITY.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview ADA");
        }
        else if (UsageArea.BANNER.getLabel().equalsIgnoreCase(pageViewFlag))
        {
            logScreenView("Webview Banner");
        }
        else
        {
            logScreenView("Webview Other");
        }
    }

}
