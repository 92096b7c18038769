/*
 * Gson root of an entitlement response: the payload under data, plus meta, links and, under
 * "included", an error message.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseEnvelope {

    @SerializedName("data")
    @Expose
    public EntitlementData data;
    @SerializedName("meta")
    @Expose
    public MetaInfo meta;
    @SerializedName("links")
    @Expose
    public LinksInfo links;
    @SerializedName("included")
    @Expose
    public EntitlementError included;

}
