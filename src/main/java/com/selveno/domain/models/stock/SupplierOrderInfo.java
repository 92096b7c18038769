/*
 * Gson model of one supplier's details on an order or request: its id, a PO number and special
 * instructions.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

public class SupplierOrderInfo {
    @SerializedName("supplier_id")
    public String supplierId;
    @SerializedName("po_number")
    public String poNumber;
    @SerializedName("special_instructions")
    public String specialInstructions;
}
