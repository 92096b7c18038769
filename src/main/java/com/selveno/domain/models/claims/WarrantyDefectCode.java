/*
 * WarrantyDefectCode reads the response's "data" list, in which each entry links a part number to
 * a defect code and its description.
 */
package com.selveno.domain.models.claims;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WarrantyDefectCode
{
    public class WarrantyDefectCodeData
    {
        @Expose
        @SerializedName("item_mpn")
        public String itemMpn;

        @Expose
        @SerializedName("defect_code")
        public String defectCode;

        @Expose
        @SerializedName("defect_description")
        public String defectDescription;
    }

    /**
     * The list stays null rather than empty when the response has no "data" key.
     */
    @Expose
    @SerializedName("data")
    public List<WarrantyDefectCodeData> data = null;
}
