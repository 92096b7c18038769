/*
 * Gson model of a response's meta block, with every value kept as a raw string.
 */
package app.warranty3;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MetaInfo {

    @SerializedName("version")
    @Expose
    public String version;
    @SerializedName("copyright")
    @Expose
    public String copyright;
    @SerializedName("authors")
    @Expose
    public List<String> authors = null;
    @SerializedName("now")
    @Expose
    public String now;
    /**
     * Filled from the JSON key "env"; the field name differs from the key.
     */
    @SerializedName("env")
    @Expose
    public String environment;

}
