package app.api;

public interface StringEventListener {
    /**
     * The two callbacks carry different string events; implementers handle both.
     */
    void onFirst(String t);

    void onSecond(String t);
}
