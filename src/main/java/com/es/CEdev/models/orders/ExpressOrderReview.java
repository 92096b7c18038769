/*
 * Holds an order review that Gson maps to and from snake_case JSON keys and that Android can pass
 * between components as a Parcel. reset clears the user-entered fields and isValid checks the
 * email and the comment. CREATOR and writeToParcel read and write all thirteen fields in one fixed
 * order.
 */
package com.es.CEdev.models.orders;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import app.util.AppUtils;

/**
 * Order review that can be written to a Parcel.
 */
public class ExpressOrderReview implements Parcelable {

    @SerializedName("email_address")
    public String email;

    @SerializedName("phone_num")
    public String phone;

    @SerializedName("comment")
    public String comment;

    @SerializedName("employee_name")
    public String employeeName;

    @SerializedName("is_item_issue")
    public Boolean isItemIssue;

    @SerializedName("rating")
    public Float rating;

    @SerializedName("branch_num")
    public String branchNum;


    @SerializedName("po_num")
    public String poNum;

    @SerializedName("order_num")
    public String orderNum;

    @SerializedName("order_date")
    public String orderDate;

    /**
     * The name and account fields start as null explicitly; the other reference fields are also
     * null until set or read.
     */
    @SerializedName("first_name")
    public String firstName = null;

    @SerializedName("last_name")
    public String lastName = null;

    @SerializedName("erp_account_number")
    public String erpAccountNumber = null;

    /**
     * Blanks the fields a user fills in, but leaves the branch, PO, order, date, name and account
     * fields untouched.
     */
    public void reset()
    {
        email = "";
        employeeName = "";
        comment = "";
        phone = "";
        rating = 0f;
        isItemIssue = false;
    }

    /**
     * Trimming means a comment of "  abc  " counts as length 3 and fails, while "abcd" passes; the
     * email check is left to AppUtils.
     */
    public boolean isValid() {
        // Validate the email and that there is a comment of at least 4 chars

        return AppUtils.isValidEmail(this.email) && this.comment.trim().length() > 3;
    }

    public static final Parcelable.Creator<ExpressOrderReview> CREATOR = new Parcelable.Creator<ExpressOrderReview>() {
        @Override
        public ExpressOrderReview createFromParcel(Parcel in) {
            ExpressOrderReview review = new ExpressOrderReview();
            // Each read must follow the writeToParcel order exactly; swapping two lines would give
            // a value to the wrong field or fail its cast.
            review.email = (String) in.readValue(String.class.getClassLoader());
            review.phone = (String) in.readValue(String.class.getClassLoader());
            review.comment = (String) in.readValue(String.class.getClassLoader());
            review.employeeName = (String) in.readValue(String.class.getClassLoader());
            review.isItemIssue = (Boolean) in.readValue(String.class.getClassLoader());
            review.rating = (Float) in.readValue(String.class.getClassLoader());
            review.branchNum = (String) in.readValue(String.class.getClassLoader());
            review.poNum = (String) in.readValue(String.class.getClassLoader());
            review.orderNum = (String) in.readValue(String.class.getClassLoader());
            review.orderDate = (String) in.readValue(String.class.getClassLoader());
            review.firstName = (String) in.readValue(String.class.getClassLoader());
            review.lastName = (String) in.readValue(String.class.getClassLoader());
            review.erpAccountNumber = (String) in.readValue(String.class.getClassLoader());
            return review;
        }

        @Override
        public ExpressOrderReview[] newArray(int size) {
            return new ExpressOrderReview[size];
        }
    };

    public ExpressOrderReview(){

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type and accepts null, so null fields come back as
        // null.
        dest.writeValue(email);
        dest.writeValue(phone);
        dest.writeValue(comment);
        dest.writeValue(employeeName);
        dest.writeValue(isItemIssue);
        dest.writeValue(rating);
        dest.writeValue(branchNum);
        dest.writeValue(poNum);
        dest.writeValue(orderNum);
        dest.writeValue(orderDate);
        dest.writeValue(firstName);
        dest.writeValue(lastName);
        dest.writeValue(erpAccountNumber);
    }
}
