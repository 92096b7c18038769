/*
 * Holds one related product's ids, text and image address, which Gson fills, plus flags and a
 * price text that the screens set.
 */
package items;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A related product (alternative, kit item, associated or similar product) as the product and
 * AHRI responses list it. The flags below the Gson fields are set by the screens: unavailable and
 * skipInventory leave the item out of inventory and pricing requests, isBranch marks a row that
 * opens branch details, priceText holds the formatted price once pricing arrives.
 */
public class DetailItem implements Serializable {
    @SerializedName("product_id")
    public String productId;
    @SerializedName("item_id")
    public String itemId;
    /**
     * Gson accepts item_number or product_num here, and any of three keys for description; when a
     * reply holds more than one, the key read last wins.
     */
    @SerializedName(value = "item_number", alternate = {"product_num"})
    public String itemNumber;
    @SerializedName("mpn")
    public String mpn;
    @SerializedName(value = "description", alternate = {"title", "product_name"})
    public String description;
    @SerializedName("brand_name")
    public String brandName;
    @SerializedName("image_url")
    public String imageUrl;

    /**
     * All flags start false and priceText starts null, so a freshly parsed item joins inventory
     * and pricing requests until a screen marks it otherwise.
     */
    public boolean unavailable;
    public boolean skipInventory;
    public boolean isBranch;
    public String priceText;
}
