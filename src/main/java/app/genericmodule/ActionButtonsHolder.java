/*
 * Binds a row with a header and two action buttons, giving each view the typeface from FontLoader
 * and wiring both buttons to start login through AuthNavigator from the activity handed to the
 * constructor.
 */
package app.genericmodule;

import app.data.BaseViewModel;
import com.selveno.presentation.R;
import app.util.AuthNavigator;
import app.util.FontLoader;
import koin.locator.ServiceLocator;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class ActionButtonsHolder extends RecyclerView.ViewHolder {

    private Button primaryButton;
    private Button secondaryButton;
    private TextView headerText;


    /**
     * constructor for Action Buttons
     *
     * @param itemView : view itemView
     * @param activity : activity passed
     */
    public ActionButtonsHolder(View itemView, final Activity activity) {
        super(itemView);
        final BaseViewModel baseViewModel = ServiceLocator.get(BaseViewModel.class);


        headerText = itemView.findViewById(R.id.action_buttons_header);
        headerText.setTypeface(FontLoader.getTypeface(activity));
        primaryButton = itemView.findViewById(R.id.primary_action);
        primaryButton.setTypeface(FontLoader.getTypeface(activity));

        // The anonymous listener captures the final activity parameter, so a tap starts login from
        // that activity. The secondary button below is wired the same way and leads to the same
        // login flow.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthNavigator.startLogin(activity);
            }
        });

        secondaryButton = itemView.findViewById(R.id.secondary_action);
        secondaryButton.setTypeface(FontLoader.getTypeface(activity));
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AuthNavigator.startLogin(activity);
            }
        });
    }
}
