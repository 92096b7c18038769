package searchtypes;

/**
 * The extra search sections offered as tiles below the search bar; a tile's label is the
 * section's name.
 */
public enum SearchSection {
    PARTSLIST,
    DOCUMENTS,
    ALTERNATIVES,
    SUPERSEDES,
    SERIALNUMBER
}
