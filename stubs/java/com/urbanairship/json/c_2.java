/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.json;

/**
 * A value that renders itself as a JsonValue (the SDK's JsonSerializable, method i()).
 */
public interface c_2 {
    JsonValue i();
}
