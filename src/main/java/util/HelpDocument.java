/*
 * Prefers sharing a saved help file whenever it exists and otherwise shows the help text in an
 * alert dialog.
 */
package util;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.util.AppUtils;

/**
 * Opens a screen's help: the help file when one has been saved (shared through the chooser),
 * else the help text in a dialog under its title.
 */
public final class HelpDocument {

    private HelpDocument() {
    }

    public static void open(boolean storagePermissionFirst, Activity activity, File helpFile, String helpText, String title) {
        if (helpFile != null && helpFile.exists()) {
            // The help text goes along as the share message, so it travels with the file.
            AppUtils.shareScreen(title, helpText, activity, helpFile);
            return;
        }
        // The OK button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(helpText)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
