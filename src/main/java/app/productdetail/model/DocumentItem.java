/*
 * A document row that starts expanded with the documents icon. details and document are separate
 * fields, so reassigning one later leaves the other on the old object.
 */
package app.productdetail.model;

import com.selveno.domain.models.documents.DataDocuments;

import app.domain.ItemType;
import resources.DrawableRes;

/**
 * A document row of a grouped list; details and document are the same DataDocuments.
 */
public class DocumentItem extends ListItem {
    public DataDocuments details;
    public DataDocuments document;
    public boolean expanded = true;
    public int iconResId = DrawableRes.iconDocuments;

    public DocumentItem(ItemType source, DataDocuments document) {
        super(source);
        this.details = document;
        this.document = document;
    }
}
