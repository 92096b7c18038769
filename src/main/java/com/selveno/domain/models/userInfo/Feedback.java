/*
 * Carries one feedback entry: user fields (id, email, first and last name, phone, ERP account
 * number, region code) plus the comment, rating and view name. The ten-argument constructor fills
 * every field in one call. The empty constructor serves CREATOR, which then reads the ten values
 * in the same order writeToParcel writes them. Gson can fill all fields from their serialized
 * names.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Feedback implements Parcelable
{
    @SerializedName("user_id")
    @Expose
    public Integer userId;
    @SerializedName("email_address")
    @Expose
    public String emailAddress;
    @SerializedName("comment")
    @Expose
    public String comment;
    /**
     * Boxed, so an unset rating stays null rather than 0.
     */
    @SerializedName("rating")
    @Expose
    public Integer rating;
    @SerializedName("view_name")
    @Expose
    public String viewName;
    /**
     * Starts as null, the same as the default for a reference field.
     */
    @SerializedName("user_phone_number")
    @Expose
    public String userPhoneNumber=null;
    @SerializedName("first_name")
    @Expose
    public String firstName=null;
    @SerializedName("last_name")
    @Expose
    public String lastName=null;
    @SerializedName("erp_account_number")
    @Expose
    public String erpAccountNumber=null;
    @SerializedName("region_code")
    @Expose
    public String regionCode=null;

    @Override
    public String toString()
    {
        // Yields "null" when userId is not set.
        return String.valueOf(userId);
    }

    public static final Parcelable.Creator<Feedback> CREATOR = new Parcelable.Creator<Feedback>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public Feedback createFromParcel(Parcel in)
        {
            Feedback instance = new Feedback();
            // Reads the ten values in the order writeToParcel writes them, userId first and
            // regionCode last; a change to one method must be made to the other.
            instance.userId = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.emailAddress = ((String) in.readValue((String.class.getClassLoader())));
            instance.comment = ((String) in.readValue((String.class.getClassLoader())));
            instance.rating = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.viewName = ((String) in.readValue((Integer.class.getClassLoader())));
            instance.userPhoneNumber = ((String) in.readValue((String.class.getClassLoader())));
            instance.firstName = ((String) in.readValue((String.class.getClassLoader())));
            instance.lastName = ((String) in.readValue((String.class.getClassLoader())));
            instance.erpAccountNumber = ((String) in.readValue((String.class.getClassLoader())));
            instance.regionCode = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Feedback[] newArray(int size)
        {
            return (new Feedback[size]);
        }

    }
            ;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This sequence is the Parcel layout, so a new field must be added at the same position in
        // createFromParcel.
        dest.writeValue(userId);
        dest.writeValue(emailAddress);
        dest.writeValue(comment);
        dest.writeValue(rating);
        dest.writeValue(viewName);
        dest.writeValue(userPhoneNumber);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(erpAccountNumber);
        dest.writeValue(regionCode);


    }

    /**
     * CREATOR needs this to build an empty instance before it assigns each field.
     */
    public Feedback()
    {
    }

    /**
     * Takes its arguments in field order, which is also the Parcel order: userId first, regionCode
     * last. Any argument can be null.
     */
    public Feedback(Integer userId, String emailAddress, String comment, Integer rating, String viewName,
                    String userPhoneNumber, String firstName, String lastName, String erpAccountNumber, String regionCode)
    {
        this.userId = userId;
        this.emailAddress = emailAddress;
        this.comment = comment;
        this.rating = rating;
        this.viewName = viewName;
        this.userPhoneNumber = userPhoneNumber;
        this.firstName = firstName;
        this.lastName = lastName;
        this.erpAccountNumber = erpAccountNumber;
        this.regionCode = regionCode;
    }
}
