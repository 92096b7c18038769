/*
 * Brand is one brand entry from a JSON response, parsed by Gson and passed between Android
 * components as a Parcelable. writeToParcel and CREATOR must handle the three fields in the same
 * order, and toString returns the display name.
 */
package com.selveno.domain.models.brands;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Brand implements Parcelable
{
	@Expose
	@SerializedName("sequence")
	public int sequence = 0;

	@Expose
	@SerializedName("display")
	public String displayName = "";

	@Expose
	@SerializedName("code_value")
	public String codeValue = "";

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<Brand> CREATOR = new Creator<Brand>()
	{
		@Override
		public Brand createFromParcel(Parcel parcel)
		{
			Brand brand = new Brand();
			// The reads must follow the write order exactly: sequence, then displayName, then
			// codeValue; the int comes back boxed as an Integer and is unboxed on assignment.
			brand.sequence = (Integer)parcel.readValue(String.class.getClassLoader());
			brand.displayName = (String)parcel.readValue(String.class.getClassLoader());
			brand.codeValue = (String)parcel.readValue(String.class.getClassLoader());
			return brand;
		}

		@Override
		public Brand[] newArray(int i)
		{
			return new Brand[i];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeValue(sequence);
		parcel.writeValue(displayName);
		parcel.writeValue(codeValue);
	}

	@Override
	public String toString()
	{
		return displayName;
	}
}
