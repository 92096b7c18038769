/*
 * Gson model for an error response that holds status, title and detail strings plus a list of
 * ErrorMeta entries. Each field is read from the JSON key named in its SerializedName.
 */
package app.productdetail.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import errors.ErrorMeta;

public class ErrorResponse {

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("title")
    @Expose
    public String title;

    @SerializedName("detail")
    @Expose
    public String detail;

    /**
     * Left null when the payload has no meta key.
     */
    @SerializedName("meta")
    @Expose
    public List<ErrorMeta> meta;

}
