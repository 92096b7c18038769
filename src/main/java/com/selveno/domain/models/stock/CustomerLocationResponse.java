/*
 * Gson model of a response whose "data" object links a record id to a customer company id and a
 * location id, all held as strings.
 */
package com.selveno.domain.models.stock;

import com.google.gson.annotations.SerializedName;

public class CustomerLocationResponse {
    @SerializedName("data")
    public CustomerLocation data;

    public class CustomerLocation {
        @SerializedName("id") public String recordId;
        @SerializedName("customer_company_id") public String customerCompanyId;
        @SerializedName("location_id") public String locationId;
    }
}
