/*
 * Wraps one shopping list row tagged with its source, holding a ShoppingItemState or a RorEntry
 * depending on the constructor used, or neither; the unused one stays null.
 */
package com.selveno.domain.models.stock;

import app.scan.RorEntry;
import app.domain.ShoppingListEntrySource;

public class ShoppingListEntry {
    ShoppingItemState item;
    ShoppingListEntrySource source;
    RorEntry entry;

    /**
     * No constructor sets it, so it stays null until setLabel is called. It is separate from the
     * item's own note.
     */
    private String label;

    public ShoppingListEntry(ShoppingListEntrySource source) {
        this.source = source;
    }

    public RorEntry getEntry() {
        return entry;
    }

    public String getLabel() {
        return label;
    }

    public ShoppingListEntrySource getSource() {
        return source;
    }

    public ShoppingItemState getItem() {
        return item;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ShoppingListEntry(RorEntry entry, ShoppingListEntrySource source) {
        this.entry = entry;
        this.source = source;
    }

    public ShoppingListEntry(ShoppingItemState item, ShoppingListEntrySource source) {
        this.item = item;
        this.source = source;
    }
}
