/*
 * Shows notification preferences as five switches, each bound to one push channel tag, plus a
 * button that reports and opens the system notification setting. initViews gives each switch its
 * tag name as the view tag, attaches a listener that adds or removes that tag through
 * UAShipController, then sets the switch states from the tags currently on the UAirship channel.
 * The button label and selected state come from NotificationManagerCompat, and onResume refreshes
 * them so a change made in system settings appears on return. appContext is the host activity, set
 * in onCreateView before initViews runs.
 */
package com.selveno.presentation.coreFragments;

import app.services.UAShipController;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.NotificationManagerCompat;

import com.es.CEdev.framework.BaseFragment;
import com.urbanairship.UAirship;

import java.util.Set;

import app.api.StringEventListener;
import resources.IdRes;
import resources.StringRes;
import app.resources.ViewIds;
import koin.locator.ServiceLocator;

/**
 * Notification Fragment implements a page that houses the Notification Settings page
 */
public class NotificationFragment extends BaseFragment {
    private StringEventListener hostCallbacks;
    private View rootView;
    /**
     * Holds the host activity, assigned in onCreateView; used for the package name, the
     * notification check and starting the settings screen.
     */
    private Context appContext;
    private Button pushNotificationButton;
    /**
     * Each switch field keeps a reference to its view; the channel tag it controls is noted beside
     * it and stored as the switch's view tag.
     */
    private SwitchCompat switchProductsPromo; // allow_promotions
    private SwitchCompat switchRewards;	// allow_rewards
    private SwitchCompat switchTraining; // allow_training
    private SwitchCompat switchNews; // allow_news
    private SwitchCompat switchMiscellaneous; // allow_miscellaneous


    /**
     * Picks the intent by API level: 26 and up use the official package extra, 21 to 25 pass the
     * package name and uid as "app_package" and "app_uid", and older versions open the app details
     * page through a package: URI.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Android 8
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, appContext.getPackageName());
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Android 5
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", appContext.getPackageName());
            intent.putExtra("app_uid", appContext.getApplicationInfo().uid);
        } else {
            // Other version
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + appContext.getPackageName()));
        }

        // The Context came from getActivity() in onCreateView, so the settings screen starts from the host
        // activity.
        appContext.startActivity(intent);
    }

    /**
     * The tag string comes from the switch's view tag, so adding a preference needs the same
     * string in setTag, in refreshPreferenceStates and on the channel; the controller is looked up
     * on each toggle.
     */
    private void onPreferenceToggled(String tag, boolean checked) {
        UAShipController pushService = ServiceLocator.get(UAShipController.class);
        if (checked) {
            pushService.addTag(tag);
        } else {
            pushService.removeTag(tag);
        }
    }

    private void refreshPermissionState() {
        boolean notificationsEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled();

        // The button reads the enabled label when the system allows notifications and the disabled
        // label otherwise.
        String label = getResources().getString(notificationsEnabled ? StringRes.notifications_enabled_label : StringRes.notifications_disabled_label);
        pushNotificationButton.setText(label);
        // Selected exactly when notifications are off, letting the button's drawable state show
        // the disabled case.
        pushNotificationButton.setSelected(!notificationsEnabled);
    }

    private void refreshPreferenceStates() {
        // Reads tags straight from the shared UAirship channel; because initViews attaches the
        // listeners first, any setChecked here that flips a switch also calls onPreferenceToggled
        // with the value it already has.
        Set<String> currentTags = UAirship.shared().getChannel().getTags();

        //allow_promotions
        switchProductsPromo.setChecked(currentTags.contains("allow_promotions"));

        //allow_rewards
        switchRewards.setChecked(currentTags.contains("allow_rewards"));

        //allow_training
        switchTraining.setChecked(currentTags.contains("allow_training"));

        //allow_news
        switchNews.setChecked(currentTags.contains("allow_news"));

        //allow_miscellaneous
        switchMiscellaneous.setChecked(currentTags.contains("allow_miscellaneous"));
    }

