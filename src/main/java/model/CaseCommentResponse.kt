/*
 * commentId is a read-only alias of id; nothing else is held.
 */
package model

/**
 * The answer to an added case comment: the comment's id.
 */
data class CaseCommentResponse(val id: String) {
    val commentId: String get() = id
}
