/*
 * Gson model of one service bulletin: number, description, details and expiration date, each a
 * string from its snake_case JSON key.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceBulletin {

    @SerializedName("bulletin_number")
    @Expose
    public String bulletinNumber;
    @SerializedName("bulletin_description")
    @Expose
    public String bulletinDescription;
    @SerializedName("bulletin_details")
    @Expose
    public String bulletinDetails;
    @SerializedName("expiration_date")
    @Expose
    public String expirationDate;

}
