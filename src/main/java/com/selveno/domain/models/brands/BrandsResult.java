/*
 * BrandsResult wraps the brand list found under the response's "data" key and makes it Parcelable.
 * The list is written with writeList and rebuilt with readList, which relies on each Brand's own
 * parceling.
 */
package com.selveno.domain.models.brands;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrandsResult implements Parcelable
{
	@Expose
	@SerializedName("data")
	public List<Brand> brands = new ArrayList<>();

	@Override
	public int describeContents()
	{
		return 0;
	}

	public static final Creator<BrandsResult> CREATOR = new Creator<BrandsResult>()
	{
		@Override
		public BrandsResult createFromParcel(Parcel parcel)
		{
			// This is where we need to read our Parcelable data.
			BrandsResult result = new BrandsResult();
			// readList appends into the list the field already holds, which starts empty; the
			// Brand class loader lets each element be rebuilt through Brand.CREATOR.
			parcel.readList(result.brands, Brand.class.getClassLoader());
			return result;
		}

		@Override
		public BrandsResult[] newArray(int i)
		{
			return new BrandsResult[i];
		}
	};

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeList(brands);
	}
}
