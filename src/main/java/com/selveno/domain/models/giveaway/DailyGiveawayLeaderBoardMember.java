/*
 * Represents one leaderboard entry, a name and its points, parsed by Gson and parcelled by value
 * with the name first and the points second. It also carries a DiffUtil callback for list
 * adapters. That callback treats two entries as the same row when their names match ignoring case,
 * and as unchanged when equals holds.
 */
package com.selveno.domain.models.giveaway;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyGiveawayLeaderBoardMember implements Parcelable {
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("grand_prize_points")
    public Integer grandPrizePoints;

    public final static Creator<DailyGiveawayLeaderBoardMember> CREATOR = new Creator<DailyGiveawayLeaderBoardMember>() {


        public DailyGiveawayLeaderBoardMember createFromParcel(Parcel in) {
            DailyGiveawayLeaderBoardMember instance = new DailyGiveawayLeaderBoardMember();
            instance.name = ((String) in.readValue((String.class.getClassLoader())));
            instance.grandPrizePoints = ((Integer) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public DailyGiveawayLeaderBoardMember[] newArray(int size) {
            return (new DailyGiveawayLeaderBoardMember[size]);
        }

    };

    /**
     * Delegates to Object.equals, so two entries are equal only when they are the same instance,
     * even if their name and points match.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(grandPrizePoints);
    }

    /**
     * A single static callback shared by all instances. DiffUtil calls areItemsTheSame first and
     * asks areContentsTheSame only for pairs it reported as the same.
     */
    private final static DiffUtil.ItemCallback<DailyGiveawayLeaderBoardMember> myDiffCallback = new DiffUtil.ItemCallback<DailyGiveawayLeaderBoardMember>() {

        @Override
        public boolean areItemsTheSame(@NonNull DailyGiveawayLeaderBoardMember oldItem,
                                       @NonNull DailyGiveawayLeaderBoardMember newItem) {
            // The match ignores case, so "ABC" and "abc" count as one row. The old item's name
            // must be non-null, or this call throws NullPointerException.
            return oldItem.name.equalsIgnoreCase(newItem.name);
        }

        @Override
        public boolean areContentsTheSame(@NonNull DailyGiveawayLeaderBoardMember oldItem,
                                          @NonNull DailyGiveawayLeaderBoardMember newItem) {
            // NOTE: if you use equals, your object must properly override Object#equals()
            // Incorrectly returning false here will result in too many animations.
            return oldItem.equals(newItem);
        }
    };
}
