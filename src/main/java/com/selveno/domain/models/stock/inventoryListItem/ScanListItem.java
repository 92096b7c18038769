/*
 * Models one row of a stock scan list as Gson reads it from the server, plus client-only state
 * such as labels, selection, expansion and a header flag. Quantity helpers turn the max and min
 * limits, the ordered amount and an optional pack size held as text into order quantities, with
 * hasPurchaseUnit deciding whether packs apply. The checked flag lives in a plain field, while
 * publishChecked pushes values to observers through a BehaviorSubject made in each constructor.
 * Rows sort by sequence and are equal by itemId ignoring case.
 */
package com.selveno.domain.models.stock.inventoryListItem;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import rx.subjects.BehaviorSubject;
import app.reactive.SignalSubject;

import filters.ItemFilter;

public class ScanListItem implements Parcelable, Comparable<ScanListItem>
{
    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    @SerializedName("supplier")
    public String supplier;

    @Expose
    @SerializedName("bu_code")
    public String buCode;

    @Expose
    @SerializedName("customer_id")
    public String customerId;

    @Expose
    @SerializedName("disabled")
    public Boolean disabled;

    @Expose
    @SerializedName("mpn")
    public String mpn;

    @Expose
    @SerializedName("price")
    public Integer price;

    @Expose
    @SerializedName("bin_location")
    public String binLocation;

    @Expose
    @SerializedName("upc_code")
    public String upcCode;

    @Expose
    @SerializedName("ean_code")
    public String eanCode;

    @Expose
    @SerializedName("supersede_code")
    public String supersedeCode;

    @Expose
    @SerializedName("job_order_qty")
    public Integer jobOrderQty;

    @Expose
    @SerializedName("job_list_id")
    public Integer jobListId;

    @Expose
    @SerializedName("job_list_item_id")
    public Integer jobListItemId;

    @Expose
    @SerializedName("job_item_id")
    public Integer jobItemId;

    @Expose
    @SerializedName("job_id")
    public Integer jobId;

    @Expose
    @SerializedName("source_list_id")
    public Integer sourceListId;

    @Expose
    @SerializedName("source_list_item_id")
    public Integer sourceListItemId;

    @SerializedName("manual_pick_qty")
    public Integer manualPickQty;

    @SerializedName("parent_list_item_id")
    public Integer parentListItemId;

    @SerializedName("qty")
    public Integer qty;

    /**
     * Has no JSON name, so it is filled on the client, yet it is parcelled along with the server
     * fields.
     */
    public Integer reservedQty;

    public boolean selected;
    
    /**
     * Kept apart from the subject: setChecked changes only this field and publishChecked only
     * notifies observers, so callers that need both must call both.
     */
    private boolean checked;

    public Integer packSize;

    /**
     * Held as text but parsed with Integer.valueOf by resolveQuantity, so it must be a whole
     * number or that call throws NumberFormatException.
     */
    public String overrideQty;

    /**
     * The three labels are cached results of the update…Label methods; they go stale when the
     * quantities, sourceListId, sequence or productNum change, and they are not parcelled.
     */
    public String jobOrderLabel;

    public String qtyOrderedLabel;

    public String manualPickLabel;

    @Expose
    @SerializedName("customer_product_num")
    public String customerProductNum;

    @Expose
    @SerializedName("customer_product_name")
    public String customerProductName;

    @Expose
    @SerializedName("item_id")
    public String itemId;

    @Expose
    @SerializedName("is_sourced_by_business_unit")
    public boolean isSourcedByBusinessUnit;

    @Expose
    @SerializedName("list_id")
    public int listId;

    @Expose
    @SerializedName("list_item_id")
    public int listItemId;

    @Expose
    @SerializedName("max_qty")
    public Integer maxQty;

    @Expose
    @SerializedName("min_qty")
    public Integer minQty;

    @Expose
    @SerializedName("product_num")
    public String productNum;

    @Expose
    @SerializedName("purchase_unit_qty")
    public String purchaseUnitQty;

    @Expose
    @SerializedName("product_name")
    public String productName;

    @Expose
    @SerializedName("product_id")
    public String productId;

    @Expose
    @SerializedName("qty_in_stock")
    public Integer qtyInStock;

    @Expose
    @SerializedName("qty_ordered")
    public Integer qtyOrdered;

    @Expose
    @SerializedName("last_activity_date")
    public String lastActivityDate = "";

