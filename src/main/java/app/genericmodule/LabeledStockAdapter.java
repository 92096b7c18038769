package app.genericmodule;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.resources.Res;
import app.services.UAShipController;
import app.util.FontLoader;
import callbacks.CallAction;
import subjects.BehaviorSubject2;
import koin.locator.ServiceLocator;
import ui.StockTypeItem;

/**
 * Grid adapter for labelled tiles; taps are emitted as the tapped StockTypeItem on clickSubject.
 */
public class LabeledStockAdapter extends ArrayAdapter<StockTypeItem> {
    public Context context;
    public ArrayList<StockTypeItem> items;
    public int layoutResId;
    public BehaviorSubject2<Object> clickSubject;

    public LabeledStockAdapter(Context context, int layoutResourceId, ArrayList<StockTypeItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
        clickSubject = BehaviorSubject2.create();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        LabeledItemViews itemViews = null;

        // A new row is inflated only when there is no recycled view; the view lookups are cached
        // in the tag so recycled rows skip findViewById.
        if (row == null) {
            // The cast needs the adapter to be built with an Activity context.
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            itemViews = new LabeledItemViews();
            itemViews.rowContainer = (LinearLayout) row.findViewById(Res.IdRes.labeled_tile);
            itemViews.titleView = (TextView) row.findViewById(Res.IdRes.labeled_tile_title);
            itemViews.titleView.setTypeface(FontLoader.loadTypeface(context));
            itemViews.iconView = (ImageView) row.findViewById(Res.IdRes.labeled_tile_icon);
            itemViews.countView = (TextView) row.findViewById(Res.IdRes.tile_badge);

            row.setTag(itemViews);
        } else {
            itemViews = (LabeledItemViews) row.getTag();
        }

        StockTypeItem item = items.get(position);

        // Content descriptions are set on every bind so a recycled row never keeps the previous
        // item's label.
        itemViews.rowContainer.setContentDescription(item.label);
        String countDescription = context.getString(Res.StringRes.tile_title_description, item.label);
        String imageDescription = context.getString(Res.StringRes.tile_icon_description, item.label);

        itemViews.titleView.setText(item.title);
        itemViews.titleView.setContentDescription(countDescription);

        Resources res = context.getResources();
        // The icon bitmap is decoded again on each bind, including for recycled rows.
        Bitmap bitmap = BitmapFactory.decodeResource(res, item.iconResId);

        itemViews.iconView.setImageBitmap(bitmap);
        itemViews.iconView.setContentDescription(imageDescription);

        // The inbox tile is found by comparing its title, ignoring case, with the inbox string, so
        // renaming either breaks the badge.
        if (item.title.equalsIgnoreCase(context.getString(Res.StringRes.inbox))) {
            int unreadCount = ServiceLocator.get(UAShipController.class).getUnreadCount();
            itemViews.countView.setText(String.valueOf(unreadCount));
            itemViews.countView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

            final LabeledItemViews finalItemViews = itemViews;
            // A new subscription is made on every bind and never released; the live update changes
            // the text but not visibility, so a badge hidden at zero stays hidden.
            ServiceLocator.get(UAShipController.class).unreadCountSubject.subscribe(new CallAction<Object>() {
                @Override
                public void call(Object o) {
                    // The subject's value must be an Integer or the unboxing cast throws.
                    int count = (int) o;
                    finalItemViews.countView.setText(String.valueOf(count));
                }
            });
        } else {
            // Reset to GONE first so a recycled row never shows a stale badge; a badge is shown
            // only with showCount and a count above zero.
            itemViews.countView.setVisibility(View.GONE);

            if (item.showCount) {
                itemViews.countView.setVisibility(View.VISIBLE);
                itemViews.countView.setText(String.valueOf(item.badgeCount));
                itemViews.countView.setVisibility(item.badgeCount > 0 ? View.VISIBLE : View.GONE);
            }
        }

        itemViews.rowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the list at tap time, so a list that changed since binding can give
                // another item or be out of range.
                clickSubject.onNext(items.get(position));
            }
        });

        return row;
    }


    static class LabeledItemViews {
        LinearLayout rowContainer;
        TextView titleView;
        ImageView iconView;
        TextView countView;
    }

}
