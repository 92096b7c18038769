package app.genericmodule;

import com.selveno.presentation.R;
import app.util.AuthNavigator;
import app.util.FontLoader;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A class that extends the RecyclerView view holder superclass and displays the
 * the information for button to load and details
 */
public class TitleButtonViewHolder extends RecyclerView.ViewHolder {

    /**
     * A text view object.
     */
    private TextView titleView;

    /**
     * A text view object.
     */
    private TextView subtitleView;

    /**
     * A button object.
     */
    private Button actionButton;

    /**
     * The constructor.
     *
     * @param itemView An item view object.
     * @param activity An activity context.
     */
    public TitleButtonViewHolder(View itemView, Activity activity) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.titleText);
        titleView.setTypeface(FontLoader.getRegularTypeface(activity));

        subtitleView = (TextView) itemView.findViewById(R.id.buttonSubtitleText);
        subtitleView.setTypeface(FontLoader.getRegularTypeface(activity));


        actionButton = (Button) itemView.findViewById(R.id.actionButton);
        actionButton.setTypeface(FontLoader.getRegularTypeface(activity));

        // The button always starts the login flow, whatever the row's title and subtitle say.
        actionButton.setOnClickListener(new View.OnClickListener() {
            /**
             * This method is when a view is clicked.
             *
             * @param v An arbitrary view object.
             */
            public void onClick(View v) {

                // Navigate the customer to the customer account login
                AuthNavigator.startLogin(activity);
            }
        });
    }


}
