/* Stand-in for the unserved Urban Airship SDK (com.urbanairship:urbanairship-core): only the members this app calls. */
package com.urbanairship.http;

/**
 * An HTTP request to the push service. This stand-in sends nothing: the app has no
 * push backend here.
 */
public class Request {
    public Request() {
    }
}
