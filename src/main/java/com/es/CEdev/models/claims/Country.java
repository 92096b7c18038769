/*
 * Builds, for one spinner position, an ordered map from state or province name to its two-letter
 * code. The localized placeholder comes first with an empty code, then the US list or, for
 * position 1, the Canadian one. toString gives the country code.
 */
package com.es.CEdev.models.claims;

import android.content.Context;

import com.selveno.presentation.R;

import java.util.LinkedHashMap;

/**
 * A country of a claim's customer address (position 0 United States, 1 Canada, as the countries
 * spinner lists them) with its states or provinces, name to postal code, after a "State"
 * placeholder that maps to no region.
 */
public class Country {

    /**
     * Names and codes alternate, so each array must keep an even length; the constructor reads
     * every pair as entries i and i + 1.
     */
    private static final String[] US = {
            "Alabama", "AL", "Alaska", "AK", "Arizona", "AZ", "Arkansas", "AR", "California", "CA", "Colorado", "CO",
            "Connecticut", "CT", "Delaware", "DE", "District of Columbia", "DC", "Florida", "FL", "Georgia", "GA",
            "Hawaii", "HI", "Idaho", "ID", "Illinois", "IL", "Indiana", "IN", "Iowa", "IA", "Kansas", "KS",
            "Kentucky", "KY", "Louisiana", "LA", "Maine", "ME", "Maryland", "MD", "Massachusetts", "MA",
            "Michigan", "MI", "Minnesota", "MN", "Mississippi", "MS", "Missouri", "MO", "Montana", "MT",
            "Nebraska", "NE", "Nevada", "NV", "New Hampshire", "NH", "New Jersey", "NJ", "New Mexico", "NM",
            "New York", "NY", "North Carolina", "NC", "North Dakota", "ND", "Ohio", "OH", "Oklahoma", "OK",
            "Oregon", "OR", "Pennsylvania", "PA", "Rhode Island", "RI", "South Carolina", "SC", "South Dakota", "SD",
            "Tennessee", "TN", "Texas", "TX", "Utah", "UT", "Vermont", "VT", "Virginia", "VA", "Washington", "WA",
            "West Virginia", "WV", "Wisconsin", "WI", "Wyoming", "WY"};

    private static final String[] CA = {
            "Alberta", "AB", "British Columbia", "BC", "Manitoba", "MB", "New Brunswick", "NB",
            "Newfoundland and Labrador", "NL", "Northwest Territories", "NT", "Nova Scotia", "NS", "Nunavut", "NU",
            "Ontario", "ON", "Prince Edward Island", "PE", "Quebec", "QC", "Saskatchewan", "SK", "Yukon", "YT"};

    public final LinkedHashMap<String, String> states = new LinkedHashMap<>();
    private final String code;

    public Country(Context context, int position) {
        // Any position other than 1, including -1 or 2, gives the United States.
        code = position == 1 ? "CA" : "US";
        String[] pairs = position == 1 ? CA : US;
        states.put(context.getString(R.string.state), "");
        // Steps by two: i = 0 puts "Alabama" to "AL", then i = 2 puts "Alaska" to "AK", in that
        // order, since LinkedHashMap keeps insertion order.
        for (int i = 0; i < pairs.length; i += 2) {
            states.put(pairs[i], pairs[i + 1]);
        }
    }

    @Override
    public String toString() {
        // Returns "US" or "CA", not a display name.
        return code;
    }
}
