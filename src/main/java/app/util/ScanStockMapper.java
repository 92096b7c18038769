/*
 * Builds StockSubmission objects from scanned items or a pending job, turning scans into
 * LineItems. fromScanItem wraps a single scan and stamps the current time in two formats through
 * AppUtils. fromPendingJob copies the job's ids and coordinates without timestamps. toLineItems
 * treats one scan differently from several.
 */
package app.util;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.selveno.domain.models.stock.inventoryListItem.ScanListItem;
import com.selveno.domain.models.stock.scanAndStockTruck.PendingJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stock.LineItem;
import stock.StockSubmission;

/**
 * Class to handle scan/stock view model mapping DTO's
 */

public class ScanStockMapper {

    /**
     * Formats the current time with AppUtils.formatDateTimeCalendar, using the activity for
     * formatting.
     */
    public static String currentTimestamp(Activity activity) {

        return AppUtils.formatDateTimeCalendar(activity, Calendar.getInstance());
    }

    @NonNull
    public static StockSubmission fromScanItem(ScanListItem scanListItem, Integer jobId, Integer listId,
                                               Activity activity) {
        StockSubmission submission = new StockSubmission();
        // A null jobId is sent as 0.
        if (jobId != null)
            submission.jobId = jobId;
        else
            submission.jobId = 0;
        submission.listId = listId;
        submission.dateTime = currentTimestamp(activity);
        // The ISO date comes from a second Calendar.getInstance call, so it can differ slightly
        // from dateTime.
        submission.isoDate = AppUtils.formatIsoDate(activity, Calendar.getInstance());
        // The scan is wrapped in a one-element list, so toLineItems takes its single-scan branch
        // and keeps the item unfiltered.
        List<ScanListItem> singleItemList = new ArrayList<>(Arrays.asList(scanListItem));
        submission.lineItems = toLineItems(singleItemList);
        return submission;
    }

    @NonNull
    public static StockSubmission fromPendingJob(PendingJob pendingJob, List<ScanListItem> pendingScans) {
        // Unlike fromScanItem, no dateTime or isoDate is set here, but longitude and latitude are
        // copied from the job.
        StockSubmission submission = new StockSubmission();
        submission.jobId = pendingJob.jobId;
        submission.listId = pendingJob.listId;
        submission.longitude = pendingJob.longitude;
        submission.latitude = pendingJob.latitude;
        submission.lineItems = toLineItems(pendingScans);
        return submission;
    }

    // Converts scans into LineItems; with several scans, only those without an item key
    // and with a job item id or an order quantity are kept
    public static List<LineItem> toLineItems(List<ScanListItem> scans){
        List<LineItem> out = new ArrayList<>();

        // scans must not be empty: with zero items the else branch calls get(0) and throws.
        if(scans.size()>1)
        for(ScanListItem s : scans){
            // itemKey must not be null for any scan in a multi-scan list, because isEmpty is
            // called on it directly.
            if (!s.itemKey.isEmpty())
                continue;
            LineItem it = new LineItem();
            // Null job item ids and order quantities become 0, which the filter in addIfPositive
            // then relies on.
            it.jobItemId = s.jobItemId != null?s.jobItemId:0;
            it.listId  = s.listId;
            it.listItemId = s.listItemId;
            it.orderQty = s.jobOrderQty != null?s.jobOrderQty:0;
            addIfPositive(s, out, it);
        }
        else {

            // A single scan is always kept, whatever its itemKey, job item id or quantity.
            ScanListItem s = scans.get(0);
            LineItem it = new LineItem();
            it.jobItemId = s.jobItemId != null?s.jobItemId:0;
            it.listId  = s.listId;
            it.listItemId = s.listItemId;
            it.orderQty = s.jobOrderQty != null?s.jobOrderQty:0;
            out.add(it);
        }

        return out;
    }

    private static void addIfPositive(ScanListItem s, List<LineItem> out, LineItem it) {
        // For example, jobItemId 0 with orderQty 0 is dropped, while jobItemId 0 with orderQty 2
        // is kept.
        if(it.jobItemId != 0 || it.orderQty>0)
        out.add(it);
    }
}
