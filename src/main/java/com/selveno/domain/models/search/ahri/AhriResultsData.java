/*
 * Models one row of equipment search results. Gson fills the scalar ratings, costs and model names
 * from snake-case JSON keys, along with lists of product entries and unit models. getAvailability
 * turns the numeric model_status into an AhriModelStatus. writeToParcel and CREATOR move every
 * field through an Android Parcel as one positional sequence, so both must list the same fields in
 * the same order with matching types; a new field has to be added to both at the same position.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import items.DetailItem;

import java.util.ArrayList;
import java.util.List;


public class AhriResultsData implements Parcelable
{

	@SerializedName("indoor_unit_manufactured")
	@Expose
	public String                     indoorUnitManufactured;
	@SerializedName("capacity")
	@Expose
	public Integer                    capacity;
	@SerializedName("manufactured_type")
	@Expose
	public String                     manufacturedType;
	@SerializedName("indoor_air_quantity")
	@Expose
	public Integer                    indoorAirQuantity;
	@SerializedName("high_heating_capacity")
	@Expose
	public Integer                    highHeatingCapacity;
	/**
	 * Typed Integer, so Gson rejects a JSON value with a fractional part here, whereas the Double
	 * fields such as afue and seer accept both whole and fractional numbers.
	 */
	@SerializedName("low_heating_capacity_cop")
	@Expose
	public Integer                    lowHeatingCapacityCop;
	/**
	 * The short JSON key afue maps to this longer Java name; the Java field can be renamed freely,
	 * but the SerializedName string must stay exactly as it appears in the JSON.
	 */
	@SerializedName("afue")
	@Expose
	public Double                     annualFuelUtilizationEfficiency;
	@SerializedName("seer")
	@Expose
	public Double                     seasonalEnergyEfficiencyRatio;
	@SerializedName("outdoor_unit_model")
	@Expose
	public String                     outdoorUnitModel;
	@SerializedName("hsvtc")
	@Expose
	public String                     hsvtc;
	@SerializedName("brand_name")
	@Expose
	public String                     brandName;
	@SerializedName("indoor_type")
	@Expose
	public String                     indoorType;
	@SerializedName("exclusive_for_export")
	@Expose
	public String                     exclusiveForExport;
	@SerializedName("furnace_model")
	@Expose
	public String                     furnaceModel;
	@SerializedName("furnace_manufactured")
	@Expose
	public String                     furnaceManufactured;
	@SerializedName("phase")
	@Expose
	public Integer                    phase;
	@SerializedName("electrically_commutated_motor")
	@Expose
	public String                     electricallyCommutatedMotor;
	@SerializedName("cooling_cost")
	@Expose
	public Integer                    coolingCost;
	@SerializedName("high_heating_capacity_cop")
	@Expose
	public Integer                    highHeatingCapacityCop;
	@SerializedName("indoor_unit_model")
	@Expose
	public String                     indoorUnitModel;
	@SerializedName("ieer")
	@Expose
	public Double                     integratedEnergyEfficiencyRatio;
	/**
	 * The key string must match the JSON character for character, while the Java name keeps its
	 * own spelling; changing either one breaks the mapping in a different place.
	 */
	@SerializedName("elegible_for_federal_tax_credit")
	@Expose
	public String                     eligibleForFederalTaxCredit;
	@SerializedName("series_name")
	@Expose
	public String                     seriesName;
	@SerializedName("ef")
	@Expose
	public Double                     energyFactor;
	@SerializedName("system_type")
	@Expose
	public Integer                    systemType;
	@SerializedName("model_status")
	@Expose
	public Integer                    modelStatus;
	@SerializedName("configuration")
	@Expose
	public String                     configuration;
	@SerializedName("indoor_air_quantity3")
	@Expose
	public Integer                    indoorAirQuantity3;
	@SerializedName("furnace_type")
	@Expose
	public String                     furnaceType;
	/**
	 * Like id and the other renamed fields, this key differs from the Java name, so search for the
	 * SerializedName string rather than the field name when tracing JSON.
	 */
	@SerializedName("ahri_certified_ref")
	@Expose
	public Integer                    ahriCertifiedReference;
	@SerializedName("input_rating")
	@Expose
	public Integer                    inputRating;
	@SerializedName("outdoor_unit_manufactured")
	@Expose
	public String                     outdoorUnitManufactured;
	@SerializedName("eer")
	@Expose
	public Double                     energyEfficiencyRatio;
	@SerializedName("output_heating_capacity")
	@Expose
	public Integer                    outputHeatingCapacity;
	@SerializedName("model_number")
	@Expose
	public String                     modelNumber;
	@SerializedName("eae")
	@Expose
	public Integer                    electricAuxiliaryEnergy;
	@SerializedName("ahri_type")
	@Expose
	public String                     ahriType;
	@SerializedName("pe")
	@Expose
	public Integer                    performanceEfficiency;
	/**
	 * Carries no Expose or SerializedName annotation, so a Gson configured to require Expose
	 * leaves it out. It still travels through the parcel, as the last value in the sequence.
	 */
	public String                     extra;
	@SerializedName("basic_model")
	@Expose
	public String                     basicModel;
	@SerializedName("low_heating_capacity")
	@Expose
	public Integer                    lowHeatingCapacity;
	@SerializedName("heating_cost")
	@Expose
	public Integer                    heatingCost;
	@SerializedName("id")
	@Expose
	public Integer                    identifier;
	@SerializedName("est_national_cooling_cost")
	@Expose
	public Integer                    estimatedNationalCoolingCost;
	@SerializedName("manufactured_housing")
	@Expose
	public String                     manufacturedHousing;
	@SerializedName("fuel_type")
	@Expose
	public String                     fuelType;
	@SerializedName("indoor_air_quantity2")
	@Expose
	public Integer                    indoorAirQuantity2;
	@SerializedName("refrigerant")
	@Expose
	public String                     refrigerant;
	@SerializedName("total_inventory")
	@Expose
	public Integer                    totalInventory;
	@SerializedName("hspf")
	@Expose
	public Double                     heatingSeasonPerformanceFactor;
	/**
	 * Starts as an empty list, so a response without this key leaves it empty rather than null,
	 * and createFromParcel has a list for readList to append into. An explicit JSON null would
	 * still replace it with null.
	 */
	@SerializedName("outdoor_unit_models_pim")
	@Expose
	public List<OutdoorUnitModelsPim> outdoorUnitModelsPim = new ArrayList<>();
	@SerializedName("indoor_unit_models_pim")
	@Expose
	public List<IndoorUnitModelsPim>  indoorUnitModelsPim  = new ArrayList<>();
	@SerializedName("furnace_unit_models_pim")
	@Expose
	public List<FurnaceUnitModelsPim> furnaceUnitModelsPim = new ArrayList<>();
	/**
	 * The entries list has Expose and is written to and read from the parcel with the other lists.
	 */
	@Expose
	public List<DetailItem>           entries              = new ArrayList<>();
	/**
	 * The AHRI-certified units and ratings the AHRI filters read; like entries, they are
	 * written to the parcel.
	 */
	@SerializedName("outdoor_unit_models")
	@Expose
	public List<AhriUnitModel>        outdoorUnitModels    = new ArrayList<>();
	@SerializedName("indoor_unit_models")
	@Expose
	public List<AhriUnitModel>        indoorUnitModels     = new ArrayList<>();
	@SerializedName("furnace_unit_models")
	@Expose
	public List<AhriUnitModel>        furnaceUnitModels    = new ArrayList<>();
	/**
	 * The ratings, capacity, group and series numbers and the price below arrive as strings,
	 * unlike the numeric fields above, so callers must parse them before any comparison or
	 * arithmetic.
	 */
	@SerializedName("primary_rating")
	@Expose
	public String                     primaryRating;
	@SerializedName("secondary_rating")
	@Expose
	public String                     secondaryRating;
	@SerializedName("annual_fuel")
	@Expose
	public String                     annualFuel;
	@SerializedName("rated_capacity")
	@Expose
	public String                     ratedCapacity;
	@SerializedName("category")
	@Expose
	public String                     category;
	@SerializedName("group_number")
	@Expose
	public String                     groupNumber;
	@SerializedName("series_number")
	@Expose
	public String                     seriesNumber;
	@SerializedName("total_price")
	@Expose
	public String                     totalPrice;


	// Maps model_status: -1 obsolete, 0 discontinued, 1 available
	public AhriModelStatus getAvailability()
	{
		// The null check has to come first, because switching on a null Integer unboxes it and
		// throws a NullPointerException.
		if (modelStatus == null)
		{
			return AhriModelStatus.UNKNOWN;
		}
		// Only -1, 0 and 1 have a case; any other status, for example 2 or -5, leaves the switch
		// and reaches the UNKNOWN return below.
		switch (modelStatus)
		{
			case -1:
			{
				return AhriModelStatus.OBSOLETE;
			}
			case 0:
			{
				return AhriModelStatus.DISCONTINUED;
			}
			case 1:
			{
				return AhriModelStatus.AVAILABLE;
			}
		}
		return AhriModelStatus.UNKNOWN;
	}


	public static final Creator<AhriResultsData> CREATOR = new Creator<AhriResultsData>()
	{

		// Reads the values back in exactly the sequence writeToParcel writes, which is not the
		// order the fields are declared in. When adding a field, follow writeToParcel, not the
		// field list.
		public AhriResultsData createFromParcel(Parcel in)
		{
			AhriResultsData instance = new AhriResultsData();
			// electricAuxiliaryEnergy is read first because writeToParcel writes it first; a
			// single read out of place shifts every later value onto the wrong field and can fail
			// on a type cast.
			instance.electricAuxiliaryEnergy = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.performanceEfficiency = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.basicModel = (String) in.readValue((String.class.getClassLoader()));
			instance.lowHeatingCapacity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.heatingCost = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.identifier = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.estimatedNationalCoolingCost = (Integer) in.readValue((Integer.class.getClassLoader()));
			// readList appends to the list already created by the field initializer and uses the
			// given class loader to find each element's CREATOR, so the three lists must be read
			// in the same order they are written.
			in.readList(instance.outdoorUnitModelsPim, OutdoorUnitModelsPim.class.getClassLoader());
			in.readList(instance.indoorUnitModelsPim, IndoorUnitModelsPim.class.getClassLoader());
			in.readList(instance.furnaceUnitModelsPim, FurnaceUnitModelsPim.class.getClassLoader());
			instance.manufacturedHousing = (String) in.readValue((String.class.getClassLoader()));
			instance.fuelType = (String) in.readValue((String.class.getClassLoader()));
			instance.indoorAirQuantity2 = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.refrigerant = (String) in.readValue((String.class.getClassLoader()));
			instance.totalInventory = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.heatingSeasonPerformanceFactor = (Double) in.readValue((Double.class.getClassLoader()));
			instance.indoorUnitManufactured = (String) in.readValue((String.class.getClassLoader()));
			instance.capacity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.manufacturedType = (String) in.readValue((String.class.getClassLoader()));
			instance.indoorAirQuantity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.highHeatingCapacity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.lowHeatingCapacityCop = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.annualFuelUtilizationEfficiency = (Double) in.readValue((Double.class.getClassLoader()));
			instance.seasonalEnergyEfficiencyRatio = (Double) in.readValue((Double.class.getClassLoader()));
			instance.outdoorUnitModel = (String) in.readValue((String.class.getClassLoader()));
			instance.hsvtc = (String) in.readValue((String.class.getClassLoader()));
			instance.brandName = (String) in.readValue((String.class.getClassLoader()));
			instance.indoorType = (String) in.readValue((String.class.getClassLoader()));
			instance.exclusiveForExport = (String) in.readValue((String.class.getClassLoader()));
			instance.furnaceModel = (String) in.readValue((String.class.getClassLoader()));
			instance.furnaceManufactured = (String) in.readValue((String.class.getClassLoader()));
			instance.phase = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.electricallyCommutatedMotor = (String) in.readValue((String.class.getClassLoader()));
			instance.coolingCost = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.highHeatingCapacityCop = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.indoorUnitModel = (String) in.readValue((String.class.getClassLoader()));
			instance.integratedEnergyEfficiencyRatio = (Double) in.readValue((Double.class.getClassLoader()));
			instance.eligibleForFederalTaxCredit = (String) in.readValue((String.class.getClassLoader()));
			instance.seriesName = (String) in.readValue((String.class.getClassLoader()));
			instance.energyFactor = (Double) in.readValue((Double.class.getClassLoader()));
			instance.systemType = (Integer) in.readValue((Integer.class.getClassLoader()));
			// modelStatus survives the round trip, so getAvailability gives the same answer on a
			// restored copy as on the original.
			instance.modelStatus = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.configuration = (String) in.readValue((String.class.getClassLoader()));
			instance.indoorAirQuantity3 = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.furnaceType = (String) in.readValue((String.class.getClassLoader()));
			instance.ahriCertifiedReference = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.inputRating = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.outdoorUnitManufactured = (String) in.readValue((String.class.getClassLoader()));
			instance.energyEfficiencyRatio = (Double) in.readValue((Double.class.getClassLoader()));
			instance.outputHeatingCapacity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.modelNumber = (String) in.readValue((String.class.getClassLoader()));
			instance.ahriType = (String) in.readValue((String.class.getClassLoader()));
			// entries has no SerializedName, so Gson matches it by the field name, but here it
			// rides in the parcel like the annotated lists; its elements are rebuilt with the
			// DetailItem class loader.
			in.readList(instance.entries, DetailItem.class.getClassLoader());
			// The three AhriUnitModel lists share one class loader but keep their separate
			// positions, outdoor, indoor and then furnace, matching the writes.
			in.readList(instance.outdoorUnitModels, AhriUnitModel.class.getClassLoader());
			in.readList(instance.indoorUnitModels, AhriUnitModel.class.getClassLoader());
			in.readList(instance.furnaceUnitModels, AhriUnitModel.class.getClassLoader());
			instance.primaryRating = (String) in.readValue((String.class.getClassLoader()));
			instance.secondaryRating = (String) in.readValue((String.class.getClassLoader()));
			instance.annualFuel = (String) in.readValue((String.class.getClassLoader()));
			instance.ratedCapacity = (String) in.readValue((String.class.getClassLoader()));
			instance.category = (String) in.readValue((String.class.getClassLoader()));
			instance.groupNumber = (String) in.readValue((String.class.getClassLoader()));
			instance.seriesNumber = (String) in.readValue((String.class.getClassLoader()));
			instance.totalPrice = (String) in.readValue((String.class.getClassLoader()));
			// extra is the final value; a new field read after it needs a matching write after
			// dest.writeValue(extra).
			instance.extra = (String) in.readValue((String.class.getClassLoader()));
			return instance;
		}

		public AhriResultsData[] newArray(int size)
		{
			return (new AhriResultsData[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes every field, null boxed values included, because writeValue records a type tag and
	 * accepts null. This sequence is the contract createFromParcel reads back.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(electricAuxiliaryEnergy);
		dest.writeValue(performanceEfficiency);
		dest.writeValue(basicModel);
		dest.writeValue(lowHeatingCapacity);
		dest.writeValue(heatingCost);
		dest.writeValue(identifier);
		dest.writeValue(estimatedNationalCoolingCost);
		// writeList records the size and then each element through writeValue. A null list is
		// written as size -1, which readList treats as no elements, so after a round trip it comes
		// back as an empty list.
		dest.writeList(outdoorUnitModelsPim);
		dest.writeList(indoorUnitModelsPim);
		dest.writeList(furnaceUnitModelsPim);
		dest.writeValue(manufacturedHousing);
		dest.writeValue(fuelType);
		dest.writeValue(indoorAirQuantity2);
		dest.writeValue(refrigerant);
		dest.writeValue(totalInventory);
		dest.writeValue(heatingSeasonPerformanceFactor);
		dest.writeValue(indoorUnitManufactured);
		dest.writeValue(capacity);
		dest.writeValue(manufacturedType);
		dest.writeValue(indoorAirQuantity);
		dest.writeValue(highHeatingCapacity);
		dest.writeValue(lowHeatingCapacityCop);
		dest.writeValue(annualFuelUtilizationEfficiency);
		dest.writeValue(seasonalEnergyEfficiencyRatio);
		dest.writeValue(outdoorUnitModel);
		dest.writeValue(hsvtc);
		dest.writeValue(brandName);
		dest.writeValue(indoorType);
		dest.writeValue(exclusiveForExport);
		dest.writeValue(furnaceModel);
		dest.writeValue(furnaceManufactured);
		dest.writeValue(phase);
		dest.writeValue(electricallyCommutatedMotor);
		dest.writeValue(coolingCost);
		dest.writeValue(highHeatingCapacityCop);
		dest.writeValue(indoorUnitModel);
		dest.writeValue(integratedEnergyEfficiencyRatio);
		dest.writeValue(eligibleForFederalTaxCredit);
		dest.writeValue(seriesName);
		dest.writeValue(energyFactor);
		dest.writeValue(systemType);
		dest.writeValue(modelStatus);
		dest.writeValue(configuration);
		dest.writeValue(indoorAirQuantity3);
		dest.writeValue(furnaceType);
		dest.writeValue(ahriCertifiedReference);
		dest.writeValue(inputRating);
		dest.writeValue(outdoorUnitManufactured);
		dest.writeValue(energyEfficiencyRatio);
		dest.writeValue(outputHeatingCapacity);
		dest.writeValue(modelNumber);
		dest.writeValue(ahriType);
		// entries and the three AhriUnitModel lists come after ahriType, as in createFromParcel;
		// moving any of them desynchronizes all the string fields that follow.
		dest.writeList(entries);
		dest.writeList(outdoorUnitModels);
		dest.writeList(indoorUnitModels);
		dest.writeList(furnaceUnitModels);
		dest.writeValue(primaryRating);
		dest.writeValue(secondaryRating);
		dest.writeValue(annualFuel);
		dest.writeValue(ratedCapacity);
		dest.writeValue(category);
		dest.writeValue(groupNumber);
		dest.writeValue(seriesNumber);
		dest.writeValue(totalPrice);
		// Last write; it must stay paired with the last read of extra in createFromParcel.
		dest.writeValue(extra);
	}

}
