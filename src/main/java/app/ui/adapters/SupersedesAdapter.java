/*
 * Binds a list of supersession rows and turns taps into Rx events. getView reuses or inflates a
 * ViewHolder and puts it in currentHolder. It then cancels that holder's old inventory and pricing
 * subscriptions and subscribes again where the row type allows. Last, it calls bindSupersedeState
 * and attaches the click listeners. Section headers depend on supersededPosition and
 * precededPosition, which remember the first SupersededBy and PrecededBy positions bound. Taps on
 * rows with a non-empty productId go out on rowSelections, and action-button taps go out on
 * actionClicks. An action tap on an empty productId shows a dialog instead.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.productDetail.pricingSuccess.DataPricing;
import com.selveno.domain.models.supersedes.PrecededBy;
import com.selveno.domain.models.supersedes.SupersededBy;
import com.selveno.domain.models.supersedes.SupersedesProduct;

import java.util.ArrayList;

import app.data.BaseViewModel;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.AvailabilityHelper;
import app.util.FontLoader;
import app.util.MaterialDialogs;

import model.product.ProductRow;

import app.domain.UserRole;

import koin.locator.ServiceLocator;

/**
 * List adapter for supersede rows, where each ProductRow.item is a SupersededBy, PrecededBy or
 * SupersedesProduct. Row views are bound to the shared currentHolder, and asynchronous inventory
 * and pricing callbacks write into the holder that was bound when they subscribed.
 */
public class SupersedesAdapter extends BaseAdapter {

    /**
     * Emits the ProductRow whose action button was tapped, but only when that row's productId is
     * non-empty.
     */
    public rx.subjects.PublishSubject actionClicks;
    /**
     * Emits the ProductRow whose row area was tapped; a row with an empty productId emits nothing.
     */
    public rx.subjects.PublishSubject<ProductRow> rowSelections = rx.subjects.PublishSubject.create();
    private Context context;
    private ArrayList<ProductRow> items;
    /**
     * Holds the holder of the row most recently bound in getView. bindSupersedeState and
     * bindPricing write the status label and price through it, so it must point at the intended
     * row before they run.
     */
    private ViewHolder currentHolder;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * Holds the position of the first SupersededBy row bound, or -1 before any. Only that position
     * shows the superseded header. Once set, nothing in this class resets it.
     */
    private int supersededPosition = -1;
    /**
     * Holds the position of the first PrecededBy row bound, or -1 before any. Only that position
     * shows the preceded header.
     */
    private int precededPosition = -1;
    /**
     * Holds the last non-null pricing value received by bindPricing.
     */
    private DataPricing pricing;

    /**
     * Stores the given list itself, so later edits to it appear after notifyDataSetChanged. The
     * three typefaces are loaded once here and not on every bind.
     */
    public SupersedesAdapter(Context context, ArrayList<ProductRow> items) {
        this.context = context;
        this.regularTypeface = FontLoader.getRegular(context);
        this.boldTypeface = FontLoader.getBold(context);
        this.actionClicks = rx.subjects.PublishSubject.create();
        this.items = items;
    }

