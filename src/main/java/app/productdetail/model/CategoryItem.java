/*
 * Mutable model of an expandable group row. All state lives in public fields, and each item
 * creates its own three rx PublishSubjects, so every row has separate streams.
 */
package app.productdetail.model;

import com.selveno.domain.models.documents.DataDocuments;

import java.util.ArrayList;

import app.domain.ItemType;
import resources.DrawableRes;

/**
 * A category row of a grouped list: its title, how many entries it holds and whether it is
 * expanded. The adapter swaps iconResId between the collapsed and expanded icons and reports a
 * tapped row's position on selectionSubject.
 */
public class CategoryItem extends ListItem {
    public String title;
    public int count;
    public boolean expanded;
    public int iconResId;
    /**
     * Starts empty; the constructor sets count on its own, and nothing keeps it equal to
     * items.size().
     */
    public ArrayList<DataDocuments> items = new ArrayList<>();
    public rx.subjects.PublishSubject<Integer> selectionSubject = rx.subjects.PublishSubject.create();
    /**
     * A tap on the row (each child row toggles its enabled flag), and the row's request to scroll
     * on once it has opened.
     */
    public rx.subjects.PublishSubject<Object> itemClicks = rx.subjects.PublishSubject.create();
    public rx.subjects.PublishSubject<Integer> loadMore = rx.subjects.PublishSubject.create();

    public CategoryItem(ItemType source, int count, String title, boolean expanded) {
        super(source);
        this.count = count;
        this.title = title;
        this.expanded = expanded;
        // Only this line makes iconResId follow expanded; flipping expanded later leaves the icon
        // unchanged unless the caller sets both.
        this.iconResId = expanded ? DrawableRes.ic_expanded : DrawableRes.ic_collapsed;
    }
}
