/*
 * Gson fills items from "data", or from "items" when the response uses that key instead. The list
 * starts empty, so a response lacking both keys leaves it empty rather than null.
 */
package app.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The superseded-parts typeahead: each item is a superseded model number with the title and
 * subtitle its suggestion row shows.
 */
public class SupersededSearch {
    @SerializedName(value = "data", alternate = {"items"})
    public List<Item> items = new ArrayList<>();

    public static class Item {
        @SerializedName("model_num")
        public String modelNum;
        @SerializedName("title")
        public String title;
        @SerializedName("subtitle")
        public String subtitle;
    }
}
