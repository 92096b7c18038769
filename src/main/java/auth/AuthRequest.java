/*
 * A Gson model that pairs an app user id with login credentials, serialized as user_id plus a
 * nested credentials object.
 */
package auth;

import com.google.gson.annotations.SerializedName;

/**
 * Links a ServiceBench account: the app user and the (encoded) ServiceBench credentials.
 */
public class AuthRequest {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("credentials")
    public AuthCredentials credentials;
}
