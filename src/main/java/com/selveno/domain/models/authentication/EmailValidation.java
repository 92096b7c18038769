/*
 * Holds an email validation reply, filled by Gson from the JSON keys in each SerializedName and
 * carried between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must handle the fields in the same order: email, verdict, score, suggestion, local, host,
 * source. That order differs from the declaration order, so adding a field means adding it at
 * matching positions in both methods.
 */
package com.selveno.domain.models.authentication;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class EmailValidation implements Parcelable {

    @SerializedName("email")
    @Nullable
    public String email;

    @SerializedName("local")
    @Nullable
    public String local;

    @SerializedName("host")
    @Nullable
    public String host;

    @SerializedName("verdict")
    @Nullable
    public String verdict;

    @SerializedName("source")
    @Nullable
    public String source;

    @SerializedName("score")
    @Nullable
    public Float score;

    @SerializedName("suggestion")
    @Nullable
    public String suggestion;

    protected EmailValidation(Parcel in) {
        email = in.readString();
        verdict = in.readString();
        // A marker byte comes before the score. 0 means null with no float following, and any
        // other value means a float follows. This lets the nullable Float survive the trip.
        if (in.readByte() == 0) {
            score = null;
        } else {
            score = in.readFloat();
        }
        suggestion = in.readString();
        local = in.readString();
        host = in.readString();
        source = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(verdict);
        // Writes the marker the constructor expects. A score of 0.8 writes byte 1 and then 0.8,
        // while null writes only byte 0.
        if (score == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(score);
        }
        dest.writeString(suggestion);
        dest.writeString(local);
        dest.writeString(host);
        dest.writeString(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmailValidation> CREATOR = new Creator<EmailValidation>() {
        @Override
        public EmailValidation createFromParcel(Parcel in) {
            return new EmailValidation(in);
        }

        @Override
        public EmailValidation[] newArray(int size) {
            return new EmailValidation[size];
        }
    };
}
