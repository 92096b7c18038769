/*
 * Holds the customer profile as Gson parses it: name, email, role, primary account, all accounts,
 * regions and a set of permission flags. The Parcelable methods write and read a fixed sequence
 * that starts with the accounts list and ends with the regions list, so both methods must keep the
 * same order. locked, visible, defaultAccount and defaultAccountId have no @Expose and are not
 * written to the Parcel, so a copy read back from a Parcel holds their initial values.
 * getCanPlaceOrders derives ordering permission from the string requiresApproval.
 */
package com.selveno.domain.models.userInfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomerInfoData implements Parcelable
{

    /**
     * Primitive boolean, so it is false when absent from JSON. The Parcel read unboxes a Boolean
     * back into it.
     */
    @SerializedName("m2_enabled")
    @Expose
    public boolean m2Enabled;

    @SerializedName("service_bench_enabled")
    @Expose
    public boolean serviceBenchEnabled;


    @SerializedName("quote_id")
    @Expose
    public String quoteId;

    @SerializedName("customer_id")
    @Expose
    public String customerId;

    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("firstName")
    @Expose
    public String firstName;
    @SerializedName("lastName")
    @Expose
    public String lastName;
    @SerializedName("role")
    @Expose
    public Role role;
    /**
     * Kept as a string; getCanPlaceOrders treats "true" in any letter case as requiring approval.
     */
    @SerializedName("requires_approval")
    @Expose
    public String requiresApproval;
    @SerializedName("password_hash")
    @Expose
    public String passwordHash;
    @SerializedName("primary_account")
    @Expose
    public PrimaryAccount primaryAccount;
    @SerializedName("account_regions")
    @Expose
    public List<AccountRegion> accountRegions;
    @SerializedName("accounts")
    @Expose
    public List<Account> accounts = new ArrayList<>();
    /**
     * These flags default to FALSE so a newly built object has no null here, though a JSON null
     * can still replace the default.
     */
    @SerializedName("can_view_price")
    @Expose
    public Boolean canViewPrice = Boolean.FALSE;
    @SerializedName("has_ecommerce_account")
    @Expose
    public Boolean hasEcommerceAccount = Boolean.FALSE;
    @SerializedName("has_branch_email")
    @Expose
    public Boolean hasBranchEmail = Boolean.FALSE;
    @SerializedName("has_password_changed")
    @Expose
    public Boolean hasPasswordChanged = Boolean.FALSE;
    /**
     * Has no serialized name and is not parceled, so a copy from a Parcel has locked false and
     * visible true.
     */
    public boolean locked = false;
    public boolean visible = true;

    /**
     * Not parceled either, so both are null after createFromParcel.
     */
    @Nullable
    public Account defaultAccount = null;
    @Nullable
    public String defaultAccountId = null;



    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof CustomerInfoData))
        {
            return false;
        }
        CustomerInfoData that = (CustomerInfoData) o;
        // Any single mismatch makes the chain true and yields false, so true needs every listed
        // field to match. For example, the same data with locked true on only one side gives
        // false, even though locked is not parceled.
        return locked != that.locked || visible != that.visible || m2Enabled!=that.m2Enabled||!Objects.equals(accounts, that.accounts) || !Objects.equals(email, that.email) || !Objects
                .equals(firstName, that.firstName) || !Objects.equals(lastName, that.lastName) || !Objects.equals(role, that.role) || !Objects.equals(canViewPrice, that.canViewPrice) || !Objects
                .equals(requiresApproval, that.requiresApproval) || !Objects.equals(passwordHash, that.passwordHash) || !Objects.equals(hasEcommerceAccount, that.hasEcommerceAccount) || !Objects
                .equals(hasBranchEmail, that.hasBranchEmail) || !Objects.equals(hasPasswordChanged, that.hasPasswordChanged) || !Objects.equals(primaryAccount, that.primaryAccount) || !Objects
                .equals(accountRegions, that.accountRegions) || !Objects.equals(quoteId, that.quoteId) || !Objects.equals(customerId, that.customerId) ? false : true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same eighteen fields that equals compares, so equal objects give equal
        // hashes.
        return Objects.hash(accounts, email, firstName, lastName, role, canViewPrice, requiresApproval, passwordHash, hasEcommerceAccount, hasBranchEmail, hasPasswordChanged, primaryAccount, accountRegions, locked, visible,m2Enabled,quoteId,customerId);
    }

    public static final Parcelable.Creator<CustomerInfoData> CREATOR = new Parcelable.Creator<CustomerInfoData>()
    {


        @SuppressWarnings({
                "unchecked"
        })
        public CustomerInfoData createFromParcel(Parcel in)
        {
            // The field initializer supplies the empty accounts list that the next readList
            // appends into.
            CustomerInfoData instance = new CustomerInfoData();

            //noinspection unchecked
            in.readList(instance.accounts, Account.class.getClassLoader());
            instance.email = ((String) in.readValue((String.class.getClassLoader())));
            instance.firstName = ((String) in.readValue((String.class.getClassLoader())));
            instance.lastName = ((String) in.readValue((String.class.getClassLoader())));
            // readValue rebuilds the Role here, and the PrimaryAccount below, through their own
            // CREATOR fields found with the given class loader.
            instance.role = ((Role) in.readValue((Role.class.getClassLoader())));
            instance.canViewPrice = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.requiresApproval = ((String) in.readValue((String.class.getClassLoader())));
            instance.hasEcommerceAccount = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasBranchEmail = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.hasPasswordChanged = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.passwordHash = ((String) in.readValue((String.class.getClassLoader())));
            instance.primaryAccount = ((PrimaryAccount) in.readValue((PrimaryAccount.class.getClassLoader())));
            instance.quoteId = ((String) in.readValue((String.class.getClassLoader())));
            instance.customerId = ((String) in.readValue((String.class.getClassLoader())));
            // m2Enabled and serviceBenchEnabled are primitive, so each Boolean read here is
            // unboxed. That works because writeToParcel boxed a non-null primitive.
            instance.m2Enabled = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.serviceBenchEnabled = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            // readList fills an existing list, so one must be there to receive the regions
            instance.accountRegions = new ArrayList<>();
            //noinspection unchecked
            in.readList(instance.accountRegions, AccountRegion.class.getClassLoader());
            return instance;
        }

        public CustomerInfoData[] newArray(int size)
        {
            return (new CustomerInfoData[size]);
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
        // Write order is the Parcel layout: the accounts list, then fifteen single values, then
        // the regions list. passwordHash comes after hasPasswordChanged here, not in declaration
        // order, and createFromParcel must match this order exactly.
        dest.writeList(accounts);
        dest.writeValue(email);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(role);
        dest.writeValue(canViewPrice);
        dest.writeValue(requiresApproval);
        dest.writeValue(hasEcommerceAccount);
        dest.writeValue(hasBranchEmail);
        dest.writeValue(hasPasswordChanged);
        dest.writeValue(passwordHash);
        dest.writeValue(primaryAccount);
        dest.writeValue(quoteId);
        dest.writeValue(customerId);
        dest.writeValue(m2Enabled);
        dest.writeValue(serviceBenchEnabled);
        dest.writeList(accountRegions);
    }

    /**
     * Whether the customer changed the password elsewhere (hasPasswordChanged), under the name the
     * session reads.
     */
    public Boolean getHasPasswordChange()
    {
        return hasPasswordChanged;
    }

    /**
     * A customer whose orders need approval cannot place them from the app.
     */
    public boolean getCanPlaceOrders()
    {
        // Any value other than "true" in any case, including null, allows ordering. For example,
        // "TRUE" gives false, while "false" or null gives true.
        return !"true".equalsIgnoreCase(requiresApproval);
    }
}
