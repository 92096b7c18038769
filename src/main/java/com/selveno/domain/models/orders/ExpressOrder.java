/*
 * Models one customer order that Gson fills from JSON, using the keys given by @SerializedName,
 * and that moves between Android components as a Parcelable. writeToParcel writes 32 single values
 * and then the items and lifeCycle lists, and CREATOR reads them back in the same sequence, so a
 * field added on one side must go in at the same position on the other. Transient fields, dalratro
 * and the pickup ids never enter the Parcel, so an order rebuilt from one has them at their
 * defaults. The helper methods answer payment, pickup and status questions from the raw fields,
 * and the payment helpers read Boolean flags through Boolean.TRUE.equals so that null counts as
 * false.
 */
package com.selveno.domain.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.util.ArrayList;

import locations.LocationInfo;
import payments.PaymentStatus;

public class ExpressOrder implements Parcelable, PaymentStatus {

    /**
     * Android calls createFromParcel to rebuild an order; each readValue returns the object that
     * writeValue stored with its type tag, so the casts hold only while the read order matches
     * writeToParcel exactly, and a slot out of step would hand a wrong type to a cast.
     */
    public static final Creator<ExpressOrder> CREATOR = new Creator<ExpressOrder>() {
        @Override
        public ExpressOrder createFromParcel(Parcel in) {
            // Building through the no-arg constructor supplies the empty items and lifeCycle lists
            // that the readList calls below append into.
            ExpressOrder mainArea = new ExpressOrder();
            mainArea.poNumber = (String) in.readValue(String.class.getClassLoader());
            mainArea.podOrder = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.jobName = (String) in.readValue(String.class.getClassLoader());
            mainArea.placedDate = (String) in.readValue(String.class.getClassLoader());
            mainArea.createDate = (String) in.readValue(String.class.getClassLoader());
            mainArea.orderId = (String) in.readValue(String.class.getClassLoader());
            mainArea.originalOrderNumber = (String) in.readValue(String.class.getClassLoader());
            mainArea.shipMethodCode = (String) in.readValue(String.class.getClassLoader());
            mainArea.fulfillmentStatusCode = (String) in.readValue(String.class.getClassLoader());
            mainArea.customerOrderStatus = (String) in.readValue(String.class.getClassLoader());
            mainArea.customerOrderStatusCode = (String) in.readValue(String.class.getClassLoader());
            mainArea.customerOrderPickupStatus = (String) in.readValue(String.class.getClassLoader());
            mainArea.orderStatusCode = (String) in.readValue(String.class.getClassLoader());
            mainArea.pickupDate = (String) in.readValue(String.class.getClassLoader());
            mainArea.promiseDate = (String) in.readValue(String.class.getClassLoader());
            mainArea.shippedDate = (String) in.readValue(String.class.getClassLoader());
            mainArea.branchId = (String) in.readValue(String.class.getClassLoader());
            mainArea.branchName = (String) in.readValue(String.class.getClassLoader());
            mainArea.customerId = (Integer) in.readValue(String.class.getClassLoader());
            // Nested Parcelables come back through readValue with their own class's loader, which
            // Parcel uses to find that class's CREATOR.
            mainArea.customerSignature = (ExpressOrderCustomerSignature) in.readValue(ExpressOrderCustomerSignature.class.getClassLoader());
            mainArea.branch = (DataBranchInformation) in.readValue(DataBranchInformation.class.getClassLoader());
            mainArea.shipTo = (ExpressOrderShipTo) in.readValue(ExpressOrderShipTo.class.getClassLoader());
            mainArea.shipCodeDesc = (String) in.readValue(String.class.getClassLoader());
            mainArea.showQrQuickPickup = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.shipmentTracking = (ExpressOrderShipmentTracking) in.readValue(ExpressOrderShipmentTracking.class.getClassLoader());
            mainArea.isPaid = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.isCash = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.totalOwed = (Double) in.readValue(String.class.getClassLoader());
            mainArea.mustBePaid = (Boolean) in.readValue(String.class.getClassLoader());
            mainArea.contactId = (String) in.readValue(String.class.getClassLoader());
            mainArea.jobNumber = (String) in.readValue(String.class.getClassLoader());
            mainArea.checkInAction = (String) in.readValue(String.class.getClassLoader());
            // readList adds the parceled elements to the existing list, so both lists must be
            // non-null at this point, which the constructor ensures.
            in.readList(mainArea.items, ExpressOrderItem.class.getClassLoader());
            in.readList(mainArea.lifeCycle, ExpressOrderLifeCycleStatusItem.class.getClassLoader());
            return mainArea;
        }

        @Override
        public ExpressOrder[] newArray(int size) {
            return new ExpressOrder[size];
        }
    };
    @SerializedName("branch")
    public DataBranchInformation branch;
    @Expose
    @SerializedName("customer_id")
    public Integer customerId;
    @Expose
    @SerializedName("po_number")
    public String poNumber;
    @Expose
    @SerializedName("job_name")
    public String jobName;
    @Expose
    @SerializedName("job_number")
    public String jobNumber;
    @Expose
    @SerializedName("placed_date")
    public String placedDate;
    @Expose
    @SerializedName("create_date")
    public String createDate;
    @Expose
    @SerializedName("order_id")
    public String orderId;
    @Expose
    @SerializedName("original_order_number")
    public String originalOrderNumber;
    @Expose
    @SerializedName("ship_method_code")
    public String shipMethodCode;
    @Expose
    @SerializedName("fulfillment_status_code")
    public String fulfillmentStatusCode;
    @Expose
    @SerializedName("customer_order_status")
    public String customerOrderStatus;
    @Expose
    @SerializedName("customer_order_status_code")
    public String customerOrderStatusCode;
    @Expose
    @SerializedName("customer_order_pickup_status")
    public String customerOrderPickupStatus;
    @Expose
    @SerializedName("order_status_code")
    public String orderStatusCode;
    @Expose
    @SerializedName("pickup_date")
    public String pickupDate;
    @Expose
    @SerializedName("promise_date")
    public String promiseDate;
    @Expose
    @SerializedName("shipped_date")
    public String shippedDate;
    @Expose
    @SerializedName("customer_signature")
    public ExpressOrderCustomerSignature customerSignature;
    @Expose
    @SerializedName("branch_id")
    public String branchId;
    @Expose
    @SerializedName("branch_name")
    public String branchName;
    @Expose
    @SerializedName("shipto")
    public ExpressOrderShipTo shipTo;
    @Expose
    @SerializedName("ship_code_desc")
    public String shipCodeDesc;
    /**
     * dalratro is never written to or read from the Parcel, so it is null after the order crosses
     * a Parcel.
     */
    @Expose
    @SerializedName("dalratro")
    public LocationInfo dalratro;
    @Expose
    @SerializedName("items")
    public ArrayList<ExpressOrderItem> items;
    @Expose
    @SerializedName("life_cycle")
    public ArrayList<ExpressOrderLifeCycleStatusItem> lifeCycle;

