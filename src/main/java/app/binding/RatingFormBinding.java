/*
 * Binds the rating form layout's views to typed fields so callers reach them without their own
 * lookups. A caller either calls inflate, which creates the layout and passes it to bind, or calls
 * bind on a view that is already inflated. bind checks each required child in a fixed order and
 * throws on the first one that is absent, so a returned binding has every field set. The root view
 * must be a ConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ids.IdResources;
import res.LayoutIds;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, because the constructor is private, and every field is final, so
 * a binding stays tied to one inflated view tree.
 */
public final class RatingFormBinding implements ViewBinding
{

    @NonNull private final ConstraintLayout rootLayout;

    @NonNull public final Button primaryButton;
    @NonNull public final Button secondaryButton;
    @NonNull public final Button tertiaryButton;
    /**
     * Holds the view found under IdResources.saveButton, not under an ID named for a close button.
     */
    @NonNull public final Button closeButton;
    @NonNull public final ConstraintLayout contentLayout;
    @NonNull public final RatingBar ratingBar;
    @NonNull public final TextInputLayout notesInput;
    /** The rating screen's name for notesInput. */
    @NonNull public final TextInputLayout tilComment;
    @NonNull public final TextView titleText;

    /**
     * Parameters are positional and several share the Button type, so the argument list in bind
     * must keep this exact order; a swap still compiles and binds the wrong view.
     */
    private RatingFormBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button primaryButton, @NonNull Button secondaryButton, @NonNull Button tertiaryButton, @NonNull Button closeButton, @NonNull ConstraintLayout contentLayout, @NonNull ImageView logoImage, @NonNull LinearLayout ratingContainer, @NonNull RatingBar ratingBar, @NonNull TextInputLayout notesInput, @NonNull TextView titleText)
    {

        this.rootLayout = rootLayout;

        this.primaryButton = primaryButton;

        this.secondaryButton = secondaryButton;

        this.tertiaryButton = tertiaryButton;

        this.closeButton = closeButton;

        this.contentLayout = contentLayout;

        this.ratingBar = ratingBar;

        this.notesInput = notesInput;
        // Both fields reference the same TextInputLayout object, so either name reaches the one
        // view.
        this.tilComment = notesInput;

        this.titleText = titleText;
    }



    @NonNull
    @Override
    public ConstraintLayout getRoot()
    {

        return rootLayout;
    }

    @NonNull
    public static RatingFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
    {

        // Inflates with attachToRoot false even when attaching, so the call returns the layout's
        // own root rather than parent, which is what bind expects; parent still supplies the
        // layout parameters for that root.
        View view = inflater.inflate(LayoutIds.ratingForm, parent, false);

        if (attachToParent)
        {

            // Runs only when attachToParent is true, and parent must then be non-null.
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static RatingFormBinding bind(@NonNull View rootView)
    {

        // Holds the ID of the most recent lookup; when a lookup fails it is still that view's ID,
        // which the exception reports.
        int id;

        // Any null result skips the remaining nested checks and reaches the break with id still
        // set; the only way out with a binding is the return in the innermost branch.
        missingId:
        {

            // Lookup order decides which view is reported when several are missing. For example,
            // if the primary and secondary buttons are found but the tertiary is absent, id ends
            // as IdResources.tertiaryButton and only that name appears.
            id = IdResources.primaryButton;

            Button primaryButton = ViewBindings.findChildViewById(rootView, id);

            if (primaryButton != null)
            {

                id = IdResources.secondaryButton;

                Button secondaryButton = ViewBindings.findChildViewById(rootView, id);

                if (secondaryButton != null)
                {
                    id = IdResources.tertiaryButton;

                    Button tertiaryButton = ViewBindings.findChildViewById(rootView, id);

                    if (tertiaryButton != null)
                    {

                        id = IdResources.saveButton;

                        // The local stockSearchButton is what reaches the closeButton field.
                        Button stockSearchButton = ViewBindings.findChildViewById(rootView, id);

                        if (stockSearchButton != null)
                        {
                            id = IdResources.contentLayout;

                            ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);

                            if (contentLayout != null)
                            {

                                id = IdResources.ratingImage;

                                ImageView logoImage = ViewBindings.findChildViewById(rootView, id);

                                if (logoImage != null)
                                {

                                    id = IdResources.linearContent;

                                    LinearLayout ratingContainer = ViewBindings.findChildViewById(rootView, id);

                                    if (ratingContainer != null)
                                    {

                                        id = IdResources.ratingBar;

                                        RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);

                                        if (ratingBar != null)
                                        {

                                            id = IdResources.notesInput;

                                            TextInputLayout notesInput = ViewBindings.findChildViewById(rootView, id);

                                            if (notesInput != null)
                                            {

                                                id = IdResources.titleText;

                                                TextView titleText = ViewBindings.findChildViewById(rootView, id);

                                                if (titleText != null)
                                                {

                                                    // If the root is not a ConstraintLayout, this cast
                                                    // throws ClassCastException, and only after every
                                                    // lookup has succeeded.
                                                    return new RatingFormBinding((ConstraintLayout) rootView, primaryButton, secondaryButton, tertiaryButton, stockSearchButton, contentLayout, logoImage, ratingContainer, ratingBar, notesInput, titleText);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            break missingId;
        }

        // getResourceName gives the full name in package:type/entry form for a readable message.
        String missingId = rootView.getResources().getResourceName(id);

        // Throws rather than returning null, so callers never get a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
