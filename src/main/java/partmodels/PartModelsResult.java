/*
 * Gson reads a list of PartModel rows, each a flat set of snake_case keys mapped onto strings.
 */
package partmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a part is used: the models whose parts lists hold it (ProductSearchApi's part_models).
 */
public class PartModelsResult {
    /**
     * Filled from whichever of data or items appears; it starts empty, so a body with neither key
     * gives an empty list.
     */
    @SerializedName(value = "data", alternate = {"items"})
    public List<PartModel> items = new ArrayList<>();

    public static class PartModel {
        @SerializedName("model_num")
        public String modelNum;
        @SerializedName("model_description")
        public String modelDescription;
        @SerializedName("brand")
        public String brand;
        @SerializedName("part_num")
        public String partNum;
    }
}
