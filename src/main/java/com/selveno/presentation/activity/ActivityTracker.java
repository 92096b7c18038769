/*
 * Keeps a process-wide set of screen classes guarded by the class lock, so setActive and isActive
 * can be called from any thread.
 */
package com.selveno.presentation.activity;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Which screens are in front: a screen marks itself active on resume and inactive when it is
 * destroyed.
 */
public final class ActivityTracker {

    /**
     * Keyed by class, not instance: two live instances of one screen share an entry, and
     * deactivating either one removes it.
     */
    private static final Set<Class<?>> ACTIVE = new HashSet<>();

    private ActivityTracker() {
    }

    public static synchronized void setActive(Activity activity, boolean active) {
        if (active) {
            ACTIVE.add(activity.getClass());
        } else {
            ACTIVE.remove(activity.getClass());
        }
    }

    public static synchronized boolean isActive(Class<? extends Activity> screen) {
        return ACTIVE.contains(screen);
    }
}
