package app.productdetail.model;

import app.domain.ItemType;

public class ListItem {
    public ItemType source;
    /**
     * New items start enabled; ProductItem's enabledToggle flips it.
     */
    public boolean enabled = true;
    public ListItem(ItemType source) {
        this.source = source;
    }
}
