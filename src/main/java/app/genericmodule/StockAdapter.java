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
 * Same tile adapter as LabeledStockAdapter but without content descriptions, using the tile ids
 * instead of the labeled_tile ids.
 */
public class StockAdapter extends ArrayAdapter<StockTypeItem> {
    public Context context;
    public ArrayList<StockTypeItem> items;
    public int layoutResId;
    public BehaviorSubject2<Object> clickSubject;

    public StockAdapter(Context context, int layoutResourceId, ArrayList<StockTypeItem> data) {
        super(context, layoutResourceId, data);
        this.layoutResId = layoutResourceId;
        this.context = context;
        this.items = data;
        clickSubject = BehaviorSubject2.create();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemViews itemViews = null;

        if (row == null) {
            Activity activity = (Activity) context;
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResId, parent, false);

            itemViews = new ItemViews();
            itemViews.rowContainer = (LinearLayout) row.findViewById(Res.IdRes.tile);
            itemViews.titleView = (TextView) row.findViewById(Res.IdRes.tile_title);
            itemViews.titleView.setTypeface(FontLoader.loadTypeface(context));
            itemViews.iconView = (ImageView) row.findViewById(Res.IdRes.tile_icon);
            itemViews.countView = (TextView) row.findViewById(Res.IdRes.tile_badge);

            row.setTag(itemViews);
        } else {
            itemViews = (ItemViews) row.getTag();
        }

        StockTypeItem item = items.get(position);
        itemViews.titleView.setText(item.title);

        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, item.iconResId);

        itemViews.iconView.setImageBitmap(bitmap);

        // The inbox tile is detected by its title matching the inbox string, ignoring case; its
        // badge shows the unread count, hidden when zero.
        if (item.title.equalsIgnoreCase(context.getString(Res.StringRes.inbox))) {
            int unreadCount = ServiceLocator.get(UAShipController.class).getUnreadCount();
            itemViews.countView.setText(String.valueOf(unreadCount));
            itemViews.countView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

            final ItemViews finalItemViews = itemViews;
            // Each bind adds another subscription that is never released; updates set only the
            // text, so a badge hidden at zero stays hidden.
            ServiceLocator.get(UAShipController.class).unreadCountSubject.subscribe(new CallAction<Object>() {
                @Override
                public void call(Object o) {
                    int count = (int) o;
                    finalItemViews.countView.setText(String.valueOf(count));
                }
            });
        } else {
            // Hidden first so recycled rows lose old badges; shown only when showCount is set and
            // the count is above zero.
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
                clickSubject.onNext(items.get(position));
            }
        });

        return row;
    }


    static class ItemViews {
        LinearLayout rowContainer;
        TextView titleView;
        ImageView iconView;
        TextView countView;
    }

}
