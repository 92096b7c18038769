/*
 * Shows a claims count row whose number comes from ClaimsPresenter and whose tap action depends on
 * the last outcome. loadClaims subscribes to the presenter's result and error streams, then sends
 * the request. A result is counted on a worker thread and written back on the UI thread, while an
 * error turns the row into a retry prompt. The container's click listener is the state these paths
 * share.
 */
package app.genericmodule;

import app.services.ClaimsPresenter;
import app.services.EntitlementPopUp;
import com.selveno.presentation.R;
import app.util.FontLoader;
import app.util.MaterialDialogs;
import app.navigation2.NavigationIntents;
import koin.locator.ServiceLocator;
import rx.Subscription;
import rx.functions.Action1;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

import com.selveno.domain.models.claims.Claim;
import com.selveno.domain.models.claims.ClaimsModelData;

import java.util.ArrayList;
import java.util.List;

public class ClaimsCardHolder extends RecyclerView.ViewHolder {

    private Activity activity;
    private TextView countView;
    private TextView labelView;
    private ImageView iconView;
    private LinearLayout container;
    private EntitlementPopUp claimsCache;
    private ClaimsPresenter claimsRepository;

    /**
     * Set on the worker thread when a result arrives: remoteResults is true when the result held
     * at least one claim, and localResults when getSavedClaims was not empty. viewClaimsListener
     * passes both to the claims screen as extras.
     */
    private boolean remoteResults;
    private boolean localResults;

    /**
     * Kept so loadClaims can cancel the previous pair before subscribing again; otherwise each
     * bind would leave another set of handlers updating this row.
     */
    Subscription claimsSubscription;
    Subscription refreshSubscription;

    /**
     * View Claims button clicked
     */
    private View.OnClickListener viewClaimsListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            intent = ServiceLocator.get(NavigationIntents.class).createClaimsIntent(activity);
            intent.putExtra("currentFragment", "claimsViewClaims");
            intent.putExtra("results_remotelly", remoteResults);
            intent.putExtra("results_locally", localResults);
            // Started for result with request code 100, so the outcome returns to the hosting
            // activity's onActivityResult under that code.
            activity.startActivityForResult(intent, 100);
        }
    };

    /**
     * refresh claims
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is shown before the reload and dismissed by the result or the error
            // handler.
            claimsCache.show(activity);
            loadClaims();
        }
    };

    public ClaimsCardHolder(View itemView, Activity activity, @IdRes int id, int icon, String label) {
        super(itemView);
        this.activity = activity;
        claimsRepository = ServiceLocator.get(ClaimsPresenter.class);
        claimsCache = ServiceLocator.get(EntitlementPopUp.class);


        TextView titleView = itemView.findViewById(R.id.row_title);
        titleView.setVisibility(View.GONE);

        countView = itemView.findViewById(R.id.row_item_count);
        countView.setTypeface(FontLoader.getTypeface(activity));
        countView.setVisibility(View.VISIBLE);

        labelView = itemView.findViewById(R.id.row_label);
        labelView.setTypeface(FontLoader.getTypeface(activity));

        iconView = itemView.findViewById(R.id.row_icon);

        container = itemView.findViewById(R.id.button_container);
        container.setId(id);

        container.setOnClickListener(viewClaimsListener);

        bind(icon, label);
    }

    /**
     * Sets the label and icon and then starts a claims request, so constructing the holder already
     * triggers a load and each later bind requests again.
     */
    public void bind(int icon, String label) {
        labelView.setText(label);
        iconView.setImageResource(icon);
        loadClaims();
    }

    /**
     * subscribe to claims and error
     */
    public void loadClaims() {
        if (claimsSubscription != null) {
            claimsSubscription.unsubscribe();
        }
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }

        // Both subscriptions are made before requestUserClaims at the end, so the handlers are in
        // place by the time the request reports back.
        claimsSubscription = claimsRepository.userClaimsResult.subscribe(new Action1<Object>() {
            @Override
            public void call(final Object o) {
                // After the first result both subscriptions are dropped, so later emissions and
                // errors are ignored until loadClaims runs again.
                if (claimsSubscription != null) {
                    claimsSubscription.unsubscribe();
                }
                if (refreshSubscription != null) {
                    refreshSubscription.unsubscribe();
                }
                claimsCache.dismiss();
                new java.lang.Thread(new Runnable() {
                    public void run() {
                        // A null model or a null claim list counts as zero remote claims. Saved
                        // claims are added on top, so the total can still be above zero.
                        ClaimsModelData claimsModelData = (ClaimsModelData) o;
                        int size = 0;
                        if (claimsModelData != null && claimsModelData.claimModelList != null) {
                            size = claimsModelData.claimModelList.size();
                        }

                        remoteResults = size > 0;
                        localResults = claimsRepository.getSavedClaims().size() > 0;

                        // Example: 3 remote claims and 2 saved ones give a total of 5, with
                        // remoteResults and localResults both true, and the label reads 5 followed
                        // by the new_claims string.
                        int totalSize = size + claimsRepository.getSavedClaims().size();

                        final int total = totalSize;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                countView.setText(total + " " + activity.getResources().getString(R.string.new_claims));
                                countView.setVisibility(View.VISIBLE);
                                // With no claims at all a tap shows the no-claims dialog;
                                // otherwise viewClaimsListener is restored, replacing a dialog or
                                // retry listener left by an earlier load.
                                if (total == 0) {
                                    container.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MaterialDialogs.showThreeTextDialog(activity, R.string.no_claims, R.string.no_order_claims, R.string.ok);
                                        }
                                    });
                                } else
                                    container.setOnClickListener(viewClaimsListener);
                            }
                        });
                    }
                }).start();
            }
        });

        refreshSubscription = claimsRepository.userClaimsError.subscribe(new Action1<Object>() {
            @Override
            public void call(Object throwable) {
                // Only the error subscription is cancelled here; the result subscription stays
                // until the next loadClaims or until a result arrives.
                if (refreshSubscription != null) {
                    refreshSubscription.unsubscribe();
                }
                claimsCache.dismiss();
                countView.setText(activity.getResources().getString(R.string.refresh_claims));
                countView.setVisibility(View.VISIBLE);
                container.setOnClickListener(refreshListener);
            }
        });

        List<String> identifiers = new ArrayList<>();
        identifiers.add("carrier");
        claimsRepository.requestUserClaims(identifiers);
    }
}
