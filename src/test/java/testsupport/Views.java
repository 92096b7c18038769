/*
 * Helpers that make Robolectric screens behave enough like a device to assert on. layout forces
 * measure and layout at 1080×1920 so adapter views bind their rows, and withText searches the
 * visible tree depth-first. await combines the two with Await.settle to wait for text to appear,
 * while touch and click feed input through the window and let the work it posts run.
 */
package testsupport;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds what a user sees: lays a screen out (lists bind their rows then) and looks views up by text. */
public final class Views {

    private Views() {
    }

    /** Measures and lays out the activity's window at a phone's size and idles the main looper. */
    public static View layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // A second pass lays out again whatever the idled looper changed after the first, such as
        // rows bound or sizes updated.
        for (int i = 0; i < 2; i++) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        return decor;
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    public static TextView withText(View root, String text) {
        // A hidden or gone view hides its whole subtree, so its children are not searched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches with contains, not equals, so part of a text is enough; the first match in
        // depth-first child order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lays the screen out and waits until a TextView with the text is shown. */
    public static TextView await(Activity activity, String text) {
        // Up to 100 half-second settles, about fifty seconds, with a fresh layout each time; the
        // last lookup returns null if the text never shows.
        for (int i = 0; i < 100 && withText(layout(activity), text) == null; i++) Await.settle();
        return withText(layout(activity), text);
    }

    /** A finger down at the view's middle for ms, then up, through the window as the screen's touches go. */
    public static void touch(View v, long ms) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre in window coordinates: a 200×100 view at (40, 300) gets (140, 350).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View window = v.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        window.dispatchTouchEvent(down);
        down.recycle();
        // The main looper's clock moves on by ms between down and up, so a long-press timeout
        // posted by the down event fires when ms is long enough.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + ms, android.view.MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(up);
        up.recycle();
    }

    /** Clicks the view, or the nearest parent that listens for clicks (a card around its title). */
    public static void click(View view) {
        View v = view;
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing clickable around " + view);
        v.performClick();
        // Settles so the work the click starts has half a second to finish.
        Await.settle();
    }
}
