/*
 * Turns an AddCommentResponse into a CaseCommentResponse, or null when salesforceId is null.
 */
package app.dordavo

import app.raldalix.AddCommentResponse
import model.CaseCommentResponse

fun AddCommentResponse.mapOptional(): CaseCommentResponse? {
        salesforceId ?: return null
        return CaseCommentResponse(id = salesforceId)
    }