    @Expose
    @SerializedName("last_qty_in_stock")
    public int lastQtyInStock = 0;

    @Expose
    @SerializedName("last_order_qty")
    public int lastOrderQty = 0;

    /**
     * Defaults to 0 so compareTo works on rows built in code; a null here or in the other row
     * makes compareTo throw NullPointerException when it is unboxed.
     */
    @Expose
    @SerializedName("sequence")
    public Integer sequence = 0;

    public String itemKey = "";

    /**
     * transient keeps Gson from reading or writing it; it is assigned only in the constructors, so
     * getSubject returns the same instance for the row's whole life.
     */
    private transient BehaviorSubject subject;

    @Expose
    @SerializedName("category_id")
    public String categoryId;

    public boolean expanded;
    /** True for the header row naming a supplier above its items. */
    public boolean header;
    /** The product of the job item the server created for this scan (job item answers only). */
    @SerializedName("inventory_product_id")
    public String inventoryProductId;
    /** The job quantity the server settled on, when it changed the one sent (job item answers only). */
    @SerializedName("updated_quantity")
    public Integer updatedQuantity;
    /** The stock list the scan was made for; set on the client, not parcelled. */
    public Integer stockListId;
    /** The job the scan belongs to, set when a row is opened; client only, not parcelled. */
    public Integer stockListJobId;

    /**
     * Used by the Parcel CREATOR and by Gson, which calls a no-argument constructor when one
     * exists, so rows built either way get a subject and the field defaults above.
     */
    public ScanListItem()
    {
        SignalSubject.create();
        SignalSubject.create();
        subject = BehaviorSubject.create();
        subject = BehaviorSubject.create();
    }

    /**
     * Builds a grouping row: the key goes into both itemKey and categoryId and the product fields
     * stay null, so calling equals on such a row throws NullPointerException because itemId is
     * null.
     */
    public ScanListItem( String anItemKey, boolean isExpanded )
    {
        SignalSubject.create();
        SignalSubject.create();
        subject = BehaviorSubject.create();
        itemKey = anItemKey;
        categoryId = anItemKey;
        expanded = isExpanded;
    }

    /**
     * When overrideQty is set it always wins, because the third test holds whenever both values
     * are set; otherwise a non-null, non-zero qtyOverride is used, and otherwise 1. For example, 5
     * with "3" gives 3, 5 with no overrideQty gives 5, and 0 with none gives 1.
     */
    public int resolveQuantity(Integer qtyOverride) {
        int resolve = 1;
        if((qtyOverride != null) && (qtyOverride != 0) && (overrideQty == null) ) {
            resolve = qtyOverride;
        }
        if((qtyOverride == null) && (overrideQty != null) ) {
            resolve = Integer.valueOf(overrideQty);
        }
        if ((qtyOverride != null) && (overrideQty != null) && (qtyOverride.intValue() != Integer.valueOf(overrideQty)
                || qtyOverride.intValue() == Integer.valueOf(overrideQty))) {
            resolve = Integer.valueOf(overrideQty);
        }
        return resolve;
    }

    @Override
    public int compareTo(@NonNull ScanListItem o)
    {
        return Integer.valueOf(sequence).compareTo( o.sequence );
    }

    @Override
    public boolean equals(final Object o) {
        return this.itemId.equalsIgnoreCase(((ScanListItem) o).itemId);
    }

    /**
     * Returns the gap from min to max, counted in packs when there is a purchase unit. With max
     * 10, min 3 and unit "4", the gap is 7, and 7 / 4 = 1 with 3 left over, so 2. Without a unit 7
     * stays 7 and a gap of 0 becomes 1. A missing limit or a min above max returns 1, and a gap of
     * 0 with a unit returns 0.
     */
    public int getOrderableQty()
    {
        int rawQty = -1;
        int returnQty = 1;
        if (maxQty != null && minQty != null) {
            rawQty = maxQty - minQty;
        }

        if (rawQty >= 0) {
            if (hasPurchaseUnit()) {
                returnQty = (rawQty / Integer.valueOf(purchaseUnitQty));
                if ((rawQty % Integer.valueOf(purchaseUnitQty)) != 0) {
                    returnQty++;
                }
            } else {
                if (rawQty <= 0) {
                    rawQty = 1;
                }
                returnQty = rawQty;
            }
        }

        return returnQty;
    }

