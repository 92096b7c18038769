/*
 * Binds a summary row layout. The header and footer text views are looked up directly, and each of
 * the three image slot roots is wrapped in its own ImageSlotBinding as soon as it is found. Every
 * row is exposed under two field names that point to the same objects.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.res.ids.IdResources;
import res.LayoutIds;

/**
 * View binding for a summary row that has a header, three nested image slots (ImageSlotBinding) and a total
 * text.
 */
public final class SummaryRowBinding implements ViewBinding
{

    /**
     * The view passed to bind, cast to ConstraintLayout and returned by getRoot.
     */
    @NonNull private final ConstraintLayout rootLayout;

    @NonNull public final TextView headerText;
    @NonNull public final ImageSlotBinding firstRow;
    @NonNull public final ImageSlotBinding secondRow;
    @NonNull public final ImageSlotBinding thirdRow;

    // The names the upload-images screen uses for the same views.
    @NonNull public final ImageSlotBinding ivImage1;
    @NonNull public final ImageSlotBinding ivImage2;
    @NonNull public final ImageSlotBinding ivImage3;
    /**
     * Holds the view found under IdResources.footerText.
     */
    @NonNull public final TextView btnSave;

    /**
     * totalText is the save button, kept as btnSave.
     */
    private SummaryRowBinding(@NonNull ConstraintLayout rootLayout, @NonNull TextView headerText, @NonNull ImageSlotBinding firstRow, @NonNull ImageSlotBinding secondRow, @NonNull ImageSlotBinding thirdRow, @NonNull TextView totalText)
    {

        this.rootLayout = rootLayout;

        this.headerText = headerText;

        this.firstRow = firstRow;

        this.secondRow = secondRow;

        this.thirdRow = thirdRow;

        // These are the same objects as firstRow, secondRow and thirdRow, so either name reaches
        // one nested binding.
        this.ivImage1 = firstRow;
        this.ivImage2 = secondRow;
        this.ivImage3 = thirdRow;
        this.btnSave = totalText;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot()
    {

        return rootLayout;
    }

    @NonNull
    public static SummaryRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent)
    {

        // Inflates without attaching so the returned view is the row's own root, which bind needs
        // for the cast; when attaching is asked for, addView does it.
        View view = inflater.inflate(LayoutIds.summaryRow, parent, false);

        if (attachToParent)
        {

            parent.addView(view);
        }

        return bind(view);
    }

    @NonNull
    public static SummaryRowBinding bind(@NonNull View rootView)
    {

        // Holds the last ID tried, so the failure path names the first absent view in lookup
        // order: header, first slot, second slot, third slot, then footer.
        int id;

        // A null lookup drops out of the nested ifs to the break, and only the innermost branch
        // returns.
        missingId:
        {

            id = IdResources.headerText;

            TextView headerText = ViewBindings.findChildViewById(rootView, id);

            if (headerText != null)
            {

                id = IdResources.firstRow;

                // The nested rows are found as plain views first, and only then wrapped by
                // ImageSlotBinding.bind. Any failure inside that nested bind comes from ImageSlotBinding,
                // not from this method.
                View imageSlot1 = ViewBindings.findChildViewById(rootView, id);

                if (imageSlot1 != null)
                {

                    // The nested bind runs before the next slot is looked up, so a problem inside
                    // the first slot surfaces even when later views are also missing.
                    ImageSlotBinding firstRow = ImageSlotBinding.bind(imageSlot1);

                    id = IdResources.secondRow;

                    View imageSlot2 = ViewBindings.findChildViewById(rootView, id);

                    if (imageSlot2 != null)
                    {

                        ImageSlotBinding secondRow = ImageSlotBinding.bind(imageSlot2);

                        id = IdResources.thirdRow;

                        View imageSlot3 = ViewBindings.findChildViewById(rootView, id);

                        if (imageSlot3 != null)
                        {

                            ImageSlotBinding thirdRow = ImageSlotBinding.bind(imageSlot3);

                            // This is the last lookup; reaching it means all three slot bindings
                            // have already succeeded.
                            id = IdResources.footerText;

                            TextView totalText = ViewBindings.findChildViewById(rootView, id);

                            if (totalText != null)
                            {

                                // The cast requires the root to be a ConstraintLayout; otherwise
                                // ClassCastException is thrown here.
                                return new SummaryRowBinding((ConstraintLayout) rootView, headerText, firstRow, secondRow, thirdRow, totalText);
                            }
                        }
                    }
                }
            }

            break missingId;
        }

        String missingId = rootView.getResources().getResourceName(id);

        // The message is the fixed prefix followed by the resource name from getResourceName.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
