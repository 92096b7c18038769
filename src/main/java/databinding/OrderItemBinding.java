/*
 * Wraps one inflated order row. inflate inflates payment_order_item, optionally adds it to the
 * parent, and hands the root to bind. bind finds the four child views and stores them in final
 * public fields. Callers fill the views through those fields and place the row through getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for one order row of the payment summary: order id, PO number, total and info
 * button.
 */
public final class OrderItemBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;

    @NonNull public final TextView orderIdText;
    @NonNull public final TextView poNumberText;
    @NonNull public final TextView orderTotalText;
    @NonNull public final ImageButton infoButton;

    private OrderItemBinding(@NonNull LinearLayout rootView, @NonNull TextView orderIdText,
                             @NonNull TextView poNumberText, @NonNull TextView orderTotalText,
                             @NonNull ImageButton infoButton) {
        this.rootView = rootView;
        this.orderIdText = orderIdText;
        this.poNumberText = poNumberText;
        this.orderTotalText = orderTotalText;
        this.infoButton = infoButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                           boolean attachToParent) {
        // Inflating with attachToParent false still uses the parent for layout params, and it
        // makes inflate return the row's own root, which bind needs. Attaching, when asked,
        // happens separately on the next lines.
        View root = inflater.inflate(R.layout.payment_order_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderItemBinding bind(@NonNull View rootView) {
        // id always holds the id last tried, so when a lookup fails the exception names that view.
        // Lookups run in order and stop at the first null. For example, a row without poNumberText
        // reports poNumberText even if infoButton is also absent.
        int id = R.id.orderIdText;
        TextView orderIdText = ViewBindings.findChildViewById(rootView, id);
        if (orderIdText != null) {
            id = R.id.poNumberText;
            TextView poNumberText = ViewBindings.findChildViewById(rootView, id);
            if (poNumberText != null) {
                id = R.id.orderTotalText;
                TextView orderTotalText = ViewBindings.findChildViewById(rootView, id);
                if (orderTotalText != null) {
                    id = R.id.infoButton;
                    ImageButton infoButton = ViewBindings.findChildViewById(rootView, id);
                    if (infoButton != null) {
                        // The cast requires the layout's root to be a LinearLayout.
                        return new OrderItemBinding((LinearLayout) rootView, orderIdText, poNumberText,
                                orderTotalText, infoButton);
                    }
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
