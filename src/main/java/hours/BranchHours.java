/*
 * Holds the weekly opening hours in fourteen plain string fields, which Gson fills from snake_case
 * keys such as monday_open_time without parsing them. Two sets of getters read the same fields:
 * one named after the weekdays, the other numbered getDay1Open through getDay7Close, so a caller
 * can pick a day by number. Nothing here checks the format or that opening comes before closing.
 * Because the class is Serializable, an instance can travel in a Bundle or an Intent extra.
 */
package hours;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A branch's opening hours: for each day of the week its open and close time ("hhmm"); a missing
 * time means closed that day. Day 1 is Sunday, as in Calendar.DAY_OF_WEEK.
 */
public class BranchHours implements Serializable {
    @Expose
    @SerializedName("sunday_open_time")
    public String sundayOpenTime;
    @Expose
    @SerializedName("sunday_close_time")
    public String sundayCloseTime;
    @Expose
    @SerializedName("monday_open_time")
    public String mondayOpenTime;
    @Expose
    @SerializedName("monday_close_time")
    public String mondayCloseTime;
    @Expose
    @SerializedName("tuesday_open_time")
    public String tuesdayOpenTime;
    @Expose
    @SerializedName("tuesday_close_time")
    public String tuesdayCloseTime;
    @Expose
    @SerializedName("wednesday_open_time")
    public String wednesdayOpenTime;
    @Expose
    @SerializedName("wednesday_close_time")
    public String wednesdayCloseTime;
    @Expose
    @SerializedName("thursday_open_time")
    public String thursdayOpenTime;
    @Expose
    @SerializedName("thursday_close_time")
    public String thursdayCloseTime;
    @Expose
    @SerializedName("friday_open_time")
    public String fridayOpenTime;
    @Expose
    @SerializedName("friday_close_time")
    public String fridayCloseTime;
    @Expose
    @SerializedName("saturday_open_time")
    public String saturdayOpenTime;
    @Expose
    @SerializedName("saturday_close_time")
    public String saturdayCloseTime;

    /**
     * Each getter returns its value exactly as parsed, so "0830" stays a string and callers split
     * the hours and minutes themselves.
     */
    public String getSundayOpenTime() {
        return sundayOpenTime;
    }

    public String getSundayCloseTime() {
        return sundayCloseTime;
    }

    public String getMondayOpenTime() {
        return mondayOpenTime;
    }

    public String getMondayCloseTime() {
        return mondayCloseTime;
    }

    public String getTuesdayOpenTime() {
        return tuesdayOpenTime;
    }

    public String getTuesdayCloseTime() {
        return tuesdayCloseTime;
    }

    public String getWednesdayOpenTime() {
        return wednesdayOpenTime;
    }

    public String getWednesdayCloseTime() {
        return wednesdayCloseTime;
    }

    public String getThursdayOpenTime() {
        return thursdayOpenTime;
    }

    public String getThursdayCloseTime() {
        return thursdayCloseTime;
    }

    public String getFridayOpenTime() {
        return fridayOpenTime;
    }

    public String getFridayCloseTime() {
        return fridayCloseTime;
    }

    public String getSaturdayOpenTime() {
        return saturdayOpenTime;
    }

    public String getSaturdayCloseTime() {
        return saturdayCloseTime;
    }

    /**
     * The numbered getters follow Calendar.DAY_OF_WEEK, so its value picks the pair directly: a
     * Wednesday gives 4, and getDay4Open and getDay4Close read the wednesday fields.
     */
    public String getDay1Open() {
        return sundayOpenTime;
    }

    public String getDay1Close() {
        return sundayCloseTime;
    }

    public String getDay2Open() {
        return mondayOpenTime;
    }

    public String getDay2Close() {
        return mondayCloseTime;
    }

    public String getDay3Open() {
        return tuesdayOpenTime;
    }

    public String getDay3Close() {
        return tuesdayCloseTime;
    }

    public String getDay4Open() {
        return wednesdayOpenTime;
    }

    public String getDay4Close() {
        return wednesdayCloseTime;
    }

    public String getDay5Open() {
        return thursdayOpenTime;
    }

    public String getDay5Close() {
        return thursdayCloseTime;
    }

    public String getDay6Open() {
        return fridayOpenTime;
    }

    public String getDay6Close() {
        return fridayCloseTime;
    }

    /**
     * Day 7, Saturday, is the last Calendar.DAY_OF_WEEK value; no getter exists for day 0 or day
     * 8.
     */
    public String getDay7Open() {
        return saturdayOpenTime;
    }

    public String getDay7Close() {
        return saturdayCloseTime;
    }
}