    /**
     * Null when the JSON has no total; read it through getTotalOwed, which turns null into 0.
     */
    @Expose
    @SerializedName("total_owed")
    public Double totalOwed;

    @Expose
    @SerializedName("contact_id")
    public String contactId;

    @Expose
    @SerializedName("check_in_action")
    public String checkInAction;

    /**
     * Goes through getTotalOwed, so a null total counts as 0: 12.5 gives true, while 0.0, null or
     * a negative total gives false.
     */
    @Override
    public boolean hasAmountOwed() {
        return getTotalOwed() > 0;
    }

    /**
     * True only when isCash is TRUE and isPaid is not TRUE; isCash true with isPaid null gives
     * true, and isCash null gives false.
     */
    @Override
    public boolean isUnpaidCash() {
        return !Boolean.TRUE.equals(isPaid) && Boolean.TRUE.equals(isCash);
    }

    /**
     * True when the order must be paid before a curbside check-in.
     */
    public boolean requiresPayment() {
        // A null mustBePaid counts as false.
        return Boolean.TRUE.equals(mustBePaid);
    }

    /**
     * The false initializers on these Boolean flags hold when Gson builds the order through the
     * no-arg constructor and the key is absent; an explicit JSON null still stores null.
     */
    @Expose
    @SerializedName("show_QR_quick_pickup")
    public Boolean showQrQuickPickup = false;

    @Expose
    @SerializedName("pod_order")
    public Boolean podOrder = false;

    @Expose
    @SerializedName("shipment_tracking")
    public ExpressOrderShipmentTracking shipmentTracking;

    @Expose
    @SerializedName("is_paid")
    public Boolean isPaid = false;
    @Expose
    @SerializedName("is_cash")
    public Boolean isCash = false;

    @Expose
    @SerializedName("must_be_paid")
    public Boolean mustBePaid = false;

    /**
     * Both lists start empty, so the life cycle helpers and createFromParcel's readList calls have
     * a list to work on; Gson replaces a list only when the JSON holds its key.
     */
    public ExpressOrder() {
        items = new ArrayList<>();
        lifeCycle = new ArrayList<>();
        transientFlagS = false;
        transientFlagT = false;
    }

    /**
     * transient keeps both flags out of Gson's default serialization, and they are not parceled
     * either, so a rebuilt order starts unselected and with the phone flag false.
     */
    public transient boolean transientFlagS;
    public transient boolean transientFlagT;

    /**
     * Picked for a curbside check-in (transientFlagS).
     */
    public boolean isSelected() {
        return transientFlagS;
    }

    public void setSelected(boolean selected) {
        transientFlagS = selected;
    }

    /**
     * The contact number typed for the pickup notifications is valid (transientFlagT).
     */
    public boolean isPhoneNumberValid() {
        return transientFlagT;
    }

