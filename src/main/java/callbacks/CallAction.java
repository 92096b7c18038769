package callbacks;

/**
 * An action run with each value a subject emits.
 */
public interface CallAction<T> extends rx.functions.Action1<T> {
}
