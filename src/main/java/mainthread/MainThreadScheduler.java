/*
 * A static-only holder: main, get and instance all delegate to mainThread, which returns
 * AndroidSchedulers.mainThread(), so all four give the same scheduler.
 */
package mainthread;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;

/**
 * The RxJava 3 scheduler of the Android main thread, where results reach the views.
 */
public final class MainThreadScheduler {

    /**
     * No instances; use the static methods.
     */
    private MainThreadScheduler() {
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler main() {
        return mainThread();
    }

    public static Scheduler get() {
        return mainThread();
    }

    public static Scheduler instance() {
        return mainThread();
    }
}
