package app.productdetail.model;

import app.domain.ItemType;

public class ListItem {
    public ItemType source;
    /**
     * The row view last bound to this item, and whether a filter hides it.
     */
    public android.view.View view;
    public boolean hidden;
    /**
     * New items start enabled; ProductItem's enabledToggle flips it.
     */
    public boolean enabled = true;
    public ListItem(ItemType source) {
        this.source = source;
    }
}
