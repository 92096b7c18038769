/*
 * Hands out RxJava 3 schedulers through static methods, so callers name the kind of work instead
 * of a scheduler. io and background both return the shared io pool; defaultScheduler returns the
 * computation pool.
 */
package schedulers;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The RxJava 3 schedulers that work is subscribed on.
 */
public final class SchedulerProvider {

    private SchedulerProvider() {
    }

    /**
     * For blocking network and disk work.
     */
    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler background() {
        return Schedulers.io();
    }

    /**
     * For computation that does not block.
     */
    public static Scheduler defaultScheduler() {
        return Schedulers.computation();
    }
}
