/*
 * Contract for one call that hands back a value of type T.
 */
package cache.soft;

public interface Releasable<T> {
    void release(T value);
}
