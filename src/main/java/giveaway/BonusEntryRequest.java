/*
 * Gson writes both fields under the keys code and extra; with Gson's default settings, a null
 * extra is left out.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * A bonus entry: the security code shown to the user, and the video watched for it if any.
 */
public class BonusEntryRequest {

    @SerializedName("code")
    public String code;

    @SerializedName("extra")
    public String extra;
}
