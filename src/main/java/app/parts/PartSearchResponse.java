/*
 * Gson-mapped part search reply: a "data" array of items giving a part's number, description and
 * manufacturer, read by their SerializedName keys.
 */
package app.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PartSearchResponse {

  /**
   * Stays null when the reply has no "data" key.
   */
  @SerializedName("data")
  @Expose
  public List<PartItem> data = null;

  public class PartItem {

    @SerializedName("part_description")
    @Expose
    public String partDescription;
    @SerializedName("part_number")
    @Expose
    public String partNumber;
    @SerializedName("manufacturer")
    @Expose
    public String manufacturer;
    @SerializedName("manufacturer_wid")
    @Expose
    public String manufacturerWid;

  }
}
