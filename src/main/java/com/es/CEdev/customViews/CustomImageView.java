/*
 * Shows one of two image resources depending on whether values from an Integer Observable equal
 * activeValue. Callers set activeValue and both resource ids, then call subscribe with the source.
 * Each emission runs stateListener, which swaps the image only when the active/deactive state
 * flips, and unsubscribe ends the subscription.
 */
package com.es.CEdev.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import actions.ValueAction;

import rx.Observable;

import rx.Subscription;

@SuppressLint("AppCompatCustomView")
public class CustomImageView extends ImageView {
    public int activeValue;
    /**
     * Assigned only by subscribe, so unsubscribe must not be called before it.
     */
    public Subscription subscription;
    private int resourceImageActive;
    private int resourceImageDeactive;
    /**
     * Starts false, so an initial non-matching value changes nothing until an active image has
     * been shown; setShowingActiveImage lets callers align it with the image already set.
     */
    private boolean showingActiveImage;
    // Switches between the active and deactive image when the emitted state changes.
    private ValueAction<Integer> stateListener = new ValueAction<Integer>() {
        @Override
        public void call(Integer integer) {
            // The emitted value is unboxed for the comparison; e.g. with activeValue 3, emissions
            // 3, 3, 5 set the active image once, skip the second 3, then set the deactive image.
            if (integer == activeValue) {
                if (!showingActiveImage) {
                    showingActiveImage = true;
                    setImageResource(resourceImageActive);
                }
            } else {
                if (showingActiveImage) {
                    showingActiveImage = false;
                    setImageResource(resourceImageDeactive);
                }
            }
        }
    };


    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(Observable<Integer> uiManager) {
        subscription = uiManager.subscribe(stateListener);
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }

    public int getResourceImageActive() {
        return resourceImageActive;
    }

    public int getResourceImageDeactive() {
        return resourceImageDeactive;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setResourceImageActive(int resourceImageActive) {
        this.resourceImageActive = resourceImageActive;
    }

    public void setResourceImageDeactive(int resourceImageDeactive) {
        this.resourceImageDeactive = resourceImageDeactive;
    }

    public void setShowingActiveImage(boolean showingActiveImage) {
        this.showingActiveImage = showingActiveImage;
    }
}
