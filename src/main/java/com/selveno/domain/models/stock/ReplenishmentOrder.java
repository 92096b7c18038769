/*
 * Gson model of a replenishment order for a list: who requested it, whether it is approved, its
 * source and type, per-supplier order details, and the scanned items to order.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;

import java.util.ArrayList;
import java.util.List;

public class ReplenishmentOrder {
    @SerializedName("list_id")
    public Integer listId;
    @SerializedName("requestor_user_email")
    public String requestorEmail;
    @SerializedName("approved")
    public Boolean approved;
    @SerializedName("source")
    public String source;
    @SerializedName("replenishment_type")
    public String replenishmentType;
    /**
     * Both lists start empty, so an order built in code can be filled without null checks.
     */
    @SerializedName("suppliers")
    public List<SupplierOrderInfo> suppliers = new ArrayList<>();
    @SerializedName("order_items")
    public List<ScanListItem> orderItems = new ArrayList<>();

}
