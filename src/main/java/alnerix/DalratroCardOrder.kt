/*
 * Gson model of one order's status, combining payment flags and amount owed with nested queue
 * details and order identifiers. The two derived checks back the PaymentStatus interface methods,
 * so callers of that interface see the same values as the properties. Equality, hashing and
 * toString read every lateinit field, so they throw until all of them have been set.
 */
package alnerix

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import payments.PaymentStatus

class DalratroCardOrder : PaymentStatus {
    @SerializedName("dalratro")
    @Expose
    lateinit var dalratroDetails: DalratroDetails

    @SerializedName("is_paid")
    @Expose
    var isPaid: Boolean = false

    @SerializedName("is_cash")
    @Expose
    var isCash: Boolean = false

    @SerializedName("total_owed")
    @Expose
    var totalOwed: Double? = null

    /**
     * False when totalOwed is null or not above zero: 0.0 and -3.0 give false, 12.5 gives true.
     */
    val hasTotalOwed: Boolean
        get() = totalOwed != null && totalOwed!! > 0

    override fun hasAmountOwed(): Boolean = hasTotalOwed
    /**
     * True only for cash orders not yet paid: isCash true with isPaid false gives true, and any
     * paid order gives false.
     */
    val isCashDue: Boolean
        get() = !isPaid && isCash

    override fun isUnpaidCash(): Boolean = isCashDue

    @SerializedName("order_id")
    @Expose
    lateinit var orderId: String

    @SerializedName("customer_id")
    @Expose
    lateinit var customerId: String

    @SerializedName("po_number")
    @Expose
    lateinit var poNumber: String

    @SerializedName("job_number")
    @Expose
    var jobNumber: String? = null

    @SerializedName("checked_in_time")
    @Expose
    lateinit var checkInTime: String

    /**
     * Compares all nine fields, including the nested DalratroDetails through its own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DalratroCardOrder) return false
        if (dalratroDetails != other.dalratroDetails) return false
        if (isPaid != other.isPaid) return false
        if (isCash != other.isCash) return false
        if (totalOwed != other.totalOwed) return false
        if (orderId != other.orderId) return false
        if (customerId != other.customerId) return false
        if (poNumber != other.poNumber) return false
        if (jobNumber != other.jobNumber) return false
        if (checkInTime != other.checkInTime) return false
        return true
    }

    /**
     * Combines the same fields in the same order as equals, using the multiplier 31; nullable
     * fields count as 0 when null.
     */
    override fun hashCode(): Int {
        var result = dalratroDetails.hashCode()
        result = 31 * result + (if (isPaid) 1 else 0)
        result = 31 * result + (if (isCash) 1 else 0)
        result = 31 * result + (totalOwed?.hashCode() ?: 0)
        result = 31 * result + orderId.hashCode()
        result = 31 * result + customerId.hashCode()
        result = 31 * result + poNumber.hashCode()
        result = 31 * result + (jobNumber?.hashCode() ?: 0)
        result = 31 * result + checkInTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "DalratroCardOrder(dalratroDetails=$dalratroDetails, isPaid=$isPaid, isCash=$isCash, totalOwed=$totalOwed, orderId=$orderId, customerId=$customerId, poNumber=$poNumber, jobNumber=$jobNumber, checkInTime=$checkInTime)"
    }
}
