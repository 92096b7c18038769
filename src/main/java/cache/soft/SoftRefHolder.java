/*
 * Keeps a value reachable only through soft references, so the garbage collector may reclaim it
 * under memory pressure. put replaces all three references and clear empties them.
 */
package cache.soft;

import java.lang.ref.SoftReference;

// Holds the value through three soft references; only the first one is read back.
public class SoftRefHolder<T> {
    SoftReference<T> primary = null;
    SoftReference<T> secondary = null;
    SoftReference<T> tertiary = null;

    public void clear() {
        if (primary != null) {
            primary.clear();
            primary = null;
        }

        if (secondary != null) {
            secondary.clear();
            secondary = null;
        }

        if (tertiary != null) {
            tertiary.clear();
            tertiary = null;
        }
    }

    /**
     * Returns null both before any put and after the collector has cleared the first reference.
     */
    public T get() {
        return primary == null ? null : primary.get();
    }

    public void put(T value) {
        primary = new SoftReference<>(value);
        secondary = new SoftReference<>(value);
        tertiary = new SoftReference<>(value);
    }
}