    /**
     * Sets header visibility, product number, description and the reference-only or online-only
     * label for each item type. The label goes through currentHolder, so holder must be
     * currentHolder. Example: with SupersededBy rows at 0 and 1, binding 0 first sets
     * supersededPosition to 0, so row 0 shows the header and row 1 hides it.
     */
    private void bindSupersedeState(final ViewHolder holder, int position) {
        final ProductRow row = (ProductRow)getItem(position);
        // getView sets the icon visible just before this call, so every bound row ends with the
        // icon hidden.
        holder.icon.setVisibility(View.GONE);

        if(row.item instanceof SupersededBy) {
            if(supersededPosition == -1) {
                supersededPosition = position;
            }

            if(position == supersededPosition) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.actionTitle.setText(context.getResources().getString(StringRes.supersededByTitle));
                holder.actionTitle.setContentDescription(context.getString(StringRes.supersededByTitleDescription));
            }
            else {
                holder.actionContainer.setVisibility(View.GONE);
            }

            SupersededBy supersededBy = (SupersededBy) row.item;
            holder.subtitle.setText(supersededBy.replacementProductNum);
            holder.title.setText(supersededBy.productDescription);

            // Reference-only wins when both flags are set, and the label is dimmed to 54% alpha.
            // When neither flag is set, the label keeps whatever the availability call in getView
            // wrote.
            if(supersededBy.getReferenceOnly() || supersededBy.getOnlineOnly()) {
                if(supersededBy.getReferenceOnly()) {
                    currentHolder.statusLabel.setText(StringRes.referenceOnly);
                }
                else if (supersededBy.getOnlineOnly()) {
                    currentHolder.statusLabel.setText(StringRes.onlineOnly);
                }

                currentHolder.statusLabel.setVisibility(View.VISIBLE);
                currentHolder.statusLabel.setTextColor(AppUtils.getColorCompat(context, ColorRes.statusLabelText));
                currentHolder.statusLabel.setAlpha(.54f);
            }
        }
        else if(row.item instanceof PrecededBy) {
            if(precededPosition == -1) {
                precededPosition = position;
            }

            if(position == precededPosition) {
                holder.actionContainer.setVisibility(View.VISIBLE);
                holder.actionTitle.setText(context.getResources().getString(StringRes.precededByTitle));
                holder.actionTitle.setContentDescription(context.getString(StringRes.precededByTitleDescription));
            }
            else {
                holder.actionContainer.setVisibility(View.GONE);
            }

            PrecededBy precededBy = (PrecededBy) row.item;
            holder.subtitle.setText(precededBy.originalProductNum);
            holder.title.setText(precededBy.productDescription);
        }
        else if(row.item instanceof SupersedesProduct) {
            SupersedesProduct supersedesProduct = (SupersedesProduct)row.item;
            holder.subtitle.setText(supersedesProduct.productNum);
            holder.title.setText(supersedesProduct.productDescription);

            // SupersedesProduct rows always show their header, whatever their position.
            holder.actionContainer.setVisibility(View.VISIBLE);
            holder.actionTitle.setText(context.getResources().getString(StringRes.supersedesTitle));
            holder.actionTitle.setContentDescription(context.getString(StringRes.supersedesTitleDescription));

            if(supersedesProduct.getReferenceOnly() || supersedesProduct.getOnlineOnly()) {
                if(supersedesProduct.getReferenceOnly()) {
                    currentHolder.statusLabel.setText(StringRes.referenceOnly);
                }
                else if (supersedesProduct.getOnlineOnly()) {
                    currentHolder.statusLabel.setText(StringRes.onlineOnly);
                }

                currentHolder.statusLabel.setVisibility(View.VISIBLE);
                currentHolder.statusLabel.setTextColor(AppUtils.getColorCompat(context, ColorRes.statusLabelText));
                currentHolder.statusLabel.setAlpha(.54f);
            }
        }

