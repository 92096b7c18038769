/*
 * Settings fragment that reports its own visibility to the host activity and forwards taps on the
 * notifications row through a subject. onCreate casts the host to StringEventListener and creates
 * the subject before onCreateView wires the tap to it, so a tap always finds a subject. onResume
 * refreshes the notification status text and calls onSecond, and onPause calls onFirst. A back
 * stack listener calls onFirst and then onSecond when the stack empties while this page is
 * resumed.
 */
package com.selveno.presentation.coreFragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.es.CEdev.framework.BaseFragment;
import com.selveno.presentation.R;

import app.api.StringEventListener;
import rx.subjects.PublishSubject;

/**
 * The settings page: the way into the notification preferences, whether the system lets the app
 * notify, and the app's version. Its host listens to notificationsSubject while it is resumed.
 */
public class SettingFragment extends BaseFragment {

    public static final String TAG = "SettingsFragment";

    /** Emits when the user opens the notification preferences. */
    public PublishSubject<Object> notificationsSubject;

    private StringEventListener hostCallbacks;
    private TextView notificationsStatusText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement StringEventListener, or this cast throws
        // ClassCastException when the fragment is created.
        hostCallbacks = (StringEventListener) getActivity();
        // Each onCreate makes a new subject, so a host subscribed to an earlier instance's subject
        // gets no events from this one.
        notificationsSubject = PublishSubject.create();
        // The notification preferences are added over this page, which stays resumed under them:
        // coming back from them, the host is told again that this page shows (title, events).
        getParentFragmentManager().addOnBackStackChangedListener(new androidx.fragment.app.FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Only an empty back stack counts as a return to this page; popping one of several
                // entries does nothing.
                if (isResumed() && getParentFragmentManager().getBackStackEntryCount() == 0) {
                    hostCallbacks.onFirst(TAG);
                    hostCallbacks.onSecond(TAG);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutId(), container, false);
        rootView.findViewById(R.id.settingsNotificationsRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emitted item is TAG. A PublishSubject does not replay, so only subscribers
                // present at the moment of the tap receive it.
                notificationsSubject.onNext(TAG);
            }
        });
        notificationsStatusText = rootView.findViewById(R.id.settingsNotificationsStatus);
        TextView versionText = rootView.findViewById(R.id.settingsVersionText);
        // The version name fills the label's format argument; it is empty when the package lookup
        // throws NameNotFoundException.
        versionText.setText(getString(R.string.settings_version_label, versionName()));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The system setting may have changed while the user was away from the app.
        boolean enabled = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
        notificationsStatusText.setText(enabled ? R.string.notifications_enabled_label : R.string.notifications_disabled_label);
        hostCallbacks.onSecond(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        hostCallbacks.onFirst(TAG);
    }

    private String versionName() {
        try {
            return requireContext().getPackageManager()
                    .getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
