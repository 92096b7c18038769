/*
 * Top-level search response holding the included counts, the list of result rows and the meta
 * block, mapped by Gson and carried through a Parcel. getMessage and getNumberOfResults walk from
 * meta to apiMetadata and return null when any link in that chain is missing. Callers therefore
 * check one value instead of three nested ones.
 */
package com.selveno.domain.models.search.ahri;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AhriSearchResults implements Parcelable
{

	@SerializedName("included")
	@Expose
	public AhriIncluded         included;
	@SerializedName("data")
	@Expose
	public List<AhriResultsData> data = new ArrayList<>();
	@SerializedName("meta")
	@Expose
	public AhriMeta             meta;


	public String getMessage()
	{
		// A message that is empty or only whitespace, such as "   ", counts as absent and yields
		// null; otherwise the original, untrimmed text is returned.
		if (meta != null && meta.apiMetadata != null && meta.apiMetadata.message != null && !meta.apiMetadata.message.trim().isEmpty())
		{
			return meta.apiMetadata.message;
		}
		else
		{
			return null;
		}
	}


	public Integer getNumberOfResults()
	{
		// A count of 0 is returned as 0, not null; null means only that the meta chain or the
		// count itself is missing.
		if (meta != null && meta.apiMetadata != null && meta.apiMetadata.numberOfResults != null)
		{
			return meta.apiMetadata.numberOfResults;
		}
		else
		{
			return null;
		}
	}


	public static final Creator<AhriSearchResults> CREATOR = new Creator<AhriSearchResults>()
	{

		public AhriSearchResults createFromParcel(Parcel in)
		{
			AhriSearchResults instance = new AhriSearchResults();
			instance.included = (AhriIncluded) in.readValue((AhriIncluded.class.getClassLoader()));
			// Appends the rows into the list the field initializer created and rebuilds each one
			// through the AhriResultsData class loader; it must sit between included and meta, as
			// in writeToParcel.
			in.readList(instance.data, AhriResultsData.class.getClassLoader());
			instance.meta = (AhriMeta) in.readValue((AhriMeta.class.getClassLoader()));
			return instance;
		}

		public AhriSearchResults[] newArray(int size)
		{
			return (new AhriSearchResults[size]);
		}

	};

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeValue(included);
		dest.writeList(data);
		dest.writeValue(meta);
	}

}
