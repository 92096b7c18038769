/*
 * Drives a drag-to-reveal row from touch events. onInterceptTouchEvent leaves taps to the children
 * and takes over the gesture once the finger has moved sideways farther than the touch slop.
 * onTouchEvent then moves the last child with the finger and, on release, animates it fully open
 * or shut. Dragging needs at least two children and is skipped while locked.
 */
package com.es.CEdev.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose main view (the last child) slides left when dragged, revealing the view behind it
 * (the first child); a drag past half the hidden view's width leaves it open.
 */
public class SwipeRevealLayout extends FrameLayout {
    /**
     * The system distance a finger may move before the motion counts as a drag, scaled for
     * density.
     */
    private final int touchSlop;
    private boolean lockDrag;
    private boolean dragging;
    private float downX;
    /**
     * The main view's translationX when the gesture began, so a drag can also start from the open
     * position.
     */
    private float startTranslation;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Stops (true) or allows (false) dragging the main view. */
    public void setSetLockDrag(boolean lock) {
        lockDrag = lock;
    }

    /** Slides the main view back over the hidden one. */
    public void close(boolean animation) {
        View main = mainView();
        if (main == null) {
            return;
        }
        if (animation) {
            main.animate().translationX(0).start();
        } else {
            // Cancelling first stops a running open or close animation from moving the view again
            // after the jump to 0.
            main.animate().cancel();
            main.setTranslationX(0);
        }
    }

    private View mainView() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int revealWidth() {
        // Reads 0 before layout, so a drag at that point cannot move the view at all.
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (lockDrag || mainView() == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Recorded here because once interception starts, onTouchEvent receives the
                // gesture from the next event on and never sees its ACTION_DOWN.
                startTranslation = mainView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = Math.abs(event.getX() - downX) > touchSlop;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View main = mainView();
        if (lockDrag || main == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                startTranslation = main.getTranslationX();
                // Claiming the down lets this view receive the rest of a gesture that no child
                // took.
                return true;
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + event.getX() - downX;
                // Clamped between minus the reveal width and 0: with width 200 and the row closed,
                // a move of -250 stops at -200 and a move of +30 stays at 0.
                main.setTranslationX(Math.max(-revealWidth(), Math.min(0, translation)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // With width 200, a release at -120 opens the row (120 > 100) and animates it to
                // -200; a release at -80 slides it back to 0.
                boolean open = -main.getTranslationX() > revealWidth() / 2f;
                main.animate().translationX(open ? -revealWidth() : 0).start();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
