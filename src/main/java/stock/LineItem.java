/*
 * Gson maps each int to its snake_case JSON key; because these are primitives, unset fields are
 * sent as 0 rather than left out.
 */
package stock;

import com.google.gson.annotations.SerializedName;

/**
 * One line of a job's item submission: the list item and the quantity the job used.
 */
public class LineItem {

    @SerializedName("job_item_id")
    public int jobItemId;

    @SerializedName("list_id")
    public int listId;

    @SerializedName("list_item_id")
    public int listItemId;

    @SerializedName("order_qty")
    public int orderQty;
}
