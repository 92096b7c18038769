/*
 * A Gson model of a login sent as JSON, with each field written under its snake_case key such as
 * tenancy_id.
 */
package auth;

import com.google.gson.annotations.SerializedName;

/**
 * A ServiceBench login: user name, tenancy and password.
 */
public class AuthCredentials {

    @SerializedName("username")
    public String username;

    @SerializedName("tenancy_id")
    public String tenancyId;

    @SerializedName("password")
    public String password;
}
