/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

/**
 * Thrown when text is not valid JSON or a value has the wrong shape.
 */
public class JsonException extends Exception {
    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
