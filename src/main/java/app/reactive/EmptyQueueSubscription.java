/*
 * A base subscription and queue that never holds a value: isEmpty is always true, poll returns
 * null, offer throws, and request, clear, cancel and dispose do nothing.
 */
package app.reactive;

import org.reactivestreams.Subscription;

public abstract class EmptyQueueSubscription<T> implements QueueFuseable<T>, Subscription, FuseableSubscriber<T> {

    @Override
    public void cancel() {
        // no-op
    }

    @Override
    public void dispose() {
        // no-op
    }

    @Override
    public boolean isDisposed() {
        return false;
    }

    @Override
    public final int requestFusion(int mode) {
        // Grants only bit 2 of the requested mode: a request of 3 returns 2, and a request of 1
        // returns 0.
        return mode & 2;
    }

    @Override
    public final boolean isEmpty() {
        return true;
    }

    @Override
    public final void clear() {
        // no-op
    }

    @Override
    public final boolean offer(T value) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public final T poll() throws Throwable {
        return null; // always empty
    }

    @Override
    public final void request(long n) {
        // no-op
    }
}
