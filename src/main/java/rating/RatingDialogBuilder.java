/*
 * All state lives in the "rating_dialog" SharedPreferences: "since" holds when the wait started,
 * "dismissals" counts closings, and "rated" stops the dialog for good. setDelayDays reads these to
 * decide whether to show. show builds an AlertDialog around a five-star RatingBar, and its OK,
 * Cancel and cancel handlers update the same keys. Because setDelayDays may show the dialog at
 * once, the other setters must be called before it.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import app.util.DeepLinkHandler;

/**
 * The "rate this app" dialog. It is configured by the setters; setDelayDays, the last one, shows
 * it once that many days have passed since the app's first use (and again that many days after
 * each dismissal), until the user rates. A rating of at least the minimum stars opens the store
 * page; a lower one goes to the rate listener (the feedback form).
 */
public class RatingDialogBuilder {
    private static final String PREFS = "rating_dialog";
    /**
     * One day in milliseconds, 86,400,000. Because it is a long, days * DAY_MILLIS is computed in
     * long arithmetic, so large day counts don't overflow int.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final String contactEmail;
    private String title = "";
    private String message = "";
    private boolean cancelable = true;
    /**
     * With the default of 1, any star counts as a good rating, and only an OK with no stars (0)
     * reaches the rate listener.
     */
    private int minStars = 1;
    private RateListener rateListener;
    private DismissListener dismissListener;

    public RatingDialogBuilder(Activity activity, String contactEmail) {
        this.activity = activity;
        this.contactEmail = contactEmail;
    }

    public RatingDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public RatingDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public RatingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public RatingDialogBuilder setMinStars(int minStars) {
        this.minStars = minStars;
        return this;
    }

    public RatingDialogBuilder setOnRateListener(RateListener rateListener) {
        this.rateListener = rateListener;
        return this;
    }

    public RatingDialogBuilder setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * Shows the dialog when it is due.
     */
    public RatingDialogBuilder setDelayDays(int days) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Only the first call records a start time; later calls keep it, and only a dismissal
        // restarts it.
        if (!prefs.contains("since")) {
            prefs.edit().putLong("since", now).apply();
        }
        // With days = 3, the dialog shows once the start time is 259,200,000 ms or more in the
        // past. With days = 0 it shows on the very first call, because the difference is then 0.
        if (!prefs.getBoolean("rated", false) && now - prefs.getLong("since", now) >= days * DAY_MILLIS) {
            show(prefs);
        }
        return this;
    }

    private void show(final SharedPreferences prefs) {
        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setView(ratingBar)
                .setCancelable(cancelable)
                .setOnCancelListener(dialog -> {
                    // A back press or outside touch counts as a dismissal, just like Cancel, and
                    // restarts the wait, so the dialog returns after another period of days.
                    int dismissals = prefs.getInt("dismissals", 0) + 1;
                    prefs.edit().putInt("dismissals", dismissals).putLong("since", System.currentTimeMillis()).apply();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dismissals);
                    }
                })
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // getRating returns a float; with a step size of 1 it holds whole stars, and
                    // rounding turns it into an int.
                    int rate = Math.round(ratingBar.getRating());
                    // Any OK marks the app rated, even a low rating with no listener set, so the
                    // dialog never appears again.
                    prefs.edit().putBoolean("rated", true).apply();
                    if (rate >= minStars) {
                        DeepLinkHandler.openPlayStore(activity);
                    } else if (rateListener != null) {
                        rateListener.onRate(rate);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    int dismissals = prefs.getInt("dismissals", 0) + 1;
                    prefs.edit().putInt("dismissals", dismissals).putLong("since", System.currentTimeMillis()).apply();
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dismissals);
                    }
                })
                .show();
    }
}
