package subjects;

import rx.subjects.BehaviorSubject;

/**
 * A subject that keeps its latest value: a new subscriber gets it first, then every later value.
 */
public final class BehaviorSubject2<T> extends ForwardingSubject<T> {
    private final BehaviorSubject<T> state;

    private BehaviorSubject2(BehaviorSubject<T> state) {
        super(state);
        this.state = state;
    }

    public static <T> BehaviorSubject2<T> create() {
        return new BehaviorSubject2<>(BehaviorSubject.<T>create());
    }

    /** The latest value, or null before the first. */
    public T getValue() {
        return state.getValue();
    }

    public boolean hasValue() {
        return state.hasValue();
    }
}
