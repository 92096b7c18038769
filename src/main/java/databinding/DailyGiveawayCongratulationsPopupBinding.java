/*
 * Binding for the giveaway popup. bind only wraps the given root, and the constructor finds the
 * three image views and the two card roots by id. Each card root is wrapped in IncludedCard, which
 * exposes nothing but that root.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.selveno.presentation.R;

/**
 * View binding of the daily giveaway congratulations popup (layout
 * daily_giveaway_congratulations_popup); the two cards are included layouts.
 */
public final class DailyGiveawayCongratulationsPopupBinding implements ViewBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageButton closeButton;
    @NonNull
    public final ImageView prizeCardImage;
    @NonNull
    public final ImageView prizeImage;
    @NonNull
    public final IncludedCard sponsorCard;
    @NonNull
    public final IncludedCard featureCard;

    private DailyGiveawayCongratulationsPopupBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // findViewById searches the root and all its descendants depth-first, so when an id
        // repeats, the first match wins.
        this.closeButton = rootView.findViewById(R.id.closeButton);
        this.prizeCardImage = rootView.findViewById(R.id.prizeCardImage);
        this.prizeImage = rootView.findViewById(R.id.prizeImage);
        // An include tag's id overrides the included layout's root id, so this lookup finds that
        // root and makes it the card's root.
        this.sponsorCard = new IncludedCard(rootView.findViewById(R.id.sponsorCard));
        this.featureCard = new IncludedCard(rootView.findViewById(R.id.featureCard));
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static DailyGiveawayCongratulationsPopupBinding bind(@NonNull View rootView) {
        return new DailyGiveawayCongratulationsPopupBinding(rootView);
    }

    /**
     * An included card layout, bound by its own view holder.
     */
    public static final class IncludedCard implements ViewBinding {
        @NonNull
        private final View root;

        /**
         * The constructor is package-private, so only code in this package creates cards.
         */
        IncludedCard(@NonNull View root) {
            this.root = root;
        }

        @Override
        @NonNull
        public View getRoot() {
            return root;
        }
    }
}
