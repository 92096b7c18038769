/*
 * Follows a barcode from the search screen's camera action to a product page. With camera
 * permission granted, the toolbar's camera item starts the scanner. A decoded result is then
 * pushed into the barcode view's private callback, and the scanner finishes with the text. Handed
 * that result, the search screen looks the barcode up and opens the product details, marked as
 * coming from the scanner.
 */
package com.selveno.presentation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.lornelix.presentation.activity.ProductDetailsFragmentActivity;
import com.selveno.presentation.R;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppTestRunner;

/** The search screen's camera opens the scanner, whose decoded barcode is searched. */
@RunWith(AppTestRunner.class)
public class ScannerTest {

    @Test
    public void aScannedBarcodeIsSearchedAndOpensItsProduct() throws Exception {
        SearchActivity search = Screens.openSearch("searchProducts");
        // Permission is granted before the menu action runs, so the camera action finds it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Screens.find walks the decor view to reach the toolbar. performIdentifierAction runs the
        // camera item as a tap would.
        Screens.find(search.getWindow().getDecorView(), Toolbar.class).getMenu().performIdentifierAction(R.id.cameraItem, 0);
        Intent open = Screens.started(search);
        assertEquals(ScannerActivity.class.getName(), open.getComponent().getClassName());

        // The scanner is built from the exact intent the search started, so its result belongs to
        // that request.
        Activity scanner = Robolectric.buildActivity(ScannerActivity.class, open).setup().get();
        // The camera is the device's: a decoded frame reaches the callback the screen gave the barcode view.
        BarcodeView camera = ((DecoratedBarcodeView) scanner.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // BarcodeView keeps its decode callback in a private field, read here by reflection. The
        // value passed is a UPC-A result with no raw bytes or result points.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(camera)).barcodeResult(new BarcodeResult(new Result("012345000112", null, null, BarcodeFormat.UPC_A), null));

        // On a decode the scanner finishes itself with RESULT_OK and puts the decoded text under
        // text_result.
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("012345000112", shadowOf(scanner).getResultIntent().getStringExtra("text_result"));

        // receiveResult delivers the scanner's result to the search screen as a reply to the
        // original request intent.
        shadowOf(search).receiveResult(open, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        Intent details = Screens.started(search);
        assertEquals(ProductDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
        // The product number comes from the app's lookup of the scanned text against the server
        // data, not from the barcode string itself.
        assertEquals("5012", details.getStringExtra("productDetailsHeilerNum"));
        assertTrue(details.getBooleanExtra("fromBarcodeScanner", false));
    }
}
