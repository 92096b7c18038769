/*
 * Holds the api_metadata block of a search response, a result count and a message, which Gson
 * fills from the JSON keys numberofresults and Message. It also travels between Android components
 * as a Parcelable, so writeToParcel and CREATOR must handle the two values in the same order.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AhriApiMetadata implements Parcelable
{

	@SerializedName("numberofresults")
	@Expose
	public Integer numberOfResults;
	@SerializedName("Message")
	@Expose
	public String  message;

	/**
	 * Rebuilds an instance by reading the count first and then the message, as writeToParcel
	 * writes them; either one can come back null.
	 */
	public static final Creator<AhriApiMetadata> CREATOR = new Creator<AhriApiMetadata>()
	{


		public AhriApiMetadata createFromParcel(Parcel in)
		{
			AhriApiMetadata instance = new AhriApiMetadata();
			instance.numberOfResults = (Integer) in.readValue((Integer.class.getClassLoader()));
			instance.message = (String) in.readValue((String.class.getClassLoader()));
			return instance;
		}

		public AhriApiMetadata[] newArray(int size)
		{
			return (new AhriApiMetadata[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(numberOfResults);
		dest.writeValue(message);
	}

}
