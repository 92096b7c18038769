/*
 * Gson wrapper that unpacks a response's "data" object into a PickList.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PickListResponse {
    @Expose @SerializedName("data") public PickList data;
}
