/*
 * Gson fills code, field and message from the JSON keys of the same names; @Expose matters only
 * when the Gson instance excludes fields that lack it.
 */
package app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One field error of a rejected claim.
 */
public class ErrorDetail {

    @Expose
    @SerializedName("code")
    public String code;

    @Expose
    @SerializedName("field")
    public String field;

    @Expose
    @SerializedName("message")
    public String message;
}
