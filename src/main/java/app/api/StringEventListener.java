package app.api;

public interface StringEventListener {
    /**
     * The two callbacks carry different string events; implementers handle both.
     */
    void onFirst(String t);

    void onSecond(String t);

    /**
     * A flag event; screens that take none leave it empty.
     */
    default void onFlagChanged(Boolean value) {
    }
}
