/*
 * Static helpers for tracked links, dates, language labels, numbers and JSON. buildTrackedUrl
 * either copies the campaign parameters of a full link, gathered by extractUtmParams through
 * appendQueryParam, or adds defaults through appendUtmParams; appendAccountAndShipTo separately
 * adds account and ship-to values. The language helpers map the codes en, fr and es to the first
 * three entries of one string array, in that order. No state is shared, and each JSON call builds
 * its own Gson.
 */
package com.es.CEdev.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.resources.ArrayRes;
import app.warranty3.ResponseEnvelope;

public class AppUtils {
    public static String appendAccountAndShipTo(boolean utm_ready, @Nullable String utmUrl, @Nullable String account_id, @Nullable String ship_to) {
        if (!utm_ready) {
            return utmUrl;
        }
        final String PARAM_ACCOUNT_ID = "account_id";
        final String PARAM_SHIP_TO = "ship_to";

        boolean alreadyHasParameters = utmUrl.contains("?");
        boolean endsWithParameter = utmUrl.endsWith("&") || utmUrl.endsWith("?");

        // account_id
        if (!utmUrl.contains(PARAM_ACCOUNT_ID + "=")) {
            if (endsWithParameter) {
                utmUrl += PARAM_ACCOUNT_ID + "=" + account_id;
            } else {
                utmUrl += (alreadyHasParameters ? "&" : "?") + PARAM_ACCOUNT_ID + "=" + account_id;
            }
            alreadyHasParameters = true; // Update state after adding a parameter
        }

        // ship_to
        if (!utmUrl.contains(PARAM_SHIP_TO + "=")) {
            utmUrl += (alreadyHasParameters ? "&" : "?") + PARAM_SHIP_TO + "=" + ship_to;
        }

        return utmUrl;
    }

    /**
     * No separator is added before the first entry, and an absent or empty value adds nothing.
     * getQueryParameter returns the decoded value, which is appended without re-encoding.
     */
    private static String appendQueryParam(Uri uri, String paramName, @Nullable String url) {
        if (url == null) {
            url = "";
        }

        String value = uri.getQueryParameter(paramName);
        if (value != null && !value.isEmpty()) {
            if (!url.isEmpty()) {
                url += "&";
            }
            url += paramName + "=" + value;
        }

        return url;
    }

    public static String formatIsoDate(String inputRaw) throws ParseException {
        // The pattern has no zone, so the text is read in the default time zone. Input without
        // milliseconds throws ParseException, and trailing text may be ignored. The result is the
        // locale's short date, with no time.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date inputResult = inputFormat.parse(inputRaw);
        DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT);
        return dateInstance.format(inputResult);
    }

    public static String getLanguageName(Context context, String code) {
        // The array needs at least three entries: index 0 for en, 1 for fr and 2 for any other
        // code, so an unknown code such as de also yields the third name.
        List<String> language_options = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(ArrayRes.language_names)));
        String language;
        if (code == null) {
            code = "en";
        }

        if (code.equalsIgnoreCase("en")) {
            language = language_options.get(0);
        } else if (code.equalsIgnoreCase("fr")) {
            language = language_options.get(1);
        } else {
            language = language_options.get(2);
        }
        return language;
    }

    public static String getLanguageCode(Context context, String name) {
        // Matches ignore case, and any name other than the first two entries, including an unknown
        // one, gives es; name must be non-null.
        List<String> language_options = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(app.resources.ArrayRes.language_names)));
        String language_code;
        if (name.equalsIgnoreCase(language_options.get(0))) {
            language_code = "en";
        } else if (name.equalsIgnoreCase(language_options.get(1))) {
            language_code = "fr";
        } else {
            language_code = "es";
        }
        return language_code;
    }

    public static String formatDecimal(Double value) {
        String formatString = value != null ? String.valueOf(value) : "";
        // Only a string with a "." has trailing fraction zeros to trim; null gives an empty
        // string.
        if (!formatString.contains(".")) {
            // NaN and Infinity print without a dot and come back unchanged.
            return formatString;
        }

        // Example: 10.0 prints as "10.0", becomes "10." and then "10" below; 2.50 prints as "2.5"
        // and stays.
        String decimal = formatString.replaceAll("0*$", "");

        // Handle special cases like "10." where there is no fraction
        if (decimal.endsWith(".")) {
            decimal = decimal.replaceAll("\\.$", "");
        }

        return decimal;
    }

    public static String toJsonOrNull(Object object) {
        Gson gsonMapper = new Gson();
        String data = gsonMapper.toJson(object);
        // Gson writes a null object as the text null; that case becomes a Java null.
        if (data.equals("null")) {
            return null;
        }
        return data;
    }

    public static ResponseEnvelope fromJsonToModel(String json_value) {
        Gson gsonMapper = new Gson();
        ResponseEnvelope response = null;
        try {
            // Malformed JSON is logged and gives null instead of throwing, so callers must check
            // for null.
            response = gsonMapper.fromJson(json_value, ResponseEnvelope.class);
        } catch (JsonSyntaxException e) {
            response = null;
            Log.e("JsonSyntaxException: ", e.getMessage());
        }
        return response;
    }

    // Function to extract UTM parameters
    public static String extractUtmParams(String url) {
        Uri uri = Uri.parse(url);
        String utmParams = "";

        // Append UTM parameters
        utmParams = appendQueryParam(uri, "mode", utmParams);
        utmParams = appendQueryParam(uri, "utm_source", utmParams);
        utmParams = appendQueryParam(uri, "utm_medium", utmParams);
        utmParams = appendQueryParam(uri, "utm_campaign", utmParams);

        return utmParams;
    }

    // Rounds the value to at most two decimal places
    public static double roundToTwoDecimals(double value) {

        // Create DecimalFormat to format the input to 2 decimal places, always with a '.' separator
        DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

        // Format the double and return as double value with 2 decimal places
        try {
            // #.## has no grouping, so large values parse back. Rounding is half-even by default;
            // 3.14159 gives "3.14" and 10.0 gives "10".
            return Double.valueOf(df.format(value));
        } catch (NumberFormatException e) {
            Log.e("NumberFormatException", String.valueOf(value));
            return 0D;
        }
    }


    // Main function to append missing UTM parameters
    public static String appendUtmParams(String url, int campaign, String medium) {
        boolean alreadyHasParameters = url.contains("?");
        // utm_source
        if (!url.contains("utm_source=")) {
            url += (alreadyHasParameters? "&" : "?") + "utm_source=mobile-app";
            alreadyHasParameters = true;
        }
        // utm_campaign
        if (!url.contains("utm_campaign=")) {
            url += (alreadyHasParameters ? "&" : "?") + "utm_campaign=" + campaign;
            alreadyHasParameters = true;
        }
        // utm_medium
        if (!url.contains("utm_medium=")) {
            url += (alreadyHasParameters ? "&" : "?") + "utm_medium=" + medium;
        }

        return url;
    }

    public static String buildTrackedUrl(String baseUrl, @Nullable String fullUrl, int campaign, String medium) {
        // A full link holding any kept parameter, even mode alone, takes the first branch and gets
        // no defaults. Its parameters are appended without checking baseUrl for the same names.
        String utmParams = fullUrl != null ? extractUtmParams(fullUrl) : null;

        if (utmParams != null && !utmParams.isEmpty()) {
            return baseUrl + (baseUrl.contains("?") ? "&" : "?") + utmParams;
        } else {
            return appendUtmParams(baseUrl, campaign, medium);
        }
    }
}
