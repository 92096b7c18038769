/*
 * RatingDialogBuilder calls it after OK with the rounded star count.
 */
package rating;

/**
 * Told the stars the user gave, when they are below the builder's minimum.
 */
public interface RateListener {
    void onRate(int rate);
}
