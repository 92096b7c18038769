/*
 * Wraps one typeahead list.
 */
package modelsearch;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.partsList.typeahead.TypeaheadData;

import java.util.ArrayList;
import java.util.List;

/**
 * The model-number typeahead of the parts-list search (ProductSearchApi.typeaheadModels).
 */
public class ModelTypeaheadResult {
    /**
     * Filled from whichever of data or items the JSON holds; it starts empty, so a response with
     * neither key gives an empty list.
     */
    @SerializedName(value = "data", alternate = {"items"})
    public List<TypeaheadData> items = new ArrayList<>();
}
