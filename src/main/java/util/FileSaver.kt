/*
 * Writes downloaded bytes under a chosen, free or replaced name in the Downloads folder of
 * app-specific storage.
 */
package util

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Saves a downloaded document into the app's Downloads folder.
 */
object FileSaver {

    /**
     * Writes the bytes to fileName; with replace false an existing file is kept and the copy gets
     * a numbered name ("Case.pdf" -> "Case (1).pdf"). Returns the file written, or null without a
     * context or when the write fails.
     */
    @JvmStatic
    fun save(context: Context?, bytes: ByteArray, title: String, fileName: String, replace: Boolean): File? {
        context ?: return null
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // fallback to internal filesDir.
        val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
        if (!folder.exists() && !folder.mkdirs()) return null
        // A blank fileName falls back to the title plus .pdf; for example, title "Case" gives
        // "Case.pdf".
        var file = File(folder, fileName.ifBlank { "$title.pdf" })
        if (!replace) {
            var copy = 1
            while (file.exists()) {
                // substringBeforeLast drops an earlier " (n)" so numbers do not pile up. Case.pdf
                // taken gives Case (1).pdf; if that is taken too, the result is Case (2).pdf, not
                // Case (1) (2).pdf.
                file = File(folder, "${file.nameWithoutExtension.substringBeforeLast(" (")} (${copy++}).${file.extension}")
            }
        }
        return try {
            file.writeBytes(bytes)
            file
        } catch (e: java.io.IOException) {
            null
        }
    }
}
