/*
 * Gson-mapped shape of a model search reply: a top-level "data" array whose entries carry part,
 * model and brand text plus two yes/no flags. Gson fills the public fields by their SerializedName
 * keys.
 */
package app.parts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelSearchResponse {

  /**
   * Stays null when the reply has no "data" key, so callers must check it before iterating.
   */
  @SerializedName("data")
  @Expose
  public List<PartsItemModel> data = null;

  public class PartsItemModel {

    @SerializedName("part_description")
    @Expose
    public String partDescription;
    @SerializedName("model_number")
    @Expose
    public String modelNumber;
    @SerializedName("model_description")
    @Expose
    public String modelDescription;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("part_number")
    @Expose
    public String partNumber;
    @SerializedName("model_alias")
    @Expose
    public Object modelAlias;
    @SerializedName("has_documents")
    @Expose
    public boolean hasDocuments;
    @SerializedName("has_supersedes")
    @Expose
    public boolean hasSupersedes;

  }
}
