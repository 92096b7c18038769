/*
 * Gson parses the server's reply into status, which holds a code and a message; a reply without a
 * status object leaves status null.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a bonus entry: its status code tells whether the entry counted.
 */
public class BonusEntryEvent {

    @SerializedName("status")
    public Status status;

    public static class Status {
        /**
         * 1 when the entry counted.
         */
        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
