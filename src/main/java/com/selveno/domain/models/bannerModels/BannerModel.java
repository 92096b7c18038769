/*
 * Wraps the list of banners found under the JSON key data and carries it as a Parcelable. A
 * leading flag byte records whether the list is null. 0x00 means null with nothing following, and
 * 0x01 means the list follows. A null list therefore comes back null, and a non-null list comes
 * back as a new ArrayList holding the rebuilt entries.
 */
package com.selveno.domain.models.bannerModels;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerModel implements Parcelable {

    @Expose
    @SerializedName("data")
    private List<BannerData> banners = new ArrayList<>();

    public BannerModel() {
    }

    public List<BannerData> getBanners() {
        return banners;
    }

    public void setBanners(List<BannerData> banners) {
        this.banners = banners;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is written first so the constructor knows whether to read a list at all. An
        // empty list still writes 0x01 and a zero-length list.
        if (banners == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(banners);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final static Parcelable.Creator<BannerModel> CREATOR = new Creator<BannerModel>() {


        @SuppressWarnings({
                "unchecked"
        })
        public BannerModel createFromParcel(Parcel in) {
            return new BannerModel(in);
        }

        public BannerModel[] newArray(int size) {
            return (new BannerModel[size]);
        }

    };

    protected BannerModel(Parcel in) {
        if (in.readByte() == 0x01) {
            banners = new ArrayList<>();
            // readList appends into the fresh list. BannerData's class loader lets each entry be
            // rebuilt through BannerData's CREATOR.
            in.readList(banners, BannerData.class.getClassLoader());
        } else {
            banners = null;
        }
    }

}
