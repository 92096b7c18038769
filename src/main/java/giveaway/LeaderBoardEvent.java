/*
 * Gson reads the board from the data key into leaderBoard, which stays null when that key is
 * missing.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;
import com.selveno.domain.models.giveaway.DailyGiveawayLeaderBoard;

/**
 * Answer to a leaderboard request: the board of the current game.
 */
public class LeaderBoardEvent {

    @SerializedName("data")
    public DailyGiveawayLeaderBoard leaderBoard;
}
