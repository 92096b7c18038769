/*
 * Builds the rows of a branch lookup list: adapter position 0 is a header showing the branch
 * service's preferred branch, and each later position shows one branch from the supplied list. The
 * integer viewState holds either the info state or the list state. setExpanded switches it and
 * pushes the matching flag into expandSubject, which every built row listens to while attached, so
 * expand icons and header text follow the state. The header's title toggles between the two
 * states, and its select container collapses the list or opens the branch details screen. getView
 * inflates a fresh row on each call and stores its holder as the view's tag.
 */
package app.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selveno.domain.models.branchInformation.DataBranchInformation;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.util.FontLoader;
import app.util.AppPreferences;

import resources.DrawableRes;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;

import app.account.usecase.IsUserAuthenticatedUseCase;

import koin.locator.ServiceLocator;
import app.domain.Brand2;
import logging.Logger;
import rx.Subscription;
import rx.subjects.BehaviorSubject;
import subjects.BehaviorSubject2;
import rx.functions.Action1;
import app.services.BranchInformationController;
import app.navigation2.NavigationIntents;

public class BranchLookupAdapter extends ArrayAdapter<DataBranchInformation>
{
    /**
     * Holds the same list that is passed to the superclass, cast to ArrayList, so any other List
     * type fails in the constructor. Its indexes are one less than adapter positions because the
     * header takes position 0.
     */
    private ArrayList<DataBranchInformation> branches;
    /**
     * Decides the starting viewState and whether branch rows show their expand icon when first
     * built.
     */
    private boolean expandable = false;
    /**
     * Views of one branch row, filled by buildBranchRow and then written by bindBranchItem.
     */
    static class ItemHolder
    {
        public TextView nameView;
        public TextView detailView;
        public TextView addressView;
        public TextView hoursView;
        public ImageView expandIcon;
        public LinearLayout rowContainer;
    }

    /**
     * Views of the header row. The code puts the branch name in statusView, the address in
     * distanceView and the formatted distance in addressView.
     */
    static class HeaderHolder
    {
        public TextView statusView;
        public TextView distanceView;
        public TextView addressView;
        public TextView hoursView;
        public TextView header;
        public TextView titleView;
        public ImageView icon;
        public LinearLayout selectButton;
    }

