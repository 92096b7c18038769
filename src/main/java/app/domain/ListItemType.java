/*
 * Four list item kinds, used as plain constants without behavior.
 */
package app.domain;

public enum ListItemType {
    ORDERITEM, RORCOMPLETEDLISTITEM, FILTERITEM, SPECIALINSTRUCTIONS
}
