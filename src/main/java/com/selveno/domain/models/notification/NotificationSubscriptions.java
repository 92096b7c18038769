/*
 * Carries a subscriber's notification subscriptions: two identifiers, the entities subscribed to,
 * and the option and type lists. It parcels with typed calls (writeString, writeStringList,
 * writeTypedList) and reads them back in the protected constructor with the matching create
 * methods. The two sequences must stay in the same order and keep using matching calls.
 */
package com.selveno.domain.models.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationSubscriptions implements Parcelable {

    @Expose
    @SerializedName("subscriber_id")
    public String subscriberId;

    @Expose
    @SerializedName("stream_source")
    public String streamSource;

    @SerializedName("subscribe_to_entities")
    public List<String> subscribeToEntities;
    ;
    @Expose
    @SerializedName("notification_options")
    public List<NotificationOption> notificationOptions;

    @Expose
    @SerializedName("notification_types")
    public ArrayList<NotificationType> notificationTypes;

    /**
     * A null list written by writeStringList or writeTypedList is recorded as null, and the
     * matching create call returns null, so a null list comes back as null rather than empty.
     */
    protected NotificationSubscriptions(Parcel in) {
        subscriberId = in.readString();
        streamSource = in.readString();
        subscribeToEntities = in.createStringArrayList();
        notificationOptions = in.createTypedArrayList(NotificationOption.CREATOR);
        notificationTypes = in.createTypedArrayList(NotificationType.CREATOR);
    }

    public static final Creator<NotificationSubscriptions> CREATOR = new Creator<NotificationSubscriptions>() {
        @Override
        public NotificationSubscriptions createFromParcel(Parcel in) {
            return new NotificationSubscriptions(in);
        }

        @Override
        public NotificationSubscriptions[] newArray(int size) {
            return new NotificationSubscriptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(subscriberId);
        dest.writeString(streamSource);
        dest.writeStringList(subscribeToEntities);
        // writeTypedList writes each element through the element's own writeToParcel without a
        // class name, which is why the constructor must pass each element type's CREATOR.
        dest.writeTypedList(notificationOptions);
        dest.writeTypedList(notificationTypes);
    }
}
