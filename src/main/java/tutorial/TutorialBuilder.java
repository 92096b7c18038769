/*
 * Narrows Tutorial.Builder to a layout, a target and a completion listener, and builds every
 * Tutorial as single-use, so a key already displayed is not shown again. The listener is wrapped
 * as the dismiss listener, so completion means the coach mark was dismissed.
 */
package tutorial;

import android.app.Activity;
import android.view.View;

/**
 * Builds a single-use coach mark (see Tutorial) and reports when the user has gone through it.
 */
public class TutorialBuilder {

    public interface Listener {
        void onComplete();
    }

    private final Tutorial.Builder builder;

    private TutorialBuilder(Activity activity) {
        this.builder = Tutorial.with(activity);
    }

    public static TutorialBuilder with(Activity activity) {
        return new TutorialBuilder(activity);
    }

    public TutorialBuilder setListener(final Listener listener) {
        // listener must be non-null, because it is called each time the dialog closes.
        builder.setOnDismissListener(new Tutorial.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onComplete();
            }
        });
        return this;
    }

    public TutorialBuilder setLayout(int layout) {
        builder.setLayout(layout);
        return this;
    }

    public TutorialBuilder setTarget(View target) {
        builder.setTarget(target);
        return this;
    }

    /**
     * Shown under its target, once.
     */
    public TutorialBuilder useDefaults() {
        // Turns full screen off, so the mark is placed beside its target rather than covering the
        // screen.
        builder.setFullScreen(false);
        return this;
    }

    public Tutorial build() {
        // setSingleUse is applied after build, so every Tutorial from here records its key in the
        // preferences.
        return builder.build().setSingleUse();
    }
}
