/*
 * Maps one warranty entitlement response into public fields by their @SerializedName keys: the
 * unit's serial and model numbers, install, ship and warranty dates, owner, contractor, coverage,
 * service contract and bulletin data, error messages and product details. Gson fills nested types
 * such as Owner, Contractor, Address and CoverageSummary in the same pass. Display code reads the
 * getters, and the two display-model getters choose between model and the discrete model number.
 */
package app.warranty3;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.search.warrantyEntitlement.success.Address;
import com.selveno.domain.models.search.warrantyEntitlement.success.Contractor;
import com.selveno.domain.models.search.warrantyEntitlement.success.Owner;

import java.util.List;

/**
 * Main warranty payload. The getters swap null for empty defaults, while direct field access can
 * still return null.
 */
public class EntitlementData {

    /**
     * Declared as List<Object>, so Gson fills each element with a map, list, string, Double or
     * Boolean as the JSON holds it.
     */
    @SerializedName("units")
    @Expose
    public List<Object> units;
    @SerializedName("serial_num")
    @Expose
    public String serialNumber;
    @SerializedName("model")
    @Expose
    public String model;
    @SerializedName("model_details")
    @Expose
    public String modelDetails;
    @SerializedName("replacement_of_model_num")
    @Expose
    public String replacementModelNumber;
    @SerializedName("replacement_of_serial_num")
    @Expose
    public String replacementSerialNumber;
    @SerializedName("discrete_model_num")
    @Expose
    public String discreteModelNumber;

    /**
     * The address arrives twice, as plain text here and as the structured install_address_object,
     * and this class never derives one from the other.
     */
    @SerializedName("install_address")
    @Expose
    public String installAddress;
    /**
     * Gson builds an Address here only when install_address_object is a JSON object; a missing key
     * leaves null.
     */
    @SerializedName("install_address_object")
    @Expose
    public Address installAddressObject;
    @SerializedName("policy_code")
    @Expose
    public String policyCode;
    @SerializedName("utc_property_id")
    @Expose
    public String utcPropertyId;

    @SerializedName("marked_as")
    @Expose
    public String markedAs;
    /**
     * Dates are kept as the raw strings the service sends and are never parsed here, so their
     * format is whatever the response holds.
     */
    @SerializedName("install_date")
    @Expose
    public String installDate;
    @SerializedName("shipped_date")
    @Expose
    public String shippedDate;
    /**
     * Declared as Object, so Gson may produce a string, number, map or null depending on the JSON.
     */
    @SerializedName("transfer_date")
    @Expose
    public Object transferDate;
    @SerializedName("manufacture_date")
    @Expose
    public String manufactureDate;
    @SerializedName("register_date")
    @Expose
    public String registerDate;
    /**
     * Like transferDate this is an Object: a JSON number arrives as Double and a string as String,
     * so callers check the type before use.
     */
    @SerializedName("standard_labor_warranty_expiration_date")
    @Expose
    public Object standardLaborWarrantyExpirationDate;
    @SerializedName("standard_part_warranty_expiration_date")
    @Expose
    public Object standardPartWarrantyExpirationDate;

    @SerializedName("coverage_terms")
    @Expose
    public String coverageTerms;

    @SerializedName("owner")
    @Expose
    public Owner owner;
    @SerializedName("coverage")
    @Expose
    public CoverageSummary coverages;
    @SerializedName("contractor")
    @Expose
    public Contractor contractor;
    @SerializedName("certificate_url")
    @Expose
    public String certificateUrl;
    /**
     * Null when the response has no error list; an empty list is a different state.
     */
    @SerializedName("error_messages")
    @Expose
    @Nullable
    public List<ErrorMessage> errorMessages;
    /**
     * Gson writes only keys present in the JSON, so a response without claim_history leaves this
     * initializer's null.
     */
    @SerializedName("claim_history")
    @Expose
    public List<Object> claimHistory = null;
    @SerializedName("service_history")
    @Expose
    public List<Object> serviceHistory = null;
    /**
     * Elements are mapped to ServiceBulletin, unlike the Object lists.
     */
    @SerializedName("service_bulletins")
    @Expose
    public List<ServiceBulletin> serviceBulletins;
    @SerializedName("warning")
    @Expose
    public String warning;
    /**
     * Boxed, so an absent key stays null rather than becoming false.
     */
    @SerializedName("is_allow_installation_date_modifications")
    @Expose
    public Boolean allowInstallationDateModifications;
    @SerializedName("maximum_modified_installation_date")
    @Expose
    public String maximumModifiedInstallationDate;



