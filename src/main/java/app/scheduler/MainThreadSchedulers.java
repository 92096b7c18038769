/*
 * Exposes one shared scheduler that posts to the main Looper with synchronous messages, passing it
 * through RxAndroidPlugins at creation and on every mainThread call so hooks can replace it.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.android.plugins.RxAndroidPlugins;

/**
 * Main thread scheduler
 */
public final class MainThreadSchedulers {
    private static final Scheduler mainScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override
        public Scheduler call() throws Exception {
            return MainThreadHolder.instance;
        }
    });

    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(mainScheduler);
    }

    /**
     * The Handler is built only when the callable reads instance.
     */
    private static final class MainThreadHolder {
        static final Scheduler instance = new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }
}
