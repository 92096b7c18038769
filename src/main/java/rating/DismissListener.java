/*
 * RatingDialogBuilder passes its stored running total, which is 1 on the first closing.
 */
package rating;

/**
 * Told when the user closes the rating dialog without rating; dismissNumber counts the closings.
 */
public interface DismissListener {
    void onDismiss(int dismissNumber);
}
