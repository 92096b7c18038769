/*
 * Holds mutable static strings that apply overwrites together, so readers see the values of the
 * last apply call. Before any call the rows are empty and the environment reads PRODUCTION.
 */
package environment;

/**
 * The server environment the app talks to, and the values the debug panel shows for it; set by
 * ContractorAssistController when the app starts and when the panel switches environment.
 */
public class EnvironmentConfig {
    public static final String DEVELOPMENT = "DEVELOPMENT";
    public static final String SIT = "SIT";
    public static final String PRODUCTION = "PRODUCTION";

    public static String currentEnvironment = PRODUCTION;
    public static String hostValue = "";
    public static String pathValue = "";
    public static String firstRowValue = "";
    public static String secondRowValue = "";
    public static String thirdRowValue = "";
    public static String fourthRowValue = "";
    public static String fifthRowValue = "";
    public static String sixthRowValue = "";

    /**
     * Records the environment and its base URL: host and path, then one row per value the app
     * derives from it.
     */
    public static void apply(String environment, String baseUrl) {
        currentEnvironment = environment;
        android.net.Uri uri = android.net.Uri.parse(baseUrl);
        // Uri.getHost and getPath may return null, for example when the base URL has no scheme, so
        // each falls back to an empty string.
        hostValue = uri.getHost() == null ? "" : uri.getHost();
        pathValue = uri.getPath() == null ? "" : uri.getPath();
        firstRowValue = baseUrl;
        // Rows two to five read AppConfig and BUConstants at call time, so they show those values
        // as they stand when apply runs, not later changes.
        secondRowValue = app.config.BUConstants.BU_SPECIFIC_CURRENT_API;
        thirdRowValue = app.config.AppConfig.BU_SPECIFIC_CURRENT_COMMERCE_URL;
        fourthRowValue = app.config.AppConfig.AZURE_CURRENT_BASE_URL;
        fifthRowValue = app.config.AppConfig.appVersion;
        sixthRowValue = environment;
    }
}
