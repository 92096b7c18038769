package com.selveno.domain.models.stock;

import app.scan.RorEntry;
import app.domain.ItemType2;

/**
 * Exactly one of item or entry is set by the two-argument constructors; the one-argument
 * constructor leaves both null, so getters can return null.
 */
public class ShoppingListEntry {
    ShoppingItemState item;
    ItemType2 source;
    RorEntry entry;

    /**
     * Label is set only via setLabel and is null until then.
     */
    private String label;

    public ShoppingListEntry(ItemType2 source) {
        this.source = source;
    }

    public RorEntry getEntry() {
        return entry;
    }

    public String getLabel() {
        return label;
    }

    public ItemType2 getSource() {
        return source;
    }

    public ShoppingItemState getItem() {
        return item;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ShoppingListEntry(RorEntry entry, ItemType2 source) {
        this.entry = entry;
        this.source = source;
    }

    public ShoppingListEntry(ShoppingItemState item, ItemType2 source) {
        this.item = item;
        this.source = source;
    }
}
