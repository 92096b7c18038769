/*
 * Gson-mapped reply listing, under "data", the parts that supersede a part, each with its
 * manufacturer.
 */
package app.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SupersedesResponse {

  /**
   * Null when the reply has no "data" key.
   */
  @SerializedName("data")
  @Expose
  public List<SupersedesItem> data = null;

  public class SupersedesItem {

    @SerializedName("supersedes_part")
    @Expose
    public String supersedesPart;
    @SerializedName("manufacturer")
    @Expose
    public String manufacturer;

  }
}
