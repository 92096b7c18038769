/*
 * Holds one customer address, read from JSON through Gson field names and passed between Android
 * components as a Parcelable. Equality, hashing and the text form all use the same eight nullable
 * string fields. writeToParcel and CREATOR must handle those fields in the same order, because a
 * Parcel is read back by position.
 */
package com.selveno.domain.models.userInfo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The Gson keys and property names differ in places: the JSON key "region" fills state, and
 * "phone" fills phoneNumber.
 */
class CustomerAddress(

    @SerializedName("address_1")
    val address1: String?,

    @SerializedName("address_2")
    val address2: String?,

    @SerializedName("address_3")
    val address3: String?,

    @SerializedName("city")
    val city: String?,

    @SerializedName("region")
    val state: String?,

    @SerializedName("country")
    val country: String?,

    @SerializedName("postcode")
    val postcode: String?,

    @SerializedName("phone")
    val phoneNumber: String?

) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares the fields one by one, and null equals null, so two addresses with every field null
     * are equal. Any other type, including null, is not equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is CustomerAddress) return false

        if (address1 != obj.address1) return false
        if (address2 != obj.address2) return false
        if (address3 != obj.address3) return false
        if (city != obj.city) return false
        if (state != obj.state) return false
        if (country != obj.country) return false
        if (postcode != obj.postcode) return false
        if (phoneNumber != obj.phoneNumber) return false
        return true
    }

    /**
     * Stays consistent with equals: a null field adds 0. Each later field is added after the
     * running total is multiplied by 31, and Int overflow simply wraps. For example, if only
     * address1 is "A", the start is 65, and the seven following steps give 65 * 31^7, wrapped to
     * an Int.
     */
    override fun hashCode(): Int {
        var result = address1?.hashCode() ?: 0
        result = 31 * result + (address2?.hashCode() ?: 0)
        result = 31 * result + (address3?.hashCode() ?: 0)
        result = 31 * result + (city?.hashCode() ?: 0)
        result = 31 * result + (state?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (postcode?.hashCode() ?: 0)
        result = 31 * result + (phoneNumber?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CustomerAddress(address1=$address1, address2=$address2, address3=$address3, city=$city, state=$state, country=$country, postcode=$postcode, phoneNumber=$phoneNumber)"
    }

    /**
     * The field order here must match createFromParcel exactly. A new field has to go in the same
     * position in both places, or every later value is read into the wrong property.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(address1)
        out.writeString(address2)
        out.writeString(address3)
        out.writeString(city)
        out.writeString(state)
        out.writeString(country)
        out.writeString(postcode)
        out.writeString(phoneNumber)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CustomerAddress> =
            object : Parcelable.Creator<CustomerAddress> {
                // Reads back in the order writeToParcel wrote. Strings written as null come back
                // as null.
                override fun createFromParcel(parcel: Parcel): CustomerAddress {
                    return CustomerAddress(
                        address1 = parcel.readString(),
                        address2 = parcel.readString(),
                        address3 = parcel.readString(),
                        city = parcel.readString(),
                        state = parcel.readString(),
                        country = parcel.readString(),
                        postcode = parcel.readString(),
                        phoneNumber = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<CustomerAddress?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
