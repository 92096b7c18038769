/*
 * Minimal queue contract: offer, a poll that may throw, clear and isEmpty.
 */
package app.reactive;

public interface SimpleQueue<T> {
    boolean offer(T value);

    T poll() throws Throwable;

    void clear();

    boolean isEmpty();
}
