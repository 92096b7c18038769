/*
 * Grows or shrinks a view by rewriting its layout height on every animation frame, so the layout
 * around it reflows as the height changes.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from one value to another.
 */
public class HeightAnimation extends Animation {

    private final View view;
    private final int fromHeight;
    private final int toHeight;

    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.toHeight = toHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Steps linearly between the two heights: from 100 to 300 at interpolated time 0.5 gives
        // 100 + 200 × 0.5 = 200, and the int cast drops any fraction.
        params.height = (int) (fromHeight + (toHeight - fromHeight) * interpolatedTime);
        view.setLayoutParams(params);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