        if(position == supersededPosition) {
            holder.actionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Emits only for the three known item types, and only with a non-empty productId. A null
     * productId would throw here.
     */
    private void emitRowSelection(ProductRow row) {

        if(row.item instanceof SupersededBy) {
            SupersededBy superBy = (SupersededBy)row.item;
            if(!superBy.productId.isEmpty()) {
                rowSelections.onNext(row);
            }
        }
        else if(row.item instanceof PrecededBy) {
            PrecededBy preBy = (PrecededBy)row.item;
            if(!preBy.productId.isEmpty()) {
                rowSelections.onNext(row);
            }
        }
        else if(row.item instanceof SupersedesProduct) {
            SupersedesProduct supersedesProduct = (SupersedesProduct)row.item;
            if(!supersedesProduct.productId.isEmpty()) {
                rowSelections.onNext(row);
            }
        }
    }

    /**
     * The listener holds the row for this position, so a tap emits the row bound now. Binding
     * again replaces the listener left from an earlier bind of the same view.
     */
    private void bindClickListener(final ViewHolder holder, int position) {
        final ProductRow row = (ProductRow)getItem(position);

        holder.rowTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emitRowSelection(row);

                // Closes the swipe layout after the tap so the row does not stay swiped open.
                holder.swipeLayout.close(true);
            }
        });
    }

    /**
     * Ignores null. The price is shown only when it is above zero. Example: price 0 sets the text
     * but hides it, while 12.5 shows its formatted amount.
     */
    private void bindPricing(Object o) {
        if(o != null) {

            DataPricing priceResult = (DataPricing)o;

            pricing = priceResult;

            String formattedPrice = AppUtils.formatCurrency(priceResult.price.floatValue());

            currentHolder.priceText.setText(formattedPrice);
            currentHolder.priceText.setVisibility(priceResult.price.floatValue() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void showNoInfoDialog() {
        MaterialDialogs.showTitledMessage(context, StringRes.noProductInfo, android.R.string.ok);
    }

    /**
     * Each call adds a listener to the row's inventory stream; getView drops the holder's previous
     * listener before binding again. Every callback redraws the whole list, which binds again.
     */
    private void loadInventory(final ProductRow row, final View view) {
        // Captures the holder now, because the callback runs later, when currentHolder may belong
        // to another row. inventoryUpdates is a BehaviorSubject, so a row whose inventory is
        // already set runs the callback straight away during subscribe.
        final ViewHolder holder = currentHolder;
        holder.inventorySubscription = row.inventoryUpdates.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                // Reads the user role on each callback, so a role change takes effect on the next
                // inventory update.
                boolean guest = ServiceLocator.get(BaseViewModel.class).getPreferences() == UserRole.GUEST;
                AvailabilityHelper.setupAvailability(context, o, false, holder.statusLabel, holder.detailsContainer, guest, view);

                notifyDataSetChanged();
            }
        });
    }

    private void loadPricing(final ProductRow row) {
        final ViewHolder holder = currentHolder;
        // Like inventory, a pricing value already set is delivered at once when the subscription
        // starts.
        holder.pricingSubscription = row.pricingUpdates.subscribe(new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                // bindPricing writes through currentHolder, so it is pointed back at this row's
                // holder first. Without this, the price would land in whichever row was bound
                // last.
                currentHolder = holder;
                bindPricing(o);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so ids do not tell rows apart.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Expects each item to be a SupersededBy, PrecededBy or SupersedesProduct; any other type
        // fails the cast in the else branch below.
        final ProductRow row = (ProductRow)getItem(position);

        //views tagged with a String are not reused
        if(convertView != null) {
            Object tag = convertView.getTag();
            if(tag instanceof String) {
                convertView = null;
            }
        }

        // Turns the zero-based position into a one-based number for accessibility text; for
        // example, position 0 gives "1". It is used only when a new view is inflated.
        String pos = String.valueOf(position + 1);
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ViewIds.supersedesRow, null);

            currentHolder = new ViewHolder();

            currentHolder.icon = (ImageView)convertView.findViewById(IdRes.icon);

            currentHolder.title = (TextView) convertView.findViewById(IdRes.title);
            currentHolder.title.setTypeface(regularTypeface);
            String contentDesc1 =String.format(context.getString(StringRes.titleDescription), pos);
            currentHolder.title.setContentDescription(contentDesc1);

            currentHolder.subtitle = (TextView) convertView.findViewById(IdRes.subtitle);

            currentHolder.subtitle.setTypeface(boldTypeface);

            String contentDesc2 =String.format(context.getString(StringRes.subtitleDescription), pos);
            currentHolder.subtitle.setContentDescription(contentDesc2);

            currentHolder.statusLabel = (TextView) convertView.findViewById(IdRes.statusLabel);
            currentHolder.statusLabel.setTypeface(regularTypeface);
            currentHolder.statusLabel.setVisibility(View.GONE);
            String contentDesc3 =String.format(context.getString(StringRes.statusDescription), pos);
            currentHolder.statusLabel.setContentDescription(contentDesc3);

            currentHolder.detailsContainer = (LinearLayout) convertView.findViewById(IdRes.detailsContainer);
            currentHolder.detailsContainer.setVisibility(View.GONE);

            currentHolder.priceText = (TextView) convertView.findViewById(IdRes.priceText);
            currentHolder.priceText.setTypeface(FontLoader.getMedium(context));
            currentHolder.priceText.setVisibility(View.GONE);

            currentHolder.actionTitle = (TextView) convertView.findViewById(IdRes.actionTitle);
            currentHolder.actionTitle.setTypeface(FontLoader.getMedium(context));

            currentHolder.actionContainer = (LinearLayout) convertView.findViewById(IdRes.actionContainer);
            currentHolder.actionButton = (FrameLayout) convertView.findViewById(IdRes.actionButton);
            currentHolder.rowTarget = (FrameLayout) convertView.findViewById(IdRes.rowTarget);
            currentHolder.swipeLayout = (SwipeRevealLayout) convertView.findViewById(IdRes.swipeLayout);
            currentHolder.actionStatus = (TextView) convertView.findViewById(IdRes.actionStatus);

            // Stores the holder as the view's tag, so a recycled view gets its holder back in the
            // else branch.
            convertView.setTag(currentHolder);
        }
        else {
            currentHolder = (ViewHolder)convertView.getTag();
        }

        // Decides which streams to follow. SupersededBy and SupersedesProduct rows load inventory
        // only when they are neither reference-only nor online-only, and load pricing unless they
        // are reference-only. For example, an online-only row gets pricing but no inventory.
        // PrecededBy rows load neither.
        boolean fetchInventory = true;
        boolean fetchPricing = true;
        String pid = "", itemId = "";

        if( row.item instanceof SupersededBy ) {
            itemId = ((SupersededBy)row.item).itemId;
            pid = ((SupersededBy)row.item).productId;
            fetchInventory = !((SupersededBy)row.item).getReferenceOnly() && !((SupersededBy)row.item).getOnlineOnly();
            fetchPricing = !((SupersededBy)row.item).getReferenceOnly();
        }
        else if( row.item instanceof PrecededBy ) {
            itemId = ((PrecededBy)row.item).itemId;
            pid = ((PrecededBy)row.item).productId;
            fetchInventory = false;
            fetchPricing = false;
        }
        else {
            itemId = ((SupersedesProduct)row.item).itemId;
            pid = ((SupersedesProduct)row.item).productId;
            fetchInventory = !((SupersedesProduct)row.item).getReferenceOnly() && !((SupersedesProduct)row.item).getOnlineOnly();
            fetchPricing = !((SupersedesProduct)row.item).getReferenceOnly();
        }

        // The holder may now show a different row, so its old listeners are cancelled first.
        // Otherwise updates for the previous row would keep writing into this view.
        if(currentHolder.inventorySubscription != null) currentHolder.inventorySubscription.unsubscribe();
        if(currentHolder.pricingSubscription != null) currentHolder.pricingSubscription.unsubscribe();
        // An empty itemId skips both streams, whatever the flags say.
        if(!itemId.equals("") && fetchInventory) loadInventory(row, convertView);
        if(!itemId.equals("") && fetchPricing) {
            loadPricing(row);
        }

        // Hides any price left in a recycled view when this row loads no pricing. Otherwise only
        // bindPricing decides whether the price shows.
        if(itemId.equals("") || !fetchPricing) currentHolder.priceText.setVisibility(View.GONE);
        if(pid.equals("")) {
            currentHolder.actionStatus.setText(context.getResources().getString(StringRes.noDetailsAvailable));
        }
        else {
            currentHolder.actionStatus.setText(context.getResources().getString(StringRes.viewDetails));
        }

        // Runs before bindSupersedeState, so a reference-only or online-only label replaces the
        // availability text.
        AvailabilityHelper.setAvailabilityForCode(context, currentHolder.statusLabel, false, itemId, convertView);
        currentHolder.icon.setVisibility(View.VISIBLE);

        bindSupersedeState(currentHolder, position);

        // Sets a new listener on every bind, so it always acts on the current position.
        currentHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(row.item instanceof SupersededBy) {
                    // An empty productId shows the no-info dialog instead of emitting.
                    if(((SupersededBy)row.item).productId.equals(""))
                        showNoInfoDialog();
                    else
                        actionClicks.onNext(getItem(position));
                }
                else if(row.item instanceof PrecededBy) {
                    if(((PrecededBy)row.item).productId.equals(""))
                        showNoInfoDialog();
                    else
                        actionClicks.onNext(getItem(position));
                }
                else if(row.item instanceof SupersedesProduct) {
                    if(((SupersedesProduct)row.item).productId.equals(""))
                        showNoInfoDialog();
                    else
                        actionClicks.onNext(getItem(position));
                }
                else {
                    actionClicks.onNext(getItem(position));
                }
            }
        });

        // Attached last so the row tap uses the same holder whose views were just bound.
        bindClickListener(currentHolder, position);

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    /**
     * Caches one row's child views and its live subscriptions. It is kept as the view's tag and
     * its subscriptions are cancelled on rebind.
     */
    class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subtitle;
        TextView statusLabel;
        LinearLayout detailsContainer;
        TextView priceText;
        TextView actionTitle;
        LinearLayout actionContainer;
        FrameLayout actionButton;
        FrameLayout rowTarget;
        SwipeRevealLayout swipeLayout;
        TextView actionStatus;
        rx.Subscription inventorySubscription;
        rx.Subscription pricingSubscription;
    }
}
