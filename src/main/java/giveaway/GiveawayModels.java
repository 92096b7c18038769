/*
 * Gson parses the prize reply's data array into prizes, which starts empty, so a missing key gives
 * no giveaways rather than null.
 */
package giveaway;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The giveaway's prize answer: one entry per giveaway, each holding its prizes by day.
 */
public class GiveawayModels {

    @SerializedName("data")
    public List<Prizes> prizes = new ArrayList<>();

    /** One giveaway's prizes, handed to the prizes screen as its argument. */
    public static class Prizes implements Serializable {

        /**
         * Integer rather than int, so a reply without sweepstake_id leaves this null instead of 0.
         */
        @SerializedName("sweepstake_id")
        public Integer sweepstakeId;

        @SerializedName("prizes")
        public List<GiveawayPrize> prizes = new ArrayList<>();
    }
}
