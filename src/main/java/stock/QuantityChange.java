/*
 * Request body for a manual pick, written by Gson. The transient fields stay on the device, and
 * with Gson's default settings any sent Integer left null is omitted.
 */
package stock;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a manual pick: the list item whose picked quantity changes, and the list it is sourced
 * from. index is the row on the screen and is not sent.
 */
public class QuantityChange {

    /**
     * transient stops Gson from writing or reading this field, so the row index never reaches the
     * server.
     */
    public transient int index;

    @SerializedName("source_list_id")
    public Integer sourceListId;

    @SerializedName("manual_pick_qty")
    public Integer manualPickQty;

    @SerializedName("list_item_id")
    public Integer listItemId;

    @SerializedName("item_source_id")
    public Integer itemSourceId;

    /** The order the pick went into, once the server has answered; not sent. */
    public transient Integer orderId;

    /** The list item the pick was made on, to find its row again; not sent. */
    public transient Integer sourceListItemId;
}
