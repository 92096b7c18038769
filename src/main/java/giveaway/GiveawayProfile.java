/*
 * Gson maps the profile to and from snake_case JSON keys, and Serializable lets it be passed
 * between screens. The contact strings start empty, so a missing key reads as "" rather than null,
 * while user and accountName have no default. Only some fields have getters; the others are read
 * and written directly.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The user's giveaway registration, as the profile screen edits it and the server stores it.
 */
public class GiveawayProfile implements Serializable {

    @SerializedName("user_id")
    public String user;

    @SerializedName("account_name")
    public String accountName;

    @SerializedName("first_name")
    public String firstName = "";

    @SerializedName("last_name")
    public String lastName = "";

    @SerializedName("email")
    public String email = "";

    @SerializedName("phone")
    public String phone = "";

    @SerializedName("job_role")
    public String jobRole = "";

    @SerializedName("nickname")
    public String nickname = "";

    /**
     * Because the field is private, code changes it only through setOptedIn; Gson still fills it
     * from opted_in and leaves it false when the key is absent.
     */
    @SerializedName("opted_in")
    private boolean optedIn;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isOptedIn() {
        return optedIn;
    }

    public void setOptedIn(boolean optedIn) {
        this.optedIn = optedIn;
    }
}
