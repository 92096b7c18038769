/*
 * Gson model of a response's links block: the self and docs strings.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinksInfo {

    @SerializedName("self")
    @Expose
    public String self;
    @SerializedName("docs")
    @Expose
    public String docs;

}
