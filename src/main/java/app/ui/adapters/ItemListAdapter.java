/*
 * Binds grouped SelectableItem entries to a RecyclerView. Items whose selected flag is true use an
 * expandable row, and the others use a count row. Tapping a selectable expandable row flips its
 * expanded flag, copies the new value into the item's enabled field, and emits it through the
 * item. A count row subscribes to its own item's subject and shrinks to zero height when it
 * receives false. Holders are marked not recyclable, so each bind works on a holder whose
 * listeners belong to it alone.
 */
package app.ui.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.FontLoader;
import app.util.AppUtils;

import resources.DrawableRes;
import resources.IdRes;

import resources.ColorRes;
import app.resources.ViewIds;

import data.models.SelectableItem;
import rx.Subscription;
import rx.functions.Action1;
import android.util.SparseArray;

public class ItemListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	private List<SelectableItem> items;
	private Typeface typeface;
	private Activity activity;
	/**
	 * Keyed by adapter position and holding at most one live subscription per count-row position.
	 */
	private SparseArray<Subscription> countSubscriptions = new SparseArray<>();

	public ItemListAdapter(Activity act, List<SelectableItem> list)
	{
		activity = act;
		typeface = FontLoader.getTypeface(act);
		// The adapter shows AppUtils.groupItems' result, so positions refer to that list, not to
		// the list passed in.
		items = AppUtils.groupItems(list);
	}

	public class ExpandableViewHolder extends RecyclerView.ViewHolder
	{
		public ImageView iconView;
		public boolean selectable;
		public RelativeLayout container;
		private boolean expanded;
		public TextView titleView, badgeView;

		public ExpandableViewHolder(View root, Typeface tf)
		{
			super(root);
			titleView = (TextView) root.findViewById(IdRes.item_title);
			titleView.setTypeface(tf);
			badgeView = (TextView) root.findViewById(IdRes.item_badge);
			badgeView.setTypeface(tf);
			container = (RelativeLayout) root.findViewById(IdRes.item_container);
			container.setVisibility(View.VISIBLE);
			iconView = (ImageView) root.findViewById(IdRes.item_icon);
			container.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only rows bound as selectable react. When expanded is false, a tap emits
					// true, sets enabled true and shows the expanded icon.
					if (selectable)
					{
						int idx = getAdapterPosition();
						items.get(idx).emit(!expanded);
						items.get(idx).enabled = !expanded;
						expanded = !expanded;
						updateIcon(selectable, expanded);
					}
				}
			});
		}

		public void setBadge(int val)
		{
			badgeView.setText(String.valueOf(val));
			badgeView.setVisibility(View.VISIBLE);
		}

		/**
		 * Also stores enabled as the expanded flag, so the next tap toggles from the bound state.
		 * The icon is hidden when the row is not selectable.
		 */
		public void updateIcon(boolean selectable, boolean enabled)
		{
			expanded = enabled;
			Drawable icon = (enabled) ? AppUtils.getDrawableCompat(activity, DrawableRes.ic_expanded) : AppUtils.getDrawableCompat(activity, DrawableRes.ic_collapsed);
			iconView.setImageDrawable(icon);
			iconView.setVisibility((selectable) ? View.VISIBLE : View.GONE);
		}
	}

	public class TextViewHolder extends RecyclerView.ViewHolder
	{
		public TextView countView, nameView;

		public TextViewHolder(View v)
		{
			super(v);
			nameView = (TextView) v.findViewById(IdRes.row_name);
			countView = (TextView) v.findViewById(IdRes.row_count);
			applyTypeface();
		}

		private void applyTypeface()
		{
			countView.setTypeface(typeface);
			nameView.setTypeface(typeface);
		}
	}

	@Override
	public int getItemCount()
	{
		return items.size();
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 1 builds an expandable row and type 2 a count row.
		return (items.get(position).selected) ? 1 : 2;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int index)
	{
		int type = getItemViewType(index);
		holder.setIsRecyclable(false);
		if (type == 1)
		{
			//prime the ViewHolder
			ExpandableViewHolder hd = (ExpandableViewHolder) holder;
			hd.titleView.setText(items.get(index).subtitle);
			// The item's changed flag decides whether the row reacts to taps and shows its icon.
			hd.selectable = items.get(index).changed;
			//determine if the view should be expandable
			hd.updateIcon(items.get(index).changed, items.get(index).enabled);
			//emit the current enabled value through the event pipeline
			items.get(index).getSubject().onNext(items.get(index).enabled);
			// When visible, the badge shows the item's iconResId as a number.
			if (items.get(index).visible)
				hd.setBadge(items.get(index).iconResId);
		} else if (type == 2)
		{
			//prime the ViewHolder
			TextViewHolder hd = (TextViewHolder) holder;
			hd.countView.setText(String.valueOf(items.get(index).index));
			// An index above 0 uses count_positive. An index of 0 or below uses count_none.
			int color = (items.get(index).index > 0) ? AppUtils.getColorCompat(activity, ColorRes.count_positive) : AppUtils.getColorCompat(activity, ColorRes.count_none);
			hd.countView.setTextColor(color);
			hd.nameView.setText(items.get(index).label);
			// Each time this row is bound, the subscription made earlier for its position is
			// released and replaced by a new one.
			Subscription previous = countSubscriptions.get(index);
			if (previous != null)
				previous.unsubscribe();
			countSubscriptions.put(index, items.get(index).getSubject().subscribe(new Action1<Boolean>()
			{
				@Override
				public void call(Boolean enabled)
				{
					//set the view state
					SelectableItem item = items.get(index);
					item.enabled = enabled;
					ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
					// false collapses the row to zero height and true restores WRAP_CONTENT.
					params.height = (enabled) ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
					holder.itemView.setLayoutParams(params);
				}
			}));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
	{
		RecyclerView.ViewHolder ret = null;
		// Type 1 creates an expandable holder, and any other type creates a count holder.
		if (type == 1)
		{
			View root = LayoutInflater.from(parent.getContext()).inflate(ViewIds.item_expandable_row, parent, false);
			ret = new ExpandableViewHolder(root, typeface);
		} else
		{
			View root = LayoutInflater.from(parent.getContext()).inflate(ViewIds.item_count_row, parent, false);
			ret = new TextViewHolder(root);
		}
		return ret;
	}
}
