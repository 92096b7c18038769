/*
 * Binds a form of text views under a ConstraintLayout root. bind requires seven views in order:
 * title, name, email, phone, phone label, address and note. It throws NullPointerException naming
 * the first id not found. Five of them are kept as fields; the title and phone label are checked
 * for presence only.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.resources.ViewIds;

public final class DetailFormBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextView phoneText;

    @NonNull
    public final TextView addressText;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * The parameter called contentLayout fills rootView, and the one called rootView fills
     * contentLayout. bind passes the same view to both, so the two fields end up equal.
     */
    private DetailFormBinding(
            @NonNull ConstraintLayout contentLayout,
            @NonNull TextView titleText,
            @NonNull TextView nameText,
            @NonNull TextView emailText,
            @NonNull TextView phoneText,
            @NonNull TextView phoneLabel,
            @NonNull TextView addressText,
            @NonNull TextView noteText,
            @NonNull ConstraintLayout rootView) {
        this.rootView = contentLayout;
        this.nameText = nameText;
        this.emailText = emailText;
        this.phoneText = phoneText;
        this.addressText = addressText;
        this.noteText = noteText;
        this.contentLayout = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailFormBinding bind(@NonNull View contentLayout) {
        // Each step overwrites id before its lookup, keeping id on the last id tried.
        int id = ViewIds.detailTitle;
        TextView titleText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
        if (titleText != null) {
            id = ViewIds.detailName;
            TextView nameText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
            if (nameText != null) {
                id = ViewIds.detailEmail;
                TextView emailText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                if (emailText != null) {
                    id = ViewIds.detailPhone;
                    TextView phoneText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                    if (phoneText != null) {
                        id = ViewIds.detailPhoneLabel;
                        TextView phoneLabel = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                        if (phoneLabel != null) {
                            id = ViewIds.detailAddress;
                            // The address view is held in addressLabel here and stored as
                            // addressText.
                            TextView addressLabel = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                            if (addressLabel != null) {
                                id = ViewIds.detailNote;
                                TextView noteText = (TextView) ViewBindings.findChildViewById(contentLayout, id);
                                if (noteText != null) {
                                    // The root is cast once per layout argument. A root that is
                                    // not a ConstraintLayout throws ClassCastException only after
                                    // all seven lookups succeed.
                                    return new DetailFormBinding((ConstraintLayout) contentLayout, titleText, nameText, emailText, phoneText, phoneLabel, addressLabel, noteText, (ConstraintLayout) contentLayout);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Example: with title, name and email found but phone missing, id stays at
        // ViewIds.detailPhone, and getResourceName turns that id into the name shown in the
        // message.
        String msg = contentLayout.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(msg));
    }
}
