/*
 * Describes one model or part from a parts lookup: identifying strings, flags and the list of
 * PartsList entries beneath it, filled by Gson from snake_case keys and copied field by field
 * through a Parcel. The field initializers give the values used when a key is absent from the
 * response; a key sent as JSON null leaves the field null. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in exactly the same order, with the list last,
 * or every later value is read into the wrong field.
 */
package com.selveno.domain.models.partsList;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PartsData implements Parcelable
{

    @SerializedName("model_num")
    @Expose
    public String modelNum = "";
    @SerializedName("model_description")
    @Expose
    public String modelDescription = "";
    @SerializedName("brand")
    @Expose
    public String brand = "";
    @SerializedName("part_num")
    @Expose
    public String partNum = "";
    @SerializedName("part_description")
    @Expose
    public String partDescription = "";
    @SerializedName("item_id")
    @Expose
    public String itemId = "";
    @SerializedName("has_documents")
    @Expose
    public Boolean hasDocuments = false;
    @SerializedName("has_supersedes")
    @Expose
    public Boolean hasSupersedes = false;
    @SerializedName("is_critical_part")
    @Expose
    public Boolean isCriticalPart = false;
    @SerializedName("part_category")
    @Expose
    public String partCategory = "";
    @SerializedName("parts_list")
    @Expose
    public List<PartsList> partsList = new ArrayList<>();
    /**
     * Whether the parts list offers adding its parts to the cart; shown unless the response says
     * otherwise. Written to the parcel.
     */
    @SerializedName("can_add_to_cart")
    @Expose
    public Boolean canAddToCart = true;

    public static final Creator<PartsData> CREATOR = new Creator<PartsData>() {
        @Override
        public PartsData createFromParcel(Parcel in) {
            // The fresh instance carries the defaults, but every scalar is then overwritten from
            // the parcel, including any nulls that were written.
            PartsData instance = new PartsData();
            instance.modelNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.modelDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.brand = ((String) in.readValue((String.class.getClassLoader())));
            instance.partNum = ((String) in.readValue((String.class.getClassLoader())));
            instance.partDescription = ((String) in.readValue((String.class.getClassLoader())));
            instance.itemId = ((String) in.readValue((String.class.getClassLoader())));
            instance.hasDocuments = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasSupersedes = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isCriticalPart = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.partCategory = ((String) in.readValue((String.class.getClassLoader())));
            // canAddToCart is read before the list because writeToParcel writes it before the
            // list; both sides must change together if a field is added.
            instance.canAddToCart = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            in.readList(instance.partsList, (PartsList.class.getClassLoader()));
            return instance;
        }

        public PartsData[] newArray(int size) {
            return (new PartsData[size]);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(modelNum);
        dest.writeValue(modelDescription);
        dest.writeValue(brand);
        dest.writeValue(partNum);
        dest.writeValue(partDescription);
        dest.writeValue(itemId);
        dest.writeValue(hasDocuments);
        dest.writeValue(hasSupersedes);
        dest.writeValue(isCriticalPart);
        dest.writeValue(partCategory);
        dest.writeValue(canAddToCart);
        // writeList stores each PartsList with its class name, which the read side resolves
        // through the PartsList class loader.
        dest.writeList(partsList);
    }

}
