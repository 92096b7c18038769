/*
 * Holds a claim screen's root ScrollView and one child binding for each included section. bind
 * looks up thirteen section containers in a fixed order and passes each to the matching section
 * binding's bind. Only once all have succeeded does it cast the root and call the private
 * constructor. Constructor parameters are named after container ids while fields carry other
 * names, so argument order alone pairs each id with its field. Callers reach sections through the
 * public final fields and the scroll view through getRoot.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for a scroll view that holds thirteen included sections, each wrapped in its own child
 * binding.
 */
public final class FragmentClaimInformationBinding implements ViewBinding {

    /**
     * Returned by getRoot; it is the same object as the view passed to bind.
     */
    @NonNull
    private final ScrollView rootScroll;

    /**
     * Bound from the container with id toolbarSection.
     */
    @NonNull
    public final ContainerBinding claimInformationHistorySection;

    /**
     * Bound from the container with id tabSection.
     */
    @NonNull
    public final ImageTextItemBinding claimInformationHistorySectionHeader;

    /**
     * Bound from the container with id thumbnailSection.
     */
    @NonNull
    public final ThumbnailBinding claimInformationHomeownerHeaderSection;

    /**
     * Bound from the container with id statsSection.
     */
    @NonNull
    public final StatsPanelBinding claimInformationHomeownerSection;

    /**
     * Bound from the container with id detailsSection.
     */
    @NonNull
    public final ImageCaptionBinding claimInformationOrderHeaderSection;

    /**
     * Bound from the container with id photoSection.
     */
    @NonNull
    public final ConstraintSectionBinding claimInformationOrderSection;

    /**
     * Bound from the container with id noteSection.
     */
    @NonNull
    public final DetailPanelBinding claimInformationPartsSection;

    /**
     * Bound from the container with id actionSection.
     */
    @NonNull
    public final PartsSectionHeaderBinding claimInformationPartsSectionHeader;

    /**
     * Bound from the container with id summarySection.
     */
    @NonNull
    public final NestedSectionsBinding summarySection;

    /**
     * Bound from the container with id footerSection.
     */
    @NonNull
    public final SummaryGridBinding claimInformationSection;

    /**
     * Bound from the container with id iconSection.
     */
    @NonNull
    public final IconLabelBinding claimInformationSectionHeader;

    /**
     * Bound from the container with id bottomSection.
     */
    @NonNull
    public final ImageTextBinding claimInformationUnitOrderSection;

    /**
     * Bound from the container with id legalSection.
     */
    @NonNull
    public final DetailRowsBinding claimInformationUnitSection;

    /**
     * Every parameter has its own type, so swapping two arguments fails to compile; which
     * container feeds which field is decided by the lookups in bind.
     */
    private FragmentClaimInformationBinding(@NonNull ScrollView rootScroll, @NonNull ContainerBinding toolbarSection,
            @NonNull ImageTextItemBinding tabSection, @NonNull ThumbnailBinding thumbnailSection,
            @NonNull StatsPanelBinding statsSection, @NonNull ImageCaptionBinding detailsSection,
            @NonNull ConstraintSectionBinding photoSection, @NonNull DetailPanelBinding noteSection,
            @NonNull PartsSectionHeaderBinding actionSection, @NonNull NestedSectionsBinding summarySection,
            @NonNull SummaryGridBinding footerSection, @NonNull IconLabelBinding iconSection,
            @NonNull ImageTextBinding bottomSection, @NonNull DetailRowsBinding legalSection) {
        this.rootScroll = rootScroll;
        this.claimInformationHistorySection = toolbarSection;
        this.claimInformationHistorySectionHeader = tabSection;
        this.claimInformationHomeownerHeaderSection = thumbnailSection;
        this.claimInformationHomeownerSection = statsSection;
        this.claimInformationOrderHeaderSection = detailsSection;
        this.claimInformationOrderSection = photoSection;
        this.claimInformationPartsSection = noteSection;
        this.claimInformationPartsSectionHeader = actionSection;
        this.summarySection = summarySection;
        this.claimInformationSection = footerSection;
        this.claimInformationSectionHeader = iconSection;
        this.claimInformationUnitOrderSection = bottomSection;
        this.claimInformationUnitSection = legalSection;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootScroll;
    }

