/*
 * Records cancellation only: cancel and dispose both set one volatile flag, which isDisposed reads
 * from any thread.
 */
package app.reactive;

public final class CancellableSubscription<T> extends EmptyQueueSubscription<T> {

    volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void dispose() {
        cancelled = true;
    }

    @Override
    public boolean isDisposed() {
        return cancelled;
    }
}
