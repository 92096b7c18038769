/*
 * Registers an existing local file with the system DownloadManager as an already completed
 * download, taking its MIME type from the file name's extension.
 */
package app.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Hands a file the app already wrote (such as an entitlement document) to the system Downloads,
 * where the user can open it. Nothing happens without the storage permission or a file.
 */
public class FileDownloader {

    public static void download(boolean permissionGranted, Activity activity, File file, String title, String description) {
        // Every failed precondition returns silently, so callers get no sign that nothing was
        // registered.
        if (!permissionGranted || activity == null || file == null || !file.exists()) {
            return;
        }
        // For example "report.pdf" gives "pdf"; an unrecognized extension leaves mimeType null,
        // which falls back to the generic binary type below.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The two true flags let the media scanner index the file and show a completion
        // notification.
        manager.addCompletedDownload(title, description, true,
                mimeType != null ? mimeType : "application/octet-stream", file.getAbsolutePath(), file.length(), true);
    }
}
