/*
 * Holds one customer account as Gson reads it from JSON by the serialized names, and passes it
 * between Android components as a Parcelable. writeToParcel writes the number, company, address
 * and ship-to ids in that order, and CREATOR reads them back in the same order, so the two must
 * change together. equals and hashCode use the same four fields, so accounts with equal data match
 * in lists and hash sets.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Account implements Parcelable
{

    @SerializedName("account_num")
    @Expose
    public Integer accountNum;
    @SerializedName("account_company")
    @Expose
    public String accountCompany;
    @SerializedName("address")
    @Expose
    public CustomerAddress address;
    @SerializedName("ship_to_ids")
    @Expose
    public List<String> shipToIds = new ArrayList<>();

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Account))
        {
            return false;
        }
        Account account = (Account) o;
        // True only when all four fields match; any one mismatch makes the condition true and
        // yields false. Example: the same number and company but different ship-to lists gives
        // false.
        return !Objects.equals(accountNum, account.accountNum) || !Objects.equals(accountCompany, account.accountCompany) || !Objects.equals(address, account.address) || !Objects.equals(shipToIds, account.shipToIds) ? false : true;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(accountNum, accountCompany, address, shipToIds);
    }

    @Override
    public String toString()
    {
        // Shows the number alone, so an account with number 1042 prints as "1042".
        return this.accountNum.toString();
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public Account createFromParcel(Parcel in)
        {
            Account instance = new Account();
            instance.accountNum = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.accountCompany = ((String) in.readValue((String.class.getClassLoader())));
            instance.address = ((CustomerAddress) in.readValue((CustomerAddress.class.getClassLoader())));
            // createStringArrayList pairs with writeStringList below and builds a new list, which
            // replaces the empty default.
            instance.shipToIds = in.createStringArrayList();
            return instance;
        }

        public Account[] newArray(int size)
        {
            return (new Account[size]);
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
        dest.writeValue(accountNum);
        dest.writeValue(accountCompany);
        dest.writeValue(address);
        dest.writeStringList(shipToIds);
    }

    /**
     * The account number (accountNum) under the name the session reads.
     */
    public Integer getAccountNumber()
    {
        return accountNum;
    }
}
