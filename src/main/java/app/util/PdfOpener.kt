/*
 * Hands the bytes to FileSaver.save and, when it returns a file, starts DocumentViewingActivity
 * with that file's URI, the title and the file name.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.selveno.presentation.activity.DocumentViewingActivity
import util.FileSaver

/**
 * Saves PDF bytes to the app's download folder and shows them in the document viewer.
 */
object PdfOpener {

    @JvmStatic
    fun openPdf(context: Context?, bytes: ByteArray, title: String, fileName: String, replace: Boolean) {
        // A null context returns before anything is saved.
        context ?: return
        // A null result from save also ends the call, so no viewer opens.
        val file = FileSaver.save(context, bytes, title, fileName, replace) ?: return
        val intent = Intent(context, DocumentViewingActivity::class.java).apply {
            putExtra("documentUri", Uri.fromFile(file).toString())
            putExtra("documentViewPageTitle", title)
            putExtra("pdfDocumentName", file.name)
        }
        context.startActivity(intent)
    }
}
