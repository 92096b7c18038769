/*
 * A mutable model of a grid tile. The two constructors take their arguments in different orders:
 * the first copies title into label, and the second takes a separate label.
 */
package ui;

/**
 * One tile of a StockAdapter grid: its icon, its title and its label (the name click
 * handlers compare, e.g. a SearchSection name or a tool name; the title unless one is given).
 */
public class StockTypeItem {
    public int iconResId;
    public String title;
    public String label;
    /**
     * Whether the tile shows its arrow, and the count on its badge (0 hides it).
     */
    public boolean showArrow = true;
    public int badgeCount;
    /** Whether the tile shows its badge count. */
    public boolean showCount;

    public StockTypeItem(int iconResId, String title) {
        this.iconResId = iconResId;
        this.title = title;
        this.label = title;
    }

    /**
     * Here the title comes first, but it comes second in the other constructor, so the position of
     * the int argument tells the two apart.
     */
    public StockTypeItem(String title, int iconResId, String label) {
        this.iconResId = iconResId;
        this.title = title;
        this.label = label;
    }
}
