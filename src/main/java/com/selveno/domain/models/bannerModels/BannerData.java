/*
 * Describes one banner parsed by Gson from JSON. Its field initializers act as defaults when a key
 * is absent: empty strings, zero sizes, a display duration of 8 and no browser targeting. The
 * detail getters fall back to the plain images when the detail value is blank. getImageForTheme
 * passes the dark flag and both plain images to ThemedImage.select. The object also travels as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same twelve-step field order,
 * and the nested DailyGiveawayGenericBanner is stored through writeValue in the middle of that
 * order.
 */
package com.selveno.domain.models.bannerModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.bannerModels.dailyGiveaway.DailyGiveawayGenericBanner;

import com.selveno.domain.models.genericLayout.ThemedImage;

public class BannerData implements Parcelable {
    @Expose
    @SerializedName("type")
    public String type = "";

    @Expose
    @SerializedName("uri")
    public String uri = "";

    @Expose
    @SerializedName("dark_image")
    private String darkImage = "";

    @Expose
    @SerializedName("image")
    private String image = "";

    @Expose
    @SerializedName("height")
    public int height = 0;

    @Expose
    @SerializedName("aspect_width")
    public int aspectWidth = 0;

    @Expose
    @SerializedName("aspect_height")
    public int aspectHeight = 0;

    /**
     * Defaults to 8 when the JSON has no display_duration key. getDisplayDuration exposes it
     * unchanged.
     */
    @Expose
    @SerializedName("display_duration")
    private int displayDuration = 8;

    @Expose
    @SerializedName("is_browser_targeted")
    public Boolean isBrowserTargeted = false;

    @Expose
    @SerializedName("detail_dark_image")
    private String detailDarkImage = "";

    @Expose
    @SerializedName("detail_image")
    private String detailImage = "";

    @Expose
    @SerializedName("data")
    public DailyGiveawayGenericBanner data;

    public BannerData() {
    }

    public String getDetailDarkImage() {
        // trim makes a value of only spaces count as blank. So "  " returns darkImage, while
        // "night.png" is returned as it is.
        if (detailDarkImage.trim().isEmpty()) {
            return this.darkImage;
        } else {
            return this.detailDarkImage;
        }
    }

    public String getDetailImage() {
        // The same blank-check fallback as getDetailDarkImage, falling back to image. A value set
        // through setImage therefore also shows up here while detailImage is blank.
        if (detailImage.trim().isEmpty()) {
            return this.image;
        } else {
            return this.detailImage;
        }
    }

    public int getDisplayDuration() {
        return displayDuration;
    }

    public String getImageForTheme(boolean isDarkMode) {
        return ThemedImage.select(isDarkMode, darkImage, image);
    }

    /**
     * Replaces only the light image. darkImage and both detail images keep their values.
     */
    public void setImage(String versionedImageUrl) {
        this.image = versionedImageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. data is written between
        // displayDuration and isBrowserTargeted, and the constructor reads it at that same point.
        // writeValue also accepts null strings, so null fields survive the trip.
        dest.writeValue(type);
        dest.writeValue(uri);
        dest.writeValue(darkImage);
        dest.writeValue(image);
        dest.writeInt(height);
        dest.writeInt(aspectWidth);
        dest.writeInt(aspectHeight);
        dest.writeInt(displayDuration);
        dest.writeValue(data);
        dest.writeValue(isBrowserTargeted);
        dest.writeValue(detailDarkImage);
        dest.writeValue(detailImage);
    }

    public final static Parcelable.Creator<BannerData> CREATOR = new Creator<BannerData>() {
        @SuppressWarnings({ "unchecked" })
        public BannerData createFromParcel(Parcel in) {
            return new BannerData(in);
        }

        public BannerData[] newArray(int size) {
            return (new BannerData[size]);
        }
    };

    protected BannerData(Parcel in) {
        // Each read consumes the value written at the same position, overwriting the field
        // initializers with whatever was parcelled, nulls included.
        this.type = ((String) in.readValue((String.class.getClassLoader())));
        this.uri = ((String) in.readValue((String.class.getClassLoader())));
        this.darkImage = ((String) in.readValue((String.class.getClassLoader())));
        this.image = ((String) in.readValue((String.class.getClassLoader())));
        this.height = in.readInt();
        this.aspectWidth = in.readInt();
        this.aspectHeight = in.readInt();
        this.displayDuration = in.readInt();
        // Passing DailyGiveawayGenericBanner's class loader lets readValue locate that class and
        // rebuild the nested banner through its CREATOR.
        this.data = (DailyGiveawayGenericBanner) in.readValue((DailyGiveawayGenericBanner.class.getClassLoader()));
        this.isBrowserTargeted = (Boolean) in.readValue((Boolean.class.getClassLoader()));
        this.detailDarkImage = (String) in.readValue((String.class.getClassLoader()));
        this.detailImage = (String) in.readValue((String.class.getClassLoader()));
    }

}
