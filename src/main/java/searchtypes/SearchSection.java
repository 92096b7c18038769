package searchtypes;

/**
 * The extra search sections offered as tiles below the search bar; a tile's label is the
 * section's name as a user reads it (toString), which the tiles' click handlers compare.
 */
public enum SearchSection {
    PARTSLIST("Parts list"),
    DOCUMENTS("Documents"),
    ALTERNATIVES("Alternatives"),
    SUPERSEDES("Supersedes"),
    SERIALNUMBER("Serial number");

    private final String label;

    SearchSection(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
