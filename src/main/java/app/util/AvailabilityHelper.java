/*
 * Turns inventory records and search results into stock text on Android views, and into arrays of
 * part ids taken from search, AHRI, bill-of-materials, recent-query and supersession lists. The
 * collector methods keep entries that pass bundle, reference-only, online-only and blank-id
 * checks, and return trimmed ids, or null when nothing qualifies. The min-stock methods reduce a
 * list of DataInventory to a smallest quantity, and some also report whether every entry had a
 * nonzero count. setInventoryStatus uses those results to pick among setAvailabilityCount,
 * setAvailabilityFromMin and setStockSummary, while setupAvailability and its outdoor variant
 * render a single record. The class keeps no state besides its logging tag; results go into the
 * views, a ProductRow flag or caller-supplied lists.
 */
package app.util;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.selveno.domain.models.partsList.PartsSearch;
import com.selveno.domain.models.productDetail.inventorySuccess.DataInventory;
import com.selveno.domain.models.productSearch.productSearchSuccess.DataProductSearch;
import com.selveno.domain.models.productSearch.productSearchSuccess.SuccessResultsProductSearch;
import com.selveno.domain.models.search.ahri.AhriProductBase;
import com.selveno.domain.models.search.ahri.AhriSearchResults;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import app.productdetail.model.ListItem;
import app.productdetail.model.ProductItem;
import koin.locator.ServiceLocator;
import logging.Logger;
import model.product.ProductRow;
import com.selveno.presentation.R;
import app.domain.ItemType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Static helpers only. Every method that touches tv_msg_out_of_stock looks it up in the root view
 * the caller passes, so that view must contain it or setVisibility is called on null.
 */
public class AvailabilityHelper {

    /**
     * Log tag used only by the null-record branches of setupAvailability and
     * setupOutdoorModelAvailability.
     */
    private static String TAG = "SetAvailabilityHelper";

