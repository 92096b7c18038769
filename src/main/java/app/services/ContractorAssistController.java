/*
 * Holds state shared by the whole process. Process start writes version and host fields into
 * AppConfig and BUConstants. The device user's id, the app id and the version numbers live in the
 * contractorAssistProfile shared preferences. RxJava subjects carry unlocks, session events and
 * the signed-in state to the screens that subscribe. Registration in fetchPrivacyPolicy stores the
 * user id; until then the id is -1 and most id-based calls skip their request. Network calls run
 * on the io scheduler and report only to logcat or to the subjects. As SessionStore, its token is
 * the stored user id, not an access token.
 */
package app.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.room.Room;

import com.es.CEdev.databases.AppDataBase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selveno.domain.models.userInfo.ApplicationInfo;
import com.selveno.domain.models.userInfo.Feedback;
import com.selveno.domain.models.userInfo.UserInfoSettings;
import com.selveno.presentation.R;
import com.urbanairship.UAirship;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.api.UserInfoApi;
import app.config.AppConfig;
import app.config.BUConstants;
import app.data.SessionStore;
import app.util.AppPreferences;
import app.util.ServerUrls;
import auth.session.SessionState;
import data.models.UnlockCatalog;
import environment.EnvironmentConfig;
import koin.locator.ServiceLocator;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * The app-wide controller of the contractor profile: it sets up the process (versions, environment
 * hosts, Firebase, Airship, PlugPDF, Crashlytics), registers the device user with the user-info
 * API and keeps its id, reports device info, preferred branch, settings, feedback and logs, and
 * carries the session events the screens listen to.
 */
public class ContractorAssistController implements SessionStore {
    private static final String TAG = "ContractorAssistController";
    /**
     * Shared preferences file that holds user_id, app_id and the version numbers; this class reads
     * it directly, while writes go through AppPreferences.
     */
    private static final String PROFILE = "contractorAssistProfile";
    /**
     * Shared preferences file whose "tools" key holds the comma-joined tool names read by
     * readBranches.
     */
    private static final String TOOLS = "recently_used_tools";
    /**
     * Supported language codes; the first entry is the fallback in getLanguageCode.
     */
    private static final String[] LANGUAGES = {"en", "fr", "es"};

    /**
     * The application context when there is one, so this long-lived controller does not keep an
     * activity alive.
     */
    private final Context context;

    /**
     * The app's Room database (legacy warranty claims, scan lists).
     */
    public AppDataBase database;

    /**
     * Set once the rate-app dialog has been built in this process.
     */
    public boolean pending = false;

    /** Emits when the list of tools changes (a feature was unlocked). */
    public PublishSubject<Object> startSubject = PublishSubject.create();
    /** Emits the unlock entry of a code that is known but not active yet. */
    public PublishSubject<Object> dialogSubject = PublishSubject.create();
    /** Emits when the session expired: the screens show the "session expired" dialog. */
    public PublishSubject<Object> logoutSubject = PublishSubject.create();
    /** Emits when the connection to the servers is lost: the "session inactive" dialog. */
    public PublishSubject<Object> resetSubject = PublishSubject.create();
    /** Registration of the user at the end of onboarding: result and error. */
    public PublishSubject<Object> privacyPolicyResult = PublishSubject.create();
    public PublishSubject<Object> privacyPolicyError = PublishSubject.create();
    /** The signed-in state, for the screens that show prices and stock only to a signed-in user. */
    public BehaviorSubject<Boolean> loginStateSubject = BehaviorSubject.create();
    /**
     * These three are BehaviorSubjects, so a late subscriber gets the last value set by
     * setUserLoggedIn; before the first call they emit nothing.
     */
    public BehaviorSubject<Boolean> notificationSubject = BehaviorSubject.create();
    public BehaviorSubject<Boolean> pricingStateSubject = BehaviorSubject.create();
    /** The outcome of validateSession: the user's record, or an error flag. */
    public PublishSubject<ApplicationInfo> authResults = PublishSubject.create();
    public PublishSubject<Boolean> authErrors = PublishSubject.create();

