/*
 * Hands out a new com.urbanairship.http.Request on each createRequest call through the shared
 * INSTANCE singleton.
 */
package airship.config;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

/**
 * Factory class for creating http requests
 *
 * @hide
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AirshipRequestFactory {

    @NonNull
    public static final AirshipRequestFactory INSTANCE = new AirshipRequestFactory();

    @NonNull
    public com.urbanairship.http.Request createRequest() {
        // Builds a fresh request on every call, and nothing is cached between calls.
        return new com.urbanairship.http.Request();
    }

}
