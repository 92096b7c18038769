/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

/**
 * A value that renders itself as a JsonValue.
 */
public interface JsonSerializable {
    JsonValue toJsonValue();
}
