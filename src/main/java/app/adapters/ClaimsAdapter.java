/*
 * Shows a list of claims in a RecyclerView, grouped under status header rows, with a search on the
 * owner name. The full list lives in claims, and every displayed position reads from
 * filteredClaims. The constructor, addClaims and the filter each rebuild filteredClaims by passing
 * a list through AppUtils.groupClaimsByStatus. The row type picks the holder: header rows get an
 * icon and label from bindStatus, claims with a status get a plain card, and claims without one
 * get a swipe card. The swipe card's action button deletes through ClaimsPresenter and edits both
 * lists in place, and taps on either card hand the current row to the ClaimClickListener.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import koin.locator.ServiceLocator;
import com.selveno.presentation.R;
import app.services.ClaimsPresenter;
import app.util.AppUtils;
import app.util.FontLoader;
import app.util.GlideImageLoader;

import com.es.CEdev.customViews.SwipeRevealLayout;
import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ClaimsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The rows actually shown, in order, as grouped output including header rows. Every position
     * RecyclerView passes in indexes this list, not claims.
     */
    private List<ClaimsItem> filteredClaims;

    /**
     * Every claim, ungrouped and without headers. It is held by reference, so addClaims and swipe
     * deletes change the list the caller passed in as well.
     */
    private List<ClaimsItem> claims;

    private Context context;

    private ClaimClickListener listener;

    /**
     * Loaded once in the constructor before any holder exists, because each holder applies it to
     * its text views while it is being built.
     */
    private Typeface typeface;

    @Override
    public Filter getFilter() {
        // Builds a new Filter on every call. It writes filteredClaims only in publishResults.
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                List<ClaimsItem> result;
                if (charString.isEmpty()) {
                    // An empty query passes claims itself; publishResults regroups it.
                    result = claims;
                } else {
                    List<ClaimsItem> filteredList = new ArrayList<>();
                    // Scans every claim, not just the rows on screen, so each query starts from
                    // the full list. For example, the query "smi" keeps the owner "Smith" through
                    // the lowercase test, and a claim with a null owner is never kept.
                    for (ClaimsItem claim : claims) {
                        // match on the owner, ignoring case
                        if (claim.owner != null && (claim.owner.toLowerCase(Locale.getDefault()).contains(charString.toLowerCase(Locale.getDefault())) ||
                                claim.owner.contains(constraint))) {
                            filteredList.add(claim);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filter result is a flat list of claims with no header rows, so it is grouped
                // again before it replaces filteredClaims and the whole list redraws.
                ArrayList<ClaimsItem> filterResultsData = (ArrayList<ClaimsItem>) results.values;
                if (!constraint.toString().isEmpty()) {
                    filteredClaims = AppUtils.groupClaimsByStatus(filterResultsData);
                    notifyDataSetChanged();
                } else {
                    filteredClaims = AppUtils.groupClaimsByStatus(claims);
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public int getItemCount() {
        return filteredClaims.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2: status header, 1: claim without status (can be swiped away), 3: claim with a status
        if (filteredClaims.get(position).showHeader) {
            // showHeader is tested first, so a header row is type 2 whatever its status field
            // holds.
            return 2;
        } else if (filteredClaims.get(position).status == null) {
            return 1;
        } else {
            return 3;
        }
    }

    /**
     * Receives the row object from filteredClaims when the main view of either card type is
     * tapped.
     */
    public interface ClaimClickListener {
        void onClaimSelected(ClaimsItem claim);
    }

    /**
     * Holder for type 2 header rows; bindStatus fills its icon and label on every bind.
     */
    public class StatusHolder extends RecyclerView.ViewHolder {
        public TextView statusText;
        public ImageView statusIcon;

        public StatusHolder(View view) {
            super(view);
            statusText = (TextView) view.findViewById(R.id.status_text);
            statusText.setTypeface(typeface);

            statusIcon = (ImageView) view.findViewById(R.id.status_icon);
        }
    }

    /**
     * ViewHolder for a claim that cannot be deleted by swiping.
     */
    public class ClaimCardHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView addressView;
        public TextView numberView;
        public TextView dateView;

        private SwipeRevealLayout swipeLayout;


        public ClaimCardHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.title_view);
            addressView = itemView.findViewById(R.id.address_view);
            numberView = itemView.findViewById(R.id.number_view);
            dateView = itemView.findViewById(R.id.date_view);
            titleView.setTypeface(typeface);
            addressView.setTypeface(typeface);
            numberView.setTypeface(typeface);
            dateView.setTypeface(typeface);

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);

            itemView.findViewById(R.id.main_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, not at creation, so after rows above are
                    // deleted the tap still resolves to the row now under the finger.
                    listener.onClaimSelected(filteredClaims.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * ViewHolder for a claim that can be swiped open and deleted.
     */
    public class SwipeClaimHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView addressView;
        public TextView numberView;
        public TextView dateView;
        private View actionView;
        private SwipeRevealLayout swipeLayout;


        public SwipeClaimHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            addressView = (TextView) itemView.findViewById(R.id.address_view);
            numberView = (TextView) itemView.findViewById(R.id.number_view);
            dateView = (TextView) itemView.findViewById(R.id.date_view);
            titleView.setTypeface(typeface);
            addressView.setTypeface(typeface);
            numberView.setTypeface(typeface);
            dateView.setTypeface(typeface);
            itemView.findViewById(R.id.main_view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClaimSelected(filteredClaims.get(getAdapterPosition()));
                }
            });

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            actionView = itemView.findViewById(R.id.undo_button);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time because earlier deletes and header removals shift every row
                    // below them.
                    int position = getAdapterPosition();
                    ClaimsPresenter presenter = ServiceLocator.get(ClaimsPresenter.class);
                    // Deletes through the presenter first, then drops the row locally from both
                    // filteredClaims and claims, so a later regroup or refilter does not bring it back.
                    presenter.deleteClaim(filteredClaims.get(position).claim);
                    // List.remove(Object) drops the first element of claims that equals the row
                    // just taken out of filteredClaims.
                    claims.remove(filteredClaims.remove(position));
                    // Closes the swipe panel at once, without animation, so the holder is not
                    // reused for another row while still open.
                    swipeLayout.close(false);
                    notifyItemRemoved(position);
                    // A header left with no claims under it is removed too. That is the case when
                    // the row just above the deleted position is a header and the deleted row was
                    // followed by another header or by the end of the list. Example: deleting
                    // claim1 at position 1 from [Header A, claim1, Header B, claim2] gives [Header
                    // A, Header B, claim2]. Header A sits above and Header B now sits at position
                    // 1, so Header A is removed, leaving [Header B, claim2].
                    if (position > 0 && filteredClaims.get(position - 1).showHeader
                            && (position == filteredClaims.size() || filteredClaims.get(position).showHeader)) {
                        filteredClaims.remove(position - 1);
                        notifyItemRemoved(position - 1);
                    }

                }
            });

        }
    }

    /**
     * Groups the list at once, so filteredClaims is set before RecyclerView first asks for a
     * count, because getItemCount reads it without a null check.
     */
    public ClaimsAdapter(Context context, List<ClaimsItem> claims, ClaimClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.claims = claims;
        this.filteredClaims = AppUtils.groupClaimsByStatus(this.claims);
        typeface = FontLoader.getTypeface(this.context);

    }


    /**
     * Appends to the held claims list and regroups all of it. This replaces any filtered view with
     * the full grouped list even while a query is active.
     */
    public void addClaims(List<ClaimsItem> claims) {
        this.claims.addAll(claims);
        this.filteredClaims = AppUtils.groupClaimsByStatus(this.claims);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        String name;


        // The type is computed again from the row, so it matches the holder class that
        // onCreateViewHolder built for that same type.
        switch (getItemViewType(position)) {
            case 1:
                // The title falls back from the company name to the last name and then to the unit
                // serial number. For example, an empty company name with a null last name shows
                // the serial number.
                Claim.ClaimCustomerDetails customerDetails = filteredClaims.get(position).claim.customerDetails;

                if (customerDetails.companyName != null && !customerDetails.companyName.isEmpty()) {
                    name = customerDetails.companyName;
                } else {
                    name = customerDetails.lastName;
                }

                ((SwipeClaimHolder) holder).titleView.setText(name == null || name.isEmpty() ? filteredClaims.get(position).claim.unitDetails.serialNumber : name);
                ((SwipeClaimHolder) holder).addressView.setText(filteredClaims.get(position).address);

                // Stays empty when the claim has no number, so a recycled view drops an earlier
                // row's text. Otherwise it is the claim label string, a space and the number.
                String claimNumber = "";
                if (filteredClaims.get(position).number != null && !filteredClaims.get(position).number.isEmpty()) {
                    claimNumber = context.getResources().getString(R.string.tvs_row_claim) + " " + filteredClaims.get(position).number;
                }

                ((SwipeClaimHolder) holder).numberView.setText(claimNumber);
                ((SwipeClaimHolder) holder).dateView.setText(filteredClaims.get(position).date);
                ((SwipeClaimHolder) holder).swipeLayout.close(false);
                break;

            // Same binding as case 1, but on a ClaimCardHolder, which has no delete action, for
            // claims that carry a status.
            case 3:
                Claim.ClaimCustomerDetails details = filteredClaims.get(position).claim.customerDetails;
                if (details.companyName != null && !details.companyName.isEmpty()) {
                    name = details.companyName;
                } else {
                    name = details.lastName;
                }

                ((ClaimCardHolder) holder).titleView.setText(name == null || name.isEmpty() ? filteredClaims.get(position).claim.unitDetails.serialNumber : name);
                ((ClaimCardHolder) holder).addressView.setText(filteredClaims.get(position).address);

                String number = "";
                if (filteredClaims.get(position).number != null && !filteredClaims.get(position).number.isEmpty()) {
                    number = (context.getResources().getString(R.string.tvs_row_claim) + " " + filteredClaims.get(position).number);
                }

                ((ClaimCardHolder) holder).numberView.setText(number);
                ((ClaimCardHolder) holder).dateView.setText(filteredClaims.get(position).date);
                ((ClaimCardHolder) holder).swipeLayout.close(false);
                break;
            // Type 2 header row: its status string picks the icon and the label.
            default:
                String status = filteredClaims.get(position).status;
                bindStatus(((StatusHolder) holder).statusIcon, ((StatusHolder) holder).statusText, status);
                break;

        }
    }


    /**
     * Maps the status text, ignoring case, to one of four icons and six labels. For example,
     * "Paid" and "closed" both show the approved icon and label, while "local" reuses the saved
     * icon with its own label. A status that matches none of these leaves the icon and text as
     * they were.
     */
    private void bindStatus(ImageView imageView, TextView textView, String status) {
        GlideImageLoader imgLoader = ServiceLocator.get(GlideImageLoader.class);

        if (status.equalsIgnoreCase("shared") || status.equalsIgnoreCase("transferred")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_transferred, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_transferred));
        } else if (status.equalsIgnoreCase("not_shared") || status.equalsIgnoreCase("saved")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_saved, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_saved));
        } else if (status.equalsIgnoreCase("local")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_saved, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_local));
        } else if (status.equalsIgnoreCase("approved") || status.equalsIgnoreCase("paid") || status.equalsIgnoreCase("closed") || status.equalsIgnoreCase("corrected")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_approved, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_approved));
        } else if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("under review")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_attention, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_review));
        } else if (status.equalsIgnoreCase("rejected") || status.equalsIgnoreCase("duplicate")) {
            imgLoader.loadResourceImage(context, R.drawable.ic_claim_attention, imageView);
            textView.setText(context.getResources().getString(R.string.tvs_status_rejected));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        View view;
        // Type 1 and any unknown type get the swipe layout with SwipeClaimHolder; type 3 gets the
        // no-swipe layout.
        switch (viewType) {
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_claim_status, parent, false);
                holder = new StatusHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_claim_item_nosweep, parent, false);
                holder = new ClaimCardHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_claim_item, parent, false);
                holder = new SwipeClaimHolder(view);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.li_claim_item, parent, false);
                holder = new SwipeClaimHolder(view);
                break;
        }

        return holder;
    }
}
