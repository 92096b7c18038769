/*
 * Gson model of a replenishment request for a list, carrying approval, requester email, request
 * type and per-supplier PO numbers and instructions in SupplierOrderInfo. Unlike
 * ReplenishmentOrder, it carries no item lines.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReplenishmentRequest {

    /**
     * A note for the supplier on a manual request.
     */
    @SerializedName("note")
    public String note;
    @SerializedName("list_id")
    public Integer listId;
    @SerializedName("approved")
    public Boolean approved;
    @SerializedName("requestor_user_email")
    public String requestorEmail;
    @SerializedName("replenishment_type")
    public String replenishmentType;
    @SerializedName("suppliers")
    public List<SupplierOrderInfo> suppliers = new ArrayList<>();
}
