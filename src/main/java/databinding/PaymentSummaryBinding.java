/*
 * Binds the payment summary layout. inflate builds payment_summary and defers to bind, which looks
 * up the orders RecyclerView, the total text, the e-mail row and field, and the two buttons. It
 * then holds them for the screen that fills them in. All six views are required, and the first one
 * missing ends the bind with a NullPointerException naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selveno.presentation.R;

/**
 * View binding for the payment summary page: the orders, the total, the guest e-mail and the
 * continue and back buttons.
 */
public final class PaymentSummaryBinding implements ViewBinding {

    @NonNull private final LinearLayout rootView;

    @NonNull public final RecyclerView ordersList;
    @NonNull public final TextView totalAmount;
    @NonNull public final LinearLayout emailLayout;
    @NonNull public final EditText emailField;
    @NonNull public final Button continueButton;
    @NonNull public final Button backButton;

    private PaymentSummaryBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView ordersList,
                                  @NonNull TextView totalAmount, @NonNull LinearLayout emailLayout,
                                  @NonNull EditText emailField, @NonNull Button continueButton,
                                  @NonNull Button backButton) {
        this.rootView = rootView;
        this.ordersList = ordersList;
        this.totalAmount = totalAmount;
        this.emailLayout = emailLayout;
        this.emailField = emailField;
        this.continueButton = continueButton;
        this.backButton = backButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PaymentSummaryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                boolean attachToParent) {
        // The parent is passed only for layout params. Attaching happens separately below, so
        // inflate still returns this layout's root rather than the parent.
        View root = inflater.inflate(R.layout.payment_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PaymentSummaryBinding bind(@NonNull View rootView) {
        // Each nested check sets id before its lookup, so the id left at the failure point is the
        // missing one. With ordersList present but totalAmount absent, the message names
        // totalAmount. The lookup order only decides which missing view is reported when several
        // are absent.
        int id = R.id.ordersList;
        RecyclerView ordersList = ViewBindings.findChildViewById(rootView, id);
        if (ordersList != null) {
            id = R.id.totalAmount;
            TextView totalAmount = ViewBindings.findChildViewById(rootView, id);
            if (totalAmount != null) {
                id = R.id.emailLayout;
                LinearLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
                if (emailLayout != null) {
                    id = R.id.emailField;
                    EditText emailField = ViewBindings.findChildViewById(rootView, id);
                    if (emailField != null) {
                        id = R.id.continueButton;
                        Button continueButton = ViewBindings.findChildViewById(rootView, id);
                        if (continueButton != null) {
                            id = R.id.backButton;
                            Button backButton = ViewBindings.findChildViewById(rootView, id);
                            if (backButton != null) {
                                // Casting to LinearLayout ties this binding to a payment_summary
                                // root of that type; other roots throw ClassCastException.
                                return new PaymentSummaryBinding((LinearLayout) rootView, ordersList,
                                        totalAmount, emailLayout, emailField, continueButton, backButton);
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the int id into its full package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
