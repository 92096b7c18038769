/*
 * Gson reads the suggestion list from data or items, and the list starts empty.
 */
package partmodels;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The part-number typeahead of the where-used search.
 */
public class PartModelsTypeaheadResult {
    @SerializedName(value = "data", alternate = {"items"})
    public List<Suggestion> items = new ArrayList<>();

    public static class Suggestion {
        @SerializedName("part_num")
        public String partNum;
        @SerializedName("part_description")
        public String partDescription;

        @Override
        public String toString() {
            return partNum;
        }
    }
}
