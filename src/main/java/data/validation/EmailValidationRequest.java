/*
 * Gson request body for an email validation call, with snake_case keys and an app name built from
 * AppConfig.
 */
package data.validation;

import com.google.gson.annotations.SerializedName;

import app.config.AppConfig;

public class EmailValidationRequest {

    @SerializedName("email_address")
    private String emailAddress;

    @SerializedName("validation_type")
    private String validationType;

    @SerializedName("app_name")
    private String appName;

    public EmailValidationRequest(String emailAddress, String validationType) {
        this.emailAddress = emailAddress;
        this.validationType = validationType;
        // %1s and %2s are minimum widths of 1 and 2, not argument indices, so the values fill in
        // order.
        appName = String.format("%1s mobile app %2s", AppConfig.platform, AppConfig.appName);
    }

}
