/*
 * Shows a mixed list of category and document rows and filters documents by title. allItems keeps
 * the full list. visibleItems is what the list shows: it starts as the same list, the filter
 * replaces it with the matching documents, and showAll resets it. Each getCount call rebuilds
 * hiddenPositions from the documents in visibleItems whose hidden flag is false, and getView
 * shifts requested positions past those indexes. stashHidden and restoreHidden carry those indexes
 * through pendingPositions and clear hidden flags. Every getView call inflates a new row.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import app.util.FontLoader;

import resources.IdRes;
import app.resources.ViewIds;
import resources.DrawableRes;

import koin.locator.ServiceLocator;
import app.navigation2.NavigationIntents;
import app.domain.ItemType;
import app.domain.Brand2;
import app.config.AppConfig;
import app.productdetail.model.ListItem;
import app.productdetail.model.CategoryItem;
import app.productdetail.model.DocumentItem;

public class CategoryListAdapter extends BaseAdapter implements Filterable
{
    /**
     * Both fields start as the same list object, so a hidden flag set through one is seen through
     * the other until visibleItems is replaced.
     */
    private ArrayList<ListItem> allItems, visibleItems;
    /**
     * Indexes into visibleItems, rebuilt in ascending order by each getCount call.
     */
    private ArrayList<Integer> hiddenPositions = new ArrayList<Integer>();
    /**
     * Filled from hiddenPositions by stashHidden, and merged back and cleared by restoreHidden.
     */
    private ArrayList<Integer> pendingPositions = new ArrayList<Integer>();
    private CategoryFilter filter = new CategoryFilter();
    private Context context;

    static class DocumentHolder
    {
        ImageView icon;
        LinearLayout container;
        TextView titleView;
        TextView subtitleView;
    }

    static class CategoryHolder
    {
        /**
         * Stays -1 until createCategoryView stores the row's index.
         */
        int position = -1;
        TextView countView;
        TextView nameView;
        ImageView iconView;
    }

    public CategoryListAdapter(Context context, ArrayList<ListItem> items)
    {
        this.context = context;
        this.allItems = items;
        this.visibleItems = items;
    }

    /**
     * Builds a category row with its title, count and icon. A tap sends the row's stored index to
     * the category's selectionSubject, then flips the stored iconResId between ic_collapsed and
     * ic_expanded and refreshes the list. Any icon other than ic_collapsed becomes ic_collapsed.
     */
    private View createCategoryView(int position)
    {
        CategoryHolder holder = new CategoryHolder();
        View v = LayoutInflater.from(context).inflate(ViewIds.category_row, null);
        holder.nameView = (TextView) v.findViewById(IdRes.category_title);
        holder.nameView.setTypeface(FontLoader.getTypeface(context));
        final CategoryItem category = (CategoryItem) visibleItems.get(position);
        holder.nameView.setText(category.title);
        holder.nameView.setContentDescription(category.title);
        holder.countView = (TextView) v.findViewById(IdRes.category_count);
        holder.countView.setTypeface(FontLoader.getTypeface(context));
        holder.countView.setText(String.valueOf(category.count));
        holder.iconView = (ImageView) v.findViewById(IdRes.category_icon);
        holder.iconView.setImageResource(category.iconResId);
        final CategoryItem item = (CategoryItem) visibleItems.get(position);
        //save reference to the view
        item.view = v;
        holder.position = position;
        v.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The tag is set further down, but a click can only come after this method
                // returns, so the holder is already present.
                CategoryHolder ch = (CategoryHolder) v.getTag();
                int idx = ch.position;
                category.selectionSubject.onNext(idx);
                ImageView iv = (ImageView) v.findViewById(IdRes.category_icon);
                // Writing the new icon back into the item makes the rebuilt row show the same icon
                // after notifyDataSetChanged.
                if (((CategoryItem) visibleItems.get(position)).iconResId == DrawableRes.ic_collapsed)
                {
                    //expand
                    iv.setImageResource(DrawableRes.ic_expanded);
                    ((CategoryItem) visibleItems.get(position)).iconResId = DrawableRes.ic_expanded;
                }
                else
                {
                    iv.setImageResource(DrawableRes.ic_collapsed);
                    ((CategoryItem) visibleItems.get(position)).iconResId = DrawableRes.ic_collapsed;
                }
                iv.setImageResource(((CategoryItem) visibleItems.get(position)).iconResId);
                notifyDataSetChanged();
            }
        });
        v.setTag(holder);
        return v;
    }

    private View createDocumentView(int position)
    {
        DocumentHolder holder = new DocumentHolder();
        View v = LayoutInflater.from(context).inflate(ViewIds.document_row, null);
        holder.container = (LinearLayout) v.findViewById(IdRes.document_container);
        holder.icon = (ImageView) v.findViewById(IdRes.document_icon);
        holder.titleView = (TextView) v.findViewById(IdRes.document_status);
        holder.subtitleView = (TextView) v.findViewById(IdRes.document_title);
        holder.titleView.setTypeface(FontLoader.getTypeface(context));
        holder.subtitleView.setTypeface(FontLoader.getTypeface(context));
        //save reference to the view
        visibleItems.get(position).view = v;
        final DocumentItem document = (DocumentItem) visibleItems.get(position);
        holder.icon.setImageResource(document.iconResId);
        // The name line appears only when the configured brand equals one of these two brand
        // strings. Otherwise it is hidden and only the title shows.
        if (AppConfig.brand.equals(Brand2.CE.toString()) || AppConfig.brand.equals(Brand2.PP.toString()))
        {

            holder.titleView.setText(document.details.getName());
            holder.titleView.setVisibility(View.VISIBLE);
        }
        else
            holder.titleView.setVisibility(View.GONE);
        holder.subtitleView.setText(document.details.getTitle());
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openDocument(document.details.getTitle(), document.details.getUrl());
            }
        });
        v.setTag(holder);
        return v;
    }

    /**
     * Returns every DocumentItem in allItems in list order, whatever visibleItems holds, so each
     * filter pass searches the full document set.
     */
    private ArrayList collectDocuments()
    {
        ArrayList ret = new ArrayList();
        int len = allItems.size();
        DocumentItem di = null;
        for (int i = 0; i < len; i++)
        {
            if ((allItems.get(i) instanceof DocumentItem))
            {
                di = (DocumentItem) allItems.get(i);
                // Documents are only collected here; the matching ones are marked hidden when
                // the results are published.
                ret.add(di);
            }
        }
        return ret;
    }
    /**
     * @param title represents the documents title
     * @param uri   location on the server
     */
    public void openDocument(String title, String uri)
    {
        // The intent comes from createAccountIntent and carries the document title and URI as
        // extras.
        final Intent i = ServiceLocator.get(NavigationIntents.class).createAccountIntent(context);
        i.putExtra("documentViewPageTitle", title);
        i.putExtra("documentUri", uri);
        context.startActivity(i);
    }

    @Override
    public int getCount()
    {
        // Example: visibleItems [category, document with hidden false, document with hidden true]
        // gives hiddenPositions [1] and a count of 2.
        hiddenPositions.clear();

        for (int i = 0; i < visibleItems.size(); i++)
        {
            if (visibleItems.get(i) instanceof DocumentItem)
            {
                if (visibleItems.get(i).hidden == false)
                    hiddenPositions.add(i);
            }
        }
        return (visibleItems.size() - hiddenPositions.size());
    }

    @Override
    public Object getItem(int i)
    {
        return visibleItems.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports the same id.
        return -1;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    /**
     * CATEGORY items give type 0 and all others give type 1, matching the two types declared
     * above.
     */
    @Override
    public int getItemViewType(int position)
    {
        //check if its a document or a category item
        int ret = (visibleItems.get(position).source.equals(ItemType.CATEGORY)) ? 0 : 1;
        return ret;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        //skip over the positions of hidden documents
        int newPos = pos;
        // hiddenPositions is ascending, so each index at or before the running position pushes it
        // one further. With hiddenPositions [1], position 0 stays 0 and position 1 becomes 2.
        for (Integer i : hiddenPositions)
        {
            if (i <= newPos)
                newPos++;
        }
        View ret = null;
        int type = getItemViewType(newPos);
        if (type == 0)
        {
            ret = createCategoryView(newPos);
        }
        else
            ret = createDocumentView(newPos);
        return ret;
    }

    @Override
    public Filter getFilter()
    {
        return filter;
    }

    /**
     * Only resets the list reference. No refresh is triggered here.
     */
    public void showAll()
    {
        visibleItems = allItems;
    }

    public void restoreHidden()
    {
        // Pending indexes are appended, so an index can appear twice. Each listed index must be in
        // range of the current visibleItems.
        hiddenPositions.addAll(pendingPositions);
        for (int i = 0; i < hiddenPositions.size(); i++)
            visibleItems.get(hiddenPositions.get(i)).hidden = false;
        pendingPositions.clear();
    }

    public void stashHidden()
    {
        // Copies only when nothing is pending, so the first stashed set is kept until
        // restoreHidden clears it.
        if (pendingPositions.size() == 0)
        {
            pendingPositions.addAll(hiddenPositions);
        }
    }

    private class CategoryFilter extends Filter
    {
        @Override
        protected FilterResults performFiltering(CharSequence s)
        {
            // The query is lower-cased with the default locale, the same as each title. Matching
            // is a plain substring test, so "tax" matches "Annual Tax Form", and an empty query
            // matches every document.
            String query = s.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            ArrayList items = collectDocuments();
            final int count = items.size();
            final ArrayList<DocumentItem> newItems = new ArrayList(count);
            DocumentItem item = null;
            for (int i = 0; i < count; i++)
            {
                item = (DocumentItem) items.get(i);
                final String value = item.details.getTitle().toLowerCase(Locale.getDefault());
                if (value.contains(query))
                    newItems.add(item);
            }
            results.values = newItems;
            results.count = newItems.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // visibleItems becomes only the matching documents, each flagged hidden. getCount
            // therefore finds no hidden positions and shows them all. These are the same objects
            // held in allItems, so the flags remain after showAll.
            visibleItems = (ArrayList) results.values;
            for (ListItem li : visibleItems)
                li.hidden = true;
            notifyDataSetChanged();
        }
    }
}
