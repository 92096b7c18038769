/*
 * Three plain constants with no fields or methods of their own.
 */
package app.domain;

/**
 * Constant order fixes ordinal() and values(); reordering changes both.
 */
public enum ShoppingListEntrySource {
    SCANLISTITEM, SUPPLIERITEM, FILTERITEM
}
