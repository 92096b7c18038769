/*
 * Gson model of one AHRI unit. All eight fields are Strings, each bound by @SerializedName to a
 * snake_case JSON key and marked @Expose, so a Gson that excludes unexposed fields still maps
 * them. Values such as size and stages stay text, and a missing key leaves its field null.
 */
package com.selveno.domain.models.search.ahri;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One AHRI-certified unit of a matched system (outdoor, indoor or furnace), as the AHRI search
 * lists it beside the catalogue (pim) products; the AHRI filters count its values.
 */
public class AhriUnitModel implements Serializable {
	@SerializedName("brand")
	@Expose
	public String brand;
	@SerializedName("model_number")
	@Expose
	public String modelNumber;
	@SerializedName("series")
	@Expose
	public String series;
	@SerializedName("size")
	@Expose
	public String size;
	@SerializedName("style")
	@Expose
	public String style;
	@SerializedName("unit_type")
	@Expose
	public String unitType;
	@SerializedName("fuel_type")
	@Expose
	public String fuelType;
	@SerializedName("stages")
	@Expose
	public String stages;
}
