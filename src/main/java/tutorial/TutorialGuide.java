/*
 * Builds a small tip dialog from an icon and an optional string, places it just below an anchor
 * view and shows it at most once per key. showOnce records the key in the tutorialGuide
 * preferences, then looks up a string resource named exactly like the key; when there is none,
 * only the icon is shown. overlay decides whether the window dims what lies behind it, and
 * dismissible decides whether back, an outside tap or a tap on the tip closes it.
 */
package tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-time coach mark: an icon shown over the screen next to an anchor view, on a dimmed
 * overlay when asked, and gone on a tap when dismissible. showOnce(key) shows it only the first
 * time for that key; the tip's words are the app's string of that name (under the icon).
 */
public class TutorialGuide {
    private static final String PREFS = "tutorialGuide";
    private final Activity activity;
    private int iconResId;
    private int anchorId;
    private boolean overlay;
    private boolean dismissible;

    private TutorialGuide(Activity activity) {
        this.activity = activity;
    }

    public static TutorialGuide with(Activity activity) {
        return new TutorialGuide(activity);
    }

    public TutorialGuide setIcon(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public TutorialGuide setAnchor(int anchorId) {
        this.anchorId = anchorId;
        return this;
    }

    public TutorialGuide withOverlay() {
        this.overlay = true;
        return this;
    }

    public TutorialGuide dismissible() {
        this.dismissible = true;
        return this;
    }

    public void showOnce(String key) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (prefs.getBoolean(key, false)) {
            return;
        }
        // Marked before the dialog is built, so the tip counts as shown even if showing it fails.
        prefs.edit().putBoolean(key, true).apply();
        // getIdentifier returns 0 when no string has the key's name; for example, the key
        // "scan_tip" with no such string shows the icon alone.
        show(activity.getResources().getIdentifier(key, "string", activity.getPackageName()));
    }

    private void show(int textResId) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout tip = new LinearLayout(activity);
        tip.setOrientation(LinearLayout.VERTICAL);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconResId);
        tip.addView(icon);
        if (textResId != 0) {
            TextView text = new TextView(activity);
            text.setText(textResId);
            text.setTextColor(Color.WHITE);
            tip.addView(text);
        }
        dialog.setContentView(tip);
        // When not dismissible, none of back, an outside tap or a tap on the tip closes the
        // dialog.
        dialog.setCancelable(dismissible);
        dialog.setCanceledOnTouchOutside(dismissible);
        if (dismissible) {
            tip.setOnClickListener(v -> dialog.dismiss());
        }
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (!overlay) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // An anchorId of 0, or an id not in the activity's layout, finds no view, and the
            // dialog keeps its default position.
            View anchor = activity.findViewById(anchorId);
            if (anchor != null) {
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                WindowManager.LayoutParams params = window.getAttributes();
                params.gravity = Gravity.TOP | Gravity.START;
                // The window's top-left goes to the anchor's left edge, just below it. For
                // example, an anchor at (100, 300) that is 48 px tall gives (100, 348). Unlike
                // Tutorial, the tip is not moved up near the foot of the screen.
                params.x = location[0];
                params.y = location[1] + anchor.getHeight();
                window.setAttributes(params);
            }
        }
        dialog.show();
    }
}
