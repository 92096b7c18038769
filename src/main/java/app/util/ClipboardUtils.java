/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "Clip", replacing the
 * current primary clip.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

    /** Copies text to the system clipboard. */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Clip", text);
        clipboard.setPrimaryClip(clip);
    }
}
