/*
 * Holds the included block of a search response, the two integers count and total mapped by Gson,
 * and copies them into and out of an Android Parcel.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AhriIncluded implements Parcelable
{

	@SerializedName("count")
	@Expose
	public Integer count;

	@SerializedName("total")
	@Expose
	public Integer total;

	public static final Creator<AhriIncluded> CREATOR = new Creator<AhriIncluded>()
	{
		// Reads count and then total, the same order writeToParcel uses; swapping the order on one
		// side alone would silently exchange the two numbers.
		public AhriIncluded createFromParcel(Parcel in)
		{
			AhriIncluded instance = new AhriIncluded();
			instance.count = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.total = (Integer) in.readValue((Integer.class.getClassLoader()));
			return instance;
		}

		public AhriIncluded[] newArray(int size)
		{
			return (new AhriIncluded[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(count);
		dest.writeValue(total);
	}

}
