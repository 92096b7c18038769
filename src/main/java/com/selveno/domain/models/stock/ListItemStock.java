/*
 * Gson model of stock figures for one item on a list, read from snake_case JSON keys. The numbers
 * are boxed Integers with no initial value, so a key missing from the JSON leaves them null rather
 * than zero.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

public class ListItemStock {
    @SerializedName("list_id") public Integer listId;

    @SerializedName("list_item_id") public Integer listItemId;

    @SerializedName("qty_in_stock") public Integer qtyInStock;

    @SerializedName("qty_ordered") public Integer qtyOrdered;

    @SerializedName("branch_inventory_level") public Integer branchInventoryLevel;

    @SerializedName("branch_id") public String branchId;

    @SerializedName("original_qty") public Integer originalQty;
}
