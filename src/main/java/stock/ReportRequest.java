/*
 * Every field is a string sent as given, so the caller formats the dates and joins the list ids
 * itself; with Gson's default settings, null fields are left out.
 */
package stock;

import com.google.gson.annotations.SerializedName;

/**
 * Asks for a replenishment report of an account's lists over a date range.
 */
public class ReportRequest {

    @SerializedName("account_id")
    public String accountId;

    @SerializedName("start_date")
    public String startDate;

    @SerializedName("end_date")
    public String endDate;

    /**
     * The selected lists' ids, comma-separated.
     */
    @SerializedName("item_ids")
    public String itemIds;
}
