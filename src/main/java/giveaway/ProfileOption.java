/*
 * Gson fills the three strings from JSON, and a missing key keeps the empty default. The spinners
 * show each option through toString.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * One choice of the giveaway profile's dropdowns (job role, years of experience, ...), or the
 * banner, by its category; the spinners show its label.
 */
public class ProfileOption {

    @SerializedName("category")
    public String category = "";

    @SerializedName("value")
    public String value = "";

    @SerializedName("label")
    public String label = "";

    public ProfileOption() {
    }

    /** A prompt row: shows the text and selects nothing. */
    public ProfileOption(String prompt) {
        this.label = prompt;
    }

    @Override
    public String toString() {
        // An explicit JSON null can still reach label, hence the null check. For example, value
        // "5" with label "" shows "5", while a prompt row shows its text.
        return label == null || label.isEmpty() ? value : label;
    }
}
