/*
 * Branch record from JSON: ids, phone numbers, postal and mail addresses, weekly opening hours,
 * coordinates, status flags and lists of related branches, parcelable across components. isOpenAt
 * looks up the target weekday's open and close strings through getOpenTime and getCloseTime. It
 * moves a copy of the target to each time with applyTime, which uses parseHour and parseMinute,
 * then compares the minute gaps from minutesBetween against fixed limits. Day numbers follow
 * Calendar.DAY_OF_WEEK, from Sunday as 1 to Saturday as 7. writeToParcel and createFromParcel must
 * handle all 23 fields in the same order.
 */
package com.selveno.domain.models.branchInformation;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

import hours.BranchHours;

public class DataBranchInformation implements Parcelable {

    @SerializedName("branch_id")
    @Expose
    public String branchId;
    @SerializedName("branch_name")
    @Expose
    public String branchName;
    @SerializedName("fax")
    @Expose
    public String fax;
    @SerializedName("phone")
    @Expose
    public String phone;
    @SerializedName("phone_afterhours")
    @Expose
    public String phoneAfterhours;
    @SerializedName("phone_afterhours_2")
    @Expose
    public String phoneAfterhours2;
    @SerializedName("address")
    @Expose
    public Address address;
    @SerializedName("mail")
    @Expose
    public Mail mail;
    @SerializedName("hours")
    @Expose
    public BranchHours hours;
    @SerializedName("latitude")
    @Expose
    public Double latitude;
    @SerializedName("longitude")
    @Expose
    public Double longitude;
    @SerializedName("region_code")
    @Expose
    public String regionCode;
    @SerializedName("division_code")
    @Expose
    public String divisionCode;
    @SerializedName("is_operational")
    @Expose
    public Boolean isOperational;
    @SerializedName("is_closed")
    @Expose
    public Boolean isClosed;
    @SerializedName("printers")
    @Expose
    public List<Object> printers = null;
    @SerializedName("nearby")
    @Expose
    public List<Integer> nearby = null;
    @SerializedName("cdc")
    @Expose
    public List<Integer> cdc = null;
    /**
     * Defaults to 0 when the JSON has no distance key; the parcel carries whatever value is set.
     */
    @SerializedName("distance")
    @Expose
    public Integer distance = 0;

    @Expose
    @Nullable
    @SerializedName("check_in_miles")
    public Float checkInMiles;

    @Expose
    @Nullable
    @SerializedName("at_branch_meters")
    public Float atBranchMeters;

    @Expose
    @SerializedName("bu_code")
    public Integer buCode;

    @Expose
    @SerializedName("location")
    public Integer location;

