/*
 * Gson body for a job's item submission. isoDate goes out under the key date, and the timestamps
 * and coordinates are strings formatted by the caller. Each line is a LineItem.
 */
package stock;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of a job's item submission: the job, its stock list, when and where it was recorded, and
 * the lines used.
 */
public class StockSubmission {

    @SerializedName("job_id")
    public Integer jobId;

    @SerializedName("list_id")
    public Integer listId;

    @SerializedName("date_time")
    public String dateTime;

    @SerializedName("date")
    public String isoDate;

    @SerializedName("latitude")
    public String latitude;

    @SerializedName("longitude")
    public String longitude;

    @SerializedName("line_items")
    public List<LineItem> lineItems;
}