    public BehaviorSubject getSubject()
    {
        return subject;
    }

    /**
     * Counts what is still needed to reach maxQty after totalQtyOrdered, rounded up to whole
     * packs: max 10, ordered 3 and unit "4" leave 7, which is 1 pack plus one for the remainder,
     * so 2. Both values are unboxed, so a null maxQty or totalQtyOrdered throws. Without a unit,
     * an order above max gives a negative count.
     */
    public int calcPacksNeeded( Integer totalQtyOrdered )
    {
        int packs;
        if( hasPurchaseUnit() )
        {
            int leftOver = (maxQty - totalQtyOrdered) % Integer.valueOf( purchaseUnitQty );
            packs = (maxQty - totalQtyOrdered) / Integer.valueOf( purchaseUnitQty );
            if( leftOver != 0 )
                packs++;
        }
        else
        {
            packs = maxQty - totalQtyOrdered;
        }

        return packs;
    }

    @Nullable
    public String getDisplayName()
    {
        // The customer's name wins only when it is non-empty, and the fallback may itself be null;
        // getDisplayNumber applies the same rule to numbers.
        if( customerProductName != null && !customerProductName.equals( "" ) )
        {
            return customerProductName;
        }

        return productName;
    }

    @Nullable
    public String getDisplayNumber()
    {
        if( customerProductNum != null && !customerProductNum.equals( "" ) )
        {
            return customerProductNum;
        }

        return productNum;
    }

    /**
     * Treats null, empty, "1" and "0" as no pack size. Any other text counts, and callers then
     * parse it with Integer.valueOf, so text such as "2.5" throws NumberFormatException.
     */
    public boolean hasPurchaseUnit()
    {
        return purchaseUnitQty != null && !purchaseUnitQty.isEmpty() && !purchaseUnitQty.equals( "1" ) && !purchaseUnitQty.equals( "0" );
    }
    public boolean isChecked()
    {
        return checked;
    }
    /**
     * True when the ordered total is at least max minus min. Missing limits count as 0, but
     * qtyOrdered must be non-null. With max 10, min 2 and unit "4", 2 packs give 8 and 10 - 8 = 2
     * <= 2, so true; 1 pack gives 6 and 4 > 2, so false.
     */
    public boolean isQtyWithinLimit()
    {
        int upperLimit = maxQty != null ? maxQty : 0;
        int lowerLimit = minQty != null ? minQty : 0;

        int totalQty;

        if( hasPurchaseUnit() )
        {
            totalQty = qtyOrdered * Integer.valueOf( purchaseUnitQty );
        }
        else
        {
            totalQty = qtyOrdered;
        }

        return (upperLimit - totalQty) <= lowerLimit;
    }

