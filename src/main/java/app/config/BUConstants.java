/*
 * Holds the API base URL as one mutable static string that every reader shares.
 */
package app.config;

/**
 * Base URL of the business unit's REST API, which every Retrofit service of the app is built on;
 * set for the build's environment by ContractorAssistController.configureEnvironment, before any
 * service is created.
 */
public class BUConstants {
    /**
     * Empty until configured.
     */
    public static String BU_SPECIFIC_CURRENT_API = "";
}