    /**
     * Attached to the header title. From the info state it first switches to the list state and
     * then emits BRANCH_LIST_STATE on stateSubject. From the list state it emits BRANCH_INFO_STATE
     * while viewState is still the list state, and only then collapses. Any other viewState value
     * does nothing.
     */
    private View.OnClickListener toggleListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            switch (viewState)
            {
                case BRANCH_INFO_STATE:
                    setExpanded(true);
                    stateSubject.onNext(BRANCH_LIST_STATE);
                    break;
                case BRANCH_LIST_STATE:
                    stateSubject.onNext(BRANCH_INFO_STATE);
                    setExpanded(false);
                    break;
            }
        }
    };

    private Context context;
    private LayoutInflater inflater;
    private Logger logger;
    /**
     * A BehaviorSubject, so a row that subscribes on attach first gets the latest expand flag and
     * then each later one. Until setExpanded is first called there is no value, and rows keep
     * their inflated look.
     */
    private BehaviorSubject<Boolean> expandSubject;
    /**
     * Only the header title's toggle listener emits on this subject, using the two state
     * constants. setExpanded by itself does not emit here.
     */
    public BehaviorSubject2 stateSubject;
    /**
     * Assigned by bindHeader from the branch service's preferred branch when a valid branch
     * exists, and sent as an extra when the details screen opens. It is null until such a bind
     * happens, and bindHeader leaves it unchanged when no valid branch exists.
     */
    public DataBranchInformation selectedBranch;
    private int layoutResId;
    //this is the state of the view, it determines whether or not we are Building a listView or Branch Info view
    private int viewState;
    /**
     * The two state values only need to differ from each other. Both switch statements compare
     * viewState against these constants.
     */
    private static final int BRANCH_INFO_STATE = 256;
    private static final int BRANCH_LIST_STATE = 512;
    public BranchInformationController branchService;
    private Typeface typeface;

    /**
     * The logger and the branch service are looked up once here and shared by every row this
     * adapter builds.
     */
    public BranchLookupAdapter(Context c, int resource, List<DataBranchInformation> branchList, boolean expand)
    {
        super(c, resource, branchList);
        context = c;
        layoutResId = resource;
        branches = (ArrayList) branchList;
        logger = ServiceLocator.get(Logger.class);
        expandable = expand;
        expandSubject = BehaviorSubject.create();
        branchService = ServiceLocator.get(BranchInformationController.class);
        stateSubject = BehaviorSubject2.create();
        typeface = FontLoader.getTypeface(c);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A non-expandable adapter starts in the branch info state and an expandable one in the
        // list state.
        if (!expand)
            viewState = BRANCH_INFO_STATE;
        else
            viewState = BRANCH_LIST_STATE;
    }

    /**
     * Set's the state of the view to expanded
     */
    public void setExpanded(boolean expand)
    {
        // true maps to the list state and false to the info state. The flag is emitted even when
        // the state does not change, so attached rows redraw anyway.
        viewState = (expand) ? BRANCH_LIST_STATE : BRANCH_INFO_STATE;
        expandSubject.onNext(expand);
    }

    /**
     * On each attach this subscribes action to expandSubject, and on each detach it unsubscribes,
     * so a row that is detached and reattached starts listening again. The null checks keep
     * repeated attach or detach callbacks from making a second subscription or unsubscribing
     * twice. The listener itself stays on the view.
     */
    private void subscribeWhileAttached(View v, final Action1<Boolean> action)
    {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
        {
            private Subscription subscription;

            @Override
            public void onViewAttachedToWindow(View view)
            {
                if (subscription == null)
                    subscription = expandSubject.subscribe(action);
            }

            @Override
            public void onViewDetachedFromWindow(View view)
            {
                if (subscription != null)
                {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        });
    }

    /**
     * Checks whether the given region code matches the first branch's region code.
     *
     * @param code region code to validate
     */
    private boolean isFirstBranchCode(String code)
    {
        // An empty list gives false. Otherwise the first branch's regionCode is compared without
        // regard to case, so "ab" matches "AB".
        if (branches.size() > 0)
            return branches.get(0).regionCode.equalsIgnoreCase(code);
        else
            return false;
    }

    /**
     * Fills one branch row. The hours line is for the current weekday, taken from
     * Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday. If formatting throws
     * ParseException, the row shows the error string and the failure is logged.
     */
    private void bindBranchItem(ItemHolder holder, DataBranchInformation branch)
    {
        holder.nameView.setText(branch.branchName);
        holder.addressView.setText(branch.address.getDisplayText());
        holder.detailView.setText(branchService.formatBranchDistance(branch));

        try
        {
            Calendar c = Calendar.getInstance();
            String hours = branchService.formatAddress(context, c.get(Calendar.DAY_OF_WEEK), branch, true);
            holder.hoursView.setText(hours);
        } catch (ParseException ex)
        {
            holder.hoursView.setText(context.getResources().getString(StringRes.error));
            logger.log("BranchLookupAdapter", 'e', "Failed to Parse Hours of Operation: " + ex.getMessage());
        }
    }

    /**
     * pos is an index into branches, not an adapter position. If normalizeBranchAddress returns
     * null, the inflated row is returned unbound and with no subscription, and its holder has only
     * expandIcon set.
     */
    private View buildBranchRow(ViewGroup parent, int pos)
    {
        View v = inflater.inflate(layoutResId, parent, false);
        final ItemHolder holder = new ItemHolder();
        final DataBranchInformation item = branches.get(pos);
        final DataBranchInformation normalized = branchService.normalizeBranchAddress(item);

        // This lookup runs before the null check so the holder has the icon in both cases.
        holder.expandIcon = (ImageView) v.findViewById(IdRes.branch_expand_icon);

        if (normalized != null)
        {
            // When expandable is false, the icon keeps its visibility from the layout until an
            // expand flag arrives.
            if (expandable)
            {
                holder.expandIcon.setVisibility(View.VISIBLE);
                holder.expandIcon.setImageResource(DrawableRes.ic_branch_row);
            }

            // The row receives updates only while it is attached to a window.
            subscribeWhileAttached(v, new Action1<Boolean>()
            {
                @Override
                public void call(Boolean expand)
                {
                    if (expand)
                    {
                        // The icon is looked up again from the row view on each emission, and the
                        // holder field is overwritten.
                        holder.expandIcon = (ImageView) v.findViewById(IdRes.branch_expand_icon);
                        holder.expandIcon.setVisibility(View.VISIBLE);
                        holder.expandIcon.setImageResource(DrawableRes.ic_branch_row);
                    }
                    else
                    {
                        holder.expandIcon = (ImageView) v.findViewById(IdRes.branch_expand_icon);
                        holder.expandIcon.setVisibility(View.GONE);
                    }
                }
            });

            //set the rows content description
            holder.rowContainer = (LinearLayout) v.findViewById(IdRes.branch_row_container);
            // The accessibility label uses a 1-based number, so branch index 0 is announced as
            // item "1".
            String pp = String.valueOf(pos + 1);
            String rowCD = String.format(Locale.getDefault(), context.getString(StringRes.position_of_list_item_cd), pp);
            holder.rowContainer.setContentDescription(rowCD);


            //get our rows details
            holder.nameView = (TextView) v.findViewById(IdRes.branch_name);
            holder.nameView.setTypeface(FontLoader.getTypeface(v.getContext()));
            holder.addressView = (TextView) v.findViewById(IdRes.branch_address);
            holder.addressView.setTypeface(FontLoader.getTypeface(v.getContext()));
            holder.detailView = (TextView) v.findViewById(IdRes.branch_distance);
            holder.detailView.setTypeface(FontLoader.getTypeface(v.getContext()));
            holder.hoursView = (TextView) v.findViewById(IdRes.branch_hours_text);
            holder.hoursView.setTypeface(FontLoader.getTypeface(v.getContext()));

            //bind the item to the view
            bindBranchItem(holder, normalized);
        }
        v.setTag(holder);
        return v;
    }

    /**
     * Inflates and wires a new header row on each call. The header's click listeners read
     * viewState when they are tapped, not when the row is built.
     */
    private View buildHeaderRow(ViewGroup parent, LayoutInflater inf)
    {

        View v = inf.inflate(ViewIds.branch_header_row, parent, false);
        final HeaderHolder holder = new HeaderHolder();
        final View row = v;

        if (holder.header == null)
        {
            holder.header = (TextView) row.findViewById(IdRes.branch_header);
            holder.header.setTypeface(typeface);
            holder.header.setOnClickListener(toggleListener);
        }
        // Header visibility is changed only when this brand comparison is true. Otherwise the
        // header keeps its visibility from the layout.
        if (Brand2.CE.toString().equalsIgnoreCase("EC"))
        {
            boolean show = true;
            // Authenticated users always see the header. Other users see it only when the stored
            // region matches the first branch's region, ignoring case, or when the debug
            // preferred-coordinates preference is set.
            if (!ServiceLocator.get(IsUserAuthenticatedUseCase.class).value())
            {
                String s = ServiceLocator.get(AppPreferences.class).getRegionFromFirstBranchInLookup(context);
                boolean debug = ServiceLocator.get(AppPreferences.class).isDebugUsePreferredBranchCoordinates(context);
                show = isFirstBranchCode(s) || debug;

            }
            holder.header.setVisibility((show) ? View.VISIBLE : View.GONE);
        }


        // Each holder field is bound to the view id noted on HeaderHolder, and bindHeader later
        // fills them by those field names.
        holder.statusView = (TextView) v.findViewById(IdRes.branch_name);
        holder.statusView.setTypeface(typeface);
        holder.distanceView = (TextView) v.findViewById(IdRes.branch_address);
        holder.distanceView.setTypeface(typeface);
        holder.hoursView = (TextView) v.findViewById(IdRes.branch_hours_text);
        holder.hoursView.setTypeface(typeface);
        holder.icon = (ImageView) v.findViewById(IdRes.branch_expand_icon);
        //subscribe to the expandSubject to handle view state changes
        subscribeWhileAttached(row, new Action1<Boolean>()
        {
            @Override
            public void call(Boolean expanded)
            {
                // When expanded, the header reads branch_hours and shows the header icon. When
                // collapsed, it reads branch_near_you and the icon is hidden.
                if (expanded)
                {
                    holder.header.setText(context.getResources().getString(StringRes.branch_hours));
                    holder.icon = (ImageView) row.findViewById(IdRes.branch_expand_icon);
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(DrawableRes.ic_branch_header);
                }
                else
                {
                    holder.header.setText(context.getResources().getString(StringRes.branch_near_you));
                    holder.icon = (ImageView) row.findViewById(IdRes.branch_expand_icon);
                    holder.icon.setVisibility(View.GONE);
                }
            }
        });
        final ImageView secondaryIcon = (ImageView) v.findViewById(IdRes.branch_secondary_icon);
        holder.titleView = (TextView) v.findViewById(IdRes.branch_title_text);
        holder.titleView.setTypeface(typeface);
        holder.addressView = (TextView) v.findViewById(IdRes.branch_distance);
        holder.titleView.setTypeface(typeface);
        holder.selectButton = (LinearLayout) v.findViewById(IdRes.branch_row_container);

        // In the list state a tap collapses the list. In the info state it opens the branch
        // information screen with FLAG_ACTIVITY_SINGLE_TOP, an extra naming the branchDetails
        // fragment, and selectedBranch as data. bindHeader disables this container when no valid
        // branch exists.
        holder.selectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                switch (viewState)
                {
                    case BRANCH_LIST_STATE:
                        setExpanded(false);
                        break;

                    case BRANCH_INFO_STATE:
                        Intent i = ServiceLocator.get(NavigationIntents.class).createBranchInformationIntent(context);
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        i.putExtra("currentFragment", "branchDetails");
                        i.putExtra("branchDetailsData", selectedBranch);
                        context.startActivity(i);
                        break;
                }
            }
        });

        // bindHeader must run after every holder field is assigned, because it writes to all of
        // them.
        bindHeader(holder);
        row.setTag(holder);

        return row;
    }

    /**
     * With a valid branch it stores selectedBranch, fills the name, trimmed address, distance and
     * today's hours, and enables the container with a tap hint. Without one it disables the
     * container, shows the no-branches text in upper case, and hides the address, distance and
     * hours views.
     */
    private void bindHeader(HeaderHolder holder)
    {
        holder.titleView.setText(context.getResources().getString(StringRes.branch_title));
        //check-validity
        if (branchService.hasValidBranch())
        {
            //set the selectedBranch
            selectedBranch = branchService.getPreferredBranch();
            holder.statusView.setText(selectedBranch.branchName);
            holder.distanceView.setText(selectedBranch.address.getDisplayText().trim());
            holder.addressView.setText(branchService.formatBranchDistance(selectedBranch));

            try
            {
                Calendar c = Calendar.getInstance();
                String hours = branchService.formatAddress(context, c.get(Calendar.DAY_OF_WEEK), selectedBranch, true);
                holder.hoursView.setText(hours);
            }
            catch (ParseException ex)
            {
                holder.hoursView.setText(context.getResources().getString(StringRes.error));
                logger.log("BranchLookupAdapter", 'e', "Failed to Parse Hours of Operation: " + ex.getMessage());
            }
            holder.selectButton.setEnabled(true);
            String hdTapHint = context.getString(StringRes.branch_header_tap_hint);
            holder.selectButton.setContentDescription(hdTapHint);
            holder.distanceView.setVisibility(View.VISIBLE);
            holder.addressView.setVisibility(View.VISIBLE);
            holder.hoursView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectButton.setEnabled(false);
            // Upper-casing uses the default locale, so the result follows the device language
            // rules.
            holder.statusView.setText(context.getResources().getString(StringRes.no_branches_found).toUpperCase(Locale.getDefault()));
            String contentDesc = context.getString(StringRes.branch_header_no_branches_found_cd);
            holder.statusView.setContentDescription(contentDesc);
            holder.distanceView.setVisibility(View.GONE);
            holder.addressView.setVisibility(View.GONE);
            holder.hoursView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount()
    {
        // One extra position is added for the header only when branches exist. For example, 3
        // branches give 4 rows and 0 branches give 0, so no header is shown at all.
        int count = super.getCount();
        return (count > 0) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is returned as its own type. getView only checks whether the value is 0.
        return position;
    }

    /**
     * Position 0 is the header row, every other position is a branch row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Adapter position 3 maps to branches index 2, because of the header offset.
        return (getItemViewType(position) == 0) ? buildHeaderRow(parent, inflater) : buildBranchRow(parent, position -1);
    }
}