    public final static Parcelable.Creator<DataBranchInformation> CREATOR = new Creator<DataBranchInformation>() {
        @SuppressWarnings({
                "unchecked"
        })
        public DataBranchInformation createFromParcel(Parcel in) {
            DataBranchInformation instance = new DataBranchInformation();
            instance.branchId = ((String) in.readValue((String.class.getClassLoader())));
            instance.branchName = ((String) in.readValue((String.class.getClassLoader())));
            instance.fax = ((String) in.readValue((String.class.getClassLoader())));
            instance.phone = ((String) in.readValue((String.class.getClassLoader())));
            instance.phoneAfterhours = ((String) in.readValue((String.class.getClassLoader())));
            instance.phoneAfterhours2 = ((String) in.readValue((String.class.getClassLoader())));
            instance.address = ((Address) in.readValue((Address.class.getClassLoader())));
            instance.mail = ((Mail) in.readValue((Mail.class.getClassLoader())));
            instance.hours = (BranchHours) in.readValue((BranchHours.class.getClassLoader()));
            instance.latitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.longitude = ((Double) in.readValue((Double.class.getClassLoader())));
            instance.regionCode = ((String) in.readValue((String.class.getClassLoader())));
            instance.divisionCode = ((String) in.readValue((String.class.getClassLoader())));
            instance.isOperational = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            instance.isClosed = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
            // From here the read order is distance, buCode, location, the two floats and then the
            // three lists, matching writeToParcel. This differs from the field declaration order,
            // so follow writeToParcel when adding a field.
            instance.distance = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.buCode = ((Integer) in.readValue((Integer.class.getClassLoader())));
            instance.location = ((Integer) in.readValue((Integer.class.getClassLoader())));
            // readValue rebuilds a boxed Float from the type tag that writeValue stored, so the
            // loader argument does not change the result.
            instance.checkInMiles = ((Float) in.readValue((Integer.class.getClassLoader())));
            instance.atBranchMeters = ((Float) in.readValue((Integer.class.getClassLoader())));
            // writeValue stores a List together with its elements, and readValue rebuilds it as an
            // ArrayList. The casts are unchecked, which is why the warning is suppressed above.
            instance.printers = ((List<Object>) in.readValue((DataBranchInformation.class.getClassLoader())));
            instance.nearby = ((List<Integer>) in.readValue((Integer.class.getClassLoader())));
            instance.cdc = ((List<Integer>) in.readValue((Integer.class.getClassLoader())));
            return instance;
        }

        public DataBranchInformation[] newArray(int size) {
            return (new DataBranchInformation[size]);
        }
    };

    private long minutesBetween(Calendar c1, Calendar c2) {
        // Whole minutes from c1 to c2, negative when c2 is earlier. Integer division truncates
        // toward zero, so 90 seconds gives 1 and -90 seconds gives -1.
        return (c2.getTime().getTime() - c1.getTime().getTime()) / (60 * 1000);
    }

    /**
     * applies time string to the passed Calendar
     * format 'hhmm'
     *
     * @param dayTime The Calendar
     * @param time    The time string
     * @return the Calendar with the applied time
     */
    public Calendar applyTime(Calendar dayTime, String time) {
        // the String needs to have a length of exactly (hhmm) four characters
        if (time != null && time.toCharArray().length == 4) {
            // Example: "0830" gives hours 8 and minutes 30. Only hour and minute are set, so the
            // date, seconds and milliseconds of dayTime stay as they were.
            Integer hours = parseHour(time);
            Integer minutes = parseMinute(time);

            // If either part fails to parse, dayTime is returned unchanged. The Calendar passed in
            // is modified in place and returned, which is why isOpenAt passes clones.
            if (hours != null && minutes != null) {
                dayTime.set(Calendar.HOUR_OF_DAY, hours);
                dayTime.set(Calendar.MINUTE, minutes);
            }
        }

        return dayTime;
    }