    public void setPhoneNumberValid(boolean valid) {
        transientFlagT = valid;
    }

    // Display text of the last completed life cycle step
    public String getCurrentStatus() {
        if (lifeCycle == null ) {
            return "";
        }
        String currentStatus = "";
        // A later completed step overwrites an earlier one: steps [A done, B not done, C done]
        // give "C", [A done, B done, C not done] give "B", and with no completed step the result
        // stays "".
        for(ExpressOrderLifeCycleStatusItem item : lifeCycle) {
            if(item.completed) {
                currentStatus = item.display;
            }
        }

        return currentStatus;
    }

    public Double getTotalOwed() {
        // The int 0 is widened to 0.0 for a null total; a non-null total is returned as is.
        return totalOwed != null ? totalOwed : 0;
    }

    public boolean hasRequiredIds() {
        // Both ids must be non-null and non-blank after trim, so a PO of "   " fails; the result
        // equals hasJobNumber() && hasPoNumber().
        return (jobNumber!= null && !jobNumber.trim().isEmpty() && poNumber!=null && !poNumber.trim().isEmpty());
    }

    public boolean isDeliveryMethod() {
        // Exact, case-sensitive match: "S", "O" and "D" count as delivery, while "s" or any other
        // code does not.
        return shipMethodCode.equals("S") || shipMethodCode.equals("O") || shipMethodCode.equals("D");
    }

    public boolean hasJobNumber() {
        // null, "" and "   " all give false.
        return (jobNumber!= null && !jobNumber.trim().isEmpty());
    }

    public boolean isLastStatusCompleted() {
        // Only the final step is checked: [done, done, not done] gives false even though
        // getCurrentStatus returns the second step's text, and an empty list gives false.
        int listSize = lifeCycle.size();
        if(listSize <= 0) {
            return false;
        }

        return lifeCycle.get(listSize - 1).completed;
    }

    public boolean isNotDeliveryMethod() {
        return !(isDeliveryMethod());
    }

    public boolean hasPoNumber() {
        return (poNumber!= null && !poNumber.trim().isEmpty());
    }

    public boolean isOpenAndLastCompleted() {
        // True for a non-delivery code such as "W" whose final life cycle step is completed; the
        // codes "S", "O" and "D" always give false.
        return isNotDeliveryMethod() && isLastStatusCompleted();
    }

    /**
     * Curbside pickup ids of the order's current check-in; cleared when the check-in is reset.
     */
    @Expose
    @SerializedName("pickup_confirmation_id")
    public String pickupConfirmationId;
    /**
     * pickupConfirmationId, this field and the four below are not written to the Parcel, so they
     * are null in an order rebuilt from one.
     */
    @Expose
    @SerializedName("pickup_authorization_id")
    public String pickupAuthorizationId;
    @Expose
    @SerializedName("receiver_name")
    public String receiverName;
    @Expose
    @SerializedName("customer_visit_id")
    public String customerVisitId;
    @Expose
    @SerializedName("action_id")
    public String actionId;
    @Expose
    @SerializedName("confirmation_id")
    public String confirmationId;

    /**
     * Set by the screen that loaded the order: whether it came from the closed orders and the
     * payroll account it was loaded for (null for the user's own orders).
     */
    public transient boolean isClosed;
    public transient Integer account;


    /**
     * The order here defines the Parcel layout that CREATOR reads back; writeValue tags each value
     * with its type and accepts null, and the two lists go last through writeList.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(poNumber);
        dest.writeValue(podOrder);
        dest.writeValue(jobName);
        dest.writeValue(placedDate);
        dest.writeValue(createDate);
        dest.writeValue(orderId);
        dest.writeValue(originalOrderNumber);
        dest.writeValue(shipMethodCode);
        dest.writeValue(fulfillmentStatusCode);
        dest.writeValue(customerOrderStatus);
        dest.writeValue(customerOrderStatusCode);
        dest.writeValue(customerOrderPickupStatus);
        dest.writeValue(orderStatusCode);
        dest.writeValue(pickupDate);
        dest.writeValue(promiseDate);
        dest.writeValue(shippedDate);
        dest.writeValue(branchId);
        dest.writeValue(branchName);
        dest.writeValue(customerId);
        dest.writeValue(customerSignature);
        dest.writeValue(branch);
        dest.writeValue(shipTo);
        dest.writeValue(shipCodeDesc);
        dest.writeValue(showQrQuickPickup);
        dest.writeValue(shipmentTracking);
        dest.writeValue(isPaid);
        dest.writeValue(isCash);
        dest.writeValue(totalOwed);
        dest.writeValue(mustBePaid);
        dest.writeValue(contactId);
        dest.writeValue(jobNumber);
        dest.writeValue(checkInAction);
        dest.writeList(items);
        dest.writeList(lifeCycle);
    }

    /**
     * 0 means the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
