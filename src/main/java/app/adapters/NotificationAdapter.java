/*
 * Shows notification settings as a mixed list of plain text lines, on/off switches for order
 * notification options, and notification type cards built by NotificationViewHolder.
 * getItemViewType maps each NotificationRow's row type to a view type, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder calls that holder's bind method. Switch changes are
 * written straight into the row's NotificationOption. onViewRecycled ends each holder's
 * subscriptions so that a reused view stops feeding the row it showed earlier.
 */
package app.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.es.CEdev.adapters.cards.NotificationViewHolder;
import com.selveno.domain.models.notification.NotificationOption;

import java.util.List;

import bindings.CheckBoxObservables;
import app.enums.NotificationRowType;
import rx.functions.Action1;
import app.notifications.NotificationRow;
import com.selveno.presentation.R;
import app.util.FontLoader;

import rx.Subscription;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<NotificationRow> options;
    private Typeface typeface;

    public class NotificationTextHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public NotificationTextHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.option_text);
        }

        public void bindText() {
            NotificationRow row = options.get(getAdapterPosition());
            textView.setText(activity.getString(row.getTextRes()));

        }
    }

    public class NotificationSwitchHolder extends RecyclerView.ViewHolder {
        private Switch switchView;
        private Subscription switchSubscription;

        public NotificationSwitchHolder(@NonNull View itemView) {
            super(itemView);

            switchView = itemView.findViewById(R.id.option_switch);
            switchView.setTypeface(typeface);
        }

        /**
         * Writes each checked value the switch reports into the option captured at bind time. The
         * NotificationOption held in options therefore carries the user's latest choice.
         */
        private Action1<Boolean> createSwitchListener(NotificationOption option) {
            return new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    option.subscribed = aBoolean;
                }
            };
        }

        public void bindSwitch() {
            // Uses the holder's own current position rather than a position passed in; bindText
            // works the same way.
            int position = getAdapterPosition();
            NotificationOption option = options.get(position).getOption();
            switchView.setText(option.description);
            switchView.setChecked(option.subscribed);
            // The subscription is kept so onViewRecycled can end it before the holder is bound to
            // another option.
            switchSubscription = CheckBoxObservables.checkedChanges(switchView).subscribe(createSwitchListener(option));

        }
    }

    public NotificationAdapter(Activity activity, List<NotificationRow> options) {
        this.activity = activity;
        this.options = options;
        typeface = FontLoader.getTypeface(activity);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Order notification options become switches (1), notification types become cards (3), and
     * every other row type is plain text (2).
     */
    @Override
    public int getItemViewType(int position) {
        // 1: switch option, 3: notification type card, 2: plain text
        if (options.get(position).getRowType() == NotificationRowType.ORDER_NOTIFICATION_OPTION)
            return 1;
        else if (options.get(position).getRowType() == NotificationRowType.ORDER_NOTIFICATION_TYPE)
            return 3;
        return 2;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);

        switch (type) {
            case 1:
                ((NotificationSwitchHolder) holder).bindSwitch();
                break;
            case 3:

                NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
                // The card is bound to the notification type of the row at the holder's current
                // position.
                notificationViewHolder.bind(options.get(notificationViewHolder.getAdapterPosition()).getNotificationType());
                break;
            default:
                ((NotificationTextHolder) holder).bindText();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;

        if (viewType == 1) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_order_switch, parent, false);
            holder = new NotificationSwitchHolder(view);
        } else if (viewType == 3) {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_order_type, parent, false);
            holder = new NotificationViewHolder(activity, view, typeface, true);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_option_text, parent, false);

            holder = new NotificationTextHolder(view);
        }

        return holder;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {

        // Clears the card's disposables and unsubscribes the switch, so listeners from earlier
        // rows do not outlive the reuse of the view.
        if (holder instanceof NotificationViewHolder) {
            ((NotificationViewHolder) holder).disposables.clear();
        }

        if (holder instanceof NotificationSwitchHolder) {
            ((NotificationSwitchHolder) holder).switchSubscription.unsubscribe();
        }

    }
}
