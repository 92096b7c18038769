/*
 * Gson model of a registered unit's contract details, nested in ThirdPartyPlan as contract_info;
 * every field is a string taken as sent.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductRegistration {

    /**
     * Filled from serial_num and model_num; the Java names differ from the JSON keys.
     */
    @SerializedName("serial_num")
    @Expose
    public String serialNumber;
    @SerializedName("model_num")
    @Expose
    public String modelNumber;
    @SerializedName("model")
    @Expose
    public String model;
    @SerializedName("owner")
    @Expose
    public String owner;
    @SerializedName("address")
    @Expose
    public String address;
    @SerializedName("phone")
    @Expose
    public String phone;
    /**
     * Dates stay unparsed strings in whatever format the server sends, so callers must parse them
     * themselves.
     */
    @SerializedName("purchase_date")
    @Expose
    public String purchaseDate;
    @SerializedName("install_date")
    @Expose
    public String installDate;
    @SerializedName("contract_number")
    @Expose
    public String contractNumber;
    @SerializedName("service_provider_id")
    @Expose
    public String serviceProviderId;
    @SerializedName("service_provider")
    @Expose
    public String serviceProvider;

}
