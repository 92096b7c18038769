/*
 * Gson fills the one field; as a boxed Integer, it stays null when launch_count is missing.
 */
package launchcount;

import com.google.gson.annotations.SerializedName;

/**
 * Answer to a launch-count increment: how many times this user has launched the app.
 */
public class LaunchCountResult {

    @SerializedName("launch_count")
    public Integer launchCount;
}
