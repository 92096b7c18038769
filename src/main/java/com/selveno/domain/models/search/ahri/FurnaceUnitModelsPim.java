/*
 * Describes one furnace product entry in a result row. Gson maps its identifiers, dimensions,
 * efficiency ratings and status from JSON keys, some of them upper-case such as AFUE and PE. It
 * extends AhriProductBase, so it also carries the inherited pricing, inventory and label fields
 * and the subjects that announce their updates. Its own CREATOR and writeToParcel move the fields
 * declared here through a Parcel in one fixed order that both methods share.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FurnaceUnitModelsPim extends AhriProductBase
{

	@SerializedName("configuration")
	@Expose
	public String  configuration;
	/**
	 * Kept as a raw Integer; this class has no getAvailability, so any reading of the number
	 * happens at the call site.
	 */
	@SerializedName("model_status")
	@Expose
	public Integer modelStatus;
	/**
	 * Named inventory2 while its JSON key is inventory. The inherited field inventory holds a
	 * DataInventory, and a field with the same name here would hide it.
	 */
	@SerializedName("inventory")
	@Expose
	public Integer inventory2;
	@SerializedName("mpn")
	@Expose
	public String  mpn;
	@SerializedName("brand")
	@Expose
	public String  brand;
	/**
	 * PE, EAE, AFUE and EF arrive as strings here, whereas AhriResultsData types pe and eae as
	 * Integer and afue and ef as Double. Gson matches keys by exact case, so PE here and pe there
	 * are separate keys.
	 */
	@SerializedName("PE")
	@Expose
	public String  performanceEfficiency;
	@SerializedName("EAE")
	@Expose
	public String  electricAuxiliaryEnergy;
	@SerializedName("product_name")
	@Expose
	public String  productName;
	/**
	 * The item dimensions and weight are Doubles and accept fractional JSON numbers; a missing key
	 * leaves them null.
	 */
	@SerializedName("item_length")
	@Expose
	public Double  itemLength;
	@SerializedName("ahri_usage")
	@Expose
	public String  ahriUsage;
	@SerializedName("output_heating_capacity")
	@Expose
	public Integer outputHeatingCapacity;
	@SerializedName("input_rating")
	@Expose
	public Integer inputRating;
	@SerializedName("AFUE")
	@Expose
	public String  afue;
	@SerializedName("EF")
	@Expose
	public String  ef;
	@SerializedName("Airflow")
	@Expose
	public String  airflow;
	@SerializedName("elegible_for_federal_tax_credit")
	@Expose
	public String  eligibleForFederalTaxCredit;
	@SerializedName("fuel_type")
	@Expose
	public String  fuelType;
	@SerializedName("item_width")
	@Expose
	public Double  itemWidth;
	@SerializedName("equipment_type")
	@Expose
	public String  equipmentType;
	@SerializedName("pim")
	@Expose
	public String  pim;
	@SerializedName("item_weight")
	@Expose
	public Double  itemWeight;
	@SerializedName("furnace_model")
	@Expose
	public String  furnaceModel;
	@SerializedName("furnace_type")
	@Expose
	public String  furnaceType;
	@SerializedName("item_num")
	@Expose
	public String  itemNum;
	@SerializedName("item_height")
	@Expose
	public Double  itemHeight;
	@SerializedName("MotorType")
	@Expose
	public String  motorType;


	/**
	 * This class needs its own CREATOR because Parcel looks the field up on the written class.
	 * Without it, the inherited AhriProductBase.CREATOR would be found and would rebuild a base
	 * object.
	 */
	public static final Creator<FurnaceUnitModelsPim> CREATOR = new Creator<FurnaceUnitModelsPim>()
	{

		// Builds the object through the no-argument constructor, so the inherited label starts as
		// an empty string and each inherited subject is created fresh; after that, only the fields
		// declared in this class are read.
		public FurnaceUnitModelsPim createFromParcel(Parcel in)
		{
			FurnaceUnitModelsPim instance = new FurnaceUnitModelsPim();
			// Reading starts with configuration because writeToParcel writes it first; each later
			// read depends on every earlier one being in place.
			instance.configuration = (String) in.readValue((String.class.getClassLoader()));
			instance.modelStatus = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.inventory2 = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.mpn = (String) in.readValue((String.class.getClassLoader()));
			instance.brand = (String) in.readValue((String.class.getClassLoader()));
			instance.performanceEfficiency = (String) in.readValue((String.class.getClassLoader()));
			instance.electricAuxiliaryEnergy = (String) in.readValue((String.class.getClassLoader()));
			instance.productName = (String) in.readValue((String.class.getClassLoader()));
			instance.itemLength = (Double) in.readValue((Double.class.getClassLoader()));
			instance.ahriUsage = (String) in.readValue((String.class.getClassLoader()));
			instance.outputHeatingCapacity = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.inputRating = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.afue = (String) in.readValue((String.class.getClassLoader()));
			instance.ef = (String) in.readValue((String.class.getClassLoader()));
			instance.airflow = (String) in.readValue((String.class.getClassLoader()));
			instance.eligibleForFederalTaxCredit = (String) in.readValue((String.class.getClassLoader()));
			instance.fuelType = (String) in.readValue((String.class.getClassLoader()));
			instance.itemWidth = (Double) in.readValue((Double.class.getClassLoader()));
			instance.equipmentType = (String) in.readValue((String.class.getClassLoader()));
			instance.pim = (String) in.readValue((String.class.getClassLoader()));
			instance.itemWeight = (Double) in.readValue((Double.class.getClassLoader()));
			instance.furnaceModel = (String) in.readValue((String.class.getClassLoader()));
			instance.furnaceType = (String) in.readValue((String.class.getClassLoader()));
			instance.itemNum = (String) in.readValue((String.class.getClassLoader()));
			instance.itemHeight = (Double) in.readValue((Double.class.getClassLoader()));
			instance.motorType = (String) in.readValue((Double.class.getClassLoader()));
			return instance;
		}

		public FurnaceUnitModelsPim[] newArray(int size)
		{
			return (new FurnaceUnitModelsPim[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes the fields declared in this class, from configuration to motorType. createFromParcel
	 * reads the same sequence, so a new field must go at the same position in both methods.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(configuration);
		dest.writeValue(modelStatus);
		dest.writeValue(inventory2);
		dest.writeValue(mpn);
		dest.writeValue(brand);
		dest.writeValue(performanceEfficiency);
		dest.writeValue(electricAuxiliaryEnergy);
		dest.writeValue(productName);
		dest.writeValue(itemLength);
		dest.writeValue(ahriUsage);
		dest.writeValue(outputHeatingCapacity);
		dest.writeValue(inputRating);
		dest.writeValue(afue);
		dest.writeValue(ef);
		dest.writeValue(airflow);
		dest.writeValue(eligibleForFederalTaxCredit);
		dest.writeValue(fuelType);
		dest.writeValue(itemWidth);
		dest.writeValue(equipmentType);
		dest.writeValue(pim);
		dest.writeValue(itemWeight);
		dest.writeValue(furnaceModel);
		dest.writeValue(furnaceType);
		dest.writeValue(itemNum);
		dest.writeValue(itemHeight);
		dest.writeValue(motorType);
	}
}
