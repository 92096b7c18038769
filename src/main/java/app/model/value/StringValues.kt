/*
 * Both factory functions wrap the given string unchanged in a StringValue.
 */
package app.model.value

fun fromName(name: String): StringValue = StringValue(name)

fun fromValue(name: String): StringValue = StringValue(name)
