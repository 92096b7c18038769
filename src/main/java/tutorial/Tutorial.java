/*
 * Shows a coach-mark layout in a translucent dialog over an activity, shown through show(key).
 * show checks the activity and, for single-use marks, the key's flag, then posts the display to
 * the main thread after the builder's delay. display fades the content in, places the window full
 * screen or beside its target, and forwards dismissal to the builder's listener. Builder fields
 * are read at show and display time, not copied at build.
 */
package tutorial;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A one-screen coach mark: the tutorial layout is shown over the activity (full screen or around
 * its target), after an optional delay, and a tap anywhere dismisses it. A single-use tutorial is
 * shown once per key and remembered in the app's preferences.
 */
public class Tutorial {

    /**
     * Preferences file holding one true flag per key already shown.
     */
    private static final String PREFERENCES = "tutorials";

    public interface OnDismissListener {
        void onDismiss();
    }

    private final Builder builder;
    private boolean singleUse;

    private Tutorial(Builder builder) {
        this.builder = builder;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public Tutorial setSingleUse() {
        this.singleUse = true;
        return this;
    }

    public void show(final String key) {
        final Activity activity = builder.activity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SharedPreferences shown = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
        // The flag is read here but written only when the mark is displayed, so a single-use mark
        // whose activity finishes during the delay is offered again next time.
        if (singleUse && shown.getBoolean(key, false)) {
            return;
        }
        // Posted to the main looper even with a delay of 0, so display runs on a later main-thread
        // turn; the activity is checked again there because it may have finished meanwhile.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (singleUse) {
                    shown.edit().putBoolean(key, true).apply();
                }
                display(activity);
            }
        }, builder.delay);
    }

    private void display(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent, so the root's layout params are not applied; the layout must
        // be set on the builder before show.
        View content = activity.getLayoutInflater().inflate(builder.layout, null);
        // Alpha 180 of 255 black dims everything the layout covers at about 70 percent opacity.
        content.setBackgroundColor(Color.argb(180, 0, 0, 0));
        // Starts invisible and fades in over the builder's duration, 300 ms unless set.
        content.setAlpha(0f);
        content.animate().alpha(1f).setDuration(builder.duration).start();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (builder.fullScreen) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
        // The target is chosen in this order: the view given directly, then the view found by
        // targetId (skipped when it is 0), then the anchor; with none, the window keeps its
        // default position.
        View target = builder.target;
        if (target == null && builder.targetId != 0) {
            target = activity.findViewById(builder.targetId);
        }
        if (target == null) {
            target = builder.anchor;
        }
        if (target != null && !builder.fullScreen && window != null) {
            int[] location = new int[2];
            target.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
            // The window's top-left goes to the target's left edge and bottom. For example, a
            // target at (40, 900) that is 60 px tall puts the window at (40, 960).
            params.x = location[0];
            params.y = location[1] + target.getHeight();
            // A target at the foot of the screen (the form's buttons) gets its coach mark above it
            View screen = activity.getWindow().getDecorView();
            content.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // For example, with a screen 1920 tall, a target top of 1640, a window y of 1700 and
            // content 400 tall: 2100 exceeds 1920, so y becomes max(0, 1640 - 400) = 1240.
            if (params.y + content.getMeasuredHeight() > screen.getHeight()) {
                params.y = Math.max(0, location[1] - content.getMeasuredHeight());
            }
            window.setAttributes(params);
        }
        // Runs for every dismissal, whether a tap or back, and calls the builder's listener only
        // when one is set.
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                if (builder.listener != null) {
                    builder.listener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private OnDismissListener listener;
        private int layout;
        private View target;
        private int targetId;
        private View anchor;
        private boolean fullScreen;
        private long delay;
        private long duration = 300;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setTargetId(int targetId) {
            this.targetId = targetId;
            return this;
        }

        public Builder setAnchor(View anchor) {
            this.anchor = anchor;
            return this;
        }

        public Builder setFullScreen() {
            return setFullScreen(true);
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Tutorial build() {
            return new Tutorial(this);
        }
    }
}
