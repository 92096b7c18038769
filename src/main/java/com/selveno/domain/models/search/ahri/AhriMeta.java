/*
 * Wraps the api_metadata object so Gson can map the meta block of a response, and lets a Parcel
 * carry it as one nested value.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AhriMeta implements Parcelable
{

	@Expose
	@SerializedName("api_metadata")
	public AhriApiMetadata apiMetadata;

	public static final Creator<AhriMeta> CREATOR = new Creator<AhriMeta>()
	{

		public AhriMeta createFromParcel(Parcel in)
		{
			AhriMeta instance = new AhriMeta();
			// writeValue stores the nested Parcelable under its class name, so reading it back
			// needs the AhriApiMetadata class loader to find its CREATOR; a null value comes back
			// as null.
			instance.apiMetadata = (AhriApiMetadata) in.readValue((AhriApiMetadata.class.getClassLoader()));
			return instance;
		}

		public AhriMeta[] newArray(int size)
		{
			return (new AhriMeta[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(apiMetadata);
	}

}
