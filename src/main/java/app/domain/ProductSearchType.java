/*
 * Kinds of product search, each printing a lower-case label through toString; for example, VOICE
 * prints "voice".
 */
package app.domain;

public enum ProductSearchType {
    BARCODE,
    TYPEAHEAD,
    STANDARD,
    HISTORY,
    AHRI,
    VOICE,
    /**
     * SearchType has no case in toString, so it prints "SearchType" rather than a lower-case label
     * like the others.
     */
    SearchType;

    @Override
    public String toString() {
        // Each case returns a fixed label; a constant added without its own case falls to default
        // and prints its declared name.
        switch (this) {
            case BARCODE:
                return "barcode";
            case TYPEAHEAD:
                return "typeahead";
            case STANDARD:
                return "standard";
            case HISTORY:
                return "history";
            case AHRI:
                return "ahri";
            case VOICE:
                return "voice";
            default:
                return super.toString();
        }
    }
}
