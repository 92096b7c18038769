package app.reflect

/** Removes all double quote characters from the string. */
fun String.unquoted(): String = replace("\"", "")