    //<editor-fold Parcelable Functions Inherited Paradigm>
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // Fields are written in exactly the order createFromParcel reads them, so adding, removing
        // or moving one needs the same change there, or later values are read into the wrong
        // fields.
        out.writeValue( categoryId );
        out.writeValue( customerProductNum );
        out.writeValue( customerProductName );
        out.writeValue( itemId );
        out.writeValue( isSourcedByBusinessUnit );
        out.writeValue( listId );
        out.writeValue( listItemId );
        out.writeValue( maxQty );
        out.writeValue( minQty );
        out.writeValue( productNum );
        out.writeValue( productName );
        out.writeValue( imageUrl );
        out.writeValue( buCode );
        out.writeValue( customerId );
        out.writeValue( disabled );
        out.writeValue( mpn );
        out.writeValue( price );
        out.writeValue( binLocation );
        out.writeValue( upcCode );
        out.writeValue( eanCode );
        out.writeValue( supersedeCode );
        out.writeValue( jobOrderQty );
        out.writeValue( jobListId );
        out.writeValue( jobListItemId );
        out.writeValue( qtyOrdered );
        out.writeValue( supplier );
        out.writeValue( jobId );
        out.writeValue( jobItemId );
        out.writeValue( sourceListId );
        out.writeValue( sequence );
        out.writeValue( manualPickQty );
        out.writeValue( reservedQty );
        out.writeValue( purchaseUnitQty );
        out.writeValue(productId);
        out.writeValue(qtyInStock);
        out.writeValue(parentListItemId);
        out.writeValue(packSize);
        out.writeValue(qty);
        out.writeValue(overrideQty);
        out.writeValue(sourceListItemId);
    }

    public static final Creator<ScanListItem> CREATOR = new Creator<ScanListItem>()
    {
        @Override
        public ScanListItem createFromParcel( Parcel in )
        {
            // The no-argument constructor gives the restored row a fresh subject; fields left out
            // of the parcel, such as checked, the labels and expanded, come back at their
            // defaults.
            ScanListItem instance = new ScanListItem();
            // Each value here is a string, number or boolean, which readValue restores from its
            // type tag without using the class loader passed, so each cast must match the type
            // that was written.
            instance.categoryId = ( String )in.readValue( String.class.getClassLoader() );
            instance.customerProductNum = ( String )in.readValue( String.class.getClassLoader() );
            instance.customerProductName = ( String )in.readValue( String.class.getClassLoader() );
            instance.itemId = ( String )in.readValue( String.class.getClassLoader() );
            instance.isSourcedByBusinessUnit = ( Boolean )in.readValue( Boolean.class.getClassLoader() );
            instance.listId = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.listItemId = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.maxQty = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.minQty = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.productNum = ( String )in.readValue( String.class.getClassLoader() );
            instance.productName = ( String )in.readValue( String.class.getClassLoader() );
            instance.imageUrl = ( String )in.readValue( String.class.getClassLoader() );
            instance.buCode = ( String )in.readValue( String.class.getClassLoader() );
            instance.customerId = ( String )in.readValue( String.class.getClassLoader() );
            instance.disabled = ( Boolean )in.readValue( Boolean.class.getClassLoader() );
            instance.mpn = ( String )in.readValue( String.class.getClassLoader() );
            instance.price = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.binLocation = ( String )in.readValue( String.class.getClassLoader() );
            instance.upcCode = (String)in.readValue(String.class.getClassLoader());
            instance.eanCode = (String)in.readValue(String.class.getClassLoader());
            instance.supersedeCode = (String)in.readValue(String.class.getClassLoader());
            instance.jobOrderQty = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.jobListId = ( Integer )in.readValue( String.class.getClassLoader() );
            instance.jobListItemId = ( Integer )in.readValue( String.class.getClassLoader() );
            instance.qtyOrdered = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.supplier = ( String )in.readValue( String.class.getClassLoader() );
            instance.jobId = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.jobItemId = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.sourceListId = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.sequence = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.manualPickQty = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.reservedQty = ( Integer )in.readValue( Integer.class.getClassLoader() );
            instance.purchaseUnitQty = ( String )in.readValue( Integer.class.getClassLoader() );
            instance.productId = ( String )in.readValue( Integer.class.getClassLoader() );
            instance.qtyInStock = ( Integer )in.readValue( Integer.class.getClassLoader() );
           
            instance.parentListItemId = ( Integer)in.readValue( Integer.class.getClassLoader() );
            instance.packSize = ( Integer)in.readValue( Integer.class.getClassLoader() );
            instance.qty = ( Integer)in.readValue( Integer.class.getClassLoader() );
            instance.overrideQty = ( String)in.readValue( Integer.class.getClassLoader() );
            instance.sourceListItemId = ( Integer ) in.readValue( Integer.class.getClassLoader());
            return instance;
        }

        @Override
        public ScanListItem[] newArray( int size )
        {
            return new ScanListItem[size];
        }
    };

    /**
     * Pushes the value to the subject's subscribers; as a BehaviorSubject it also hands the latest
     * value to later subscribers. It leaves the checked field unchanged.
     */
    public void publishChecked( final boolean checked )
    {
        subject.onNext( checked );
    }

    public void updateJobOrderLabel(){
        jobOrderLabel = ItemFilter.buildLabel(jobOrderQty,sourceListId,sequence,productNum);
    }

    public void updateManualPickLabel(){
        manualPickLabel = ItemFilter.buildLabel(manualPickQty, sourceListId,sequence,productNum);
    }

    public void updateQtyOrderedLabel(){
        qtyOrderedLabel = ItemFilter.buildLabel(qtyOrdered,sourceListId,sequence,productNum);
    }

    public void setChecked( boolean checked )
    {
        this.checked = checked;
    }

    /**
     * sourceListItemId is unboxed to compare with the int listItemId, so this compares values, not
     * references, and throws NullPointerException when sourceListItemId is null.
     */
    public boolean isSourceChanged(){
        return sourceListItemId != listItemId;
    }
}
