/*
 * Implementers write only combine; the default call passes both arguments straight through, so a
 * combiner fits any RxJava 1 operator that takes a Func2.
 */
package actions;

import rx.functions.Func2;

/**
 * Combines the latest values of two RxJava 1 streams; combine is what Func2.call runs.
 */
public interface PairCombiner<T1, T2, R> extends Func2<T1, T2, R> {

    R combine(T1 first, T2 second);

    @Override
    default R call(T1 first, T2 second) {
        return combine(first, second);
    }
}
