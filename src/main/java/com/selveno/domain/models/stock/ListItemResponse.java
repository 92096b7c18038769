/*
 * Gson wrapper that unpacks a response's "data" object into one ListItemStock.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

public class ListItemResponse {
    @SerializedName("data") public ListItemStock data;
}