    @SerializedName("service_contract_info")
    @Expose
    public ServiceContractInfo serviceContractInfo;
    /**
     * One bulletin object, separate from the service_bulletins list held in serviceBulletins.
     */
    @SerializedName("service_bulletin_info")
    @Expose
    public ServiceBulletin serviceBulletinInfo = null;

    /**
     * Returns an empty string instead of null so callers can chain string calls.
     */
    public String getCoverageTerms() {
        return coverageTerms == null ? "" : coverageTerms;
    }

    /**
     * Returns the discrete model number from API, or empty string if not available
     */
    public String getDiscreteModelNumber() {
        return discreteModelNumber == null ? "" : discreteModelNumber;
    }

    /**
     * Returns the install date from API, or empty string if not available
     */
    public String getInstallDate() {
        return installDate == null ? "" : installDate;
    }

    /**
     * Returns whether installation date modifications are allowed
     */
    public Boolean getAllowInstallationDateModifications() {
        // Missing values count as not allowed, so the result is never null despite the boxed
        // return type.
        return allowInstallationDateModifications != null ? allowInstallationDateModifications : false;
    }

    /**
     * An absent key and an empty string give the same result here; read the field directly to tell
     * them apart.
     */
    public String getManufactureDate() {
        return manufactureDate == null ? "" : manufactureDate;
    }

    public String getMaximumModifiedInstallationDate() {
        return maximumModifiedInstallationDate == null ? "" : maximumModifiedInstallationDate;
    }

    public String getModel() {
        return model == null ? "" : model;
    }

    public Owner getOwner() {
        // Returns a new empty Owner each time the field is null; changes to it are not stored
        // back.
        return owner == null ? new Owner() : owner;
    }

    public String getRegisterDate() {
        return registerDate == null ? "" : registerDate;
    }



    public String getSerialNumber() {
        return serialNumber == null ? "" : serialNumber;
    }

    /**
     * Returns the model, preferring 'model' field when present and falling back to discrete model number.
     */
    public String getDisplayModel() {
        // Whitespace-only values count as absent. Example: model "  " with discrete "AB1" returns
        // "AB1"; both blank returns "".
        return !getModel().trim().isEmpty() ? getModel() : (!getDiscreteModelNumber().trim().isEmpty() ? getDiscreteModelNumber() : "");

    }

    /**
     * Returns the discrete model number when available, otherwise falls back to "model".
     */
    public String getDisplayModelOrDiscrete() {
        // Same rule in reverse priority: the discrete number wins whenever it is not blank.
        return !getDiscreteModelNumber().trim().isEmpty() ? getDiscreteModelNumber() : (!getModel().trim().isEmpty() ? getModel() : "");
    }

    /**
     * Callers can test the result with isEmpty, since it is never null.
     */
    public String getWarning() {
        return warning == null ? "" : warning;
    }

    /**
     * These product fields sit after the getters in the source, which changes nothing for Gson,
     * since it maps by key.
     */
    @SerializedName("product_id")
    @Expose
    public String productId;
    @SerializedName("part_number")
    @Expose
    public String partNumber;
    @SerializedName("brand")
    @Expose
    public String brand;
    @SerializedName("banner")
    @Expose
    public String banner;
    @SerializedName("description")
    @Expose
    public String description;

    public String getProductId() {
        return productId == null ? "" : productId;
    }

    public String getPartNumber() {
        return partNumber == null ? "" : partNumber;
    }

    public String getBrand() {
        return brand == null ? "" : brand;
    }

    public String getBanner() {
        return banner == null ? "" : banner;
    }

}