    /**
     * Renders the back-order line used when a record has no stock anywhere. When outOfStock, the
     * out-of-stock message is shown and the note becomes HTML colored by the color_font_ok string
     * resource, joining on_back_order and the expected-delivery text with a dash; otherwise the
     * message is hidden and plain on_back_order text is shown in black.
     */
    private static void setEtaAvailability(Context context, boolean outOfStock, TextView note, View view) {
        if (outOfStock) {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.VISIBLE);
            AppUtils.setTextWithHtml(note,
                    "<font color=" + context.getResources().getString(R.string.color_font_ok) + ">" +
                            context.getResources().getText(R.string.on_back_order) +
                            " - " +
                            context.getResources().getString(R.string.msg_expected_delivery) +
                            "</font>");
        } else {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
            note.setText(R.string.on_back_order);
            note.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));
        }
    }

    /**
     * Public counterpart of setEtaAvailability without the back-order label: the out-of-stock case
     * shows only the colored expected-delivery text, and the other case shows out_of_stock_status
     * in gray at 0.54 alpha.
     */
    public static void setStatusText(Context context, boolean outOfStock, TextView note, View view) {
        if (outOfStock) {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.VISIBLE);
            AppUtils.setTextWithHtml(note,
                    "<font color=" + context.getResources().getString(R.string.color_font_ok) + ">" +
                            context.getResources().getString(R.string.msg_expected_delivery) +
                            "</font>");

        } else {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
            note.setText(R.string.out_of_stock_status);
            note.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));
            note.setAlpha(0.54f);
        }
    }

    /**
     * Writes the count followed by the other_availability text, adding the expected-delivery note
     * in the color_font_ok color when outOfStock and using gray otherwise; for a count of 12 the
     * plain form starts with "12 ". Both callers set the text and color again right after this
     * call, so what stays from it there is the visibility of the out-of-stock message.
     */
    private static void setCountAvailability(Context context, boolean outOfStock, TextView textView, int totalQtyAvailable, View view) {

        if (outOfStock) {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.VISIBLE);

            AppUtils.setTextWithHtml(textView,
                    totalQtyAvailable + " " +
                            context.getResources().getText(R.string.other_availability) +
                            " - <font color=" +
                            context.getResources().getString(R.string.color_font_ok) + ">" +
                            context.getResources().getString(R.string.msg_expected_delivery) + "</font>");

        } else {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
            textView.setText(totalQtyAvailable + " " + context.getResources().getText(R.string.other_availability));
            textView.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));
        }
    }

    /**
     * Returns the trimmed item ids of bundle results, but only when fromClass is "searchProducts";
     * any other source gives null. Every element must be a DataProductSearch or the cast throws
     * ClassCastException. An empty list, or one with no bundles, also gives null rather than an
     * empty array, so callers must null-check.
     */
    public static String[] getProductSearchNames(String fromClass, ArrayList<Object> items) {
        if (fromClass.equals("searchProducts")) {
            ArrayList<String> necessaryProducts = new ArrayList<>();

            boolean hasBundles = false;
            for (int i = 0; i < items.size(); i++) {
                DataProductSearch item = (DataProductSearch) items.get(i);
                if (item.isBundle()) {
                    necessaryProducts.add(item.getItemId().trim());
                    hasBundles = true;
                }
            }

            // Sized exactly, so toArray fills and returns this array instead of allocating
            // another.
            String[] partNumbers = new String[necessaryProducts.size()];

            return hasBundles ? necessaryProducts.toArray(partNumbers) : null;
        }

        return null;
    }

    /**
     * Same bundle-id collection as getProductSearchNames without the source check: items [A
     * bundle, B plain, C bundle] give [A, C], and a list with no bundles gives null.
     */
    public static String[] getFilteredProductNames(ArrayList<Object> items) {
        ArrayList<String> necessaryProducts = new ArrayList<>();
        boolean hasBundles = false;

        for (int i = 0; i < items.size(); i++) {
            DataProductSearch item = (DataProductSearch) items.get(i);
            if (item.isBundle()) {
                necessaryProducts.add(item.getItemId().trim());
                hasBundles = true;
            }
        }

        String[] partNumbers = new String[necessaryProducts.size()];
        return hasBundles ? necessaryProducts.toArray(partNumbers) : null;
    }

    /**
     * For each AHRI result, takes the first outdoor, indoor and furnace model whose itemNum is
     * non-null and non-empty. Ids go into a HashSet, so repeats collapse, while the models go into
     * a list that keeps every hit: two results sharing outdoor item X give a set of one id and a
     * list of two models. A null result or null or empty data returns an empty set and list, never
     * null. Each model list must itself be non-null, since size() is called on it.
     */
    public static Pair<HashSet<String>, ArrayList<AhriProductBase>> collectAhriProducts(AhriSearchResults ahriSearchResults) {
        ArrayList<AhriProductBase> items = new ArrayList<>();
        HashSet<String> necessaryProducts = new HashSet<>();

        if (ahriSearchResults != null && ahriSearchResults.data != null && !ahriSearchResults.data.isEmpty()) {
            for (int i = 0; i < ahriSearchResults.data.size(); i++) {

                // Only index 0 of each model list is checked; later models in the same list are
                // ignored.
                if (ahriSearchResults.data.get(i).outdoorUnitModelsPim.size() > 0
                        && ahriSearchResults.data.get(i).outdoorUnitModelsPim.get(0).itemNum != null
                        && !ahriSearchResults.data.get(i).outdoorUnitModelsPim.get(0).itemNum.equals("")
                ) {
                    necessaryProducts.add(ahriSearchResults.data.get(i).outdoorUnitModelsPim.get(0).itemNum);
                    items.add((AhriProductBase) ahriSearchResults.data.get(i).outdoorUnitModelsPim.get(0));
                }

                if (ahriSearchResults.data.get(i).indoorUnitModelsPim.size() > 0
                        && ahriSearchResults.data.get(i).indoorUnitModelsPim.get(0).itemNum != null
                        && !ahriSearchResults.data.get(i).indoorUnitModelsPim.get(0).itemNum.equals("")
                ) {
                    necessaryProducts.add(ahriSearchResults.data.get(i).indoorUnitModelsPim.get(0).itemNum);
                    items.add((AhriProductBase) ahriSearchResults.data.get(i).indoorUnitModelsPim.get(0));
                }


                if (ahriSearchResults.data.get(i).furnaceUnitModelsPim.size() > 0
                        && ahriSearchResults.data.get(i).furnaceUnitModelsPim.get(0).itemNum != null
                        && !ahriSearchResults.data.get(i).furnaceUnitModelsPim.get(0).itemNum.equals("")
                ) {
                    necessaryProducts.add(ahriSearchResults.data.get(i).furnaceUnitModelsPim.get(0).itemNum);
                    items.add((AhriProductBase) ahriSearchResults.data.get(i).furnaceUnitModelsPim.get(0));
                }
            }
        }
        // first is the id set, second the model list in result order, with outdoor, indoor and
        // furnace per result.
        return new Pair<>(necessaryProducts, items);
    }

    /**
     * Copies qualifying rows into the caller's items list and returns their productId values, not
     * partNum, even though partNum must also be non-empty. A row qualifies when its source is
     * ItemType.RESULT and it is neither reference-only nor online-only; every RESULT row must be a
     * ProductItem or the cast throws. The array is built from the whole items list, so entries the
     * caller put there earlier are included. With 4 rows of which 2 qualify and an empty items
     * list, the result holds those 2 productIds; with none qualifying it is null.
     */
    public static String[] getResultPartNumbers(ArrayList<ListItem> recentQuery, ArrayList<ProductItem> items) {
        boolean hasGoodProducts = false;
        for (int i = 0; i < recentQuery.size(); i++) {
            if (recentQuery.get(i).source.equals(ItemType.RESULT)
                    && !((ProductItem) recentQuery.get(i)).part.productId.isEmpty()
                    && !((ProductItem) recentQuery.get(i)).part.partNum.isEmpty()
                    && !((ProductItem) recentQuery.get(i)).part.isReferenceOnly()
                    && !((ProductItem) recentQuery.get(i)).part.isOnlineOnly()
            ) {
                items.add((ProductItem) recentQuery.get(i));
                hasGoodProducts = true;
            }
        }

        String[] partNumbers = new String[items.size()];
        for (int j = 0; j < items.size(); j++) {
            partNumbers[j] = items.get(j).part.productId;
        }
        return hasGoodProducts ? partNumbers : null;
    }

    /**
     * Same as getResultPartNumbers but keeps online-only rows; only reference-only rows and rows
     * with an empty productId or partNum are dropped.
     */
    public static String[] getResultPartNumbersSimple(ArrayList<ListItem> recentQuery, ArrayList<ProductItem> items) {
        boolean hasSimpleProducts = false;
        for (int i = 0; i < recentQuery.size(); i++) {
            if (recentQuery.get(i).source.equals(ItemType.RESULT)
                    && !((ProductItem) recentQuery.get(i)).part.productId.isEmpty()
                    && !((ProductItem) recentQuery.get(i)).part.partNum.isEmpty()
                    && !((ProductItem) recentQuery.get(i)).part.isReferenceOnly()
            ) {
                items.add((ProductItem) recentQuery.get(i));
                hasSimpleProducts = true;
            }
        }

        String[] partNumbers = new String[items.size()];
        for (int j = 0; j < items.size(); j++) {
            partNumbers[j] = items.get(j).part.productId;
        }
        return hasSimpleProducts ? partNumbers : null;
    }

    /**
     * Collects ids for the non-bundle entries of a search. The three product sources need
     * DataProductSearch elements and yield the trimmed item ids of non-bundles, while "searchBom"
     * needs PartsSearch elements. Any other source, or a run that collects nothing, gives null.
     */
    public static String[] getSearchItemNames(String fromClass, ArrayList<Object> fullItems) {
        ArrayList<String> necessaryProducts = new ArrayList<>();

        // These three sources share the DataProductSearch shape, the same one filterSearchItems
        // keeps for them.
        if (fromClass.equals("searchProducts") || fromClass.equals("ahri") || fromClass.equals("searchOutdoorModel")) {
            boolean hasSimpleProducts = false;
            for (int i = 0; i < fullItems.size(); i++) {
                DataProductSearch item = (DataProductSearch) fullItems.get(i);
                if (!item.isBundle()) {
                    necessaryProducts.add(item.getItemId().trim());
                    hasSimpleProducts = true;
                }
            }

            String[] partNumbers = new String[necessaryProducts.size()];
            return hasSimpleProducts ? necessaryProducts.toArray(partNumbers) : null;

        } else if (fromClass.equals("searchBom")) {
            boolean hasPart = false;
            // every part inside every entry is collected
            for (int i = 0; i < fullItems.size(); i++) {
                PartsSearch item = (PartsSearch) fullItems.get(i);
                // hasPart is true once any entry holds at least one part.
                for (int j = 0; j < item.data.size(); j++) {
                    // No blank check here, so a partNum made only of spaces is added as an empty
                    // string; getSearchItemNamesOrNull skips such parts.
                    necessaryProducts.add(item.data.get(j).partNum.trim());
                    hasPart = true;
                }
            }

            String[] partNumbers = new String[necessaryProducts.size()];
            return hasPart ? necessaryProducts.toArray(partNumbers) : null;
        }

        return null;
    }

    /**
     * Like getSearchItemNames for the product sources, but for "searchBom" it reads only the first
     * PartsSearch entry. The array keeps the positions of that entry's parts, so blank part
     * numbers leave null slots: parts ["A", "  ", "B"] give ["A", null, "B"]. If every part is
     * blank or the list is empty, the result is null.
     */
    public static String[] getSearchItemNamesOrNull(String fromClass, ArrayList<Object> fullItems) {

        if (fromClass.equals("searchProducts") || fromClass.equals("ahri") || fromClass.equals("searchOutdoorModel")) {
            ArrayList<String> necessaryProducts = new ArrayList<>();
            boolean hasSimpleProducts = false;
            String[] partNumbers;

            for (int i = 0; i < fullItems.size(); i++) {
                DataProductSearch item = (DataProductSearch) fullItems.get(i);
                if (!item.isBundle()) {
                    necessaryProducts.add(item.getItemId().trim());
                    hasSimpleProducts = true;
                }
            }

            partNumbers = new String[necessaryProducts.size()];
            return hasSimpleProducts ? necessaryProducts.toArray(partNumbers) : null;

        } else if (fromClass.equals("searchBom")) {

            boolean hasPart = false;
            String[] partNumbers = null;

            if (fullItems.size() > 0) {//get first object
                PartsSearch item = (PartsSearch) fullItems.get(0);

                partNumbers = new String[item.data.size()];
                for (int index = 0; index < item.data.size(); index++) {
                    if (!item.data.get(index).partNum.trim().equals("")) {
                        partNumbers[index] = item.data.get(index).partNum.trim();
                        hasPart = true;
                    }
                }
            }
            return hasPart ? partNumbers : null;
        }

        return null;
    }

    /**
     * Builds an array aligned index by index with productPaging, so each slot belongs to its row,
     * and rows that yield no id keep a null slot. SupersededBy rows count only when not
     * reference-only and either not online-only or isOnline is true; PrecededBy and
     * SupersedesProduct rows count whenever their id is non-blank, and other item types are
     * skipped. Rows [SupersededBy online-only, PrecededBy "P1"] with isOnline false give [null,
     * "P1"]; if no slot is filled the method returns null.
     */
    public static String[] getSupersessionNames(ArrayList<ProductRow> productPaging, boolean isOnline) {
        String[] partNumbers = new String[productPaging.size()];
        boolean hasPart = false;

        for (int i = 0; i < productPaging.size(); i++) {
            String part = "";
            if (productPaging.get(i).item instanceof SupersededBy) {
                SupersededBy supersededBy = (SupersededBy) productPaging.get(i).item;
                // The condition reduces to: not reference-only, and either not online-only or
                // isOnline.
                if (!supersededBy.getReferenceOnly() && (!supersededBy.getOnlineOnly() || supersededBy.getOnlineOnly() && isOnline)) {
                    part = supersededBy.itemId.trim();
                }
            } else if (productPaging.get(i).item instanceof PrecededBy)
                part = ((PrecededBy) productPaging.get(i).item).itemId.trim();

            else if (productPaging.get(i).item instanceof SupersedesProduct)
                part = ((SupersedesProduct) productPaging.get(i).item).itemId.trim();

            if (!part.trim().equals("")) {
                partNumbers[i] = part;
                hasPart = true;
            }
        }

        return hasPart ? partNumbers : null;
    }

    /**
     * Filters a raw search response down to the entries shown in a list. For the three product
     * sources, item must be a SuccessResultsProductSearch, and entries with a blank id or an
     * online-only or reference-only flag are dropped, leaving DataProductSearch elements. For
     * "searchBom", item must be a PartsSearch and only parts with a blank partNum are dropped. An
     * unknown source returns null, whereas an empty response returns an empty list.
     */
    public static ArrayList<Object> filterSearchItems(String fromClass, Object item) {
        ArrayList<Object> listProduct = new ArrayList<>();

        if (fromClass.equals("searchProducts") || fromClass.equals("ahri") || fromClass.equals("searchOutdoorModel")) {

            SuccessResultsProductSearch items = (SuccessResultsProductSearch) item;
            for (int i = 0; i < items.getItems().size(); i++) {
                DataProductSearch data = items.getItems().get(i);
                if (!data.getItemId().trim().equals("")) {
                    //skip online and reference products
                    if (!data.isOnlineOnly() && !data.isReferenceOnly())
                        listProduct.add(data);
                }
            }

        } else if (fromClass.equals("searchBom")) {
            PartsSearch items = (PartsSearch) item;
            for (int i = 0; i < items.data.size(); i++) {
                if (!items.data.get(i).partNum.trim().equals(""))
                    listProduct.add(items.data.get(i));
            }
        } else {
            return null;
        }
        return listProduct;
    }

    /**
     * Returns whether every record has a nonzero preferred-branch quantity, plus the smallest such
     * quantity. The loop stops at the first zero, so the minimum then covers only the records
     * before it: [5, 3, 0, 1] gives (false, 3) and [5, 3, 7] gives (true, 3). An empty list gives
     * (true, 0), and negative quantities count as nonzero.
     */
    public static Pair<Boolean, Integer> getMinStock(List<DataInventory> list) {
        boolean allStockHasValues = true;
        // Seeded from the first record, which is why the comparison below skips index 0.
        int qty = (list.size() > 0) ? list.get(0).preferredBranch.qtyAvailable : 0;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).preferredBranch.qtyAvailable == 0) {
                allStockHasValues = false;
                break;
            } else if (i > 0) {
                if (qty > list.get(i).preferredBranch.qtyAvailable)
                    qty = list.get(i).preferredBranch.qtyAvailable;
            }
        }

        return new Pair<>(allStockHasValues, qty);
    }

    /**
     * This method is used only when we need to check two or three parts */
    public static Pair<Boolean, Integer> checkWarehouseAvailability(List<DataInventory> list, String part1, String part2, @Nullable String part3) {
        // Looks up part1, part2 and, when part3 is non-null and non-empty, part3 by itemId, and
        // returns whether all of them were found together with the smallest of their
        // preferred-branch quantities.
        boolean validateAvailability;
        boolean hasPart3 = false;
        boolean foundPart1 = false, foundPart2 = false, foundPart3 = false;
        int minQty;
        int qtyPart1 = 0, qtyPart2 = 0, qtyPart3 = 0;

        if (part3 != null && !part3.isEmpty()) hasPart3 = true;

        // The else-if chain lets a record match only the first part it equals, so if part1 and
        // part2 are the same id, part2 is never found. A later record for a part already found
        // replaces its quantity, unless the loop has already stopped once every needed part was
        // found.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).itemId.equals(part1)) {
                qtyPart1 = list.get(i).preferredBranch.qtyAvailable;//whse
                foundPart1 = true;
                if (foundPart2 && (!hasPart3 || foundPart3)) {
                    break;
                }
            } else if (list.get(i).itemId.equals(part2)) {
                qtyPart2 = list.get(i).preferredBranch.qtyAvailable;//whse
                foundPart2 = true;
                if (foundPart1 && (!hasPart3 || foundPart3)) {
                    break;
                }
            } else if (hasPart3 && list.get(i).itemId.equals(part3)) {
                qtyPart3 = list.get(i).preferredBranch.qtyAvailable;//whse
                foundPart3 = true;
                if (foundPart1 && foundPart2) {
                    break;
                }
            }
        }

        // Parts not found keep quantity 0 and pull the minimum down to 0. Part1 at 4, part2 at 2
        // and no part3 give (true, 2); with part3 given but absent, the result is (false, 0).
        minQty = qtyPart1 >= qtyPart2 ? qtyPart2 : qtyPart1;
        validateAvailability = foundPart1 && foundPart2;

        if (hasPart3) {
            validateAvailability = validateAvailability && foundPart3;
            minQty = qtyPart3 >= minQty ? minQty : qtyPart3;
        }
        return new Pair<>(validateAvailability, minQty);
    }

    /**
     * Same scan as getMinStock over nearbyQtyAvailable: [2, 6] gives (true, 2), [2, 0, 1] gives
     * (false, 2), and an empty list gives (true, 0).
     */
    public static Pair<Boolean, Integer> getMinLocalStock(List<DataInventory> list) {
        boolean allStockHasValues = true;
        int localQty = (list.size() > 0) ? list.get(0).nearbyQtyAvailable : 0;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).nearbyQtyAvailable == 0) {
                allStockHasValues = false;
                break;
            } else if (i > 0) {
                if (localQty > list.get(i).nearbyQtyAvailable)
                    localQty = list.get(i).nearbyQtyAvailable;
            }
        }

        return new Pair<>(allStockHasValues, localQty);
    }


    /**
     * Smallest preferred-plus-nearby sum across all records, with no early stop and zeros
     * included: records (3+1) and (0+2) give 2. An empty list gives 0.
     */
    public static int getMinTotalStock(List<DataInventory> list) {
        int min = !list.isEmpty() ? list.get(0).preferredBranch.qtyAvailable + list.get(0).nearbyQtyAvailable : 0;

        for (int i = 0; i < list.size(); i++)
            min = Math.min(min, list.get(i).preferredBranch.qtyAvailable + list.get(i).nearbyQtyAvailable);
        return min;
    }

    /**
     * Same scan as getMinStock over totalQtyAvailable, but it reads index 0 without a size check,
     * so an empty list throws IndexOutOfBoundsException. Both callers reach it from
     * setInventoryStatus only with a non-empty list, because for an empty list getMinStock and
     * getMinLocalStock both report true first.
     */
    public static Pair<Boolean, Integer> getMinOtherStock(List<DataInventory> list) {
        boolean allStockHasValues = true;
        int otherQty = list.get(0).totalQtyAvailable;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).totalQtyAvailable == 0) {
                allStockHasValues = false;
                break;
            } else if (i > 0) {
                if (otherQty > list.get(i).totalQtyAvailable)
                    otherQty = list.get(i).totalQtyAvailable;
            }
        }

        return new Pair<>(allStockHasValues, otherQty);
    }

    /**
     * When not out of stock and available is "" or "0", the line reads discontinued in the primary
     * color at 0.54 alpha; when out of stock, it shows the colored expected-delivery text and
     * restores full alpha. Any other available value leaves the text as it was and only makes the
     * view visible. available is read only when outOfStock is false, so it may be null only in the
     * out-of-stock case.
     */
    public static void setAvailabilityForCode(Context context, TextView txt, boolean outOfStock, String available, View view) {
        txt.setVisibility(View.VISIBLE);
        if (!outOfStock && (available.equals("") || available.equals("0"))) {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
            txt.setText(context.getResources().getString(R.string.discontinued));
            txt.setTextColor(AppUtils.getColorCompat(context, R.color.colorPrimary));
            txt.setAlpha(0.54f);

        } else if (outOfStock) {
            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.VISIBLE);
            AppUtils.setTextWithHtml(txt,
                    "<font color=" + context.getResources().getString(R.string.color_font_ok) + ">" +
                            context.getResources().getString(R.string.msg_expected_delivery) +
                            "</font>");
            txt.setAlpha(1f);
        }
    }

    /**
     * Summary for lists where some record lacks preferred-branch stock but every record has some
     * preferred or nearby stock. The minimum preferred-plus-nearby sum is shown as the available
     * count, while the in-stock count is always written as 0: sums 4 and 9 give 0 with in_stock
     * and 4 with available, on separate views when tvQtyAvailable is set, or joined with a comma
     * on tvQtyStock otherwise.
     */
    public static void setStockSummary(Context context, List<DataInventory> list, TextView tvQtyStock, TextView tvQtyAvailable, String defaultWhse) {
        int min = (list.size() > 0) ? list.get(0).preferredBranch.qtyAvailable + list.get(0).nearbyQtyAvailable : 0;

        for (int item = 0; item < list.size(); item++) {
            int qty = list.get(item).preferredBranch.qtyAvailable + list.get(item).nearbyQtyAvailable;
            if (min > qty) {
                min = qty;
            }
        }

        // Gray stays only in the two-view case; the single-view branch switches tvQtyStock to the
        // available color.
        tvQtyStock.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

        if (tvQtyAvailable != null) {

            tvQtyStock.setText("0 " + context.getResources().getString(R.string.in_stock));
            tvQtyAvailable.setText(min + " " + context.getResources().getString(R.string.available));
            tvQtyAvailable.setTextColor(AppUtils.getColorCompat(context, R.color.available));

        } else {
            tvQtyStock.setTextColor(AppUtils.getColorCompat(context, R.color.available));
            tvQtyStock.setText("0 " + context.getResources().getString(R.string.in_stock)
                    + ", " + min
                    + " " + context.getResources().getString(R.string.available));
        }
    }

    /**
     * Shows one record's best stock level on tvLeft, checking the preferred branch, then nearby,
     * then total: quantities (0, 3, 10) show 3 with the available text, while (0, 0, 10) show 0 in
     * stock plus 10 with other_availability, in gray. A null record leaves the view untouched.
     */
    public static void setInventoryText(Context context, DataInventory inventory, TextView tvLeft) {
        if (inventory != null) {

            int qtyStock, qtyAvailable, qtyTotal;
            qtyStock = inventory.preferredBranch.qtyAvailable;
            qtyAvailable = inventory.nearbyQtyAvailable;
            qtyTotal = inventory.totalQtyAvailable;

            if (qtyStock > 0) {

                tvLeft.setText(qtyStock + " " + context.getResources().getString(R.string.in_stock));
                tvLeft.setTextColor(AppUtils.getColorCompat(context, R.color.in_stock));

            } else if (qtyAvailable > 0) {

                tvLeft.setText(qtyAvailable + " " + context.getResources().getString(R.string.available));
                tvLeft.setTextColor(AppUtils.getColorCompat(context, R.color.available));

            } else if (qtyTotal > 0) {
                tvLeft.setText("0 " + context.getResources().getString(R.string.in_stock)
                        + ", " + qtyTotal
                        + " " + context.getResources().getString(R.string.other_availability));
                tvLeft.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

            } else {
                tvLeft.setText(context.getResources().getString(R.string.out_of_stock));
                tvLeft.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));
            }
        }
    }

    /**
     * Picks the stock summary for a row backed by several inventory records; a null list changes
     * nothing.
     */
    public static void setInventoryStatus(Context context, ProductRow productRow, List<DataInventory> list, TextView textLeft, TextView textRight, String defaultWhse) {

        if (list != null) {
            Pair<Boolean, Integer> minStock = AvailabilityHelper.getMinStock(list);
            if (minStock.first) {//Item has stock on primary whse
                // Every record has preferred-branch stock, or the list is empty, so the row is
                // marked expanded and the smallest preferred quantity drives the in-stock text.
                if (productRow != null) productRow.expanded = true;
                setAvailabilityCount(context, list, textLeft, textRight, defaultWhse, minStock.second);
            } else {

                // Works as a flag: it becomes 1 when any record has neither preferred nor nearby
                // stock, which sends the row to the other-warehouse or back-order text. Otherwise
                // every record has some local stock, and setStockSummary shows their combined
                // minimum.
                int index = 0;
                for (DataInventory inventory : list) {
                    if (inventory.preferredBranch.qtyAvailable == 0 && inventory.nearbyQtyAvailable == 0) {
                        index = 1;
                    }
                }

                if (index != 0) setAvailabilityFromMin(context, list, textLeft, textRight);
                else setStockSummary(context, list, textLeft, textRight, defaultWhse);
            }
        }
    }

    /**
     * Renders one record on a row. The visibility of the out-of-stock message follows isOutOfStock
     * first, and later branches may override it. Hidden records show the ship-from-vendor text;
     * otherwise the first positive level among preferred, nearby and total picks the text, and
     * with none, setEtaAvailability shows back order. objectItem must be a DataInventory or the
     * cast throws.
     */
    public static void setupAvailability(Context context, Object objectItem, boolean isOutOfStock, TextView txt, LinearLayout linearLayout, boolean hideLayout, View view) {
        if (objectItem != null) {
            DataInventory inventory = ((DataInventory) objectItem);
            int qtyStock = inventory.preferredBranch.qtyAvailable;
            int qtyAvailable = inventory.nearbyQtyAvailable;
            int qtyOtherAvailability = inventory.totalQtyAvailable;
            // isHidden drives the vendor-shipping branch below.
            boolean isProductOnline = inventory.isHidden;

            view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(isOutOfStock ? View.VISIBLE : View.GONE);

            if (isProductOnline) {
                view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
                txt.setText(context.getText(R.string.ship_from_vendor));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));
                txt.setAlpha(0.54f);

            } else if (qtyStock > 0) {

                txt.setText(qtyStock + " " + context.getResources().getText(R.string.in_stock));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.in_stock));

            } else if (qtyAvailable > 0) {
                txt.setText("0 " + context.getResources().getString(R.string.in_stock) + ", " + qtyAvailable + " " + context.getResources().getText(R.string.qty_available));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.available));

            } else if (qtyOtherAvailability > 0) {

                setCountAvailability(context, isOutOfStock, txt, qtyOtherAvailability, view);

                txt.setText("0 " + context.getResources().getString(R.string.in_stock) + ", " + qtyOtherAvailability + " " + context.getResources().getText(R.string.other_availability));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

            } else {
                setEtaAvailability(context, isOutOfStock, txt, view);
            }

            // Applied after every branch, so the view always ends up visible at full opacity.
            txt.setVisibility(View.VISIBLE);
            txt.setAlpha(1f);

            // The layout is hidden for realtime records and shown for all others.
            linearLayout.setVisibility(inventory.isRealtime ? View.GONE : View.VISIBLE);

        } else {
            // Logs through the Logger obtained from ServiceLocator and leaves every view as it
            // was.
            ServiceLocator.get(Logger.class).e(TAG, 'e', "setupAvailability/object is null");
        }
    }

    /**
     * Outdoor-model variant of setupAvailability. It does not set the out-of-stock message from
     * isOutOfStock up front, formats counts with resource format strings through String.format in
     * the default locale, and ends with out_of_stock_outdoor instead of the back-order text.
     */
    public static void setupOutdoorModelAvailability(Context context, Object objectItem, boolean isOutOfStock, TextView txt, LinearLayout linearLayout, boolean hideLayout, View view) {
        if (objectItem != null) {
            DataInventory inventory = ((DataInventory) objectItem);
            int qtyStock = inventory.preferredBranch.qtyAvailable;
            int qtyAvailable = inventory.nearbyQtyAvailable;
            int qtyOtherAvailability = inventory.totalQtyAvailable;
            boolean isProductOnline = inventory.isHidden;

            if (isProductOnline) {
                view.findViewById(R.id.tv_msg_out_of_stock).setVisibility(View.GONE);
                txt.setText(context.getText(R.string.ship_from_vendor));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));

            } else if (qtyStock > 0) {

                txt.setText(String.format(context.getResources().getString(R.string.hd_format), qtyStock));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.in_stock));

            } else if (qtyAvailable > 0) {
                txt.setText(String.format(context.getResources().getString(R.string.tv_qty_availability), qtyAvailable));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.available));

            } else if (qtyOtherAvailability > 0) {
                setCountAvailability(context, isOutOfStock, txt, qtyOtherAvailability, view);
                txt.setText(String.format(context.getResources().getString(R.string.tv_qty_available33), qtyOtherAvailability));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

            } else {
                txt.setText(context.getResources().getString(R.string.out_of_stock_outdoor));
                txt.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));
            }

            txt.setVisibility(View.VISIBLE);
            txt.setAlpha(1f);

            linearLayout.setVisibility(inventory.isRealtime ? View.GONE : View.VISIBLE);

        } else {
            ServiceLocator.get(Logger.class).e(TAG, 'e', "setupAvailabilityForAhriOutdoorModels/object is null");
        }
    }

    /**
     * Fills the in-stock texts after getMinStock found preferred-branch stock for every record,
     * with qty as that minimum. With a footer, the head shows qty with in_stock, and the footer
     * shows the nearby minimum if every record has nearby stock, else the other-warehouse minimum
     * if every record has some, else the footer is hidden. Counts above 1 use the plural string
     * and 0 or 1 the singular, so a nearby minimum of 1 uses available_singular. Without a footer,
     * the head alone uses the in-stock plural or singular string.
     */
    private static void setAvailabilityCount(Context context, List<DataInventory> list,
                                             TextView textHead, TextView textFooter, String defaultWhse, int qty) {
        textHead.setTextColor(AppUtils.getColorCompat(context, R.color.in_stock));

        if (textFooter != null) {
            textHead.setText(qty + " " + context.getResources().getString(R.string.in_stock));

            Pair<Boolean, Integer> isLocalStock = AvailabilityHelper.getMinLocalStock(list);

            if (isLocalStock.first) {
                textFooter.setText(isLocalStock.second > 1 ? isLocalStock.second + " " + context.getResources().getString(R.string.available_plural)
                        : isLocalStock.second + " " + context.getResources().getString(R.string.available_singular));

            } else {
                Pair<Boolean, Integer> isMinStock = AvailabilityHelper.getMinOtherStock(list);
                if (isMinStock.first) {
                    textFooter.setText(isMinStock.second > 1 ? isMinStock.second + " " + context.getResources().getString(R.string.available_other_whse_plural)
                            : isMinStock.second + " " + context.getResources().getString(R.string.available_other_whse_singular));

                } else textFooter.setVisibility(View.GONE);
            }

        } else {
            textHead.setText(qty > 1 ? qty + " " + context.getResources().getString(R.string.in_stock_plural)
                    : qty + " " + context.getResources().getString(R.string.in_stock_singular));
        }
    }

    /**
     * Handles rows where some record lacks both preferred and nearby stock. If every record has
     * stock elsewhere, the head reads 0 in stock and the other-warehouse minimum goes in the
     * footer, or into the head with the plural string when there is no footer. Otherwise the head
     * shows back order when there is a footer and out of stock when there is none.
     */
    private static void setAvailabilityFromMin(Context context, List<DataInventory> list, TextView textHead, TextView textFooter) {

        Pair<Boolean, Integer> isMinStock = AvailabilityHelper.getMinOtherStock(list);
        if (isMinStock.first) {
            if (textFooter != null) {
                textHead.setText("0 " + context.getResources().getString(R.string.in_stock));
                textHead.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

                textFooter.setText(isMinStock.second > 1 ? isMinStock.second + " " + context.getResources().getString(R.string.available_other_whse_plural)
                        : isMinStock.second + " " + context.getResources().getString(R.string.available_other_whse_singular));

                textFooter.setTextColor(AppUtils.getColorCompat(context, R.color.default_gray));

            } else textHead.setText("0 " + context.getResources().getString(R.string.in_stock)
                    + ", " + isMinStock.second
                    + " " + context.getResources().getString(R.string.available_other_whse_plural));

        } else {

            if (textFooter != null) {

                textHead.setText(context.getResources().getString(R.string.on_back_order));
                textHead.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));

                textFooter.setVisibility(View.GONE);

            } else {
                textHead.setText(context.getResources().getString(R.string.out_of_stock));
                textHead.setTextColor(AppUtils.getColorCompat(context, R.color.default_black));
            }
        }
    }

    /**
     * Passes every argument unchanged to setupAvailability.
     */
    public static void bindAvailability(Context context, Object objectItem, boolean isOutOfStock, TextView txt, LinearLayout linearLayout, boolean hideLayout, View view) {
        setupAvailability(context, objectItem, isOutOfStock, txt, linearLayout, hideLayout, view);
    }

    /**
     * Shows a product's stock message on its row; rows without a stock status hide the line.
     */
    public static void bindStatus(Context context, TextView statusView, String status, String message, View row) {
        if (status == null || status.isEmpty()) {
            statusView.setVisibility(View.GONE);
            return;
        }
        // A non-empty message takes precedence; otherwise the status string itself is shown.
        statusView.setText(message != null && !message.isEmpty() ? message : status);
        statusView.setVisibility(View.VISIBLE);
    }
}
