/*
 * Groups the option list and the type list that make up the notification settings, both as Gson
 * parses them and as they travel in a parcel. Both lists start empty. writeToParcel writes the
 * options before the types, and createFromParcel fills the two existing lists in that same order,
 * so the two sequences must stay aligned.
 */
package com.selveno.domain.models.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettings implements Parcelable {
    @Expose
    @SerializedName("notification_options")
    public List<NotificationOption> notificationOptions = new ArrayList<NotificationOption>();

    @Expose
    @SerializedName("notification_types")
    public List<NotificationType> notificationTypes = new ArrayList<NotificationType>();

    public final static Creator<NotificationSettings> CREATOR = new Creator<NotificationSettings>() {


        public NotificationSettings createFromParcel(Parcel in) {
            NotificationSettings instance = new NotificationSettings();
            // readList appends to the list already present rather than replacing it, which is why
            // both fields are initialized where they are declared.
            in.readList(instance.notificationOptions, (NotificationOption.class.getClassLoader()));
            in.readList(instance.notificationTypes, (NotificationType.class.getClassLoader()));
            return instance;
        }

        public NotificationSettings[] newArray(int size) {
            return (new NotificationSettings[size]);
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(notificationOptions);
        dest.writeList(notificationTypes);
    }
}
