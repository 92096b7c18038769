/*
 * Models one notification channel entry with its type text, a subscription flag and a key value,
 * plus a selection flag used only in the UI. Its getters turn null strings into empty ones. The
 * isEmail, isNotification and isSms checks build on those getters by searching the lowercased type
 * text for a keyword.
 */
package com.selveno.domain.models.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationType implements Parcelable {
    @Expose
    @SerializedName("notification_type")
    public String notificationType = "";

    @Expose
    @SerializedName("is_subscribed")
    public boolean subscribed;

    @Expose
    @SerializedName("key_value")
    public String keyValue = "";

    /**
     * Gson neither reads nor writes a transient field, and writeToParcel skips it too, so it is
     * false on every instance built from JSON or from a parcel.
     */
    public transient boolean selected = false;

    public final static Creator<NotificationType> CREATOR = new Creator<NotificationType>() {


        public NotificationType createFromParcel(Parcel in) {
            NotificationType instance = new NotificationType();
            instance.notificationType = ((String) in.readValue((String.class.getClassLoader())));
            // The cast value is unboxed into the primitive field. The paired write always stores a
            // boxed Boolean, so the read and write orders must match to avoid reading a String
            // here.
            instance.subscribed = ((Boolean) in.readValue((String.class.getClassLoader())));
            instance.keyValue = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public NotificationType[] newArray(int size) {
            return (new NotificationType[size]);
        }

    };

    public String getNotificationType() {
        return notificationType == null ? "" : notificationType;
    }

    public String getKeyValue() {
        return keyValue == null ? "" : keyValue;
    }

    /**
     * Whitespace-only values such as "  " become empty after trim and so count as absent.
     */
    public boolean hasKeyValue() {
        return !getKeyValue().trim().isEmpty();
    }

    /**
     * This is a substring match, so a type of "Email Alerts" returns true here. A type that names
     * several channels can make more than one of these checks true.
     */
    public boolean isEmail() {
        return this.getNotificationType().toLowerCase().contains("email");
    }

    public boolean isNotification() {
        return this.getNotificationType().toLowerCase().contains("notification");
    }

    public boolean isSms() {
        return this.getNotificationType().toLowerCase().contains("sms");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(notificationType);
        dest.writeValue(subscribed);
        dest.writeValue(keyValue);
    }
}