    /**
     * Make notifySessionExpired and the connectivity event emit at most once until the matching
     * clear method resets them.
     */
    private boolean logoutFlag = false;
    private boolean resetFlag = false;
    /**
     * Never null; read only for the Crashlytics customer_id key.
     */
    private String customerId = "";
    private boolean userLoggedIn = false;

    public ContractorAssistController(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Room opens the database lazily on first use, and by default it rejects queries on the
        // main thread.
        this.database = Room.databaseBuilder(this.context, AppDataBase.class, "contractor_assist_db").build();
    }

    /**
     * Looked up on every call rather than kept, so each call uses whatever instance ServiceLocator
     * holds at that moment.
     */
    private AppPreferences preferences() {
        return ServiceLocator.get(AppPreferences.class);
    }

    private UserInfoApi userInfoApi() {
        return ServiceLocator.get(UserInfoApi.class);
    }

    // --- process start ---

    /**
     * Copies the installed package's version and the device model into AppConfig.
     */
    public void setVersionConstants() {
        try {
            // A null versionName leaves AppConfig.appVersion unchanged. A missing package only
            // logs, and the SDK, model, device id and locale below are still set.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info.versionName != null) {
                AppConfig.appVersion = info.versionName;
            }
            AppConfig.buildNumber = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "setVersionConstants: " + e.getMessage());
        }
        AppConfig.sdkVersion = Build.VERSION.SDK_INT;
        AppConfig.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        // getAppId saves the Android id on its first call, so this step also stores app_id.
        AppConfig.deviceId = getAppId();
        AppConfig.locale = Locale.getDefault().toString();
    }

    /**
     * Picks the environment (the debug package may choose one in the debug panel; a release build
     * always uses production) and points every host at it.
     */
    public void configureEnvironment(boolean isDebugPackage) {
        String environment = EnvironmentConfig.PRODUCTION;
        if (isDebugPackage) {
            environment = preferences().getEnvironment(context);
        }
        AppConfig.buildType = isDebugPackage ? "debug" : "release";
        applyEnvironment(environment);
    }

    /**
     * Applies the environment chosen in the debug panel.
     */
    public void refreshEnvironment() {
        applyEnvironment(preferences().getEnvironment(context));
    }

    private void applyEnvironment(String environment) {
        String base = EnvironmentConfig.PRODUCTION.equalsIgnoreCase(environment)
                ? ServerUrls.productionBaseUrl() : ServerUrls.stagingBaseUrl();
        // Any environment other than production, in any letter case, selects staging. A base
        // ending in "/" gives a host without that slash, while baseUrl and the API fields keep the
        // base unchanged.
        String host = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        AppConfig.environmentName = environment;
        AppConfig.baseUrl = base;
        AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL = host;
        AppConfig.AZURE_CURRENT_BASE_URL = base;
        BUConstants.BU_SPECIFIC_CURRENT_API = base;
        // Runs last, after every AppConfig and BUConstants host field already points at the new
        // base.
        EnvironmentConfig.apply(environment, base);
    }

    /**
     * True when the process runs under Espresso instrumentation, which skips the third-party setup.
     */
    public boolean isEspressoPresent() {
        try {
            Class.forName("androidx.test.espresso.Espresso");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Refreshes the stored preferred branch from the branch API, so the home page starts with its
     * current details.
     */
    public void storeBranches() {
        String branchId = preferences().getMyBranchId(context);
        // An empty value or "-1" means no preferred branch, so no request is made.
        if (branchId != null && !branchId.isEmpty() && !branchId.equals("-1")) {
            ServiceLocator.get(BranchInformationController.class).requestPreferredBranch(branchId);
        }
    }

    /**
     * Makes sure Firebase is initialised and applies the analytics and crash-report switches.
     */
    public void checkFirebaseSetup() {
        try {
            // Initialisation runs only when no Firebase app exists. The second check skips the
            // collection switches if initialisation still left no app.
            if (FirebaseApp.getApps(context).isEmpty()) {
                FirebaseApp.initializeApp(context);
            }
            if (!FirebaseApp.getApps(context).isEmpty()) {
                FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(AppConfig.analyticsEnabled);
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(AppConfig.crashReportingEnabled);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "checkFirebaseSetup: " + e.getMessage());
        }
    }

    /**
     * Older versions stored the app version as one "app_version" string; it is split into the
     * major, minor and patch numbers that the upgrade check reads.
     */
    public void migrateLegacyVersion() {
        Map<String, ?> profile = context.getSharedPreferences(PROFILE, 0).getAll();
        Object legacy = profile.get("app_version");
        // Runs once: it is skipped as soon as major_version exists. Example: "4.12.3" stores 4, 12
        // and 3, then the legacy key is removed.
        if (legacy instanceof String && !profile.containsKey("major_version")) {
            int[] numbers = parseVersion((String) legacy);
            preferences().saveAppVersionNumbers(context, numbers[0], numbers[1], numbers[2]);
            context.getSharedPreferences(PROFILE, 0).edit().remove("app_version").apply();
        }
    }

    /**
     * Initialises the PDF viewer off the main thread.
     */
    public void initPlugPdfAsync() {
        // A named background thread; errors are only logged, and nothing here waits for the thread
        // to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.epapyrus.plugpdf.core.PlugPDF.init(context, context.getString(R.string.plugpdf_license_key));
                } catch (Exception e) {
                    Log.e(TAG, "initPlugPdfAsync: " + e.getMessage());
                }
            }
        }, "plugpdf-init").start();
    }

    public void initAirship(Application application) {
        UAirship airship = UAirship.takeOff(application);
        // A user who consented at the end of onboarding (which stores the app version) has push
        // turned on in every later start too.
        if (context.getSharedPreferences(PROFILE, 0).contains("major_version")) {
            UAShipController pushController = ServiceLocator.get(UAShipController.class);
            pushController.airship = airship;
            pushController.addUnreadListener();
        }
    }

    public void setCrashlyticsKeys() {
        try {
            FirebaseCrashlytics crashlytics = ServiceLocator.get(FirebaseCrashlytics.class);
            // Before registration the user id is "", and customer_id is "" unless setCustomerId
            // ran earlier.
            crashlytics.setUserId(getSessionUserId());
            crashlytics.setCustomKey("app_id", getAppId());
            crashlytics.setCustomKey("environment", AppConfig.environmentName);
            crashlytics.setCustomKey("app_version", AppConfig.appVersion);
            crashlytics.setCustomKey("customer_id", customerId);
            crashlytics.setCustomKey("logged_in", userLoggedIn);
        } catch (RuntimeException e) {
            Log.e(TAG, "setCrashlyticsKeys: " + e.getMessage());
        }
    }

    // --- the contractor profile ---

    /**
     * The device user's id, -1 before registration.
     */
    public int getUserId() {
        return getGlobalLocationId();
    }

    /**
     * The device user's id as text, "" before registration.
     */
    public String getSessionUserId() {
        int userId = getGlobalLocationId();
        // Example: a stored 42 gives "42", and the default -1 gives "".
        return userId < 0 ? "" : String.valueOf(userId);
    }

    /**
     * The device user's id as text, "0" before registration.
     */
    public String getStoredUserId() {
        int userId = getGlobalLocationId();
        return userId < 0 ? "0" : String.valueOf(userId);
    }

    /**
     * The device user's id as a number, -1 before registration.
     */
    public int getGlobalLocationId() {
        // Every id accessor in this class reads this key; -1 is the default when registration
        // never stored an id.
        return context.getSharedPreferences(PROFILE, 0).getInt("user_id", -1);
    }

    /**
     * The id of this installation, saved on first use.
     */
    public String getAppId() {
        // On the first call the ANDROID_ID is saved through AppPreferences and read back from this
        // file, with "" as the fallback if it is still missing.
        String appId = context.getSharedPreferences(PROFILE, 0).getString("app_id", null);
        if (appId == null) {
            preferences().saveAppId(context, Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            appId = context.getSharedPreferences(PROFILE, 0).getString("app_id", "");
        }
        return appId;
    }

    public String getAppVersion() {
        return AppConfig.appVersion;
    }

    /**
     * Stores the installed version's numbers, which the upgrade check compares with.
     */
    public void storeAppVersionFromPackage() {
        int[] numbers = parseVersion(getAppVersion());
        preferences().saveAppVersionNumbers(context, numbers[0], numbers[1], numbers[2]);
    }

    private static int[] parseVersion(String version) {
        int[] numbers = new int[3];
        // Splits on dots and hyphens. Example: "5.2.1-beta" gives 5, 2, 1, and "7.x" gives 7, 0,
        // 0, because a non-numeric part becomes 0. A null version or missing parts leave the
        // remaining numbers at 0.
        String[] parts = version == null ? new String[0] : version.split("[.\\-]");
        for (int i = 0; i < 3 && i < parts.length; i++) {
            try {
                numbers[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                numbers[i] = 0;
            }
        }
        return numbers;
    }

    /**
     * Prefix match on the lowercased input. Example: "fr_CA" gives "fr" and "EN-us" gives "en",
     * while null, "" or "de" fall back to "en".
     */
    public static String getLanguageCode(String language) {
        String code = language == null ? "" : language.toLowerCase(Locale.ROOT);
        for (String supported : LANGUAGES) {
            if (code.startsWith(supported)) {
                return supported;
            }
        }
        return LANGUAGES[0];
    }

    /**
     * This method and normalizeLanguage return exactly what getLanguageCode returns.
     */
    public static String getProductLanguage(String language) {
        return getLanguageCode(language);
    }

    public static String normalizeLanguage(String language) {
        return getLanguageCode(language);
    }

    private boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean isPushEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Registers the device user (once), then sets the preferred branch when one was found ("-1"
     * means none); privacyPolicyResult or privacyPolicyError tells onboarding it may go on.
     */
    public void fetchPrivacyPolicy(final String branchCode) {
        // Already registered: no API call is made, and the result carries the user id text, while
        // a fresh registration carries the raw response.
        if (getGlobalLocationId() >= 0) {
            updateUserPreferredBranch(branchCode);
            privacyPolicyResult.onNext(getSessionUserId());
            return;
        }
        // There is no observeOn, so onNext and onError, and with them the subscribers to both
        // subjects, run on an io thread.
        userInfoApi().createUserInfo(getAppId(), getLanguageCode(Locale.getDefault().getLanguage()), getAppVersion(),
                        "Android", Build.VERSION.RELEASE, isGpsEnabled(), isPushEnabled(), null)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendLogToServer("error", TAG, "createUserInfo failed: " + e.getMessage());
                        privacyPolicyError.onNext(e);
                    }

                    @Override
                    public void onNext(Object response) {
                        // If no id is found nothing is stored, but the branch update, which then
                        // returns early, and the result still go out.
                        Integer userId = findUserId(response);
                        if (userId != null) {
                            preferences().setUserId(context, userId);
                        }
                        updateUserPreferredBranch(branchCode);
                        privacyPolicyResult.onNext(response);
                    }
                });
    }

    /**
     * The user_id of a user-info response, at its top level or under "data".
     */
    private static Integer findUserId(Object response) {
        // Example: {"user_id": 12}, {"user_id": "12"} and {"data": {"user_id": 12}} all give 12. A
        // non-numeric string gives null without looking in data, and any value that is not a map
        // gives null.
        if (response instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) response;
            Object userId = map.get("user_id");
            if (userId instanceof Number) {
                return ((Number) userId).intValue();
            }
            if (userId instanceof String) {
                try {
                    return Integer.parseInt((String) userId);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return findUserId(map.get("data"));
        }
        return null;
    }

    /**
     * Saves the language and market the user's location agreed to, on the server and locally.
     */
    public void sendCountryAgreement(int userId, String appVersion, String language, String countryCode) {
        // Saved locally even for an unregistered user; only the server update needs a non-negative
        // id. appVersion only labels the log line.
        preferences().saveLanguageAndMarket(context, language, countryCode);
        if (userId < 0) {
            return;
        }
        userInfoApi().updateUserSettings(userId, getAppId(), language, countryCode)
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSubscriber("updateUserSettings (" + appVersion + ")"));
    }

    /**
     * Onboarding is done: the installed version is stored so that the upgrade screen does not follow.
     */
    public void finishOnboarding() {
        storeAppVersionFromPackage();
    }

    /**
     * Sends this device's details (version, OS, GPS and push state) to the user-info API through
     * the session, whose resultSubject / messageSubject tell the upgrade screen it may go on.
     */
    public void sendDeviceInfo(Activity activity) {
        String userId = getSessionUserId();
        if (userId.isEmpty()) {
            return;
        }
        ServiceLocator.get(app.data.BaseViewModel.class).saveUserProfile(getAppId(), getLanguageCode(Locale.getDefault().getLanguage()),
                getAppVersion(), "Android", Build.VERSION.RELEASE, isGpsEnabled(), isPushEnabled(), null, userId);
    }

    public void updateUserPreferredBranch(String branchId) {
        int userId = getGlobalLocationId();
        // Skipped for a missing branch, for "-1" and for an unregistered user.
        if (branchId == null || branchId.isEmpty() || branchId.equals("-1") || userId < 0) {
            return;
        }
        userInfoApi().updatePreferredBranch(getAppId(), branchId, userId)
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSubscriber("updatePreferredBranch"));
    }

    public void postUserFeedback(String message, String email, Integer rating, String sourcePage, String phone,
                                 String firstName, String lastName, String accountNumber, String regionCode) {
        int userId = getGlobalLocationId();
        Feedback feedback = new Feedback();
        // An unregistered user sends a null userId rather than -1.
        feedback.userId = userId < 0 ? null : userId;
        feedback.emailAddress = email;
        feedback.comment = message;
        feedback.rating = rating;
        feedback.viewName = sourcePage;
        feedback.userPhoneNumber = phone;
        feedback.firstName = firstName;
        feedback.lastName = lastName;
        feedback.erpAccountNumber = accountNumber;
        feedback.regionCode = regionCode;
        userInfoApi().submitFeedback(feedback)
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSubscriber("submitFeedback"));
    }

    /**
     * Sends one log line to the server log; failures are only written to logcat.
     */
    public void sendLogToServer(String level, String area, String message) {
        // The try catches only failures while building the call. Errors from the request itself
        // reach LoggingSubscriber, which labels them postLog.
        try {
            userInfoApi().postLog(level, area, message)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new LoggingSubscriber(null));
        } catch (RuntimeException e) {
            Log.e(TAG, "sendLogToServer: " + e.getMessage());
        }
    }

    /**
     * Shows a message for the user on the main thread.
     */
    public void setUserAppId(final String message) {
        // Posting to the main looper lets callers on io threads show the toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setCustomerId(String customerId) {
        // null becomes "" so the Crashlytics key is never null.
        this.customerId = customerId == null ? "" : customerId;
    }

    public void setUserLoggedIn(boolean loggedIn) {
        this.userLoggedIn = loggedIn;
        // All three subjects get the same value, so each group of screens can follow its own
        // stream.
        loginStateSubject.onNext(loggedIn);
        notificationSubject.onNext(loggedIn);
        pricingStateSubject.onNext(loggedIn);
    }

    // --- the session at start (splash) ---

    /**
     * Fetches the language and market saved for the user and stores them.
     */
    public void fetchUserSettings(int userId, String appId) {
        if (userId < 0) {
            return;
        }
        userInfoApi().getUserSettings(userId, appId)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserInfoSettings>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "getUserSettings failed: " + e.getMessage());
                    }

                    @Override
                    public void onNext(UserInfoSettings settings) {
                        // Null settings or data leave the stored language and market unchanged.
                        if (settings != null && settings.data != null) {
                            preferences().saveLanguageAndMarket(context, settings.data.appLanguage, settings.data.appMarket);
                        }
                    }
                });
    }

    /**
     * Applies the user's chosen language to the app's resources; null keeps the device language.
     */
    public void setLocale(String localeCode, Context context) {
        if (localeCode == null || localeCode.isEmpty()) {
            return;
        }
        // Changes the process-wide default locale as well as the given context's resources.
        Locale locale = new Locale(localeCode);
        Locale.setDefault(locale);
        android.content.res.Configuration configuration = new android.content.res.Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Counts this launch for the registered user.
     */
    public void initSession() {
        // Unregistered users are not counted.
        String userId = getSessionUserId();
        if (userId.isEmpty()) {
            return;
        }
        userInfoApi().incrementLaunchCount(userId, getAppId())
                .subscribeOn(Schedulers.io())
                .subscribe(new LoggingSubscriber("incrementLaunchCount"));
    }

    /**
     * Checks the stored user against the server: the user's record on authResults, or true on
     * authErrors when it cannot be had.
     */
    public void validateSession() {
        // Before registration getStoredUserId sends "0". Unlike the other calls here, the result
        // is delivered on the main thread.
        userInfoApi().getApplicationInfo(getStoredUserId(), getAppId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ApplicationInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        authErrors.onNext(Boolean.TRUE);
                    }

                    @Override
                    public void onNext(ApplicationInfo applicationInfo) {
                        // A response without data counts as an error, the same as a failed
                        // request.
                        if (applicationInfo != null && applicationInfo.data != null) {
                            authResults.onNext(applicationInfo);
                        } else {
                            authErrors.onNext(Boolean.TRUE);
                        }
                    }
                });
    }

    // --- features and tools ---

    /**
     * The unlock entry of a home module, null when the module is not gated.
     */
    public UnlockCatalog.UnlockEntry getSettingsFlag(String moduleName) {
        UnlockCatalog catalog = preferences().getHiddenModules(context);
        return catalog == null ? null : catalog.findEntry(moduleName);
    }

    /**
     * An unlock code typed in search ("?CODE?"): an active entry becomes visible and the tools
     * are refreshed; a known but inactive one is reported on dialogSubject.
     */
    public boolean enableFeature(String code) {
        // With no stored catalog every code counts as unknown. The visible flag is set on the
        // entry held inside catalog, so saving the catalog keeps it.
        UnlockCatalog catalog = preferences().getHiddenModules(context);
        UnlockCatalog.UnlockEntry entry = catalog == null ? null : catalog.findEntry(code);
        if (entry == null) {
            return false;
        }
        if (!entry.active) {
            dialogSubject.onNext(entry);
            return false;
        }
        entry.visible = true;
        preferences().saveHiddenModules(context, catalog);
        startSubject.onNext(entry);
        return true;
    }

    /**
     * The tool names of the tools card, in order; the default set is stored on first use. Tools
     * hidden behind an unlock code that is not visible yet are left out.
     */
    public List<String> readBranches(Context context) {
        // The context parameter hides the field, so the caller's context supplies both the
        // preferences and the strings.
        String stored = context.getSharedPreferences(TOOLS, 0).getString("tools", null);
        if (stored == null) {
            ArrayList<String> defaults = new ArrayList<>(Arrays.asList(
                    context.getString(R.string.tool_barcode),
                    context.getString(R.string.branch_lookup),
                    context.getString(R.string.calculator),
                    context.getString(R.string.flashlight),
                    context.getString(R.string.express_order),
                    context.getString(R.string.warranty),
                    context.getString(R.string.documents),
                    context.getString(R.string.parts_list),
                    context.getString(R.string.material_requisition),
                    context.getString(R.string.tool_invoice)));
            // The defaults are saved and then joined with commas locally, in the same format the
            // split below expects.
            preferences().saveRecentlyUsedTools(context, defaults);
            stored = android.text.TextUtils.join(",", defaults);
        }
        UnlockCatalog catalog = preferences().getHiddenModules(context);
        List<String> tools = new ArrayList<>();
        for (String tool : stored.split(",")) {
            if (tool.isEmpty()) {
                continue;
            }
            UnlockCatalog.UnlockEntry entry = catalog == null ? null : catalog.findEntry(tool);
            // Tools with no unlock entry always show; gated tools show only after enableFeature
            // made them visible. Empty pieces from ",," or a trailing comma are skipped.
            if (entry == null || entry.visible) {
                tools.add(tool);
            }
        }
        return tools;
    }

    // --- session events and tokens ---

    public void clearLogoutFlag() {
        // Lets the next notifySessionExpired emit again.
        logoutFlag = false;
    }

    public void clearResetFlag() {
        resetFlag = false;
    }

    /**
     * The servers cannot be reached: the "session inactive" dialog is shown once until the flag is
     * cleared by the next connection attempt.
     */
    public void triggerBroadCastNotNetworKConnectivityEvent() {
        // Example: three failures in a row emit once; after clearResetFlag, the next failure emits
        // again.
        if (!resetFlag) {
            resetFlag = true;
            resetSubject.onNext(Boolean.TRUE);
        }
    }

    /**
     * The session could not be renewed: the "session expired" dialog is shown once until the flag
     * is cleared.
     */
    public void notifySessionExpired() {
        if (!logoutFlag) {
            logoutFlag = true;
            logoutSubject.onNext(Boolean.TRUE);
        }
    }

    /**
     * The Authorization header from the cached access token, null when there is none.
     */
    public String getBearerHeader() {
        String token = ServiceLocator.get(SessionState.class).getCachedAccessToken();
        // Example: the token "abc" gives "Bearer abc", while null or "" gives null.
        return token == null || token.isEmpty() ? null : "Bearer " + token;
    }

    /**
     * The Authorization header from a fresh token (signed-in user or guest).
     */
    public io.reactivex.rxjava3.core.Single<String> getBearerToken(boolean connected) {
        // Offline, the call fails at once with ConnectException and never touches the session.
        if (!connected) {
            return io.reactivex.rxjava3.core.Single.error(new java.net.ConnectException("No Internet Connection"));
        }
        return ServiceLocator.get(SessionState.class).getToken()
                .map(token -> "Bearer " + token)
                .doOnError(error -> {
                    // Connection errors pass through without the expired dialog. Any other token
                    // failure counts as an expired session, and the flag limits it to one
                    // emission.
                    if (!(error instanceof java.net.ConnectException)) {
                        notifySessionExpired();
                    }
                });
    }

    /**
     * One line on the reachability of the API host, for the debug panel.
     */
    public io.reactivex.rxjava3.core.Observable<String> observeStatus() {
        return io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
            // Runs on subscription, on whatever scheduler the caller chooses. Any exception,
            // including a bad URL or a 10-second timeout, becomes a status line with the error
            // message instead of an error signal.
            HttpURLConnection connection = (HttpURLConnection) new URL(BUConstants.BU_SPECIFIC_CURRENT_API).openConnection();
            try {
                connection.setRequestMethod("HEAD");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                return EnvironmentConfig.currentEnvironment + ": " + connection.getResponseCode() + " " + connection.getResponseMessage();
            } finally {
                // Disconnecting in finally releases the connection whether the response read
                // succeeds or throws.
                connection.disconnect();
            }
        }).onErrorReturn(error -> EnvironmentConfig.currentEnvironment + ": " + error.getMessage());
    }

    // --- SessionStore: the device user's id ---

    @Override
    public io.reactivex.rxjava3.core.Single<String> observeToken() {
        // fromCallable waits until subscription to read the id, so it sees a registration made
        // after this call.
        return io.reactivex.rxjava3.core.Single.fromCallable(this::getToken);
    }

    /**
     * The device user's id, "0" before registration (the push tags bucket users by its last digit).
     */
    @Override
    public String getToken() {
        return getStoredUserId();
    }

    @Override
    public boolean isTokenValid() {
        // Valid means registered, that is, any stored id of 0 or more.
        return getGlobalLocationId() >= 0;
    }

    /**
     * Writes the outcome of a fire-and-forget call to logcat.
     */
    private static class LoggingSubscriber extends Subscriber<Object> {
        /**
         * null marks the postLog call: its errors are still labelled, but its success is not
         * logged.
         */
        private final String call;

        LoggingSubscriber(String call) {
            this.call = call;
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, (call == null ? "postLog" : call) + " failed: " + e.getMessage());
        }

        @Override
        public void onNext(Object o) {
            if (call != null) {
                Log.d(TAG, call + " done");
            }
        }
    }
}
