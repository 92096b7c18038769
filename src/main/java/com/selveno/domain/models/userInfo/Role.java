/*
 * Pairs a role id with a role name, both strings from JSON, and parcels them in that order. equals
 * and hashCode use both fields, so CustomerInfoData compares and hashes roles by value.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class Role implements Parcelable
{

    @SerializedName("role_id")
    @Expose
    public String roleId;
    @SerializedName("role_name")
    @Expose
    public String roleName;

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Role))
        {
            return false;
        }
        Role role = (Role) o;
        // True only when both id and name match; for example, the same id with a different name
        // gives false.
        return !Objects.equals(roleId, role.roleId) || !Objects.equals(roleName, role.roleName) ? false : true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(roleId, roleName);
    }

    public static final Parcelable.Creator<Role> CREATOR = new Parcelable.Creator<Role>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public Role createFromParcel(Parcel in)
        {
            Role instance = new Role();
            // Must follow writeToParcel's order: id first, then name.
            instance.roleId = ((String) in.readValue((String.class.getClassLoader())));
            instance.roleName = ((String) in.readValue((String.class.getClassLoader())));
            return instance;
        }

        public Role[] newArray(int size)
        {
            return (new Role[size]);
        }

    }
            ;

    @Override
    public int describeContents()
    {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeValue(roleId);
        dest.writeValue(roleName);
    }

}
