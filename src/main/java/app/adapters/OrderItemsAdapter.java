/*
 * Shows a mixed list of order-related rows in a RecyclerView: a search box, special-instruction
 * notes, express order headers and returned items, each chosen by the RorSubmission's source type.
 * ListAdapter diffs submitted lists with DIFF_CALLBACK. getItemViewType maps each source to a
 * view-type number, and onCreateViewHolder and onBindViewHolder switch on that number to build and
 * fill the matching holder. The search box pushes typed text into the externally assigned
 * filterable, and tapping an order header publishes its ExpressOrder on selectedOrderSubject. All
 * holders share the adapter's activity and the typeface loaded once in the constructor.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.orders.ExpressOrder;
import com.selveno.domain.models.orders.ExpressOrderLifeCycleStatusItem;
import com.selveno.domain.models.stock.RorCompletedItem;
import com.selveno.domain.models.stock.RorSubmission;

import app.base.LifeCycleView;
import bindings.ObservableSubscriber;
import app.config.AppConfig;
import rx.functions.Action1;
import rx.functions.Func1;
import app.domain.ListItemType;
import subjects.BehaviorSubject2;
import resources.ColorRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.ExpressOrderBinder;
import app.util.FontLoader;

import java.util.ArrayList;
import java.util.List;

public class OrderItemsAdapter extends ListAdapter<RorSubmission, RecyclerView.ViewHolder> {
    private Activity activity;
    private RecyclerView.ViewHolder searchHolder;
    /**
     * Set by the owner. The search box's text subscriber calls filterable.getFilter() on every
     * change, so this must be assigned before the user types.
     */
    public Filterable filterable;
    private Typeface typeface;
    /**
     * Receives the ExpressOrder of each tapped order header. It is created once in the constructor
     * and shared by every header holder.
     */
    public BehaviorSubject2<ExpressOrder> selectedOrderSubject;
    /**
     * When true, return-item rows use quantity_label_alternate instead of quantity_label.
     */
    private boolean useAltLabel;

    public OrderItemsAdapter(Activity activity, boolean useAltLabel) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.useAltLabel = useAltLabel;
        // Loaded once per adapter; every holder created later applies this same instance to its
        // text views.
        this.typeface = FontLoader.getTypeface(activity);
        this.selectedOrderSubject = BehaviorSubject2.create();
    }

    /**
     * Rows count as the same item when their keys compare equal with ==. Their contents count as
     * unchanged when equals holds, so ListAdapter reports no change for such rows.
     */
    public static final DiffUtil.ItemCallback<RorSubmission> DIFF_CALLBACK = new DiffUtil.ItemCallback<RorSubmission>() {
        public boolean areItemsTheSame(@NonNull RorSubmission oldItem, @NonNull RorSubmission newItem) {
            return oldItem.getKey() == newItem.getKey();
        }

        public boolean areContentsTheSame(@NonNull RorSubmission oldItem, @NonNull RorSubmission newItem) {
            return oldItem.equals(newItem);
        }
    };

    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Maps the row's source to a view type: FILTERITEM gives 0 (search box), SPECIALINSTRUCTIONS
     * gives 3, ORDERITEM gives 2, and every other source gives 1 (return item). onCreateViewHolder
     * and onBindViewHolder rely on these same numbers, so a change here must be mirrored in both.
     */
    public int getItemViewType(int position) {
        if (getItem(position).getSource() == ListItemType.FILTERITEM) {
            return 0;
        }
        if (getItem(position).getSource() == ListItemType.SPECIALINSTRUCTIONS) {
            return 3;
        }

        return getItem(position).getSource() == ListItemType.ORDERITEM ? 2 : 1;
    }

    /**
     * Null until a row of view type 0 has been created.
     */
    public RecyclerView.ViewHolder getSearchHolder() {
        return this.searchHolder;
    }

    /**
     * Needs searchHolder to exist, because it is cast and dereferenced without a check. The
     * keyboard request is posted with zero delay, so it runs on a later pass of the UI thread's
     * message loop, after requestFocus has been handled.
     */
    public void focusSearchField(boolean shouldFocus) {
        if (shouldFocus) {
            ((SearchBoxHolder) this.searchHolder).searchInput.requestFocus();
            ((SearchBoxHolder) this.searchHolder).searchInput.postDelayed(new Runnable() {
                public void run() {
                    ((InputMethodManager) OrderItemsAdapter.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(((SearchBoxHolder) OrderItemsAdapter.this.searchHolder).searchInput, 0);
                }
            }, 0);
        }
    }

    /**
     * Dispatch follows getItemViewType. The cast in each branch matches the holder type that
     * onCreateViewHolder builds for the same number.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 1) {
            ((ReturnItemHolder) viewHolder).bindItem(getItem(position));
        } else if (itemViewType == 0) {
            focusSearchField(false);
        } else if (itemViewType == 3) {
            ((SpecialInstructionsHolder) viewHolder).bindLabel(getItem(position));
        } else if (itemViewType == 2) {
            ((OrderHeaderHolder) viewHolder).bindOrder(getItem(position));
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            // The search box holder is created once and reused.
            if (this.searchHolder == null) {
                this.searchHolder = new SearchBoxHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ViewIds.search_box_row, viewGroup, false), this.typeface);
            }
            return this.searchHolder;
        } else if (viewType == 3) {
            return new SpecialInstructionsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ViewIds.special_instructions_row, viewGroup, false), this.typeface);
        } else {
            if (viewType == 2) {
                return new OrderHeaderHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ViewIds.express_order_row, viewGroup, false));
            }
            // Any type other than 0, 3 and 2 gets a return-item holder, matching getItemViewType's
            // fallback of 1.
            return new ReturnItemHolder(LayoutInflater.from(viewGroup.getContext()).inflate(ViewIds.return_item_row, viewGroup, false));
        }
    }

    /**
     * Wires the search row. Typed text filters the list through filterable, and the icon slot
     * switches between the search glyph and the clear button depending on whether the query has
     * non-blank text.
     */
    public class SearchBoxHolder extends RecyclerView.ViewHolder {
        public EditText searchInput;
        public ImageView clearButton;
        public ImageView searchIcon;

        public SearchBoxHolder(View view, Typeface typeface) {
            super(view);
            this.searchInput = (EditText) view.findViewById(IdRes.search_input);
            this.searchInput.setHint(OrderItemsAdapter.this.activity.getResources().getString(StringRes.search_hint));
            this.searchInput.setTypeface(typeface);
            this.searchInput.clearFocus();
            this.clearButton = (ImageView) view.findViewById(IdRes.search_clear_button);
            this.clearButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Clearing the text is seen by the text subscriber below, which resets the
                    // icons and filters with an empty string; the keyboard is then hidden.
                    SearchBoxHolder.this.searchInput.setText("");
                    ((InputMethodManager) OrderItemsAdapter.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            });
            this.searchIcon = (ImageView) view.findViewById(IdRes.search_icon);
            // Starts in the empty-query state: clear button hidden and search icon shown.
            this.clearButton.setVisibility(View.GONE);
            this.searchIcon.setVisibility(View.VISIBLE);
            // skip(1) drops the first value emitted, and distinctUntilChanged drops repeats, so
            // filtering runs only on a real change. A query of only spaces, such as "  ", counts
            // as empty: it shows the search icon and filters with an empty string. Non-blank text
            // is passed untrimmed, so " abc" is filtered as " abc".
            ObservableSubscriber.observeText(this.searchInput).skip(1).map(new Func1<CharSequence, String>() {
                public String call(CharSequence charSequence) {
                    return charSequence.toString();
                }
            }).distinctUntilChanged().subscribe(new Action1<String>() {
                public void call(String query) {
                    if (query.trim().length() > 0) {
                        OrderItemsAdapter.this.filterable.getFilter().filter(query);
                        SearchBoxHolder.this.clearButton.setVisibility(View.VISIBLE);
                        SearchBoxHolder.this.searchIcon.setVisibility(View.GONE);
                        return;
                    }
                    SearchBoxHolder.this.clearButton.setVisibility(View.GONE);
                    SearchBoxHolder.this.searchIcon.setVisibility(View.VISIBLE);
                    OrderItemsAdapter.this.filterable.getFilter().filter("");
                }
            });
            this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // 3 is the IME search action.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ((InputMethodManager) OrderItemsAdapter.this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs after the keyboard is hidden.
                    return false;
                }
            });
        }
    }

    /**
     * Shows the note of a SPECIALINSTRUCTIONS row in a single text view.
     */
    public class SpecialInstructionsHolder extends RecyclerView.ViewHolder {
        private TextView labelText;

        public SpecialInstructionsHolder(View view, Typeface typeface) {
            super(view);
            this.labelText = (TextView) view.findViewById(IdRes.special_instructions_text);
            applyTypeface(typeface);
        }

        private void applyTypeface(Typeface typeface) {
            this.labelText.setTypeface(typeface);
        }

        public void bindLabel(RorSubmission rorSubmission) {
            this.labelText.setText(rorSubmission.getNote());
        }
    }

    /**
     * Read-only row for a returned item. The constructor disables the quantity field and hides the
     * checkbox, so binding only sets text, visibility and row styling.
     */
    class ReturnItemHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private EditText quantityInput;
        private TextView quantityText;
        private ConstraintLayout rowLayout;
        private TextView statusText;
        private TextView quantityLabelText;
        private TextView noteText;
        private TextView subtitleText;
        private TextView titleText;

        public ReturnItemHolder(@NonNull View view) {
            super(view);
            this.checkBox = (CheckBox) view.findViewById(IdRes.return_item_checkbox);
            this.titleText = (TextView) view.findViewById(IdRes.return_item_number);
            this.subtitleText = (TextView) view.findViewById(IdRes.return_item_name);
            this.quantityText = (TextView) view.findViewById(IdRes.purchasing_unit_text);
            this.quantityLabelText = (TextView) view.findViewById(IdRes.return_item_quantity_label);
            this.quantityInput = (EditText) view.findViewById(IdRes.return_item_quantity);
            this.rowLayout = (ConstraintLayout) view.findViewById(IdRes.return_item_layout);
            this.quantityInput.setEnabled(false);
            this.checkBox.setVisibility(View.GONE);
            this.statusText = (TextView) view.findViewById(IdRes.return_item_status);
            this.noteText = (TextView) view.findViewById(IdRes.return_item_bin_location);
            applyTypeface();
        }

        /**
         * Needs getCompletedItem() to be non-null. Visibility and enabled state are set on both
         * branches because holders are recycled between rows. Example: a quantity of 4 with
         * isCustomQuantity true puts "4" in the quantity field and shows purchasing_unit_format
         * filled with the purchasing unit quantity; with isCustomQuantity false, the purchasing
         * unit text is hidden.
         */
        private void bindItem(RorSubmission rorSubmission) {
            RorCompletedItem completedItem = rorSubmission.getCompletedItem();
            this.titleText.setText(completedItem.getDisplayNumber());
            this.subtitleText.setText(completedItem.getDisplayName());
            bindNote(completedItem);
            applyDisabledStyle(completedItem);
            int quantityLabelRes = OrderItemsAdapter.this.useAltLabel ? StringRes.quantity_label_alternate : StringRes.quantity_label;
            this.quantityLabelText.setText(quantityLabelRes);
            this.quantityInput.setText(String.valueOf(completedItem.getItemOrderQuantity()));
            if (completedItem.isCustomQuantity()) {
                String purchasingUnitQty = String.valueOf(completedItem.getPurchasingUnitQty());
                this.quantityText.setText(OrderItemsAdapter.this.activity.getString(StringRes.purchasing_unit_format, new Object[]{purchasingUnitQty}));
                this.quantityText.setVisibility(View.VISIBLE);
                return;
            }
            this.quantityText.setVisibility(View.GONE);
        }

        private void bindNote(RorCompletedItem rorCompletedItem) {
            String binLocation = rorCompletedItem.getBinLocation();
            // The bin location must not be null. When it is blank the note row is hidden, and
            // otherwise it is shown.
            if (!binLocation.trim().isEmpty()) {
                this.noteText.setText(OrderItemsAdapter.this.activity.getString(StringRes.bin_location_format, new Object[]{binLocation}));
                this.noteText.setVisibility(View.VISIBLE);
            } else {
                this.noteText.setVisibility(View.GONE);
            }
        }

        private void applyDisabledStyle(RorCompletedItem rorCompletedItem) {
            // Zero-quantity rows are dimmed and disabled. Other rows are enabled and shown at
            // full opacity.
            if (rorCompletedItem.getItemOrderQuantity().intValue() == 0) {
                this.rowLayout.setEnabled(false);
                this.rowLayout.setAlpha(0.35f);
            } else {
                this.rowLayout.setEnabled(true);
                this.rowLayout.setAlpha(1.0f);
            }
        }

        private void applyTypeface() {
            this.titleText.setTypeface(OrderItemsAdapter.this.typeface);
            this.subtitleText.setTypeface(OrderItemsAdapter.this.typeface);
            this.quantityLabelText.setTypeface(OrderItemsAdapter.this.typeface);
            this.quantityInput.setTypeface(OrderItemsAdapter.this.typeface);
            this.statusText.setTypeface(OrderItemsAdapter.this.typeface);
            this.noteText.setTypeface(OrderItemsAdapter.this.typeface);
            this.quantityText.setTypeface(OrderItemsAdapter.this.typeface);
        }
    }

    /**
     * Header row for an express order: status title, life-cycle steps, order number, creation date
     * and reference numbers, with the whole container tappable.
     */
    class OrderHeaderHolder extends RecyclerView.ViewHolder {
        private TextView dateText;
        private TextView badgeText;
        private FrameLayout clickArea;
        private LinearLayout linesContainer;
        private TextView numberText;
        private SwipeRevealLayout swipeLayout;
        private TextView titleText;
        private TextView subtitleText;

        public OrderHeaderHolder(@NonNull View view) {
            super(view);
            this.swipeLayout = (SwipeRevealLayout) view.findViewById(IdRes.order_swipe_layout);
            // Swiping is locked whenever AppConfig.appSwitchEnabled is false.
            this.swipeLayout.setSetLockDrag(!AppConfig.appSwitchEnabled);
            this.clickArea = (FrameLayout) view.findViewById(IdRes.order_container);
            this.titleText = (TextView) view.findViewById(IdRes.order_status_text);
            this.linesContainer = (LinearLayout) view.findViewById(IdRes.order_life_cycle_container);
            this.numberText = (TextView) view.findViewById(IdRes.order_number_text);
            this.dateText = (TextView) view.findViewById(IdRes.order_date_text);
            this.badgeText = (TextView) view.findViewById(IdRes.order_reference_text);
            this.subtitleText = (TextView) view.findViewById(IdRes.order_reference_subtext);
            applyTypeface();
        }

        /**
         * Each bind resets state left by the previous order, because holders are recycled.
         */
        public void bindOrder(RorSubmission rorSubmission) {
            final ExpressOrder expressOrder = rorSubmission.getExpressOrder();
            List<ExpressOrderLifeCycleStatusItem> lifeCycle = expressOrder.lifeCycle;
            // Made visible first because a branch below may hide it, and a recycled holder could
            // still be hidden from an earlier order.
            this.titleText.setVisibility(View.VISIBLE);
            // With no life-cycle steps, the container is emptied and the title shows
            // order_no_life_cycle in order_status_color.
            if (lifeCycle == null || lifeCycle.isEmpty()) {
                this.linesContainer.removeAllViews();
                this.titleText.setText(OrderItemsAdapter.this.activity.getResources().getString(StringRes.order_no_life_cycle));
                this.titleText.setTextColor(OrderItemsAdapter.this.activity.getResources().getColor(ColorRes.order_status_color));
            } else {
                // Calling removeAllViews before addView keeps exactly one LifeCycleView in the
                // container, even after rebinding.
                LifeCycleView lifeCycleView = new LifeCycleView(OrderItemsAdapter.this.activity, OrderItemsAdapter.this.toLifeCycleRows(lifeCycle), false);
                this.linesContainer.removeAllViews();
                this.linesContainer.addView(lifeCycleView.rootView);
                // A blank pickup status hides the title, although it still receives
                // customerOrderStatus. A non-empty pickup status is shown instead, in
                // order_status_color.
                if (expressOrder.customerOrderPickupStatus == null || expressOrder.customerOrderPickupStatus.isEmpty()) {
                    this.titleText.setText(expressOrder.customerOrderStatus);
                    this.titleText.setVisibility(View.GONE);
                } else {
                    this.titleText.setText(expressOrder.customerOrderPickupStatus);
                    this.titleText.setTextColor(OrderItemsAdapter.this.activity.getResources().getColor(ColorRes.order_status_color));
                }
            }
            this.numberText.setText(expressOrder.orderId);
            this.dateText.setText(AppUtils.formatApiDate(OrderItemsAdapter.this.activity, expressOrder.createDate));
            // Reference numbers are tried in order: both required ids, then the job number alone,
            // then the PO number alone. With none of them, the badge is hidden.
            if (expressOrder.hasRequiredIds()) {
                ExpressOrderBinder.bindOrderNumbers(OrderItemsAdapter.this.activity, this.badgeText, this.subtitleText, expressOrder);
            } else if (expressOrder.hasJobNumber()) {
                ExpressOrderBinder.bindJobNumberOnly(OrderItemsAdapter.this.activity, this.badgeText, this.subtitleText, expressOrder);
            } else if (expressOrder.hasPoNumber()) {
                ExpressOrderBinder.bindPoNumberOnly(OrderItemsAdapter.this.activity, this.badgeText, this.subtitleText, expressOrder);
            } else {
                this.badgeText.setVisibility(View.GONE);
            }
            // Replaced on every bind. The listener captures this bind's expressOrder, so a tap
            // publishes the order currently shown.
            this.clickArea.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    OrderItemsAdapter.this.selectedOrderSubject.onNext(expressOrder);
                }
            });
        }

        public void applyTypeface() {
            this.titleText.setTypeface(OrderItemsAdapter.this.typeface);
            this.subtitleText.setTypeface(OrderItemsAdapter.this.typeface);
            this.numberText.setTypeface(OrderItemsAdapter.this.typeface);
            this.dateText.setTypeface(OrderItemsAdapter.this.typeface);
            this.badgeText.setTypeface(OrderItemsAdapter.this.typeface);
        }
    }

    /**
     * Turns each status item into a LifeCycleStep in list order, carrying its display text and
     * completed flag. An empty input yields an empty list.
     */
    private List<LifeCycleView.LifeCycleStep> toLifeCycleRows(List<ExpressOrderLifeCycleStatusItem> lifeCycle) {
        ArrayList steps = new ArrayList();
        for (ExpressOrderLifeCycleStatusItem expressOrderLifeCycleStatusItem : lifeCycle) {
            steps.add(new LifeCycleView.LifeCycleStep("", expressOrderLifeCycleStatusItem.display, expressOrderLifeCycleStatusItem.completed));
        }
        return steps;
    }

    /**
     * Forwards to ListAdapter's current list; the position must lie within getItemCount.
     */
    @Override
    protected RorSubmission getItem(int position) {
        return super.getItem(position);
    }
}
