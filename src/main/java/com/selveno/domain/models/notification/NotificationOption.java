/*
 * Holds one notification option: a description, a subscription code and whether the user is
 * subscribed. Gson reads it from JSON, and it is parcelled by value in that same field order.
 */
package com.selveno.domain.models.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationOption implements Parcelable {
    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("subscription_code")
    public String subscriptionCode;

    /**
     * This field is a primitive, so it stays false when the JSON omits the key.
     */
    @Expose
    @SerializedName("is_subscribed")
    public boolean subscribed;

    public final static Creator<NotificationOption> CREATOR = new Creator<NotificationOption>() {


        public NotificationOption createFromParcel(Parcel in) {
            NotificationOption instance = new NotificationOption();
            instance.description = ((String) in.readValue((String.class.getClassLoader())));
            instance.subscriptionCode = ((String) in.readValue((String.class.getClassLoader())));
            // The cast value is unboxed into the primitive field. writeToParcel always writes a
            // boxed Boolean from that primitive, so this read gets a non-null value as long as
            // both sides keep the same order.
            instance.subscribed = ((Boolean) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public NotificationOption[] newArray(int size) {
            return (new NotificationOption[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(description);
        dest.writeValue(subscriptionCode);
        dest.writeValue(subscribed);
    }
}
