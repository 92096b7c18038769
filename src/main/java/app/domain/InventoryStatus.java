/*
 * Six inventory quantity states.
 */
package app.domain;

public enum InventoryStatus {
    ON_HAND,
    ALLOCATED,
    RESERVED,
    AVAILABLE,
    TRANSFERRED_IN,
    TRANSFERRED_OUT;

    @Override
    public String toString() {
        // Returns the constant's name in lower case, so TRANSFERRED_OUT prints as transferred_out;
        // code that compares toString output must use these lowercase forms.
        switch (this) {
            case ON_HAND:
                return "on_hand";
            case ALLOCATED:
                return "allocated";
            case RESERVED:
                return "reserved";
            case AVAILABLE:
                return "available";
            case TRANSFERRED_IN:
                return "transferred_in";
            case TRANSFERRED_OUT:
                return "transferred_out";
            default:
                return super.toString();
        }
    }
}
