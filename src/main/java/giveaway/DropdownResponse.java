/*
 * Gson fills options from the data array; the list starts empty, so a reply without that key gives
 * no options.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The giveaway profile's dropdown choices.
 */
public class DropdownResponse {

    @SerializedName("data")
    public List<ProfileOption> options = new ArrayList<>();
}
