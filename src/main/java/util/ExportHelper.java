/*
 * Guards a share so that nothing happens unless exporting is enabled and the file exists on disk;
 * only then does AppUtils.shareScreen receive it.
 */
package util;

import android.app.Activity;

import java.io.File;

import app.util.AppUtils;

/**
 * Shares an exported file through the system chooser, when exporting is enabled and a file was
 * written.
 */
public final class ExportHelper {

    private ExportHelper() {
    }

    public static void export(boolean enabled, Activity activity, File file, String title, String message) {
        // A File for a path that was never written fails exists(), so a failed export is dropped
        // without any message.
        if (enabled && file != null && file.exists()) {
            AppUtils.shareScreen(title, message, activity, file);
        }
    }
}
