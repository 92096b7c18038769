/*
 * Five product detail tabs.
 */
package app.domain;

public enum ProductDetailTab {
    SUPERSEDES, DOCUMENTS, ALTERNATIVES, PARTSLIST, SERIALNUMBER;

    @Override
    public String toString() {
        // Returns a title-case label and splits joined names into words: PARTSLIST prints as Parts
        // List, SERIALNUMBER as Serial Number.
        switch (this) {
            case SUPERSEDES:
                return "Supersedes";
            case DOCUMENTS:
                return "Documents";
            case ALTERNATIVES:
                return "Alternatives";
            case PARTSLIST:
                return "Parts List";
            case SERIALNUMBER:
                return "Serial Number";
            default:
                return super.toString();
        }
    }
}