    private void initViews() {
        // Set up Notification Frequency component
        LinearLayout notificationFreqContainer = rootView.findViewById(IdRes.notification_frequency_container);
        // Every section includes the same row layout, so ids such as section_title and
        // toggle_switch are searched inside their own container rather than from the root.
        TextView notificationFreqText = notificationFreqContainer.findViewById(IdRes.section_title);
        notificationFreqText.setText(getResources().getString(StringRes.notification_frequency_title));

        // Set up Promotions component
        LinearLayout promotionsContainer = rootView.findViewById(IdRes.promotions_container);
        SwitchCompat promotionsSwitch = promotionsContainer.findViewById(IdRes.toggle_switch);
        // setText with a resource id loads the string resource rather than showing the number.
        promotionsSwitch.setText(StringRes.promotions_label);
        // The listener reads this tag back, so it must equal the channel tag checked in
        // refreshPreferenceStates.
        promotionsSwitch.setTag("allow_promotions");
        // Turning off view state saving keeps a recreated page from restoring an old checked
        // state, so the channel tags alone decide what each switch shows.
        promotionsSwitch.setSaveEnabled(false);
        promotionsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onPreferenceToggled((String)compoundButton.getTag(), isChecked);
            }
        });
        switchProductsPromo = promotionsSwitch;

        // Set up Rewards component
        LinearLayout rewardsContainer = rootView.findViewById(IdRes.rewards_container);
        SwitchCompat rewardsSwitch = rewardsContainer.findViewById(IdRes.toggle_switch);
        rewardsSwitch.setText(StringRes.rewards_label);
        rewardsSwitch.setTag("allow_rewards");
        rewardsSwitch.setSaveEnabled(false);
        rewardsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onPreferenceToggled((String)compoundButton.getTag(), isChecked);
            }
        });
        switchRewards = rewardsSwitch;

        // Set up Training container component
        LinearLayout trainingContainer = rootView.findViewById(IdRes.training_container);
        SwitchCompat trainingSwitch = trainingContainer.findViewById(IdRes.toggle_switch);
        trainingSwitch.setText(StringRes.training_label);
        trainingSwitch.setTag("allow_training");
        trainingSwitch.setSaveEnabled(false);
        trainingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onPreferenceToggled((String)compoundButton.getTag(), isChecked);
            }
        });
        switchTraining = trainingSwitch;

        // Set up News container component
        LinearLayout newsContainer = rootView.findViewById(IdRes.news_container);
        SwitchCompat newsSwitch = newsContainer.findViewById(IdRes.toggle_switch);
        newsSwitch.setText(StringRes.news_label);
        newsSwitch.setTag("allow_news");
        newsSwitch.setSaveEnabled(false);
        newsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onPreferenceToggled((String)compoundButton.getTag(), isChecked);
            }
        });
        switchNews = newsSwitch;

        // Set up Misc container component
        LinearLayout miscContainer = rootView.findViewById(IdRes.miscellaneous_container);
        SwitchCompat miscSwitch = miscContainer.findViewById(IdRes.toggle_switch);
        miscSwitch.setText(StringRes.miscellaneous_label);
        miscSwitch.setTag("allow_miscellaneous");
        miscSwitch.setSaveEnabled(false);
        miscSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                onPreferenceToggled((String)compoundButton.getTag(), isChecked);
            }
        });
        switchMiscellaneous = miscSwitch;

        // Initialize Notification Preferences states
        refreshPreferenceStates();

        // Set up button component
        pushNotificationButton = rootView.findViewById(IdRes.push_notification_button);
        pushNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationSettings();
            }

        });

        // Runs once after the button is found so the label is right on first display; onResume
        // repeats it.
        refreshPermissionState();
    }

    @Override
    protected int getLayoutId() {
        return ViewIds.fragment_notification;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host activity to implement StringEventListener.
        hostCallbacks = (StringEventListener)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Must be set before initViews, whose calls to refreshPermissionState use this context.
        appContext = getActivity();

        initViews();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Check push permission field
        refreshPermissionState();
        hostCallbacks.onSecond(getTag());
    }
}
