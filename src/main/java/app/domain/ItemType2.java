package app.domain;

/**
 * Constant order fixes ordinal() and values(); reordering changes both.
 */
public enum ItemType2 {
    SCANLISTITEM, SUPPLIERITEM, FILTERITEM
}