    /**
     * For each section, the container view is found by id and then handed to that section's own
     * bind. A missing container is reported here by its id. A section that is present but has a
     * missing child throws from the nested bind instead, with that child's id.
     */
    @NonNull
    public static FragmentClaimInformationBinding bind(@NonNull View view) {
        // extraView is reused for each section's container and is only meaningful until the next
        // lookup replaces it.
        View extraView;
        ContainerBinding toolbarSection;
        ImageTextItemBinding tabSection;
        ThumbnailBinding thumbnailSection;
        StatsPanelBinding statsSection;
        ImageCaptionBinding detailsSection;
        ConstraintSectionBinding photoSection;
        DetailPanelBinding noteSection;
        PartsSectionHeaderBinding actionSection;
        NestedSectionsBinding summarySection;
        SummaryGridBinding footerSection;
        IconLabelBinding iconSection;
        ImageTextBinding bottomSection;
        DetailRowsBinding legalSection;
        // Set before each lookup, so when a lookup returns null it already names that container
        // for the error message.
        int id;

        // Sections are bound in order, so an earlier failure hides problems in later sections. A
        // thrown exception discards the bindings already built.
        id = res.ViewIds.toolbarSection;
        // findChildViewById searches the root's descendants for the id; a null result skips all
        // later sections and falls through to the throw.
        extraView = ViewBindings.findChildViewById(view, id);
        if (extraView != null) {
            // ContainerBinding.bind casts its view to LinearLayout, so the toolbar container must
            // be one.
            toolbarSection = ContainerBinding.bind(extraView);
            // If this lookup fails, id already holds tabSection, so the message reads Missing
            // required view with ID: followed by the full resource name ending in id/tabSection.
            id = res.ViewIds.tabSection;
            extraView = ViewBindings.findChildViewById(view, id);
            if (extraView != null) {
                tabSection = ImageTextItemBinding.bind(extraView);
                id = res.ViewIds.thumbnailSection;
                extraView = ViewBindings.findChildViewById(view, id);
                if (extraView != null) {
                    // ThumbnailBinding.bind and StatsPanelBinding.bind each cast this container to
                    // ConstraintLayout and require all of their own children.
                    thumbnailSection = ThumbnailBinding.bind(extraView);
                    id = res.ViewIds.statsSection;
                    extraView = ViewBindings.findChildViewById(view, id);
                    if (extraView != null) {
                        statsSection = StatsPanelBinding.bind(extraView);
                        id = res.ViewIds.detailsSection;
                        extraView = ViewBindings.findChildViewById(view, id);
                        if (extraView != null) {
                            detailsSection = ImageCaptionBinding.bind(extraView);
                            id = res.ViewIds.photoSection;
                            extraView = ViewBindings.findChildViewById(view, id);
                            if (extraView != null) {
                                photoSection = ConstraintSectionBinding.bind(extraView);
                                id = res.ViewIds.noteSection;
                                extraView = ViewBindings.findChildViewById(view, id);
                                if (extraView != null) {
                                    noteSection = DetailPanelBinding.bind(extraView);
                                    id = res.ViewIds.actionSection;
                                    extraView = ViewBindings.findChildViewById(view, id);
                                    if (extraView != null) {
                                        // PartsSectionHeaderBinding.bind looks up profile_image
                                        // and affiliation_label in this container and casts it to
                                        // ConstraintLayout. A missing child throws with that
                                        // child's id rather than actionSection, and a container of
                                        // another type throws ClassCastException.
                                        actionSection = PartsSectionHeaderBinding.bind(extraView);
                                        id = res.ViewIds.summarySection;
                                        extraView = ViewBindings.findChildViewById(view, id);
                                        if (extraView != null) {
                                            summarySection = NestedSectionsBinding.bind(extraView);
                                            id = res.ViewIds.footerSection;
                                            extraView = ViewBindings.findChildViewById(view, id);
                                            if (extraView != null) {
                                                footerSection = SummaryGridBinding.bind(extraView);
                                                id = res.ViewIds.iconSection;
                                                extraView = ViewBindings.findChildViewById(view, id);
                                                if (extraView != null) {
                                                    iconSection = IconLabelBinding.bind(extraView);
                                                    id = res.ViewIds.bottomSection;
                                                    extraView = ViewBindings.findChildViewById(view, id);
                                                    if (extraView != null) {
                                                        bottomSection = ImageTextBinding.bind(extraView);
                                                        id = res.ViewIds.legalSection;
                                                        extraView = ViewBindings.findChildViewById(view, id);
                                                        if (extraView != null) {
                                                            legalSection = DetailRowsBinding.bind(extraView);
                                                            // The root must be a ScrollView or this cast throws.
                                                            // The cast runs only after every section has been
                                                            // bound.
                                                            return new FragmentClaimInformationBinding((ScrollView) view, toolbarSection,
                                                                    tabSection, thumbnailSection, statsSection,
                                                                    detailsSection, photoSection, noteSection,
                                                                    actionSection, summarySection, footerSection,
                                                                    iconSection, bottomSection, legalSection);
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
        // id is the resource id of the section container whose lookup returned null.
        final var error = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        // A missing container, and a missing child inside PartsSectionHeaderBinding, both surface
        // as NullPointerException with a message naming the resource.
        throw new NullPointerException(error);
    }

}
