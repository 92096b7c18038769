/*
 * Base for product rows that carry pricing, inventory and a display label, and that announce
 * changes. setPricing and setInventory store the value and then pass it to a matching event
 * subject, so listeners see each update after the field already holds it. The three fields are
 * parceled in the order pricing, inventory, label.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;

import events.EventSubject;

public class AhriProductBase implements Parcelable
{

	public DataPricing   pricing;
	/**
	 * Marked transient, so Java serialization and a Gson with default settings skip it, yet
	 * writeToParcel still writes it and createFromParcel reads it back.
	 */
	public transient DataInventory inventory;
	public String        label = "";
	// Emit the new value whenever inventory or pricing is set
	public EventSubject<Object> inventorySubject = EventSubject.create();
	public EventSubject<Object> pricingSubject   = EventSubject.create();


	/**
	 * Assigns the field before emitting, so a listener that reads inventory during onNext sees the
	 * new value.
	 */
	public void setInventory(DataInventory inventory)
	{
		this.inventory = inventory;
		inventorySubject.onNext(inventory);
	}


	public void setPricing(DataPricing pricing)
	{
		this.pricing = pricing;
		pricingSubject.onNext(pricing);
	}


	public static final Creator<AhriProductBase> CREATOR = new Creator<AhriProductBase>()
	{

		// Assigns the fields directly instead of calling the setters, so restoring from a parcel
		// emits nothing on either subject.
		public AhriProductBase createFromParcel(Parcel in)
		{
			AhriProductBase instance = new AhriProductBase();
			instance.pricing = (DataPricing) in.readValue((DataPricing.class.getClassLoader()));
			instance.inventory = (DataInventory) in.readValue((DataInventory.class.getClassLoader()));
			instance.label = (String) in.readValue((String.class.getClassLoader()));
			return instance;
		}

		public AhriProductBase[] newArray(int size)
		{
			return (new AhriProductBase[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(pricing);
		dest.writeValue(inventory);
		dest.writeValue(label);
	}

}
