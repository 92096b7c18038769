/*
 * Gson model of one picked line: the item's line number and how many were picked.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

public class PickItem {
    @SerializedName("item_line_number") public Integer itemLineNumber;
    @SerializedName("pick_qty") public Integer pickQty;
}
