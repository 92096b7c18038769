/*
 * Gson model of a pick list for a request and a supplier, with a completion flag and the picked
 * lines as PickItem entries.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PickList {

    /**
     * The request status sent with the picked items.
     */
    @SerializedName("status")
    public String status;
    @SerializedName("request_id") public String requestId;
    @SerializedName("supplier_id") public String supplierId;
    @SerializedName("completed") public Boolean completed;
    /**
     * Starts as an empty list, so a PickList built in code can take items without a null check.
     */
    @SerializedName("items") public List<PickItem> items = new ArrayList<>();
}