    /**
     * gets closing time
     *
     * @param day day of week (Sunday = 1)
     * @return closing time string in format 'hhmm'
     */
    public String getCloseTime(int day) throws IllegalArgumentException {
        // Days 1 to 7 match Calendar.SUNDAY to Calendar.SATURDAY. Any other value throws, and
        // isOpenAt turns that into "open". This reads hours, so hours must be set.
        switch (day) {
            case 1:
                return hours.getSundayCloseTime();
            case 2:
                return hours.getMondayCloseTime();
            case 3:
                return hours.getTuesdayCloseTime();
            case 4:
                return hours.getWednesdayCloseTime();
            case 5:
                return hours.getThursdayCloseTime();
            case 6:
                return hours.getFridayCloseTime();
            case 7:
                return hours.getSaturdayCloseTime();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * gets opening time
     *
     * @param day day of week (Sunday = 1)
     * @return opening time string in format 'hhmm'
     */
    public String getOpenTime(int day) throws IllegalArgumentException {
        // Uses the same day numbering as getCloseTime and likewise throws for values outside 1 to
        // 7.
        switch (day) {
            case 1:
                return hours.getSundayOpenTime();
            case 2:
                return hours.getMondayOpenTime();
            case 3:
                return hours.getTuesdayOpenTime();
            case 4:
                return hours.getWednesdayOpenTime();
            case 5:
                return hours.getThursdayOpenTime();
            case 6:
                return hours.getFridayOpenTime();
            case 7:
                return hours.getSaturdayOpenTime();
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * parses the branch's opening and closing time for the target's day
     *
     * @param target the Calendar we want to check
     * @return {@code true} if the branch opens within the next hour and closes
     * no sooner than 15 minutes after the target
     */
    public boolean isOpenAt(@Nullable Calendar target) {
        // A null target gives no time to check, so the branch counts as open.
        if (target == null) {
            return true;
        }

        int weekDay = target.get(Calendar.DAY_OF_WEEK);
        try {
            String open = getOpenTime(weekDay);
            String close = getCloseTime(weekDay);

            // If the day has no open or close string, the branch counts as closed.
            if (open != null && close != null) {
                // The clones keep the target's date, seconds and milliseconds and change only hour
                // and minute, so both gaps are whole-minute differences on the same day. If a
                // string is not four parseable characters, its clone keeps the target's time and
                // that gap is 0.
                Calendar openTime = applyTime((Calendar) target.clone(), open);
                Calendar closeTime = applyTime((Calendar) target.clone(), close);
                long minutesToOpening = minutesBetween(target, openTime);
                long minutesToClosing = minutesBetween(target, closeTime);

                // Example: target Monday 09:30, open "0800", close "1700" gives -90 and 450, so
                // the result is true. At 06:30 the opening is 90 minutes away, over the 60-minute
                // limit, so the result is false. At 16:50 closing is 10 minutes away, under 15, so
                // the result is also false.
                if (minutesToOpening <= 60 && minutesToClosing >= 15) {
                    return true;
                }
            }

            return false;
        } catch (IllegalArgumentException exception) {
            // illegal day argument -> treat the branch as open
            return true;
        }
    }

    @Nullable
    public Integer parseHour(String time) {
        try {
            // Characters 0 and 1 are the hour. A null string, a string shorter than two
            // characters, or non-numeric text ends in the catch and gives null.
            return Integer.parseInt(time.substring(0, 2));
        } catch (Exception exception) {
            // string was no time string
            return null;
        }
    }

    @Nullable
    public Integer parseMinute(String time) {
        try {
            // Characters 2 and 3 are the minute, so "0830" gives 30. The value is not
            // range-checked here.
            return Integer.parseInt(time.substring(2, 4));
        } catch (Exception exception) {
            // string was no time string
            return null;
        }
    }

    @Nullable
    public String getDayName(int day) {
        // Uses the same 1 to 7 numbering as getOpenTime, but returns null for other values instead
        // of throwing.
        switch (day) {
            case 1:
                return "Sunday";
            case 2:
                return "Monday";
            case 3:
                return "Tuesday";
            case 4:
                return "Wednesday";
            case 5:
                return "Thursday";
            case 6:
                return "Friday";
            case 7:
                return "Saturday";
            default:
                return null;
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout, and createFromParcel reads back in exactly
        // this order.
        dest.writeValue(branchId);
        dest.writeValue(branchName);
        dest.writeValue(fax);
        dest.writeValue(phone);
        dest.writeValue(phoneAfterhours);
        dest.writeValue(phoneAfterhours2);
        dest.writeValue(address);
        dest.writeValue(mail);
        dest.writeValue(hours);
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(regionCode);
        dest.writeValue(divisionCode);
        dest.writeValue(isOperational);
        dest.writeValue(isClosed);
        dest.writeValue(distance);
        dest.writeValue(buCode);
        dest.writeValue(location);
        // The two nullable floats come before the lists; readValue restores null for either.
        dest.writeValue(checkInMiles);
        dest.writeValue(atBranchMeters);
        dest.writeValue(printers);
        dest.writeValue(nearby);
        dest.writeValue(cdc);
    }

    public int describeContents() {
        return 0;
    }
}
