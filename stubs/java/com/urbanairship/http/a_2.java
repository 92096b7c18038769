/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.http;

/**
 * An HTTP request to the push service (the SDK's Request). This stand-in sends nothing: the app has no
 * push backend here.
 */
public class a_2 {
    public a_2() {
    }
}
