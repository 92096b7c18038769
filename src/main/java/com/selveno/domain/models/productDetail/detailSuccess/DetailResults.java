/*
 * Holds the DetailItem entries that Gson reads from a response's "data" array.
 */
package com.selveno.domain.models.productDetail.detailSuccess;

import com.google.gson.annotations.SerializedName;

import items.DetailItem;

import java.io.Serializable;
import java.util.List;

public class DetailResults implements Serializable {

    @SerializedName("data")
    public List<DetailItem> detailList;
}
