/*
 * One step of an order's life cycle, holding the text to show and the two flags current and
 * completed. ExpressOrder scans its list of these steps for the display text of the last completed
 * step and checks whether the final step is completed.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ExpressOrderLifeCycleStatusItem implements Parcelable {
    public static final Creator<ExpressOrderLifeCycleStatusItem> CREATOR = new Creator<ExpressOrderLifeCycleStatusItem>() {
        @Override
        public ExpressOrderLifeCycleStatusItem createFromParcel(Parcel in) {
            ExpressOrderLifeCycleStatusItem mainArea = new ExpressOrderLifeCycleStatusItem();
            mainArea.display = (String) in.readValue(String.class.getClassLoader());
            mainArea.current = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.completed = (Boolean) in.readValue(String.class.getClassLoader());
            return mainArea;
        }

        @Override
        public ExpressOrderLifeCycleStatusItem[] newArray(int size) {
            return new ExpressOrderLifeCycleStatusItem[size];
        }
    };
    @Expose
    @SerializedName("display")
    public String display;
    @Expose
    @SerializedName("current")
    public Boolean current;
    /**
     * A boxed Boolean that ExpressOrder's getCurrentStatus and isLastStatusCompleted read as a
     * plain boolean.
     */
    @Expose
    @SerializedName("completed")
    public Boolean completed;

    /**
     * Written in the order display, current, completed, which createFromParcel reads back in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(display);
        dest.writeValue(current);
        dest.writeValue(completed);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
