/*
 * Drives the case photo upload screen. Tapping a slot opens a list dialog whose first item starts
 * the camera; the test feeds a bitmap back as the camera result and then presses the footer to
 * send. The server's "cases" data is reset first so its JSON can be searched for the upload. The
 * second test checks that sending with no photo shows a prompt and makes no images request.
 */
package selveno.raldalix.presentation.ui.addimages;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.selveno.presentation.R;
import com.selveno.presentation.activity.OrderTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testsupport.AppTestRunner;

/** A photo taken for a slot of the case's upload screen is sent to the case. */
@RunWith(AppTestRunner.class)
public class UploadImagesTest {

    @Test
    public void uploadsATakenPhotoToTheCase() {
        OrderTestSupport.signIn();
        AppTestRunner.server().data.reset("cases");
        // Granted up front so that choosing the camera starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UploadImagesActivity screen = Robolectric.buildActivity(UploadImagesActivity.class,
                UploadImagesActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "5003x00001FgHiJ")).setup().get();

        // Tapping the row shows a MaterialDialog list, and item 0 is clicked on its adapter as the
        // camera choice, since the next step expects a capture intent.
        screen.findViewById(R.id.firstRow).performClick();
        ((PlainListDialogAdapter) DialogListExtKt.getListAdapter((MaterialDialog) ShadowDialog.getLatestDialog())).itemClicked(0);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        // The bitmap goes in the "data" extra, where an image-capture result without an output
        // file carries its thumbnail.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        ImageView slot = screen.findViewById(R.id.firstRow).findViewById(R.id.image);
        // Polled because the slot's image is set after the result is handled.
        assertTrue("photo shown", OrderTestSupport.until(() -> slot.getDrawable() != null));

        // Both conditions must hold: the stored case JSON has the file_type field followed by the
        // thumbnail field, and a request was sent to the images endpoint.
        screen.findViewById(R.id.footerText).performClick();
        assertTrue("photo uploaded", OrderTestSupport.until(() -> AppTestRunner.server().data.json("cases").contains("\"file_type\":\"JPG\"},\"thumbnail_base64\"")
                && OrderTestSupport.sent("/raldalix/case/images")));
    }

    @Test
    public void nothingIsSentWithoutAPhoto() {
        OrderTestSupport.signIn();
        UploadImagesActivity screen = Robolectric.buildActivity(UploadImagesActivity.class,
                UploadImagesActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "5003x00001FgHiJ")).setup().get();
        // With no photo, the footer shows a dialog instead of sending; the poll reads the latest
        // dialog's texts, and the next line checks that no images request was made.
        screen.findViewById(R.id.footerText).performClick();
        assertTrue("told to add one", OrderTestSupport.until(() -> ShadowDialog.getLatestDialog() != null
                && OrderTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Add at least one photo")));
        assertFalse(OrderTestSupport.sent("/raldalix/case/images"));
    }
}
