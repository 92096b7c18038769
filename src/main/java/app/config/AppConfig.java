package app.config;

import android.content.Context;
import android.os.Build;
import android.util.Pair;

import config.DefaultPropertySource;

/**
 * Application-level configuration flags and constants for the App module.
 */
public class AppConfig {
    /**
     * Mutable static flags shared process-wide; any writer changes behaviour for every reader,
     * with no synchronization.
     */
    public static boolean showAds = true;
    public static boolean debugLogging = false;
    public static boolean analyticsEnabled = true;

    // Simple informational fields
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static String appVersion = "3.10.0";
    /**
     * Empty string means not yet set; readers should treat it as unknown rather than a valid
     * value.
     */
    public static String deviceId = "";
    public static String accountToken = "";
    public static String locale = "";
    public static String deviceModel = "";
    /**
     * Unlike its neighbours this starts as null, so callers must null-check before using string
     * methods.
     */
    public static String buildType;
    public static String flavor = "";

    public static String environmentName = "";
    public static String apiBaseUrl = "";
    /**
     * Hosts of the commerce site, of the main REST API and of the Azure sign-in API; set for the
     * build's environment by ContractorAssistController.configureEnvironment.
     */
    public static String baseUrl = "";
    public static String BU_SPECIFIC_CURRENT_COMMERCE_URL = "";
    public static String AZURE_CURRENT_BASE_URL = "";

    public static boolean appSwitchEnabled = true;
    /**
     * Relative file names, resolved against whatever base the loading code supplies.
     */
    public static String claimFormHelpPage = "Claim_form_help.html";
    public static String termsOfUsePage = "Ductulator_Terms_Of_Use.html";

    // Image URLs
    public static String emptyJobHelperImageUrl = "http://images.example/is/image/ExampleCo/CA_EmptyJobHelper";
    public static String emptyWarehouseHelperImageUrl = "http://images.example/is/image/ExampleCo/CA_EmptyWarehouseHelper";
    /**
     * Ends with an underscore, so callers append a suffix to form the full image URL.
     */
    public static String upgradeImageUrl = "https://images.example/is/image/ExampleCo/CA_Upgrade_";

    public static String dailyGiveawayInviteImageUrl = "http://images.example/is/image/ExampleCo/CA_DG_Invite_3x?wid=98";
    public static String dailyGiveawayRulesUrl = "https://static.example/web-root/daily_giveaway/dg_rules.html";
    public static String dailyGiveawayBannerUrl = "http://images.example/is/image/ExampleCo/CA_DG_5_Registration_Banner?wid=1024";
    /**
     * The brand id is appended directly after the trailing equals sign to complete the query.
     */
    public static String smsTermsUrl = "https://static.example/web-root/legal/SMS_Terms.html?brandid="; // suffix with brand id
    /**
     * Same pattern as the SMS terms URL: the brand id must be appended.
     */
    public static String privacyPolicyUrl = "https://static.example/web-root/privacy_policy/CA_Privacy_Policy.html?brandid=";

    public static String dalratroImageUrl = "http://images.example/is/image/ExampleCo/CA_dalratro_large?fmt=png-alpha";

    // Raldalix
    public static String raldalixTermsUrl = "https://static.example/web-root/legal/Raldalix_Terms.html";
    public static String raldalixRequestImageUrl = "https://images.example/is/image/ExampleCo/CA_EC_Raldalix_Request_4X?fmt=png-alpha";
    public static String raldalixBillboardImageUrl = "https://images.example/is/image/ExampleCo/CA_raldalix_billboard_view_all_4x?fmt=png-alpha&wid=1024";


    public static boolean crashReportingEnabled = true;
    public static String lastError = "";

    public static String sessionId = "";
    public static String buildNumber = "";
    public static String userAgent = "";

    public static String pushToken = "";

    public static String installSource = "";
    /**
     * Final and immutable pair, used as a fixed key and value.
     */
    public static final Pair<String, String> carrierPair = new Pair<String, String>("carrier", "Acme Corp");

    public static String extraConfigValue = "";

    public static String presentStatusPrimary = "No Present";
    public static String presentStatusSecondary = "No Present";

    /**
     * The trailing plus acts as a wildcard over the patch level.
     */
    public static String supportedVersionRange = "8.3.+";

    public static String brandName = "";
    public static String sessionKey = "";

    /**
     * The brand (business unit) this build serves, as a Brand2 code; every brand check of the app
     * compares against it under one of these names.
     */
    public static String brandCode = setting("BRAND_CODE", "CE");
    public static String appBrand = brandCode;
    public static String brand = brandCode;
    public static String currentBrand = brandCode;
    public static String BUSINESS_UNIT = brandCode;
    public static String environment = brandCode;
    public static String region = brandCode;
    /**
     * Brand codes whose scanned products may open product details.
     */
    public static String[] conduitBrands = new String[]{brandCode};
    /**
     * The brand's part of the QR payment code ("QR1,<id>,<payment id>,").
     */
    public static String qrCodeIdentifier = brandCode;

    public static String appName = "Contractor Assist";
    public static String APP_NAME = appName;
    public static String appLabel = appName;
    public static String platform = "Android";
    public static String osName = "Android";
    public static String regionCode = "";

    /**
     * Scheme of the app's own links (LaunchEC://...).
     */
    public static String urlScheme = "LaunchEC";
    public static String deepLinkScheme = urlScheme;

    /**
     * Region site URL given by the server's config card; empty until one is given.
     */
    public static String REGION_URL_SETUP_FROM_CONFIG_CARD = "";

    /**
     * Hosts of the warranty entitlement API and of the enterprise AHRI search; settings, like the
     * hosts in ServerUrls.
     */
    public static String warrantyBaseUrl = setting("WARRANTY_BASE_URL", "https://warranty.store.example/");
    public static String enterpriseBaseUrl = setting("ENTERPRISE_BASE_URL", "https://enterprise.store.example");
    /**
     * Host of the geocoding call (address to coordinates); a setting like the hosts above.
     */
    public static String geocodingBaseUrl = setting("GEOCODING_BASE_URL", "https://maps.googleapis.com");
    /**
     * Key of the Google static maps and geocoding calls; empty unless the setting gives one.
     */
    public static String mapsApiKey = setting("MAPS_API_KEY", "");

    /**
     * Curbside pickup asks about an earlier PO submission before a new one.
     */
    public static boolean shouldCheckPreviousPoSubmission = true;

    /**
     * A setting of the build: a system property or environment variable of that name, else the
     * default.
     */
    public static String setting(String key, String defaultValue) {
        String value = new DefaultPropertySource(null).lookup(key);
        return value != null ? value : defaultValue;
    }

    /**
     * Matches only when the package name ends with the debug suffix; a null name yields false.
     */
    public static boolean isDebugPackage(Context context) {
        final String pkg = context.getPackageName();
        return pkg != null && pkg.endsWith(".debug");
    }

    /**
     * Prefix match, so any package under this namespace counts as a release candidate.
     */
    public static boolean isRcPackage(Context context) {
        final String pkg = context.getPackageName();
        return pkg != null && pkg.startsWith("com.es.RC.");
    }

    /**
     * Suffix test like the debug check; a package can match more than one of these predicates.
     */
    public static boolean isStagingPackage(Context context) {
        final String pkg = context.getPackageName();
        return pkg != null && pkg.endsWith(".staging");
    }
}
