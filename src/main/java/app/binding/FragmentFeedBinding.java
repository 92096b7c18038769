/*
 * Binds the views of the fragmentFeed layout to typed fields, so callers reach each widget without
 * repeating lookups. inflate builds the layout from LayoutIds.fragmentFeed and hands the root to
 * bind. bind looks up every required child ID in a fixed order and calls the private constructor
 * only when all of them are present. The root must be a SwipeRefreshLayout. A second set of
 * raldalix-prefixed fields reuses views already held by the plain fields, so both names reach the
 * same objects. A missing view ends bind with a NullPointerException naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.res.ids.IdResources;
import res.LayoutIds;

public final class FragmentFeedBinding implements ViewBinding {
    /**
     * Private, and exposed through getRoot as the ViewBinding interface requires; it is the view
     * bind received, not a child found by ID.
     */
    @NonNull
    private final SwipeRefreshLayout rootView;

    @NonNull
    public final TextView ratingCount;

    @NonNull
    public final Button secondaryButton;

    /**
     * The constructor stores this same TextView as repliesText as well, so text set through either
     * name ends up in one view.
     */
    @NonNull
    public final TextView shareText;

    @NonNull
    public final Button actionButton;

    /**
     * Also held as raldalixDetailsPageCommentTextInputLayout; both fields point at the single
     * TextInputLayout found under feedInputLayout.
     */
    @NonNull
    public final TextInputLayout inputLayout;

    /**
     * Shared with raldalixDetailsPageSmsHistoryRecyclerView and
     * raldalixDetailsPageSmsHistoryContainer, so an adapter or layout manager set through any of
     * the three applies to this one RecyclerView.
     */
    @NonNull
    public final RecyclerView tagList;

    /**
     * The constructor also stores this image as raldalixDetailsPageActivityTitleChevron, so
     * visibility or rotation changes made through either name affect the same view.
     */
    @NonNull
    public final AppCompatImageView avatarImage;

    @NonNull
    public final TextView emptyText;

    /**
     * Also held as raldalixDetailsPageCommentHistoryTitle.
     */
    @NonNull
    public final ConstraintLayout footerLayout;

    /**
     * Also held as raldalixDetailsPageActivityHistoryTitle.
     */
    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final View headerDivider;

    @NonNull
    public final RatingBar ratingBar;

    @NonNull
    public final TextView ratingLabel;

    /**
     * Also held as raldalixDetailsPageCommentEditText; reading text from either field returns the
     * same input.
     */
    @NonNull
    public final TextInputEditText searchInput;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View footerDivider;

    /**
     * Backs both raldalixDetailsPageActivityHistoryRecyclerView and
     * raldalixDetailsPageActivityHistoryContainer, so three fields name this one list.
     */
    @NonNull
    public final RecyclerView listView;

    @NonNull
    public final AppCompatImageView menuIcon;

    @NonNull
    public final TextView commentText;

    /**
     * Not looked up by ID: bind passes the root itself here, so calling setRefreshing on this
     * field acts on the same view getRoot returns.
     */
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    @NonNull
    public final TextView priceText;

    /**
     * Backs both raldalixDetailsPageCommentHistoryRecyclerView and
     * raldalixDetailsPageCommentHistoryContainer.
     */
    @NonNull
    public final RecyclerView secondaryList;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView subtitleText;

    /**
     * The first view bind looks up, and also held as raldalixDetailsPage. If it is missing, the
     * error names feedScrollView no matter what else is absent.
     */
    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final TextView likesText;

    /**
     * Also held as raldalixDetailsPageSmsTitleChevron. It is distinct from the extraIcon2 and
     * extraIcon3 views, which bind requires but no field keeps.
     */
    @NonNull
    public final AppCompatImageView extraIcon;

    /**
     * Also held as raldalixDetailsPageCommentHistoryChevron.
     */
    @NonNull
    public final AppCompatImageView clearIcon;

    /**
     * Also held as raldalixDetailsPageImageRecyclerView.
     */
    @NonNull
    public final RecyclerView reviewList;

    @NonNull
    public final TextView viewsText;

    /**
     * Also held as raldalixDetailsPageSmsHistoryTitle.
     */
    @NonNull
    public final ConstraintLayout bottomLayout;

    @NonNull
    public final TextView dividerText;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final TextView authorText;

    @NonNull
    public final ConstraintLayout detailLayout;

    @NonNull
    public final TextView countText;

    // The names the case details page uses for the same views.
    @NonNull
    public final NestedScrollView raldalixDetailsPage;
    @NonNull
    public final ConstraintLayout raldalixDetailsPageActivityHistoryTitle;
    @NonNull
    public final RecyclerView raldalixDetailsPageActivityHistoryRecyclerView;
    @NonNull
    public final RecyclerView raldalixDetailsPageActivityHistoryContainer;
    @NonNull
    public final AppCompatImageView raldalixDetailsPageActivityTitleChevron;
    @NonNull
    public final TextInputEditText raldalixDetailsPageCommentEditText;
    @NonNull
    public final TextInputLayout raldalixDetailsPageCommentTextInputLayout;
    @NonNull
    public final ConstraintLayout raldalixDetailsPageCommentHistoryTitle;
    @NonNull
    public final RecyclerView raldalixDetailsPageCommentHistoryRecyclerView;
    @NonNull
    public final RecyclerView raldalixDetailsPageCommentHistoryContainer;
    @NonNull
    public final AppCompatImageView raldalixDetailsPageCommentHistoryChevron;
    @NonNull
    public final RecyclerView raldalixDetailsPageImageRecyclerView;
    @NonNull
    public final ConstraintLayout raldalixDetailsPageSmsHistoryTitle;
    @NonNull
    public final RecyclerView raldalixDetailsPageSmsHistoryRecyclerView;
    @NonNull
    public final RecyclerView raldalixDetailsPageSmsHistoryContainer;
    @NonNull
    public final AppCompatImageView raldalixDetailsPageSmsTitleChevron;
    /**
     * Unlike the raldalix fields around it, timeText is not an alias: bind finds it under its own
     * feedTimeText ID, and no other field refers to it.
     */
    @NonNull
    public final TextView timeText;
    /**
     * Holds the shareText view; bind looks up no separate view for this name.
     */
    @NonNull
    public final TextView repliesText;

    /**
     * The argument order must match bind's call exactly, because many parameters share the same
     * type and a swap would still compile. infoIcon2, extraIcon2 and extraIcon3 are required by
     * bind but are not kept as fields.
     */
    private FragmentFeedBinding(@NonNull SwipeRefreshLayout rootView, @NonNull SwipeRefreshLayout refreshLayout,
            @NonNull NestedScrollView scrollView, @NonNull TextView titleText,
            @NonNull ConstraintLayout headerLayout, @NonNull View headerDivider, @NonNull RecyclerView listView,
            @NonNull TextView emptyText, @NonNull AppCompatImageView avatarImage, @NonNull Button actionButton,
            @NonNull AppCompatImageView infoIcon2, @NonNull TextInputEditText searchInput,
            @NonNull AppCompatImageView clearIcon, @NonNull TextView countText,
            @NonNull ConstraintLayout footerLayout, @NonNull View footerDivider,
            @NonNull RecyclerView secondaryList, @NonNull TextView subtitleText,
            @NonNull TextInputLayout inputLayout, @NonNull TextView priceText,
            @NonNull ConstraintLayout detailLayout, @NonNull AppCompatImageView extraIcon2,
            @NonNull RecyclerView reviewList, @NonNull AppCompatImageView extraIcon3,
            @NonNull TextView ratingLabel, @NonNull TextView ratingCount, @NonNull RatingBar ratingBar,
            @NonNull ConstraintLayout actionLayout, @NonNull Button secondaryButton, @NonNull TextView dateText,
            @NonNull TextView authorText, @NonNull TextView dividerText, @NonNull ConstraintLayout bottomLayout,
            @NonNull RecyclerView tagList, @NonNull TextView tagText, @NonNull AppCompatImageView extraIcon,
            @NonNull TextView timeText, @NonNull TextView shareText, @NonNull TextView viewsText,
            @NonNull TextView likesText, @NonNull TextView commentText, @NonNull AppCompatImageView menuIcon) {
        this.rootView = rootView;
        // bind passes swipeRoot for both rootView and refreshLayout, so these two fields always
        // hold one object.
        this.refreshLayout = refreshLayout;
        this.scrollView = scrollView;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.headerDivider = headerDivider;
        this.listView = listView;
        this.emptyText = emptyText;
        this.avatarImage = avatarImage;
        this.actionButton = actionButton;
        this.searchInput = searchInput;
        this.clearIcon = clearIcon;
        this.countText = countText;
        this.footerLayout = footerLayout;
        this.footerDivider = footerDivider;
        this.secondaryList = secondaryList;
        this.subtitleText = subtitleText;
        this.inputLayout = inputLayout;
        this.priceText = priceText;
        this.detailLayout = detailLayout;
        this.reviewList = reviewList;
        this.ratingLabel = ratingLabel;
        this.ratingCount = ratingCount;
        this.ratingBar = ratingBar;
        this.actionLayout = actionLayout;
        this.secondaryButton = secondaryButton;
        this.dateText = dateText;
        this.authorText = authorText;
        this.dividerText = dividerText;
        this.bottomLayout = bottomLayout;
        this.tagList = tagList;
        this.tagText = tagText;
        this.extraIcon = extraIcon;
        this.shareText = shareText;
        this.viewsText = viewsText;
        this.likesText = likesText;
        this.commentText = commentText;
        this.menuIcon = menuIcon;

        // Every assignment from here on reuses a parameter already stored above, so no view is
        // looked up twice and each raldalix name refers to the identical object as its plain
        // counterpart.
        this.raldalixDetailsPage = scrollView;
        this.raldalixDetailsPageActivityHistoryTitle = headerLayout;
        this.raldalixDetailsPageActivityHistoryRecyclerView = listView;
        // The RecyclerView and Container names both receive listView. The same pairing repeats for
        // secondaryList and tagList below, so each of those lists has three fields.
        this.raldalixDetailsPageActivityHistoryContainer = listView;
        this.raldalixDetailsPageActivityTitleChevron = avatarImage;
        this.raldalixDetailsPageCommentEditText = searchInput;
        this.raldalixDetailsPageCommentTextInputLayout = inputLayout;
        this.raldalixDetailsPageCommentHistoryTitle = footerLayout;
        this.raldalixDetailsPageCommentHistoryRecyclerView = secondaryList;
        this.raldalixDetailsPageCommentHistoryContainer = secondaryList;
        this.raldalixDetailsPageCommentHistoryChevron = clearIcon;
        this.raldalixDetailsPageImageRecyclerView = reviewList;
        this.raldalixDetailsPageSmsHistoryTitle = bottomLayout;
        this.raldalixDetailsPageSmsHistoryRecyclerView = tagList;
        this.raldalixDetailsPageSmsHistoryContainer = tagList;
        this.raldalixDetailsPageSmsTitleChevron = extraIcon;
        // The only assignment in this block that takes a parameter not already stored under
        // another field.
        this.timeText = timeText;
        this.repliesText = shareText;
    }

    @Override
    @NonNull
    public SwipeRefreshLayout getRoot() {
        // Its return type narrows ViewBinding's View to SwipeRefreshLayout, so callers can use
        // refresh methods on it without a cast.
        return rootView;
    }

    /**
     * When attachToParent is false, parent may be null. When it is true, parent must be non-null,
     * because addView is called on it directly.
     */
    @NonNull
    public static FragmentFeedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false lets the inflater use parent only to build layout parameters; any
        // attachment is done explicitly on the next line.
        View root = inflater.inflate(LayoutIds.fragmentFeed, parent, false);
        if (attachToParent) parent.addView(root);
        // bind runs after any attachment. If a required view is missing, the root is already
        // inside parent when the NullPointerException leaves inflate.
        return bind(root);
    }

    /**
     * Accepts any view that has already been inflated. It succeeds only when that view is a
     * SwipeRefreshLayout and every required ID resolves beneath it.
     */
    @NonNull
    public static FragmentFeedBinding bind(@NonNull View rootView) {
        // This cast runs before any lookup. A root of another type fails with ClassCastException
        // instead of the missing-view error.
        SwipeRefreshLayout swipeRoot = (SwipeRefreshLayout) rootView;
        // id always holds the ID of the lookup in progress, so when a lookup returns null, the
        // value left here is the one the final message reports.
        int id = IdResources.feedScrollView;
        // findChildViewById returns null when no view under the root has this ID. Casting null
        // succeeds, but a view of another class under the ID throws ClassCastException.
        NestedScrollView scrollView = ((NestedScrollView) ViewBindings.findChildViewById(rootView, id));
        // Each lookup nests inside the previous success, so the first null skips all later
        // lookups. Example: if feedTitleText is absent, id stays at feedTitleText and the message
        // names it, even when feedHeaderLayout and later IDs are absent too.
        if (scrollView != null) {
            id = IdResources.feedTitleText;
            TextView titleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
            if (titleText != null) {
                id = IdResources.feedHeaderLayout;
                ConstraintLayout headerLayout = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, id));
                if (headerLayout != null) {
                    id = IdResources.feedHeaderDivider;
                    // No cast is applied to either divider, so any View subclass is accepted under
                    // feedHeaderDivider and feedFooterDivider.
                    View headerDivider = ViewBindings.findChildViewById(rootView, id);
                    if (headerDivider != null) {
                        id = IdResources.feedListView;
                        RecyclerView listView = ((RecyclerView) ViewBindings.findChildViewById(rootView, id));
                        if (listView != null) {
                            id = IdResources.feedEmptyText;
                            TextView emptyText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                            if (emptyText != null) {
                                id = IdResources.feedAvatarImage;
                                // The AppCompatImageView cast means a plain ImageView under
                                // feedAvatarImage throws ClassCastException rather than being
                                // reported as missing.
                                AppCompatImageView avatarImage = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                if (avatarImage != null) {
                                    id = IdResources.feedActionButton;
                                    Button actionButton = ((Button) ViewBindings.findChildViewById(rootView, id));
                                    if (actionButton != null) {
                                        // A required view that no field exposes. Deleting it from
                                        // the layout makes every bind call throw, and extraIcon2
                                        // and extraIcon3 below behave the same way.
                                        id = IdResources.feedInfoIcon2;
                                        AppCompatImageView infoIcon2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                        if (infoIcon2 != null) {
                                            id = IdResources.feedSearchInput;
                                            // The cast requires the Material TextInputEditText; an
                                            // ordinary EditText under feedSearchInput fails the
                                            // cast.
                                            TextInputEditText searchInput = ((TextInputEditText) ViewBindings.findChildViewById(rootView, id));
                                            if (searchInput != null) {
                                                id = IdResources.feedClearIcon;
                                                AppCompatImageView clearIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                if (clearIcon != null) {
                                                    id = IdResources.feedCountText;
                                                    TextView countText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                    if (countText != null) {
                                                        id = IdResources.feedFooterLayout;
                                                        ConstraintLayout footerLayout = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, id));
                                                        if (footerLayout != null) {
                                                            id = IdResources.feedFooterDivider;
                                                            View footerDivider = ViewBindings.findChildViewById(rootView, id);
                                                            if (footerDivider != null) {
                                                                id = IdResources.feedSecondaryList;
                                                                RecyclerView secondaryList = ((RecyclerView) ViewBindings.findChildViewById(rootView, id));
                                                                if (secondaryList != null) {
                                                                    id = IdResources.feedSubtitleText;
                                                                    TextView subtitleText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                    if (subtitleText != null) {
                                                                        id = IdResources.feedInputLayout;
                                                                        // The TextInputLayout and the TextInputEditText are
                                                                        // two separate lookups, and both must resolve for
                                                                        // bind to succeed.
                                                                        TextInputLayout inputLayout = ((TextInputLayout) ViewBindings.findChildViewById(rootView, id));
                                                                        if (inputLayout != null) {
                                                                            id = IdResources.feedPriceText;
                                                                            TextView priceText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                            if (priceText != null) {
                                                                                id = IdResources.feedDetailLayout;
                                                                                ConstraintLayout detailLayout = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, id));
                                                                                if (detailLayout != null) {
                                                                                    id = IdResources.feedExtraIcon2;
                                                                                    AppCompatImageView extraIcon2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                    if (extraIcon2 != null) {
                                                                                        id = IdResources.feedReviewList;
                                                                                        RecyclerView reviewList = ((RecyclerView) ViewBindings.findChildViewById(rootView, id));
                                                                                        if (reviewList != null) {
                                                                                            id = IdResources.feedExtraIcon3;
                                                                                            AppCompatImageView extraIcon3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                            if (extraIcon3 != null) {
                                                                                                id = IdResources.feedRatingLabel;
                                                                                                TextView ratingLabel = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                if (ratingLabel != null) {
                                                                                                    id = IdResources.feedRatingCount;
                                                                                                    TextView ratingCount = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                    if (ratingCount != null) {
                                                                                                        id = IdResources.feedRatingBar;
                                                                                                        // The last image-free widget check before the action
                                                                                                        // and footer groups; RatingBar here is the
                                                                                                        // android.widget class imported above.
                                                                                                        RatingBar ratingBar = ((RatingBar) ViewBindings.findChildViewById(rootView, id));
                                                                                                        if (ratingBar != null) {
                                                                                                            id = IdResources.feedActionLayout;
                                                                                                            ConstraintLayout actionLayout = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, id));
                                                                                                            if (actionLayout != null) {
                                                                                                                id = IdResources.feedSecondaryButton;
                                                                                                                Button secondaryButton = ((Button) ViewBindings.findChildViewById(rootView, id));
                                                                                                                if (secondaryButton != null) {
                                                                                                                    id = IdResources.feedDateText;
                                                                                                                    TextView dateText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                    if (dateText != null) {
                                                                                                                        id = IdResources.feedAuthorText;
                                                                                                                        TextView authorText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                        if (authorText != null) {
                                                                                                                            id = IdResources.feedDividerText;
                                                                                                                            TextView dividerText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                            if (dividerText != null) {
                                                                                                                                id = IdResources.feedBottomLayout;
                                                                                                                                ConstraintLayout bottomLayout = ((ConstraintLayout) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                if (bottomLayout != null) {
                                                                                                                                    id = IdResources.feedTagList;
                                                                                                                                    RecyclerView tagList = ((RecyclerView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                    if (tagList != null) {
                                                                                                                                        id = IdResources.feedTagText;
                                                                                                                                        TextView tagText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                        if (tagText != null) {
                                                                                                                                            id = IdResources.feedExtraIcon;
                                                                                                                                            AppCompatImageView extraIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (extraIcon != null) {
                                                                                                                                                // timeText is checked only after tagText and
                                                                                                                                                // extraIcon succeed, so a missing timeText is
                                                                                                                                                // reported only when every earlier ID was found.
                                                                                                                                                id = IdResources.feedTimeText;
                                                                                                                                                TextView timeText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                                if (timeText != null) {
                                                                                                                                                    // The single view found here reaches the constructor
                                                                                                                                                    // once and is stored there under two names.
                                                                                                                                                    id = IdResources.feedShareText;
                                                                                                                                                    TextView shareText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                                    if (shareText != null) {
                                                                                                                                                        id = IdResources.feedViewsText;
                                                                                                                                                        TextView viewsText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                                        if (viewsText != null) {
                                                                                                                                                            id = IdResources.feedLikesText;
                                                                                                                                                            TextView likesText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                                            if (likesText != null) {
                                                                                                                                                                id = IdResources.feedCommentText;
                                                                                                                                                                TextView commentText = ((TextView) ViewBindings.findChildViewById(rootView, id));
                                                                                                                                                                if (commentText != null) {
                                                                                                                                                                    // menuIcon is the last lookup; only its non-null
                                                                                                                                                                    // branch produces a binding, and every other path
                                                                                                                                                                    // falls through to the throw.
                                                                                                                                                                    id = IdResources.feedMenuIcon;
                                                                                                                                                                    AppCompatImageView menuIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (menuIcon != null) {
                                                                                                                                                                        // swipeRoot appears twice, filling both rootView and
                                                                                                                                                                        // refreshLayout. The three unkept image views still
                                                                                                                                                                        // travel in their positions.
                                                                                                                                                                        return new FragmentFeedBinding(
                                                                                                                                                                                swipeRoot, swipeRoot, scrollView, titleText,
                                                                                                                                                                                headerLayout, headerDivider, listView, emptyText,
                                                                                                                                                                                avatarImage, actionButton, infoIcon2, searchInput,
                                                                                                                                                                                clearIcon, countText, footerLayout, footerDivider,
                                                                                                                                                                                secondaryList, subtitleText, inputLayout, priceText,
                                                                                                                                                                                detailLayout, extraIcon2, reviewList, extraIcon3,
                                                                                                                                                                                ratingLabel, ratingCount, ratingBar, actionLayout,
                                                                                                                                                                                secondaryButton, dateText, authorText, dividerText,
                                                                                                                                                                                bottomLayout, tagList, tagText, extraIcon,
                                                                                                                                                                                timeText, shareText, viewsText, likesText,
                                                                                                                                                                                commentText, menuIcon);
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
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null. getResourceName turns the numeric id into
        // its package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // Callers that want to handle an incomplete layout must catch NullPointerException, the
        // type thrown for any missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
