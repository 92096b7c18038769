/*
 * Binds the scan details layout's views to typed fields. Sixteen required children are looked up
 * in a fixed order under the root, and the binding is built only when all of them are found.
 * inflate creates the layout without letting the inflater attach it, adds it to the parent itself
 * if asked, and hands it to bind. A missing child ends binding with a NullPointerException that
 * names the first absent ID in lookup order. The private constructor sets every field once, so a
 * binding describes one view tree for its whole life.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ids.IdResources;
import res.LayoutIds;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputLayout;

public final class ScanDetailsBinding implements ViewBinding
{

    /**
     * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    @NonNull private final ConstraintLayout rootLayout;

    @NonNull public final Button saveButton;
    @NonNull public final MaterialCheckBox selectAllCheckBox;
    @NonNull public final ImageButton decrementButton;
    @NonNull public final ImageButton incrementButton;
    @NonNull public final ImageButton clearButton;
    @NonNull public final ImageView logoImage;
    @NonNull public final TextInputLayout quantityInput;
    @NonNull public final TextInputLayout priceInput;
    @NonNull public final TextInputLayout skuInput;
    @NonNull public final TextInputLayout locationInput;
    @NonNull public final TextInputLayout descriptionInput;
    @NonNull public final TextInputLayout noteInput;
    /**
     * Filled from the view found under IdResources.reasonInput.
     */
    @NonNull public final TextInputLayout reasonInput;
    /**
     * Filled from the view found under IdResources.totalText, held in bind as quantityTotal.
     */
    @NonNull public final TextView totalText;

    /**
     * Parameters are positional and many share the TextInputLayout type, so the argument list in
     * bind must keep this exact order; a swap still compiles and binds the wrong view.
     */
    private ScanDetailsBinding(@NonNull ConstraintLayout rootLayout, @NonNull Button saveButton, @NonNull MaterialCheckBox selectAllCheckBox, @NonNull ImageButton decrementButton, @NonNull ImageButton incrementButton, @NonNull ImageButton clearButton, @NonNull ImageView logoImage, @NonNull ScrollView scrollView, @NonNull TextInputLayout quantityInput, @NonNull TextInputLayout priceInput, @NonNull TextInputLayout skuInput, @NonNull TextInputLayout locationInput, @NonNull TextInputLayout descrptionInput, @NonNull TextInputLayout noteInput, @NonNull TextInputLayout nameInput, @NonNull TextView totalText, @NonNull Guideline guideline)
    {

        this.rootLayout = rootLayout;

        this.saveButton = saveButton;

        this.selectAllCheckBox = selectAllCheckBox;

        this.decrementButton = decrementButton;

        this.incrementButton = incrementButton;

        this.clearButton = clearButton;

        this.logoImage = logoImage;

        this.quantityInput = quantityInput;

        this.priceInput = priceInput;

        this.skuInput = skuInput;

        this.locationInput = locationInput;

        // descrptionInput is the parameter name as written, and it fills descriptionInput.
        this.descriptionInput = descrptionInput;

        this.noteInput = noteInput;

        // nameInput receives bind's local locationFrom, which is the reasonInput view.
        this.reasonInput = nameInput;

        this.totalText = totalText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot()
    {

        // Returns the same root object on every call, typed as ConstraintLayout by this override.
        return rootLayout;
    }

    @NonNull
    public static ScanDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
    {

        // Inflates with attachToRoot false so the call returns the layout's own root rather than
        // parent, which bind needs for its cast; parent still supplies that root's layout
        // parameters.
        View view = inflater.inflate(LayoutIds.scanDetails, parent, false);

        if (attachToParent)
        {

            // Runs only when attachToParent is true, and parent must then be non-null.
            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static ScanDetailsBinding bind(@NonNull View rootView)
    {

        // Tracks the most recent lookup so the failure path can name it.
        int id;

        // A null from any lookup falls out of every enclosing if to the break; full success
        // returns from the innermost branch and never reaches it.
        missingId:
        {

            id = IdResources.saveButton;

            Button saveButton = ViewBindings.findChildViewById(rootView, id);

            if (saveButton != null)
            {

                id = IdResources.selectAllCheckBox;

                MaterialCheckBox selectAllCheckBox = ViewBindings.findChildViewById(rootView, id);

                if (selectAllCheckBox != null)
                {

                    id = IdResources.decrementButton;

                    ImageButton decrementButton = ViewBindings.findChildViewById(rootView, id);

                    if (decrementButton != null)
                    {

                        id = IdResources.incrementButton;

                        ImageButton incrementButton = ViewBindings.findChildViewById(rootView, id);

                        if (incrementButton != null)
                        {

                            id = IdResources.clearButton;

                            ImageButton clearButton = ViewBindings.findChildViewById(rootView, id);

                            if (clearButton != null)
                            {

                                id = IdResources.logoImage;

                                ImageView logoImage = ViewBindings.findChildViewById(rootView, id);

                                if (logoImage != null)
                                {

                                    // The scroll view is a required child: if it is absent, bind
                                    // throws with IdResources.scrollView.
                                    id = IdResources.scrollView;

                                    ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);

                                    if (scrollView != null)
                                    {

                                        // For example, if quantityInput is absent, the seven views
                                        // before it are found, id becomes
                                        // IdResources.quantityInput, the null check fails, and the
                                        // message names that ID.
                                        id = IdResources.quantityInput;

                                        TextInputLayout quantityInput = ViewBindings.findChildViewById(rootView, id);

                                        if (quantityInput != null)
                                        {

                                            id = IdResources.priceInput;

                                            TextInputLayout priceInput = ViewBindings.findChildViewById(rootView, id);

                                            if (priceInput != null)
                                            {

                                                id = IdResources.skuInput;

                                                TextInputLayout skuInput = ViewBindings.findChildViewById(rootView, id);

                                                if (skuInput != null)
                                                {

                                                    id = IdResources.locationInput;

                                                    TextInputLayout locationInput = ViewBindings.findChildViewById(rootView, id);

                                                    if (locationInput != null)
                                                    {

                                                        id = IdResources.descriptionInput;

                                                        TextInputLayout descriptionInput = ViewBindings.findChildViewById(rootView, id);

                                                        if (descriptionInput != null)
                                                        {

                                                            id = IdResources.noteInput;

                                                            TextInputLayout noteInput = ViewBindings.findChildViewById(rootView, id);

                                                            if (noteInput != null)
                                                            {

                                                                id = IdResources.reasonInput;

                                                                TextInputLayout locationFrom = ViewBindings.findChildViewById(rootView, id);

                                                                if (locationFrom != null)
                                                                {

                                                                    id = IdResources.totalText;

                                                                    TextView quantityTotal = ViewBindings.findChildViewById(rootView, id);

                                                                    if (quantityTotal != null)
                                                                    {

                                                                        // The guideline is the last check, so a layout that
                                                                        // lacks only the guideline fails after fifteen
                                                                        // successful lookups, with id equal to
                                                                        // IdResources.guideline.
                                                                        id = IdResources.guideline;

                                                                        Guideline noteTextField = ViewBindings.findChildViewById(rootView, id);

                                                                        if (noteTextField != null)
                                                                        {

                                                                            // Argument order mirrors the constructor, and the
                                                                            // root cast throws ClassCastException if the
                                                                            // inflated root is not a ConstraintLayout.
                                                                            return new ScanDetailsBinding((ConstraintLayout) rootView, saveButton, selectAllCheckBox, decrementButton, incrementButton, clearButton, logoImage, scrollView, quantityInput, priceInput, skuInput, locationInput, descriptionInput, noteInput, locationFrom, quantityTotal, noteTextField);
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
                                }
                            }
                        }
                    }
                }
            }

            // Reached only when some lookup returned null, because full success returns inside the
            // nested ifs.
            break missingId;
        }

        // Resolves the numeric ID to its full resource name; at this point id is the first ID
        // whose lookup failed.
        String missingId = rootView.getResources().getResourceName(id);

        // The NullPointerException marks a layout that lacks a required view, not a null argument.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
