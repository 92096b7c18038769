/*
 * Snapshots a laid-out view into a bitmap and writes it as a PNG to a fixed file under
 * app-specific external storage. It then shares the file through AppUtils.shareScreen, titled
 * after the activity.
 */
package util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.util.AppUtils;

/**
 * Shares what a screen shows: the view is drawn into a picture, saved in the app's files and
 * handed to the share chooser.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void apply(Activity activity, View view) {
        // A view that has not been laid out has zero width or height, and createBitmap rejects
        // zero sizes, so those cases return early.
        if (activity == null || view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is filled white first, so transparent parts of the view come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        File folder = new File(activity.getExternalFilesDir(null), "documents");
        folder.mkdirs();
        // The file name is fixed, so each call overwrites the previous snapshot.
        File file = new File(folder, "where_used.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // On a write failure nothing is shared and the call ends quietly.
            return;
        }
        AppUtils.shareScreen(activity.getTitle().toString(), "", activity, file);
    }
}
