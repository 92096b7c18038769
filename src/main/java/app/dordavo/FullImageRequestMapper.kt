/*
 * Builds a full-document request from a CaseDocument: objectType is "pdf" when the extension
 * matches regardless of case (for example "PDF"), otherwise "image"; base64 is off.
 */
package app.dordavo

import app.raldalix.GetFullDocumentRequestBody
import model.CaseDocument
import java.util.Locale

internal fun CaseDocument.toFileInfo(): GetFullDocumentRequestBody {
    return GetFullDocumentRequestBody(
        objectType = if(extension.lowercase(Locale.getDefault()) == "pdf") extension.lowercase(Locale.getDefault()) else "image",
        objectId = id,
        isBase64Format = false
    )
}
