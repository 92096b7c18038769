/*
 * An IllegalArgumentException subtype that callers can catch by its own type.
 */
package com.es.CEdev.utils.exeptions

class InvalidEmailDialogIllegalArgumentException(message: String) : IllegalArgumentException(message)
